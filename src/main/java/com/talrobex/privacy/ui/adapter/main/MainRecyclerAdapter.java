/*
 * Base for the main list adapters: holds the context, the item list and one click listener, and
 * routes RecyclerView's bind call to a typed hook.
 */
package com.talrobex.privacy.ui.adapter.main;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.work.listener.ItemClickListener;

import java.util.List;

public abstract class MainRecyclerAdapter<G, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    protected Context mContext;
    protected List<G> mItems;

    protected ItemClickListener<G> mListener;

    public MainRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Unchecked cast; the subclass's onCreateViewHolder must return a VH, or this throws
        // ClassCastException.
        onBindMainItemViewHolder((VH) holder, position);
    }

    protected abstract void onBindMainItemViewHolder(VH holder, int position);

    public void setOnMainItemClickListener(ItemClickListener<G> listener) {
        mListener = listener;
    }

    /**
     * Replaces the list reference and redraws every row; a null list shows no rows.
     */
    public void update(List<G> dataList) {
        this.mItems = dataList;
        notifyDataSetChanged();
    }

}
