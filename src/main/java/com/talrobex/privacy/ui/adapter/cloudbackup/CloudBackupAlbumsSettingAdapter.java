/*
 * Backs the cloud-backup album settings list, where each group is a CloudBackupCategoryGroup and
 * each child a FileDirtModel folder, and every row carries a check switch. When the user toggles a
 * switch, the handler reports a statistic, updates the group's checked state, pushes the combined
 * all-checked state to the activity and redraws the whole list. The saved album configuration read
 * at construction serves as a baseline, and isAlbumsCheckedStatedChanged compares it with the
 * current selection serialized to JSON. Expand and collapse callbacks swap the arrow icon on the
 * visible group header, found through the attached RecyclerView.
 */
package com.talrobex.privacy.ui.adapter.cloudbackup;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.utils.FileSizeUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.bean.CloudFolderConfig;
import com.talrobex.privacy.model.CloudBackupCategoryGroup;
import com.talrobex.privacy.model.FileDirtModel;
import com.talrobex.privacy.ui.activity.cloud.CloudBackupAlbumsSettingActivity;
import com.talrobex.privacy.util.stats.ActionTypeKt;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.GsonUtils;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudBackupAlbumsSettingAdapter extends ExpandableRecyclerViewAdapter<CloudBackupAlbumsSettingAdapter.GroupItemViewHolder, CloudBackupAlbumsSettingAdapter.ChildItemViewHolder> {
    private RecyclerView mRecyclerView;
    private CloudBackupAlbumsSettingActivity mActivity;
    /**
     * A snapshot taken only once at construction; later saves do not refresh it.
     */
    private String mLastSaveAlbums;

    public CloudBackupAlbumsSettingAdapter(List<? extends ExpandableGroup> groups, CloudBackupAlbumsSettingActivity activity) {
        super(groups);
        mActivity = activity;
        mLastSaveAlbums = PrivacySettings.getCloudBackUpAlbum();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so the expand and collapse handlers can find bound holders; it stays null until the
        // adapter is attached.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onGroupCollapsed(int flatPos, int groupPos) {
        super.onGroupCollapsed(flatPos, groupPos);
        // The header holder is taken at flatPos - 1; when no bound group holder is found there,
        // the icon is left unchanged.
        GroupItemViewHolder holder = findGroupTitleHolder(flatPos - 1);
        if (holder != null) {
            holder.mExpandIv.setImageResource(R.drawable.ic_expand);
        }
    }

    @Override
    public void onGroupExpanded(int flatPos, int groupPos) {
        super.onGroupExpanded(flatPos, groupPos);
        GroupItemViewHolder holder = findGroupTitleHolder(flatPos - 1);
        if (holder != null) {
            holder.mExpandIv.setImageResource(R.drawable.ic_collapse);
        }
    }

    /**
     * findViewHolderForAdapterPosition gives null for positions that are not laid out, and the
     * instanceof check rejects both null and child holders.
     */
    private GroupItemViewHolder findGroupTitleHolder(int flatPos) {
        if (mRecyclerView != null) {
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(flatPos);
            if (holder instanceof GroupItemViewHolder) {
                return (GroupItemViewHolder) holder;
            }
        }
        return null;
    }

    public List<CloudBackupCategoryGroup> getGroupList() {
        // The cast is unchecked, so it holds only if the constructor received
        // CloudBackupCategoryGroup instances; any other group type fails with ClassCastException
        // while callers iterate.
        return (List<CloudBackupCategoryGroup>) getGroups();
    }

    public Map<String, CloudFolderConfig> getSelectFolder() {
        // One entry per group, keyed by type; if two groups share a type, the later group's config
        // wins.
        Map<String, CloudFolderConfig> map = new HashMap<>();
        for (CloudBackupCategoryGroup group : getGroupList()) {
            map.put(group.getType(), group.getFolderConfig());
        }
        return map;
    }

    public boolean isAlbumsCheckedStatedChanged() {
        // With no saved configuration this always reports no change, whatever the current
        // selection.
        if (!TextUtils.isEmpty(mLastSaveAlbums)) {
            String newSaveAlbums = GsonUtils.toJson(getSelectFolder());
            return !TextUtils.equals(newSaveAlbums, mLastSaveAlbums);
        } else {
            return false;
        }
    }

    /**
     * Returns true for an empty group list.
     */
    public boolean isAllChecked() {
        List<CloudBackupCategoryGroup> groups = getGroupList();
        for (CloudBackupCategoryGroup group : groups) {
            if (!group.isAllChecked()) {
                return false;
            }
        }
        return true;
    }

    public void setCheckAll(boolean isChecked) {
        List<CloudBackupCategoryGroup> groups = getGroupList();
        if (groups != null) {
            for (CloudBackupCategoryGroup group : groups) {
                group.setAllChecked(isChecked);
            }
        }
    }

    @Override
    public CloudBackupAlbumsSettingAdapter.ChildItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ChildItemViewHolder holder = new ChildItemViewHolder(inflater.inflate(ChildItemViewHolder.LAYOUT_ID, parent, false));
        // setChecked during binding also fires this listener; ignoring changes where the view is
        // not pressed keeps rebinding from writing state or sending statistics.
        holder.mSwitch.setOnCheckedChangeListener((buttonView, isChecked)->{
            if (!buttonView.isPressed()) return;
            CloudBackupCategoryGroup group = holder.mGroup;
            FileDirtModel model = holder.mModel;
            if (group != null && model != null) {
                StatisticsReporter.getInstance().sendStatisticWithExtra(
                        "cloud",
                        ActionTypeKt.getCloudSwitchClick2Event(group.getType()),
                        isChecked ? "off-on" : "on-off",
                        false);
                group.setFolderChecked(model.folderName, isChecked);
                // The activity's all switch turns on only when this toggle checks a folder and
                // every group is now fully checked; unchecking always turns it off.
                mActivity.updateSyncAllSwitchState(isChecked && isAllChecked());
                // A full redraw so the group header's switch, bound from isAllChecked, picks up
                // the child's change.
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    @Override
    public CloudBackupAlbumsSettingAdapter.GroupItemViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        GroupItemViewHolder holder = new GroupItemViewHolder(inflater.inflate(GroupItemViewHolder.LAYOUT_ID, parent, false));
        holder.mSwitch.setOnCheckedChangeListener((buttonView, isChecked)->{
            // Same pressed-state guard as the child switch; a holder not yet bound has no group,
            // so nothing happens.
            if (!buttonView.isPressed()) return;
            CloudBackupCategoryGroup group = holder.mGroup;
            if (group == null) return;
            StatisticsReporter.getInstance().sendStatisticWithExtra(
                    "cloud",
                    ActionTypeKt.getCloudSettingSwitchEvent(group.getType()),
                    isChecked ? "off-on" : "on-off",
                    false);
            group.setAllChecked(isChecked);
            mActivity.updateSyncAllSwitchState(isChecked && isAllChecked());
            notifyDataSetChanged();
        });
        return holder;
    }

    @Override
    public void onBindChildViewHolder(CloudBackupAlbumsSettingAdapter.ChildItemViewHolder holder, int flatPos, ExpandableGroup group, int childIndex) {
        holder.setData((CloudBackupCategoryGroup) group, childIndex);
    }

    @Override
    public void onBindGroupViewHolder(CloudBackupAlbumsSettingAdapter.GroupItemViewHolder holder, int flatPos, ExpandableGroup group) {
        holder.bindData((CloudBackupCategoryGroup) group);
        // INVISIBLE rather than GONE keeps the arrow's space, so headers stay aligned when a group
        // has no children.
        if (group.getItemCount() > 0) {
            holder.mExpandIv.setVisibility(View.VISIBLE);
        } else {
            holder.mExpandIv.setVisibility(View.INVISIBLE);
        }
    }

    class GroupItemViewHolder extends GroupViewHolder {

        public static final int LAYOUT_ID = R.layout.cloud_back_up_albums_group_item;

        private Context mContext;
        private ImageView mExpandIv;
        private ImageView mCategoryIv;
        private TextView mNameTv;
        private TextView mCountTv;
        private TextView mSizeTv;
        private CheckBox mSwitch;
        private CloudBackupCategoryGroup mGroup;

        public GroupItemViewHolder(View view) {
            super(view);
            mContext = view.getContext();
            mExpandIv = (ImageView) view.findViewById(R.id.iv_expand);
            mCategoryIv = (ImageView) view.findViewById(R.id.category);
            mNameTv = (TextView) view.findViewById(R.id.category_name);
            mCountTv = (TextView) view.findViewById(R.id.category_count);
            mSizeTv = (TextView) view.findViewById(R.id.category_size);
            mSwitch = (CheckBox) view.findViewById(R.id.auto_sync_switch);
        }

        @Override
        public void expand() {
            super.expand();
            if (mGroup != null) {
                if (mGroup.getItemCount() > 0) { //可展开的才做统计点击
                    StatisticsReporter.getInstance().sendStatistic(
                            "cloud",
                            ActionTypeKt.getCloudSettingClickEvent(mGroup.getType()),
                            false);
                }
            }
        }

        private void bindData(CloudBackupCategoryGroup group) {
            mGroup = group;
            if (group != null) {
                mNameTv.setText(group.getTitle());
                mCategoryIv.setImageResource(ActionTypeKt.getCategoryIcon(group.getType()));
                // The file count fills the single format argument of the string resource.
                mCountTv.setText(String.format(mContext.getString(R.string.cloud_backup_albums_setting_file_size), group.getFileCount()));
                mSizeTv.setText(FileSizeUtils.formatFileSize(group.getTotalSize(), false));
                // This setChecked fires the switch listener, but the pressed-state guard there
                // ignores it.
                mSwitch.setChecked(group.isAllChecked());
            }
        }

    }

    public class ChildItemViewHolder extends ChildViewHolder {

        public static final int LAYOUT_ID = R.layout.cloud_back_up_albums_child_item;

        private Context mContext;
        private ImageView mCategoryIv;
        private TextView mNameTv;
        private TextView mCountTv;
        private TextView mSizeTv;
        private CheckBox mSwitch;

        private CloudBackupCategoryGroup mGroup;
        private FileDirtModel mModel;

        public ChildItemViewHolder(View view) {
            super(view);
            mContext = view.getContext();
            mCategoryIv = (ImageView) view.findViewById(R.id.category);
            mNameTv = (TextView) view.findViewById(R.id.category_name);
            mCountTv = (TextView) view.findViewById(R.id.category_count);
            mSizeTv = (TextView) view.findViewById(R.id.category_size);
            mSwitch = (CheckBox) view.findViewById(R.id.auto_sync_switch);
        }

        /**
         * The index must be valid for the group; if getChild yields null, the text and switch keep
         * their old values while mModel becomes null, so the switch handler then does nothing.
         */
        private void setData(CloudBackupCategoryGroup group, int index) {
            mGroup = group;
            mModel = group.getChild(index);
            if (mModel != null) {
                mNameTv.setText(mModel.folderName);
                mCategoryIv.setImageResource(ActionTypeKt.getCategoryIcon(mModel.actionType));
                mCountTv.setText(String.format(mContext.getString(R.string.cloud_backup_albums_setting_file_size), mModel.getChildrenCount()));
                mSizeTv.setText(FileSizeUtils.formatFileSize(mModel.getFolderSize(), false));
                // The checked state is looked up by folder name in the group, so two folders with
                // the same name share one state.
                mSwitch.setChecked(group.isFolderChecked(mModel.folderName));
            }
        }

    }
}
