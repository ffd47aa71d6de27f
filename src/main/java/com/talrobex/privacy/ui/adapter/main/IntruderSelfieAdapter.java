/*
 * Shows a list of AppIconInfo entries as group rows, each inflated from the intruder selfie layout
 * and filled by IntruderSelfieViewHolder. Every group reports zero children, and the child bind
 * hook is empty.
 */
package com.talrobex.privacy.ui.adapter.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.model.AppIconInfo;

import java.util.List;

public class IntruderSelfieAdapter extends GroupRecyclerAdapter<AppIconInfo, IntruderSelfieViewHolder, RecyclerView.ViewHolder> {

    private Context mContext;

    public IntruderSelfieAdapter(Context mContext, List<AppIconInfo> mItems) {
        super(mItems);
        this.mContext = mContext;
    }

    @Override
    protected int getChildCount(AppIconInfo groupItem) {
        // Returns zero for every group, whatever the item holds.
        return 0;
    }

    @Override
    protected void onBindChildViewHolder(RecyclerView.ViewHolder viewHolder, int groupPosition, int childPosition, boolean isLastChild) {
    }

    @Override
    protected void onBindGroupViewHolder(IntruderSelfieViewHolder viewHolder, int groupPosition) {
        viewHolder.update(getGroup(groupPosition));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    protected IntruderSelfieViewHolder onCreateGroupViewHolder(ViewGroup viewGroup) {
        // attachToRoot is false, so the row takes the parent's layout params but RecyclerView adds
        // it to the parent itself.
        return new IntruderSelfieViewHolder(LayoutInflater.from(mContext).inflate(R.layout.intruder_selfie_item, viewGroup, false));
    }

}
