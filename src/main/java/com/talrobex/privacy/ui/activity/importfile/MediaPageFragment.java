/*
 * Lists the media of one group as selectable rows, with a select-all toggle and a total count.
 * initView configures the list, reads group_type and media_type from the arguments written by
 * newInstance, and posts a load through ThreadUtils. The load asks FunctionRegistry for the
 * group's media, wraps each item in a MediaItemModel and hands the list to the adapter on the main
 * thread. Row and select-all changes go to the adapter's listener, which onActivityCreated sets to
 * the host activity; the host answers through notifyChanged, and onDestroy cancels a load still
 * pending.
 */
package com.talrobex.privacy.ui.activity.importfile;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseFragment;
import com.talrobex.privacy.baseadapter.BaseRecycleAdapter;
import com.talrobex.privacy.model.Media;
import com.talrobex.privacy.ui.widget.recycler.SimpleItemAnimator;
import com.talrobex.privacy.ui.widget.recycler.SimpleMarginItemDecoration;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.privacy.util.inject.BindView;
import com.talrobex.privacy.util.inject.ViewInjector;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.view.MediaItemView;
import com.talrobex.privacy.work.function.FunctionRegistry;
import com.talrobex.privacy.work.model.MediaItemModel;
import com.talrobex.privacy.work.presenter.MediaItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体列表的fragment
 */
public class MediaPageFragment extends BaseFragment implements MediaPageRefreshable {

    public static final String TAG = "MediaPageFragment";
    /**
     * 分组显示的方式
     */
    private int mGroupType = 3;
    /**
     * Only used to label statistics through getMediaStatisticType.
     */
    private int mMediaType;

    @BindView(R.id.list)
    private RecyclerView mRecyclerView;
    @BindView(R.id.select_all)
    private CheckBox mSelectAll;
    @BindView(R.id.select_container)
    private LinearLayout mSelectContainer;
    @BindView(R.id.total_items)
    private TextView mTotalItems;

    private MediaPageAdapter mListAdapter;
    private Runnable mLoadRunnable;

    public static MediaPageFragment newInstance(int mediaType, int groupType) {

        MediaPageFragment fragment = new MediaPageFragment();
        // A fresh fragment normally has no arguments, so a Bundle is created and attached.
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            fragment.setArguments(bundle);
        }
        bundle.putInt("group_type", groupType);
        bundle.putInt("media_type", mediaType);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.media_select_fragment;
    }

    @Override
    protected void initView() {
        // Binds the @BindView fields against the inflated view; all of them are used below.
        ViewInjector.injectWithSource(this, getView());

        mSelectContainer.setOnClickListener(v -> {
            // 选中的文件总数
            int mSelectItems = 0;
            // The checkbox is toggled first and its new state drives the adapter, so a tap
            // anywhere in the container acts like a tap on the box.
            mSelectAll.toggle();
            mListAdapter.selectAll(mSelectAll.isChecked());
            // The statistic reports the full item count when checked and 0 when cleared; for
            // example, 12 rows checked sends 12.
            if (mSelectAll.isChecked()) {
                mSelectItems = mListAdapter.getItemCount();
            }
            StatisticsReporter.getInstance().sendStatisticWithExpands("space_import", "import_click_all",
                    new String[]{getMediaStatisticType(), String.valueOf(mSelectItems)}, false);
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new SimpleMarginItemDecoration(DensityUtils.dp2px(getContext(), 50.0F)));
        mRecyclerView.setItemAnimator(new SimpleItemAnimator());
        mListAdapter = new MediaPageAdapter();
        mRecyclerView.setAdapter(mListAdapter);
        Bundle bundle = getArguments();
        // With arguments present, missing keys read as 0; the default group 3 is kept only when
        // there are no arguments.
        if (bundle != null) {
            mGroupType = bundle.getInt("group_type");
            mMediaType = bundle.getInt("media_type");
        }
        // The runnable is kept so that onDestroy can cancel it before it runs.
        if (mLoadRunnable == null) {
            mLoadRunnable = () -> loadAllData(mGroupType);
        }
        ThreadUtils.post(mLoadRunnable);
    }

    private void loadAllData(int groupType) {
        // The result is cast to List<Media> unchecked, and a null result yields an empty list.
        Object result = FunctionRegistry.getInstance().callForResult("import_get_media_group_data", groupType);
        // Stops early if the fragment was destroyed during the registry call.
        if (isDestroy()) {
            return;
        }
        List<MediaItemModel> mediaItems = new ArrayList<>();
        if (result != null) {
            List<Media> mediaList = (List<Media>) result;
            for (Media media : mediaList) {
                mediaItems.add(new MediaItemModel(media));
            }
        }
        ThreadUtils.runOnMainThread(() -> {
            // Checked again because the fragment can be destroyed before the main-thread task
            // runs.
            if (!isDestroy() && mListAdapter != null) {
                mListAdapter.setData(mediaItems);
                mTotalItems.setText(getString(R.string.label_total_media_count, String.valueOf(mListAdapter.getItemCount())));
                // With no items, the select-all container ignores taps.
                mSelectContainer.setClickable(mListAdapter.getItemCount() > 0);
            }
        });
    }

    @Override
    public void notifyChanged(List<Media> mediaList, boolean selectedAll) {
        if (mListAdapter != null) {
            // All rows are redrawn from their models, and the checkbox follows selectedAll from
            // the caller.
            mListAdapter.notifyDataSetChanged();
        }
        mSelectAll.setChecked(selectedAll);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement SelectionListener, or this cast throws.
        mListAdapter.setListener((SelectionListener) getActivity());
        // Shows a count of 0 until the load sets the real total.
        mTotalItems.setText(getString(R.string.label_total_media_count, String.valueOf(0)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoadRunnable != null) {
            ThreadUtils.cancel(mLoadRunnable);
            mLoadRunnable = null;
        }
    }


    @Override
    public void reload() {
        // Loads again only when the list is empty, and does so on the calling thread rather than
        // through mLoadRunnable.
        if (mListAdapter != null && mListAdapter.getItemCount() == 0) {
            loadAllData(mGroupType);
        }
    }

    private static class MediaPageAdapter extends BaseRecycleAdapter<MediaItemModel> {

        private SelectionListener listener;

        @Override
        protected void registerMVP() {
            // Each MediaItemModel row is built by MediaItemView.create and bound by a
            // MediaItemViewHolder, whose selection callback is forwarded to the current listener.
            register(MediaItemModel.class, MediaItemView::create, v -> new MediaItemViewHolder(v, (selected, mediaItems) -> {
                if (listener != null) {
                    listener.onSelectedChanged(selected, mediaItems);
                }
            }));
        }

        public void setListener(SelectionListener listener) {
            this.listener = listener;
        }

        /**
         * Sets every model to the same state, redraws once, then reports all media in a single
         * listener call rather than one call per row.
         */
        private void selectAll(boolean selected) {
            List<Media> mediaList = new ArrayList<>();
            for (MediaItemModel model : dataList) {
                model.setSelected(selected);
                mediaList.add(model.getMedia());
            }
            notifyDataSetChanged();
            if (listener != null) {
                listener.onSelectedChanged(selected, mediaList);
            }
        }
    }


    /**
     * 获取当前媒体类型的文字
     */
    private String getMediaStatisticType() {
        String type = Media.getActionType(mMediaType);
        // Maps action_doc to doc and action_audios to audio; every other type yields an empty
        // label.
        if (TextUtils.equals(type, "action_doc")) {
            return "doc";
        } else if (TextUtils.equals(type, "action_audios")) {
            return "audio";
        }
        return "";
    }
}
