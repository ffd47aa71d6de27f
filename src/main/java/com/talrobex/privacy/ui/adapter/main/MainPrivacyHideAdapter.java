/*
 * Binds OrderedItemModel entries to hide-category rows through MainPrivacyHideViewHolder and
 * passes row taps to the base listener. The list arrives through the base update method, since the
 * constructor sets only the context.
 */
package com.talrobex.privacy.ui.adapter.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.model.OrderedItemModel;

public class MainPrivacyHideAdapter extends MainRecyclerAdapter<OrderedItemModel, MainPrivacyHideViewHolder> {

    public MainPrivacyHideAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public MainPrivacyHideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MainPrivacyHideViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_privacy_hide_file_item, parent, false));
    }

    /**
     * Redraws one row, for callers that changed that item in place.
     */
    public void notifyHideItemChange(int position) {
        notifyItemChanged(position);
    }

    @Override
    protected void onBindMainItemViewHolder(MainPrivacyHideViewHolder viewHolder, final int position) {

        // Skips binding when the list is missing or the position is past its end.
        if (mItems == null || position >= mItems.size()) {
            return;
        }
        final OrderedItemModel item = mItems.get(position);
        // Replaces any listener left from the row's previous use with one holding this bind's
        // position and item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position, item, viewHolder);
                }
            }
        });

        viewHolder.update(item);
    }
}
