/*
 * Feeds titled app groups to GroupRecyclerAdapter. Each group supplies a header bound with its
 * title and one child row per AppLockAppInfo in its items list. Layouts are inflated with the
 * Context given to the constructor.
 */
package com.talrobex.privacy.ui.adapter.lock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.adapter.main.GroupRecyclerAdapter;
import com.talrobex.privacy.work.model.AppLockAppInfo;
import com.talrobex.privacy.work.model.TitledList;

import java.util.List;

public class AppLockMainAppAdapter extends GroupRecyclerAdapter<TitledList<AppLockAppInfo>, AppLockMainItemHeaderViewHolder, AppLockMainItemViewHolder> {

    private Context mContext;

    public AppLockMainAppAdapter(Context context, List<TitledList<AppLockAppInfo>> groups) {
        super(groups);
        mContext = context;
    }


    @Override
    protected int getChildCount(TitledList<AppLockAppInfo> group) {
        // The child count is the size of the group's items list, the same list
        // onBindChildViewHolder indexes with childPosition.
        return group.items.size();
    }

    @Override
    protected void onBindChildViewHolder(AppLockMainItemViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        TitledList<AppLockAppInfo> appLockAppInfoTitledList = getGroup(groupPosition);
        // A null or empty items list skips the bind and leaves the holder's previous content.
        if (appLockAppInfoTitledList.items != null && appLockAppInfoTitledList.items.size() > 0) {
            AppLockAppInfo appLockAppInfo = appLockAppInfoTitledList.items.get(childPosition);
            holder.update(appLockAppInfo);
        }
    }

    @Override
    public void onBindGroupViewHolder(AppLockMainItemHeaderViewHolder holder, int groupPosition) {
        TitledList<AppLockAppInfo> appLockAppInfoTitledList = getGroup(groupPosition);
        holder.update(appLockAppInfoTitledList);
    }

    @Override
    protected AppLockMainItemViewHolder onCreateChildViewHolder(ViewGroup parent) {
        // Passes false for attachToRoot because RecyclerView attaches the row itself.
        return new AppLockMainItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.main_item, parent, false));
    }

    @Override
    public AppLockMainItemHeaderViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        return new AppLockMainItemHeaderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.main_item_title, parent, false));
    }
}
