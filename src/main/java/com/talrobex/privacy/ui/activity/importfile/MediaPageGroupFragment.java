/*
 * Shows one import page of media as expandable groups, with a check box per item, per group and
 * for the whole page. When the hosting activity is created, the fragment reads its group and media
 * types from its arguments and posts a worker-thread task that fetches groups through the
 * "import_get_media_group_data" registry function. The main thread then refills the shared
 * expandableGroups list and builds or refreshes the adapter. Check changes go from the adapter to
 * the host activity as SelectionListener calls, and the activity pushes the resulting state back
 * through notifyChanged.
 */
package com.talrobex.privacy.ui.activity.importfile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseFragment;
import com.talrobex.privacy.model.Media;
import com.talrobex.privacy.model.MediaGroup;
import com.talrobex.privacy.model.Music;
import com.talrobex.privacy.ui.widget.MediaFolderView;
import com.talrobex.privacy.ui.widget.recycler.SimpleItemAnimator;
import com.talrobex.privacy.ui.widget.recycler.SimpleMarginItemDecoration;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.privacy.util.FileNameHelper;
import com.talrobex.privacy.util.inject.BindView;
import com.talrobex.privacy.util.inject.ViewInjector;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.view.MediaItemView;
import com.talrobex.privacy.work.function.FunctionRegistry;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.annotation.Nullable;

public class MediaPageGroupFragment extends BaseFragment implements MediaPageRefreshable {

    @BindView(R.id.list)
    private RecyclerView mRecyclerView;
    @BindView(R.id.select_all)
    private CheckBox mSelectAll;
    @BindView(R.id.select_container)
    private LinearLayout mSelectContainer;
    @BindView(R.id.total_items)
    private TextView mTotalItems;

    /**
     * Same list instance handed to the adapter; loads clear and refill it in place on the main
     * thread, then notify, instead of replacing it.
     */
    private final List<ExpandableGroup<? extends Media>> expandableGroups = new ArrayList<>();
    private MediaGroupAdapter mGroupAdapter;
    /**
     * Defaults to 3, the type the activity gives its songs page; onActivityCreated overwrites it
     * from the group_type argument.
     */
    private int mGroupType = 3;
    private int mMediaType;
    private SelectionListener mSelectedStateListener;
    /**
     * Kept as a field so onDestroy can remove the same instance from ThreadUtils if it is still
     * pending.
     */
    private Runnable mLoadRunnable;


    /**
     * Maps the media type's action type to the label sent with select-all statistics: "action_doc"
     * gives "file", "action_audios" gives "audio", and any other action type gives an empty label.
     */
    private String getMediaStatisticType() {
        String actionType = Media.getActionType(mMediaType);
        if (TextUtils.equals(actionType, "action_doc")) {
            return "file";
        } else if (TextUtils.equals(actionType, "action_audios")) {
            return "audio";
        }
        return "";
    }

    /**
     * The first call creates the adapter over the shared list and hands it the host listener;
     * later calls only notify it. Both paths refresh the total-count label and let the select-all
     * row take clicks only when at least one group exists.
     */
    private void initAdapter() {
        if (mGroupAdapter == null) {
            mGroupAdapter = new MediaGroupAdapter(expandableGroups);
            mGroupAdapter.setSelectionListener(mSelectedStateListener);
            mRecyclerView.setAdapter(mGroupAdapter);
        } else {
            mGroupAdapter.notifyDataSetChanged();
        }
        mTotalItems.setText(getString(R.string.label_total_media_count, String.valueOf(mGroupAdapter.countItems())));
        mSelectContainer.setClickable(!expandableGroups.isEmpty());
    }

    /**
     * Runs on whatever thread calls it: a worker thread when posted from onActivityCreated, or the
     * caller's thread from reload. A null result or a destroyed fragment ends the load without
     * touching the list.
     */
    private void loadGroupData(int groupType) {
        List<ExpandableGroup<? extends Media>> loadedGroups = (List<ExpandableGroup<? extends Media>>) FunctionRegistry.getInstance().callForResult(
                "import_get_media_group_data",
                groupType);
        if (loadedGroups == null || isDestroy()) {
            return;
        }
        // The fragment can be destroyed between posting and running, so the check is repeated here
        // before the list is touched.
        ThreadUtils.runOnMainThread(() -> {
            if (isDestroy()) {
                return;
            }
            expandableGroups.clear();
            expandableGroups.addAll(loadedGroups);
            initAdapter();
        });
    }

    /**
     * Reuses an existing arguments bundle or creates one; the group_type and media_type keys are
     * read back in onActivityCreated.
     */
    public static MediaPageGroupFragment newInstance(int mediaType, int groupType) {
        MediaPageGroupFragment fragment = new MediaPageGroupFragment();
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        args.putInt("group_type", groupType);
        args.putInt("media_type", mediaType);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.media_select_fragment;
    }

