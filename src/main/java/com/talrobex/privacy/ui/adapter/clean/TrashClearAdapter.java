/*
 * Renders a two-level tree of trash-clean scan results: group rows are bound from a TrashCategory,
 * and child rows from a TrashInfo under that category. getView works out the row kind from the
 * node's tree level. It inflates and tags a holder only when no view is being recycled, then
 * routes through bindItem to the group or child binder. Each check icon's click goes to the
 * optional OnCheckBoxSelectedListener with the node, the checked flag stored at bind time and the
 * row type, so the listener's owner applies any selection change. The clear-permission flag is
 * computed at construction and recomputed on every data-set change.
 */
package com.talrobex.privacy.ui.adapter.clean;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.widget.list.TreeViewWrapper;
import com.talrobex.privacy.work.helper.clean.TrashClearTreeViewHelper;
import com.talrobex.privacy.work.helper.clean.TrashIconMapper;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashCategory;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashInfo;
import com.qihoo.cleandroid.sdk.utils.ClearSDKUtils;
import com.qihoo.cleandroid.sdk.utils.FormatUtils;

import java.util.ArrayList;

public class TrashClearAdapter extends TreeViewWrapper.TreeViewAdapter {
    private static final String TAG = "a";
    /**
     * TYPE_* values are what the binders store in holder.mViewType and what the listener later
     * receives as its level argument.
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * LEVEL_* values match getItemViewType results: a node at tree level 1 maps to LEVEL_GROUP,
     * and one at level 2 maps to LEVEL_ITEM.
     */
    public static final int LEVEL_GROUP = 0;
    public static final int LEVEL_ITEM = 1;
    public static final int LEVEL_END = 2;

    private TrashClearTreeViewHelper mTreeViewHelper;
    private PackageManager mPackageManager;
    private Context mContext;
    private OnCheckBoxSelectedListener mListener;
    /**
     * Passed unchanged to the helper's getTrashDesc, where it selects the child row's description
     * text.
     */
    private int mDisplayMode;
    private boolean mHasPermission;

    /**
     * The activity serves as the context for inflation and icon lookups, and the description
     * helper is created once here and reused for every bind.
     */
    public TrashClearAdapter(Activity activity, int displayMode) {
        mContext = activity;
        mDisplayMode = displayMode;
        mPackageManager = activity.getPackageManager();
        mTreeViewHelper = new TrashClearTreeViewHelper(mContext);
        mHasPermission = hasTrashClearPermission(mContext);
    }

