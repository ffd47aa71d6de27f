/*
 * Binds download history groups and their child downloads to an expandable RecyclerView list built
 * on the thoughtbot ExpandableRecyclerViewAdapter. Group headers show a title with the child count
 * and turn an arrow on expand or collapse, and the holder's own expand and collapse also report a
 * statistics event. Child rows show name and thumbnail, then either a completed-file summary or a
 * status line with progress, depending on the download status. Delete-mode selection lives in each
 * HistoryGroup, keyed by download URL; setMode and setCheckAll change it and rebind every row.
 * Listeners must be set before rows bind, because binding captures them, and live progress and
 * speed reach an already bound holder through updateDownloadLength and updateSpeed.
 */
package com.talrobex.privacy.download.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.utils.FileExtensionUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.download.data.HistoryGroup;
import com.talrobex.privacy.ui.widget.TouchableLinearLayout;
import com.talrobex.privacy.ui.widget.VideoMaskView;
import com.talrobex.privacy.util.FileNameHelper;
import com.talrobex.privacy.util.DateFormatUtil;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;
import com.video.cap.download.contentprovider.Content;
import com.video.cap.download.contentprovider.DownloadHistory;

import java.util.List;

public class HistoryExpandAdapter extends ExpandableRecyclerViewAdapter<HistoryExpandAdapter.DownloadGroupViewHolder, HistoryExpandAdapter.ChildItemViewHolder> {
    /**
     * Mode values stored in mMode; delete mode shows each row's checkbox in place of the link
     * icon, and any mode other than normal makes rows intercept touches.
     */
    public static final int MODE_DELETE = 0;
    public static final int MODE_NORMAL = 1;
    /**
     * Set when the adapter is attached; until then findGroupTitleHolder finds no header and arrow
     * updates from group callbacks are skipped.
     */
    private RecyclerView mRecyclerView;
    private OnChildItemClickListener mItemListener;
    private OnChildLongClickListener mLongListener;
    private int mMode = MODE_NORMAL;

    public HistoryExpandAdapter(List<? extends ExpandableGroup> groups) {
        super(groups);
    }