    @Override
    protected void initView() {
        ViewInjector.injectWithSource(this, getView());
        // The click is ignored until the first load has created the adapter. The check box is
        // toggled first, so the new state decides both select and deselect and the count reported:
        // the adapter's selectedCount when checked, 0 when unchecked.
        mSelectContainer.setOnClickListener(v -> {
            if (mGroupAdapter == null) {
                return;
            }
            mSelectAll.toggle();
            mGroupAdapter.selectAll(mSelectAll.isChecked());
            int selectedNum = 0;
            if (mSelectAll.isChecked()){
                selectedNum = mGroupAdapter.selectedCount;
            }
            StatisticsReporter.getInstance().sendStatisticWithExpands(
                    "space_import",
                    "import_click_all",
                    new String[]{getMediaStatisticType(), String.valueOf(selectedNum)},
                    false
            );
        });
        // Vertical list with a 50dp margin decoration converted to pixels for the current density.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new SimpleItemAnimator());
        mRecyclerView.addItemDecoration(new SimpleMarginItemDecoration(DensityUtils.dp2px(getContext(), 50.0F)));
    }

    @Override
    public void notifyChanged(List<Media> medias, boolean allSelected) {
        if (mGroupAdapter != null) {
            mGroupAdapter.notifyDataSetChanged();
        }
        mSelectAll.setChecked(allSelected);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws if the host activity does not implement SelectionListener. It is done
        // before the load is posted, so the adapter gets a non-null listener.
        mSelectedStateListener = (SelectionListener) getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            mGroupType = arguments.getInt("group_type");
            mMediaType = arguments.getInt("media_type");
        }
        // Created only once, so the instance posted here is the one onDestroy removes.
        if (mLoadRunnable == null) {
            mLoadRunnable = () -> loadGroupData(mGroupType);
        }
        ThreadUtils.runOnWorkerThread(mLoadRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a load that has not started yet; a load already running is stopped by its own
        // isDestroy checks.
        if (mLoadRunnable != null) {
            ThreadUtils.removeCallbacks(mLoadRunnable);
            mLoadRunnable = null;
        }
    }

    @Override
    public void reload() {
        // mRecyclerView is still null until initView injects the views, and a destroyed fragment
        // must not load.
        if (mRecyclerView == null || isDestroy()) {
            return;
        }
        // Loads only while nothing has been loaded yet; once groups exist, reload does nothing.
        if (expandableGroups.isEmpty()) {
            loadGroupData(mGroupType);
        }
    }

    /**
     * Group header row showing the folder icon, the title with item count, the group check box and
     * the expand arrow.
     */
    private static class MediaGroupViewHolder extends GroupViewHolder {
        @BindView(R.id.folder_icon)
        private MediaFolderView folderIcon;
        @BindView(R.id.name)
        private TextView name;
        @BindView(R.id.checked)
        private CheckBox checkBox;
        @BindView(R.id.expand_arrow)
        private ImageView expandArrow;

        private MediaGroup<? extends Media> group;

        private static final int LAYOUT_RES = R.layout.media_group_item_layout;

        private MediaGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewInjector.injectWithSource(this, itemView);
        }

        /**
         * The title shows the item count in parentheses, e.g. a group titled Rock with 12 items
         * reads Rock(12). The arrow is at 180 degrees when collapsed and at 0 when expanded, and
         * expand and collapse below keep it in step.
         */
        private void bindData(MediaGroupAdapter adapter, MediaGroup<? extends Media> group) {
            this.group = group;
            folderIcon.setIcon(group.getIcon());
            folderIcon.setTitleVisible(false);
            name.setText(String.format("%s(%s)", group.getTitle(), group.getItemCount()));
            if (!adapter.isGroupExpanded(group)) {
                expandArrow.setRotation(180);
            } else {
                expandArrow.setRotation(0);
            }
            checkBox.setChecked(group.isAllChecked());
        }

        @Override
        public void expand() {
            super.expand();
            expandArrow.setRotation(0);
        }

