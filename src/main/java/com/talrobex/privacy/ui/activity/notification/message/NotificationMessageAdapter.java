/*
 * Binds grouped notifications to a two-level list: each NotificationGroupModel becomes a header
 * row and each of its NotificationWrapper entries becomes a child row. The GroupRecyclerAdapter
 * base calls the bind and create methods with group and child indexes. Header rows show the app
 * icon, label, time, a hidden-app badge and the expand arrow, and child rows show each message's
 * time, title and text. The activity passes new lists through updateData.
 */
package com.talrobex.privacy.ui.activity.notification.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.adapter.main.GroupRecyclerAdapter;
import com.talrobex.privacy.util.DateFormatUtil;
import com.talrobex.privacy.work.model.NotificationGroupModel;
import com.talrobex.privacy.work.model.NotificationWrapper;

import java.util.List;

public class NotificationMessageAdapter extends GroupRecyclerAdapter<NotificationGroupModel,
        NotificationMessageAdapter.ItemHeaderViewHolder, NotificationMessageAdapter.ItemCellViewHolder> {
    private Context mContext;

    public NotificationMessageAdapter(Context context, List<NotificationGroupModel> list) {
        super(list);
        mContext = context;
    }

    @Override
    protected int getChildCount(NotificationGroupModel groupElement) {
        // The number of child rows equals the size of the group's notification list; for example,
        // three messages give three child rows.
        return groupElement.notifications.size();
    }

    @Override
    protected void onBindChildViewHolder(ItemCellViewHolder holder, int groupPosition, int childPosition, boolean isExpanded) {
        // The child row also receives its group so it can show the app icon.
        holder.onBindData(getGroup(groupPosition), getGroup(groupPosition).notifications.get(childPosition), isExpanded);
    }

    @Override
    protected void onBindGroupViewHolder(ItemHeaderViewHolder holder, int groupPosition) {
        holder.onBindData(getGroup(groupPosition));
    }

    @Override
    protected ItemCellViewHolder onCreateChildViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.notifi_msg_item, parent, false);
        return new ItemCellViewHolder(itemView);
    }

    @Override
    protected ItemHeaderViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.notifi_msg_header_item, parent, false);
        return new ItemHeaderViewHolder(itemView);
    }

    /**
     * Passes the new list to updateAdapterData; callers in the activity call notifyDataSetChanged
     * themselves afterwards.
     */
    public void updateData(List<NotificationGroupModel> list) {
        updateAdapterData(list);
    }

    public static class ItemHeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon, arrow, typeIcon;
        TextView appName, msgNum, time;
        RelativeLayout containerMsgInfo;
        View typeLayout;

        public ItemHeaderViewHolder(View itemView) {
            super(itemView);
            containerMsgInfo = itemView.findViewById(R.id.container_msg_num);
            appIcon = itemView.findViewById(R.id.iv_app_icon);
            appName = itemView.findViewById(R.id.tv_name);
            arrow = itemView.findViewById(R.id.iv_arrow);
            msgNum = itemView.findViewById(R.id.tv_total_msg);
            time = itemView.findViewById(R.id.tv_time);
            typeIcon = itemView.findViewById(R.id.iv_hide_icon);
            typeLayout = itemView.findViewById(R.id.app_hide_status_layout);
        }

        public void onBindData(NotificationGroupModel groupModel) {
            appIcon.setImageBitmap(groupModel.icon);
            appName.setText(groupModel.appLabel);
            // The count line shows a fixed string resource rather than the actual number of
            // messages.
            msgNum.setText(AppContext.get().getResources().getString(R.string.new_messages_tips));
            time.setText(DateFormatUtil.formatTime(groupModel.timestamp, AppContext.get()));
            // Group id 2 marks hidden-app messages and shows the hide badge; any other id hides
            // the badge.
            if (groupModel.id == 2) {
                typeIcon.setImageResource(R.drawable.ic_app_hide);
                typeLayout.setVisibility(View.VISIBLE);
            } else {
                typeLayout.setVisibility(View.GONE);
            }

            // Expanded groups hide the count block and show the down arrow; collapsed groups show
            // the count and the up arrow.
            if (groupModel.expanded) {
                containerMsgInfo.setVisibility(View.GONE);
                arrow.setImageDrawable(itemView.getResources().getDrawable(R.drawable.notification_msg_down));
            } else {
                containerMsgInfo.setVisibility(View.VISIBLE);
                arrow.setImageDrawable(itemView.getResources().getDrawable(R.drawable.notification_msg_up));
            }
        }
    }

    public static class ItemCellViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle, tvMsg, tvTime;

        public ItemCellViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvMsg = itemView.findViewById(R.id.tv_msg);
            ivIcon = itemView.findViewById(R.id.iv_app_icon);
        }

        public void onBindData(NotificationGroupModel appGroupModel, NotificationWrapper wrapper, boolean isExpanded) {
            ivIcon.setImageBitmap(appGroupModel.icon);
            tvTime.setText(DateFormatUtil.formatTime(wrapper.postTime, AppContext.get()));
            // With no title, the description moves into the title view and the message line hides;
            // for example, title "" and description "Hi" shows "Hi" as the title. With a title,
            // the message line shows only if the description is non-empty.
            if (TextUtils.isEmpty(wrapper.title)) {
                tvTitle.setText(wrapper.description);
                tvMsg.setVisibility(View.GONE);
            } else {
                tvTitle.setText(wrapper.title);
                tvMsg.setText(wrapper.description);
                if (!TextUtils.isEmpty(wrapper.description)) {
                    tvMsg.setVisibility(View.VISIBLE);
                } else {
                    tvMsg.setVisibility(View.GONE);
                }
            }

        }
    }
}