    @Override
    public DownloadGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return new DownloadGroupViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(DownloadGroupViewHolder.LAYOUT_ID, parent, false));
    }

    @Override
    public ChildItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new HistoryExpandAdapter.ChildItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(ChildItemViewHolder.LAYOUT_ID, parent, false));
    }

    @Override
    public void onBindChildViewHolder(ChildItemViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // Every group in the list is cast to HistoryGroup, so any other ExpandableGroup type would
        // throw here.
        HistoryGroup historyGroup = (HistoryGroup) group;
        // Listeners are rebound on every bind because the lambdas capture this row's group and
        // indices; the flat position is what gets passed along as the group index.
        bindClickListener(holder, historyGroup, flatPosition, childIndex);
        // The mode must be stored on the holder before setData, which reads it to decide whether
        // the row intercepts touches.
        holder.updateMode(mMode);
        holder.setData(historyGroup, childIndex);
    }

    @Override
    public void onBindGroupViewHolder(DownloadGroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        int childCount = 0;
        // A group with a null item list is titled with a count of 0.
        List items = group.getItems();
        if (items != null) {
            childCount = items.size();
        }
        holder.titleView.setText(holder.itemView.getContext()
                .getString(R.string.title_download_history_group_title, group.getTitle(), childCount));
        // Only the header at flat position 0 is tagged 0 (downloading); a header at any later
        // position, say 4, is tagged 1 (downloaded), which picks the statistics label on expand or
        // collapse.
        holder.setDownloadType(flatPosition > 0 ? 1 : 0);
    }

    private void bindClickListener(HistoryExpandAdapter.ChildItemViewHolder holder,
                                   HistoryGroup group, int groupIndex, int childIndex) {
        // Long press on the row is attached even when no item listener is set.
        holder.itemView.setOnLongClickListener(v -> handleLongClickListener(group, groupIndex, childIndex));
        // Without an item listener this bind attaches no tap handlers and no thumbnail long press.
        if (mItemListener == null) return;
        holder.itemView.setOnClickListener(v -> {
            mItemListener.onItemAction(group, groupIndex, childIndex, OnChildItemClickListener.ACTION_ITEM_CLICK);
        });
        holder.mVideoMaskView.setOnLongClickListener(v -> handleLongClickListener(group, groupIndex, childIndex));
        holder.mVideoMaskView.setOnClickListener(v -> {
            mItemListener.onItemAction(group, groupIndex, childIndex, OnChildItemClickListener.ACTION_THUMB_CLICK);
        });
        holder.mLink.setOnClickListener(v -> mItemListener.onItemAction(group, groupIndex, childIndex, OnChildItemClickListener.ACTION_LINK_CLICK));
    }

    private boolean handleLongClickListener(HistoryGroup group, int groupIndex, int childIndex) {
        if (mLongListener != null) {
            // The long-pressed child is marked selected by its URL before the listener runs, so
            // the listener already sees it in the group's selection.
            group.putItem(group.getChild(childIndex).getUrl(), true);
            mLongListener.onChildLongClick(group, groupIndex, childIndex);
        }
        // Returns true whether or not a long-click listener exists, so the long press is always
        // consumed.
        return true;
    }

    static class DownloadGroupViewHolder extends GroupViewHolder {
        public static final int LAYOUT_ID = R.layout.download_history_group_item;
        private TextView titleView;
        private ImageView arrowView;
        private boolean expanded = false;
        /**
         * 0 or 1 as set from onBindGroupViewHolder; expand and collapse send "downloading" for 0
         * and "downloaded" otherwise.
         */
        private int downloadType;

        public DownloadGroupViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            arrowView = (ImageView) itemView.findViewById(R.id.expand_arrow);
        }

        private void setDownloadType(int downloadType) {
            this.downloadType = downloadType;
        }

        @Override
        public void expand() {
            super.expand();
            // Rotating by 180 points the arrow the other way for an open group; collapse resets it
            // to 0.
            arrowView.setRotation(180);
            expanded = true;
            String listType = downloadType == 0 ? "downloading" : "downloaded";
            StatisticsReporter.getInstance().sendStatisticWithExtra("downloader", "list_click_unfold", listType, false);
        }

        @Override
        public void collapse() {
            super.collapse();
            arrowView.setRotation(0);
            expanded = false;
            String listType = downloadType == 0 ? "downloading" : "downloaded";
            StatisticsReporter.getInstance().sendStatisticWithExtra("downloader", "list_click_fold", listType, false);
        }
    }

    static public class ChildItemViewHolder extends ChildViewHolder {
        public static final int LAYOUT_ID = R.layout.download_history_child_item;
        private TextView mVideoName;
        private ProgressBar mProgressBar;
        private TextView mSpeed;
        private ImageView mLink;
        private TextView mDownloadLength;
        private CheckBox mDeleteSelect;
        private Context mContext;
        private LinearLayout mRightContainer;
        private VideoMaskView mVideoMaskView;
        private int mMode;

        public ChildItemViewHolder(View itemView) {
            super(itemView);
            this.mContext = itemView.getContext();
            mVideoMaskView = (VideoMaskView) itemView.findViewById(R.id.thumb_view);
            mVideoName = (TextView) itemView.findViewById(R.id.video_name);
            mLink = (ImageView) itemView.findViewById(R.id.video_link);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            mSpeed = (TextView) itemView.findViewById(R.id.download_speed);
            mDownloadLength = (TextView) itemView.findViewById(R.id.download_length);
            mDeleteSelect = (CheckBox) itemView.findViewById(R.id.select);
            mRightContainer = (LinearLayout) itemView.findViewById(R.id.right_container);
            // The row's root view must be a TouchableLinearLayout or this cast throws; the link
            // icon is registered with it as a pass-through view, and setData later sets the same
            // layout's interception.
            TouchableLinearLayout viewGroup = (TouchableLinearLayout) itemView;
            viewGroup.addPassThroughView(mLink);
        }

        private void setData(HistoryGroup group, int childIndex) {
            DownloadHistory history = group.getChild(childIndex);
            // With no history or no content the method returns early and the row keeps whatever
            // text it showed from its previous bind.
            if (history == null) return;
            if (history.getContent() == null) {
                return;
            }
            Content content = history.getContent();
            String videoName = history.getContent().getTaskName();
            // The display name falls back from task name to file name, and to the unknown label
            // when both are empty.
            if (TextUtils.isEmpty(videoName)) {
                videoName = history.getContent().getFileName();
            }
            mVideoMaskView.setDuration(history.getContent().getDuration());
            mVideoName.setText(TextUtils.isEmpty(videoName) ? mContext.getString(R.string.label_unknown) : videoName);
            // Clears any status icon left on the speed line by a previous bind of this recycled
            // row.
            mSpeed.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mVideoMaskView.loadThumbnail(content.getThumbUrl());
            // The listener is installed before setChecked, so if setChecked changes the state, the
            // callback only writes back the value just read from the group.
            mDeleteSelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
                group.putItem(history.getUrl(), isChecked);
            });
            mDeleteSelect.setChecked(group.containsItem(history.getUrl()));
            TouchableLinearLayout linearLayout = (TouchableLinearLayout) itemView;
            // status 0: download complete
            linearLayout.setInterceptEvent(mMode != HistoryExpandAdapter.MODE_NORMAL || history.getStatus() == 0);
            // Status 0 shows the size, type and date summary; every other status shows the
            // progress bar and a status line.
            if (history.getStatus() == 0) {
                showCompleteItem(history);
            } else {
                showExtraStatusItem(history);
            }
        }

        private void showExtraStatusItem(DownloadHistory data) {
            Content content = data.getContent();
            mProgressBar.setVisibility(View.VISIBLE);
            int status = data.getStatus();
            // Handled statuses: 3 paused, 1 link error in red with an alert icon, 4 waiting with a
            // paused icon, 2 speed taken from the extra value, 6 connecting; any other status
            // leaves the speed text from the previous bind.
            if (status == 3) {
                updateSpeed(mContext.getString(R.string.label_pause), R.color.color_download_history_item_speed, 0);
            } else if (status == 1) {
                updateSpeed(mContext.getString(R.string.label_link_error), R.color.color_FF3310, R.drawable.ic_alert);
            } else if (status == 4) {
                updateSpeed(mContext.getString(R.string.label_wait), R.color.color_download_history_item_speed, R.drawable.ic_paused);
            } else if (status == 2) {
                updateSpeed(mContext.getString(R.string.label_download_speed, data.getExtra().getValue()), R.color.color_download_history_item_speed, 0);
            } else if (status == 6) {
                updateSpeed(mContext.getString(R.string.label_Connecting), R.color.color_download_history_item_speed, 0);
            }

            // Progress is redrawn for every non-complete status, but the length text is shown only
            // while downloading.
            updateDownloadProgress(content.getCurrentLength(), content.getTotalLength(), data.getStatus());
        }

        private void showCompleteItem(DownloadHistory data) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mDownloadLength.setVisibility(View.GONE);
            mSpeed.setTextColor(mContext.getResources().getColor(R.color.color_download_history_item_length));
            // The extension comes from the URL, then from the content's MIME type, then the
            // unknown label; a URL ending in ".mp4" yields "mp4", shown as "MP4".
            String extension = MimeTypeMap.getFileExtensionFromUrl(data.getUrl());
            if (TextUtils.isEmpty(extension)) {
                extension = FileExtensionUtils.getExtensionFromMimeType(data.getContent().getMimeType());
            }
            if (TextUtils.isEmpty(extension)) {
                extension = mContext.getString(R.string.label_unknown);
            }
            // The summary combines the formatted total length, the upper-cased extension and the
            // formatted update time.
            mSpeed.setText(mContext.getString(R.string.label_download_history_complete, FileNameHelper.formatFileSize(data.getContent().getTotalLength()), extension.toUpperCase(), DateFormatUtil.formatDate(data.getUpdateTime())));
        }

        private void updateDownloadProgress(long completeSize, long totalSize, int status) {
            double percent = 0.0D;
            // When more bytes are reported done than the total, the bar and length text are left
            // unchanged.
            if (completeSize > totalSize) {
                return;
            }

            // A total of 0 or less keeps 0%; otherwise 250 of 1000 bytes gives 0.25, set as
            // progress 25.
            if (totalSize > 0) {
                percent = completeSize * 1.0D / totalSize;
            }
            mProgressBar.setProgress((int) (percent * 100.0D));
            // Status 2 means downloading, the only status whose done/total length text is shown.
            if (status == 2) {
                mDownloadLength.setText(FileNameHelper.formatDownloadLength(completeSize, totalSize));
                if (mDownloadLength.getVisibility() != View.VISIBLE) mDownloadLength.setVisibility(View.VISIBLE);
            } else {
                if (mDownloadLength.getVisibility() == View.VISIBLE) mDownloadLength.setVisibility(View.GONE);
            }
        }

        /**
         * Despite its parameter names, the second argument is a colour resource and the third a
         * drawable id (0 for none), which setCompoundDrawablesWithIntrinsicBounds places at the
         * left of the text.
         */
        private void updateSpeed(String label, int drawableId, int drawableRight) {
            mSpeed.setText(label);
            mSpeed.setTextColor(mContext.getResources().getColor(drawableId));
            mSpeed.setCompoundDrawablesWithIntrinsicBounds(drawableRight, 0, 0, 0);
        }

        private void updateMode(int mode) {
            mMode = mode;
            // In delete mode the checkbox takes the link icon's place; in any other mode the link
            // is shown and the checkbox hidden.
            if (mode == MODE_DELETE) {
                mDeleteSelect.setVisibility(View.VISIBLE);
                mLink.setVisibility(View.GONE);
            } else {
                mDeleteSelect.setVisibility(View.GONE);
                mLink.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Action codes passed to onItemAction; this adapter sends the item, thumbnail and link
     * actions.
     */
    public interface OnChildItemClickListener {
        int ACTION_ITEM_CLICK = 0;
        int ACTION_THUMB_CLICK = 1;
        int ACTION_SELECT = 2;
        int ACTION_LINK_CLICK = 3;

        //click event inside item view
        void onItemAction(HistoryGroup group, int groupIndex, int childIndex, int action);
    }

    public interface OnChildLongClickListener {
        /**
         * The child index arrives widened to long, while the item listener receives it as int.
         */
        void onChildLongClick(HistoryGroup group, int groupIndex, long childIndex);
    }

    public void setItemListener(OnChildItemClickListener listener) {
        mItemListener = listener;
    }

    public void setLongClickListener(OnChildLongClickListener listener) {
        mLongListener = listener;
    }

    public List<HistoryGroup> getGroupList() {
        List<? extends ExpandableGroup> groups = getGroups();
        // Unchecked cast that relies on every group being a HistoryGroup.
        return (List<HistoryGroup>) groups;
    }

    public HistoryGroup getGroup(int groupIndex) {
        List<HistoryGroup> groupList = getGroupList();
        if (groupList == null || groupList.isEmpty()) return null;
        // Returns null for an empty list or an index outside 0 to size-1, so callers must check
        // the result.
        if (groupIndex < 0 || groupIndex >= groupList.size()) return null;
        return groupList.get(groupIndex);
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
        // Returning to normal mode clears the selection in every group, so a new delete session
        // starts empty; the full rebind then shows or hides every checkbox.
        if (mMode == MODE_NORMAL) {
            List<HistoryGroup> groups = getGroupList();
            if (groups != null) {
                for (HistoryGroup group : groups) {
                    group.clearSelection();
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onGroupCollapsed(int flatPosition, int groupIndex) {
        super.onGroupCollapsed(flatPosition, groupIndex);
        // The header holder is looked up one position before the flat position the library
        // reports; it is null when that row is off screen or no RecyclerView is attached.
        DownloadGroupViewHolder titleViewHolder = findGroupTitleHolder(flatPosition - 1);
        if (titleViewHolder != null) {
            titleViewHolder.arrowView.setRotation(0);
        }

    }

    @Override
    public void onGroupExpanded(int flatPosition, int groupIndex) {
        super.onGroupExpanded(flatPosition, groupIndex);
        DownloadGroupViewHolder titleViewHolder = findGroupTitleHolder(flatPosition - 1);
        if (titleViewHolder != null) {
            titleViewHolder.arrowView.setRotation(180);
        }
    }

    private DownloadGroupViewHolder findGroupTitleHolder(int flatPosition) {
        if (mRecyclerView != null) {
            RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(flatPosition);
            // Returns null when the holder at that position is a child row rather than a header.
            if (vh instanceof DownloadGroupViewHolder) return (DownloadGroupViewHolder) vh;
        }
        return null;
    }

    /**
     * Converts a group index into the header's flat position by counting, for each earlier group,
     * its header plus its children when it is expanded. For example, expanded groups with 3 and 2
     * children and groupIndex 2 give (3+1)+(2+1)=7. A groupIndex of 0 or below is used as it is.
     */
    public void expandGroup(RecyclerView recyclerView, int groupIndex) {
        int realCount = 0;
        if (groupIndex > 0) {
            for (int index = 0; index < groupIndex; index++) {
                HistoryGroup group = getGroup(index);
                // Children of an earlier group count only when that group is expanded; each
                // earlier header always adds one.
                if (group != null && isGroupExpanded(group)) realCount += group.getChildCount();
                realCount++;
            }
        } else {
            realCount = groupIndex;
        }
        // Toggles only when the header is not expanded yet, so repeated calls never collapse it.
        if (!isGroupExpanded(realCount)) toggleGroup(realCount);
    }

    /**
     * Selects or clears every item in every group, then rebinds all rows so checkboxes reflect it.
     */
    public void setCheckAll(boolean select) {
        List<HistoryGroup> groups = getGroupList();
        if (groups != null) {
            for (HistoryGroup group : groups) {
                if (select) group.selectAll();
                else group.clearSelection();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Refreshes the bar and length text on a bound holder without a full rebind; a null holder or
     * history is ignored.
     */
    public void updateDownloadLength(ChildItemViewHolder childHolder, DownloadHistory history, long done, long size) {
        if (childHolder == null || history == null) {
            return;
        }

        childHolder.updateDownloadProgress(done, size, history.getStatus());
    }

    public void updateSpeed(ChildItemViewHolder childHolder, DownloadHistory history, String speed) {
        // status 2: downloading
        if (childHolder == null || history == null || history.getStatus() != 2) {
            return;
        }

        // The speed is stored in the history's extra too, so a later rebind through
        // showExtraStatusItem shows the same value.
        history.getExtra().setValue(speed);
        childHolder.updateSpeed(childHolder.mContext.getString(R.string.label_download_speed, speed), R.color.color_download_history_item_speed, 0);

    }
}