        @Override
        public void collapse() {
            super.collapse();
            expandArrow.setRotation(180);
        }
    }

    private static class MediaChildViewHolder extends ChildViewHolder {
        private MediaChildViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Binds only items whose mediaType is 0, treating them as Music. The duration is divided
         * by 1000 before formatting, so 215000 becomes 215. The check state is looked up in the
         * group by item id.
         */
        private void bind(MediaGroup<? extends Media> group, int childPos) {
            Media item = group.getItems().get(childPos);
            MediaItemView itemView = (MediaItemView) this.itemView;
            if (item.mediaType == 0) {
                Music music = (Music) item;
                itemView.setIcon(R.drawable.ic_small_music);
                itemView.setDuration(FileNameHelper.formatDuration(music.duration / 1000L));
                itemView.setMainTitle(music.displayName);
                itemView.setSecondTitle(FileNameHelper.formatSize(music.size));
                itemView.setChecked(group.isChecked(item.id));
            }
        }
    }

    /**
     * Adapter over the shared group list. selectedCount is written only by selectAll, and the
     * fragment reads it for statistics.
     */
    private class MediaGroupAdapter extends ExpandableRecyclerViewAdapter<MediaGroupViewHolder, MediaChildViewHolder> {
        private RecyclerView recyclerView;
        private SelectionListener selectionListener;
        private int selectedCount;

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        @Override
        public void onGroupCollapsed(int group, int itemCount) {
            super.onGroupCollapsed(group, itemCount);
            // The library passes the flat position of the group's first child, so group - 1 is the
            // header row and itemCount + 1 covers the header and its children. For example, a
            // header at 4 with 3 children refreshes rows 4 to 7, which also redraws the arrow.
            notifyItemRangeChanged(group - 1, itemCount + 1);
        }

        @Override
        public void onGroupExpanded(int group, int itemCount) {
            super.onGroupExpanded(group, itemCount);
            notifyItemRangeChanged(group - 1, itemCount + 1);
        }

        private MediaGroupAdapter(List<? extends ExpandableGroup<? extends Media>> groups) {
            super(groups);
        }

        @Override
        public MediaChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
            MediaItemView view = new MediaItemView(parent.getContext());
            view.applyIconLayout();
            return new MediaChildViewHolder(view);
        }

        @Override
        public MediaGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(MediaGroupViewHolder.LAYOUT_RES, parent, false);
            return new MediaGroupViewHolder(itemView);
        }

        @Override
        public void onBindChildViewHolder(MediaChildViewHolder holder, final int flatPosition, ExpandableGroup group, final int childIndex) {
            MediaGroup mediaGroup = (MediaGroup<?>) group;
            holder.bind(mediaGroup, childIndex);
            MediaItemView view = (MediaItemView) holder.itemView;
            // The listener captures flatPosition and childIndex from this bind. A click records
            // the new check state in the group by item id, then refreshes the header row so the
            // group check box picks up isAllChecked. For example, child index 2 at flat position 7
            // refreshes header 4. Finally it reports just this one item.
            view.setOnClickListener(v -> {
                view.toggle();
                Media item = (Media) mediaGroup.getItems().get(childIndex);
                mediaGroup.setChecked(Long.valueOf(item.id), view.isChecked());
                notifyItemChanged(flatPosition - childIndex - 1);
                notifySelection(view.isChecked(), Arrays.asList(item));
            });
        }

        public void setSelectionListener(SelectionListener listener) {
            this.selectionListener = listener;
        }

        @Override
        public void onBindGroupViewHolder(MediaGroupViewHolder holder, final int flatPosition, ExpandableGroup group) {
            MediaGroup<? extends Media> mediaGroup = (MediaGroup<? extends Media>) group;
            holder.bindData(this, mediaGroup);
            // The header's own check state after the click decides the selected flag. The range
            // refresh covers the header and every child position of the group, and all of the
            // group's items are reported in one call.
            holder.checkBox.setOnClickListener(v -> {
                mediaGroup.toggleAll();
                notifyItemRangeChanged(flatPosition, group.getItemCount() + 1);
                notifySelection(holder.checkBox.isChecked(), mediaGroup.getItems());
            });
        }

        /**
         * Null-guarded because the listener is set only through setSelectionListener.
         */
        private void notifySelection(boolean selected, List<? extends Media> media) {
            if (selectionListener != null) {
                selectionListener.onSelectedChanged(selected, media);
            }
        }

        /**
         * Sums item counts over all groups, e.g. groups of 3 and 5 give 8, which is shown in the
         * total label.
         */
        private int countItems() {
            int count = 0;
            for (ExpandableGroup<? extends Media> group : getGroups()) {
                count += group.getItemCount();
            }
            return count;
        }

        /**
         * Checks or unchecks every group. selectedCount totals all items whether selecting or
         * clearing, and every item is sent to the listener in a single call after a full refresh.
         */
        private void selectAll(boolean select) {
            List<Media> allChanged = new ArrayList<>();
            selectedCount = 0;
            for (ExpandableGroup<? extends Media> g : getGroups()) {
                MediaGroup<? extends Media> group = (MediaGroup<? extends Media>) g;
                if (select) {
                    group.checkAll();
                } else {
                    group.uncheckAll();
                }
                selectedCount += group.getItemCount();
                allChanged.addAll(group.getItems());
            }
            notifyDataSetChanged();
            if (selectionListener != null) {
                selectionListener.onSelectedChanged(select, allChanged);
            }
        }
    }
}