    /**
     * A type other than the two levels binds nothing, so a recycled row would keep its previous
     * content.
     */
    private void bindItem(TrashItemViewHolder holder, TreeViewWrapper.TreeNode node, int type, boolean isLast) {
        switch (type) {
            case LEVEL_GROUP:
                bindGroupItem(holder, node, type, isLast);
                break;
            case LEVEL_ITEM:
                bindChildItem(holder, node, type, isLast);
                break;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts give two recycling pools; this count must stay consistent with
        // getItemViewType, which has to return only 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(TreeViewWrapper.TreeNode node) {
        // Level 1 gives 0 (group) and level 2 gives 1 (item); a deeper node would produce a type
        // outside the declared count.
        return node.getLevel() - 1;
    }

    @Override
    public void onDataSetChanged() {
        // Recomputed before super notifies observers, so any redraw triggered by the notification
        // sees the current permission state.
        mHasPermission = hasTrashClearPermission(mContext);
        super.onDataSetChanged();
    }

    public void setListener(OnCheckBoxSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, TreeViewWrapper.TreeNode node) {
        TrashItemViewHolder holder;
        int level = getItemViewType(node);
        // Decides between the rounded and square backgrounds in the binders.
        boolean isLast = isLastInGroup(position);
        // A new view is inflated for its kind, and its holder is stored as the tag so later
        // recycling skips the findViewById lookups.
        if (convertView == null) {
            if (level == LEVEL_GROUP) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_trash_clear_scan_end_group, parent, false);
                holder = new TrashGroupViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_trash_clear_scan_end_item, parent, false);
                holder = new ScanEndItemViewHolder(convertView);
                convertView.setTag(holder);
            }
            holder.mViewType = level;
            holder.mNode = node;
        } else {
            // Recycled views come from the pool for the same view type, so the tag's holder class
            // matches the cast done in the binder.
            holder = (TrashItemViewHolder) convertView.getTag();
        }
        bindItem(holder, node, level, isLast);
        return convertView;
    }

    /**
     * 有垃圾清理权限的情况下：system签名 或者 有root权限
     */
    public static boolean hasTrashClearPermission(Context context) {
        // Short-circuits, so the root check runs only when system permission is absent.
        return ClearSDKUtils.hasSystemPermission(context) || ClearSDKUtils.isRootOk();
    }

    private void bindGroupItem(TrashItemViewHolder holder, TreeViewWrapper.TreeNode node, int type, boolean isLast) {
        TrashGroupViewHolder groupViewHolder = (TrashGroupViewHolder) holder;
        // The node's data must be a TrashCategory; the holder fields set next are what the click
        // listener reads later.
        TrashCategory categoryInfo = (TrashCategory) node.getData();
        groupViewHolder.mViewType = TYPE_GROUP;
        groupViewHolder.mChecked = categoryInfo.isSelectedAll;
        groupViewHolder.mNode = node;
        if (node.isExpanded()) {
            groupViewHolder.setExpanded(true);
        } else {
            groupViewHolder.setExpanded(false);
        }
        // If the icon lookup throws, the exception is only printed and the row keeps the icon left
        // from any recycled view.
        try {
            groupViewHolder.mIconIv.setImageResource(TrashIconMapper.iconMap.get(categoryInfo.type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        groupViewHolder.mDescTv.setText(categoryInfo.desc);

        // Rows of this category type always show the collapsed arrow, whatever the node's
        // expansion state.
        if (categoryInfo.type == 39) {
            groupViewHolder.setExpanded(false);
        }
        groupViewHolder.mCheckIv.setVisibility(View.VISIBLE);

        // With isSelectedAll the icon is on; otherwise children are counted, e.g. 3 of 3 selected
        // shows on, 1 of 3 or 0 of 3 shows off, and a null or empty list leaves the image
        // untouched.
        if (categoryInfo.isSelectedAll) {
            groupViewHolder.mCheckIv.setImageResource(R.drawable.icon_private_mgs_on);
        } else {
            ArrayList<TrashInfo> trashList = categoryInfo.trashInfoList;
            if (trashList != null && trashList.size() > 0) {
                // 可以根据子垃圾的状态，来更新父garbageType的icon
                int childChecked = 0;
                for (TrashInfo trashInfo : trashList) {
                    if (trashInfo.isSelected) {
                        childChecked++;
                    }
                }
                if (childChecked == trashList.size()) {
                    groupViewHolder.mCheckIv.setImageResource(R.drawable.icon_private_mgs_on);
                } else if (childChecked == 0) {
                    groupViewHolder.mCheckIv.setImageResource(R.drawable.icon_private_msg_off);
                } else {
                    groupViewHolder.mCheckIv.setImageResource(R.drawable.icon_private_msg_off);
                }
            }
        }

        // The selected state follows isSelectedAll alone, independent of the child count above.
        groupViewHolder.mCheckIv.setSelected(categoryInfo.isSelectedAll);
        // The listener reads the holder's fields at click time, so it reports the node and flag
        // from this view's most recent bind.
        groupViewHolder.mCheckIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCheckBoxSelected(holder.mNode, holder.mChecked, holder.mViewType);
                }
            }
        });

        // Shows the selected size, then a slash, then the category's total size.
        groupViewHolder.mSizeTv.setText(FormatUtils.formatTrashSize(categoryInfo.selectedSize) + "/" + FormatUtils.formatTrashSize(categoryInfo.size));
        Logger.log(TAG, "level: " + type + " desc: " + categoryInfo.desc + " type: " + categoryInfo.type);
        // A group that is last in its block is rounded on all corners; otherwise only its top is,
        // so the child rows below continue the card.
        groupViewHolder.mItemView.setBackgroundResource(isLast ? R.drawable.bg_trash_scan_item_all_radius : R.drawable.bg_trash_scan_item_top_radius);
    }

    private void bindChildItem(TrashItemViewHolder holder, TreeViewWrapper.TreeNode node, int type, boolean isLast) {
        ScanEndItemViewHolder itemViewHolder = (ScanEndItemViewHolder) holder;
        TrashInfo trashInfo = (TrashInfo) node.getData();
        // The parent node's data must be a TrashCategory; its type drives both the icon and the
        // description lookup.
        TrashCategory categoryInfo = (TrashCategory) node.getParent().getData();
        itemViewHolder.mViewType = TYPE_ITEM;
        itemViewHolder.mChecked = trashInfo.isSelected;
        itemViewHolder.mNode = node;
        Logger.log(TAG, "level: " + type + " desc: " + trashInfo.desc + " type: " + trashInfo.type);
        itemViewHolder.mIconIv.setImageDrawable(
                TrashClearTreeViewHelper.getTrashIcon(mContext, mPackageManager, categoryInfo.type, trashInfo));
        itemViewHolder.mDescTv.setText(mTreeViewHelper.getTrashDesc(mDisplayMode, categoryInfo, trashInfo));
        itemViewHolder.mCheckIv.setVisibility(View.VISIBLE);
        itemViewHolder.mCheckIv.setSelected(trashInfo.isSelected);
        itemViewHolder.mCheckIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCheckBoxSelected(holder.mNode, holder.mChecked, holder.mViewType);
                }
            }
        });
        itemViewHolder.mSizeTv.setText(FormatUtils.formatTrashSize(trashInfo.size));
        // The last child closes the card with bottom rounding, and the other children stay square.
        itemViewHolder.mItemView.setBackgroundResource(isLast ? R.drawable.bg_trash_scan_item_bottom_radius : R.drawable.bg_trash_scan_item_no_radius);
    }

    public interface OnCheckBoxSelectedListener {
        /**
         * checked carries the flag stored at bind time, i.e. the state before the click, and level
         * carries TYPE_GROUP or TYPE_ITEM.
         */
        void onCheckBoxSelected(TreeViewWrapper.TreeNode node, boolean checked, int level);
    }

    /**
     * Holds the views whose ids both row layouts share; mViewType stays -1 until the first bind.
     */
    public static class TrashItemViewHolder {
        public int mViewType = -1;

        public View mItemView;
        public TextView mDescTv;
        public ImageView mIconIv;
        public TextView mSizeTv;
        public ImageView mCheckIv;

        public boolean mChecked;
        public TreeViewWrapper.TreeNode mNode;

        public TrashItemViewHolder(View itemView) {
            mItemView = itemView;
            mDescTv = (TextView) itemView.findViewById(R.id.tv_des);
            mIconIv = (ImageView) itemView.findViewById(R.id.iv_icon);
            mSizeTv = (TextView) itemView.findViewById(R.id.tv_all_size);
            mCheckIv = (ImageView) itemView.findViewById(R.id.item_cb);
        }
    }

    public static class TrashGroupViewHolder extends TrashItemViewHolder {
        public ImageView mArrowIv;

        public TrashGroupViewHolder(View itemView) {
            super(itemView);
            mArrowIv = (ImageView) itemView.findViewById(R.id.iv_arrow);
        }

        public void setExpanded(boolean isExpanded) {
            // Down arrow when expanded, up arrow when collapsed.
            mArrowIv.setImageResource(isExpanded ? R.drawable.icon_arrow_down : R.drawable.icon_arrow_up);
        }
    }

    /**
     * Adds no views; it exists so child rows get their own holder class for the cast in
     * bindChildItem.
     */
    public static class ScanEndItemViewHolder extends TrashItemViewHolder {
        public ScanEndItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
