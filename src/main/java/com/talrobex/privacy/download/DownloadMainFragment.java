/*
 * Shows the download history page: a loader reads DownloadHistory records,
 * HistoryDownloadPresenter groups them, and an expandable RecyclerView adapter displays the
 * groups. Live DownloadManager callbacks reach the fragment through a weakly held listener and
 * update progress, status and speed rows in place. User actions from the title buttons, popup
 * menu, item rows and delete dialog go to the presenter or to DownloadManager, and the presenter
 * reports back through the DownloadContract.View methods. onCreate connects to DownloadManager and
 * registers the listener, and onDestroy undoes both. The loader is started after a delay in
 * initView, destroyed in onPause, and reloaded through restartLoader when the page is brought to
 * front, after a delete, or by a one-time retry after an empty first load.
 */
package com.talrobex.privacy.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.talrobex.framework.utils.NetworkUtils;
import com.talrobex.framework.utils.RtlUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.base.BaseFragment;
import com.talrobex.privacy.download.adapter.HistoryExpandAdapter;
import com.talrobex.privacy.download.data.HistoryGroup;
import com.talrobex.privacy.download.dialog.ConfirmDeleteDialog;
import com.talrobex.privacy.download.settings.DownloadSettings;
import com.talrobex.privacy.loader.DownloadHistoryLoader;
import com.talrobex.privacy.ui.dialog.CommonProgressDialog;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.ui.widget.DownloadMainPopWindow;
import com.talrobex.privacy.ui.widget.SimpleItemDecoration;
import com.talrobex.privacy.ui.widget.TitleBar;
import com.talrobex.privacy.ui.widget.recycler.SimpleItemAnimator;
import com.talrobex.privacy.util.DeviceIdUtils;
import com.talrobex.privacy.util.DoubleClickCheck;
import com.talrobex.privacy.util.GlideImageLoader;
import com.talrobex.privacy.util.RateUsHelper;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.util.storage.StorageUtils;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.contract.DownloadContract;
import com.talrobex.privacy.work.browser.FragmentNavigator;
import com.talrobex.privacy.work.function.FunctionRegistry;
import com.talrobex.privacy.work.presenter.HistoryDownloadPresenter;
import com.video.cap.download.DownloadManager;
import com.video.cap.download.contentprovider.DownloadHistory;

import java.lang.ref.WeakReference;
import java.util.List;

public class DownloadMainFragment extends BaseFragment implements View.OnClickListener,
        FragmentNavigator.BringToFrontListener, LoaderManager.LoaderCallbacks<List<DownloadHistory>>, DownloadContract.View {
    public static final String TAG = "DownloadMainFragment";
    /**
     * Argument key written by createFragment and read in initAdapter, where it is one of three
     * conditions for offering the Wi-Fi-only prompt.
     */
    public static final String BOOLEAN_FROM_NEW_TASK = "start_activity_from_new_create";
    /**
     * The only loader id this page uses; every initLoader, restartLoader and destroyLoader call
     * here passes it, and onLoadFinished ignores results from any other id.
     */
    private static final int ID_ALL_LOADER = 0;
    private RecyclerView mHistoryListView;
    /**
     * Stays true until the first empty load result. That result schedules a single delayed reload,
     * and any later empty result is shown as the empty state.
     */
    private boolean mFirstEnter = true;
    private HistoryExpandAdapter mExpandAdapter;
    private RelativeLayout mDelete;
    private TitleBar mTitleBar;
    private CommonProgressDialog mProgressDialog;
    private ImageView mTitleAdd;
    private ImageView mTitleSetting;
    private ImageView mTitleMore;
    private ViewGroup mRightTitleLayout;
    /**
     * Created lazily on the first empty load and posted on the list view, so onDestroy can remove
     * it if it has not run yet.
     */
    private Runnable mRestartLoaderRunnable;
    private ImageView mDownloadGif;
    /**
     * Glide request for the empty-state image; cleared and dropped in onDestroyView so it does not
     * outlive the views.
     */
    private Request mGifLoadRequest;
    private ViewGroup mGifContainer;
    private CheckBox mSelectAll;
    /**
     * One instance is shared by the delete, add, more and settings clicks.
     */
    private DoubleClickCheck mDoubleClickCheck = new DoubleClickCheck(800);
    /**
     * The callback holds the fragment only through a WeakReference, so DownloadManager's listener
     * list does not keep the fragment reachable; it is added in initService and removed in
     * onDestroy.
     */
    private DownloadManager.DownloadListener2 mDownloadCallback = new DownloadCallback(this);
    /**
     * Created in onCreate; most view callbacks dereference it without a null check, so they rely
     * on onCreate having run.
     */
    private HistoryDownloadPresenter presenter;

    /**
     * Instantiates the fragment through the manager's FragmentFactory and stores the flag as
     * arguments, so the value is still there when the system recreates the fragment.
     */
    public static DownloadMainFragment createFragment(Activity activity, FragmentManager fragmentManager, boolean startFromNewCreate) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BOOLEAN_FROM_NEW_TASK, startFromNewCreate);
        Fragment fragment = fragmentManager.getFragmentFactory().instantiate(activity.getClassLoader(), DownloadMainFragment.class.getName());
        fragment.setArguments(bundle);
        return (DownloadMainFragment)fragment;
    }

    @Override
    public void finishActivity() {

    }

    @Override
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public int getCurrentMode() {
        // Reads the adapter directly, so this is only valid after the first non-retried load has
        // built the adapter in initAdapter.
        return mExpandAdapter.getMode();
    }

    @Override
    public List<DownloadHistory> getDownloadingHistories() {
        if (mExpandAdapter == null)
            return null;

        List<HistoryGroup> groups = mExpandAdapter.getGroupList();
        if (groups == null || groups.isEmpty()) {
            return null;
        }
        for (HistoryGroup group : groups) {
            if (group.getType() == 1)
                return group.getItems();
        }
        return null;
    }

    @Override
    public void gotoSettingFragment() {
        addSettingFragment();
    }

    @Override
    public boolean isExpandGroup(int index) {
        return mExpandAdapter.isGroupExpanded(index);
    }

    @Override
    public boolean isPendingOrRunningTask(DownloadHistory history) {
        return DownloadManager.getInstance().isPendingOrRunning(history);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.download_main_list_page_layout;
    }

    @Override
    protected void initView() {
        mHistoryListView = getView().findViewById(R.id.download_list);
        mDelete = getView().findViewById(R.id.delete);
        mRightTitleLayout = getView().findViewById(R.id.title_more_layout);
        mRightTitleLayout.setVisibility(View.VISIBLE);
        mTitleAdd = getView().findViewById(R.id.title_add);
        mTitleMore = getView().findViewById(R.id.title_more);
        mTitleSetting = getView().findViewById(R.id.title_setting);
        mDownloadGif = getView().findViewById(R.id.download_gif);
        mGifContainer = getView().findViewById(R.id.gif_container);
        mSelectAll = getView().findViewById(R.id.select_all);
        mTitleSetting.setOnClickListener(this);
        mTitleMore.setOnClickListener(this);
        mTitleAdd.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
        TitleBar titleBar = getView().findViewById(R.id.toolbar);
        // Back is routed through FunctionRegistry by string key instead of the fragment manager.
        titleBar.setOnBackClickListener(v -> {
            FunctionRegistry.getInstance().call("pop_fragment");
        });
        titleBar.setTitle(getString(R.string.title_file_download));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mHistoryListView.setItemAnimator(new SimpleItemAnimator());
        // Item spacing is 15dp converted to pixels for the current display.
        mHistoryListView.addItemDecoration(new SimpleItemDecoration(StorageUtils.dpToPx(getActivity(), 15)));
        mHistoryListView.setLayoutManager(layoutManager);
        showProgressDialog();
        // The loader starts 300 ms later on the list view's message queue, so the first
        // onLoadFinished always arrives after initView has returned.
        mHistoryListView.postDelayed(() -> {
            LoaderManager.getInstance(this).initLoader(ID_ALL_LOADER, new Bundle(), this);
        }, 300);

    }

    /**
     * 添加下载设置页面
     */
    private void addSettingFragment() {
        FunctionRegistry.getInstance().call("add_download_main_setting");
    }

    /**
     * 展开子UI
     */
    private void expandListView() {
        // Expands groups 0 and 1 after 250 ms. It assumes the adapter exists and is called after
        // every load and on each completed download.
        mHistoryListView.postDelayed(() -> {
            mExpandAdapter.expandGroup(mHistoryListView, 0);
            mExpandAdapter.expandGroup(mHistoryListView,1);
        }, 250);
    }

    /***
     * @param mirrors
     * @return 是否重新创建adapter
     */
    private boolean initAdapter(List<DownloadHistory> mirrors) {
        if (mExpandAdapter == null) {
            mExpandAdapter = new HistoryExpandAdapter(presenter.groupHistories(mirrors));
            mHistoryListView.setAdapter(mExpandAdapter);
            // A long press first syncs the select-all box with the presenter, then flips the page
            // mode through updateMode.
            mExpandAdapter.setLongClickListener((history, group, child) -> {
                mSelectAll.setChecked(presenter.isAllSelected());
                updateMode();
            });
            // Row actions are forwarded with both the group position and the child position, so
            // the presenter decides what each action does.
            mExpandAdapter.setItemListener((history, position, childPosition, action) ->
                    presenter.onItemAction(position, childPosition, action, history));
            expandListView();

            boolean startFromNewCreate = getArguments().getBoolean(BOOLEAN_FROM_NEW_TASK, false);
            // The prompt needs all three conditions: the first-task flag is set, the page was
            // opened for a new task, and Wi-Fi-only is currently off. It appears 500 ms later.
            if (DownloadSettings.isFirstStartDownloadTask() && startFromNewCreate && !DownloadSettings.isDownloadOnlyWifi()) {
                mHistoryListView.postDelayed(() -> {
                    showNetworkConfirmDialog();
                }, 500);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the presenter only after the base class has handled them.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBringToFront() {
        // Reloads the whole history whenever this page returns to the front. restartLoader drops
        // any earlier loader data.
        LoaderManager.getInstance(this).restartLoader(ID_ALL_LOADER, new Bundle(), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                // The delete dialog opens only when presenter.isAnySelected() is true and the
                // click passes the double-click check.
                if (presenter.isAnySelected()) {
                    if (mDoubleClickCheck.isClickAllowed()) {
                        showDeleteDialog();
                    }
                }
                break;
            case R.id.select_all:
                // Select-all does nothing while the presenter reports no items; otherwise the
                // adapter applies the checkbox's current checked state to every item.
                if(presenter.isAllEmpty()){
                    return;
                }
                mExpandAdapter.setCheckAll(mSelectAll.isChecked());
                break;
            case R.id.title_add:
                // Add, more and settings each act only when the shared click check allows it, and
                // each reports its own statistic after acting.
                if (mDoubleClickCheck.isClickAllowed()) {
                    FunctionRegistry.getInstance().call("replace_browser_operation_fragment");
                    StatisticsReporter.getInstance().sendStatistic("downloader", "list_click_add", false);

                }
                break;
            case R.id.title_more:
                if (mDoubleClickCheck.isClickAllowed()) {
                    showMoreWindow();
                    StatisticsReporter.getInstance().sendStatistic("downloader", "list_click_more", false);

                }
                break;
            case R.id.title_setting:
                if (mDoubleClickCheck.isClickAllowed()) {
                    addSettingFragment();
                    StatisticsReporter.getInstance().sendStatistic("downloader", "list_click_setting", false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The presenter is attached before handleIntent and before the service connects, so later
        // callbacks always find a presenter with a view.
        super.onCreate(savedInstanceState);
        presenter = new HistoryDownloadPresenter();
        presenter.attachView(this);

        presenter.handleIntent(null);
        initService();
    }

    @NonNull
    @Override
    public Loader<List<DownloadHistory>> onCreateLoader(int id, @Nullable Bundle args) {
        // Only ID_ALL_LOADER gets a DownloadHistoryLoader; other ids get no loader.
        if (id == ID_ALL_LOADER) {
            return new DownloadHistoryLoader(getContext());
        }
        return null;
    }

    @Override
    public void onDeleteComplete() {
        if (isDetached() || isDestroy()) {
            return;
        }
        LoaderManager.getInstance(this).restartLoader(ID_ALL_LOADER, new Bundle(), this);
        updateMode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        if (mRestartLoaderRunnable != null) {
            mHistoryListView.removeCallbacks(mRestartLoaderRunnable);
            mRestartLoaderRunnable = null;
        }
        DownloadManager.getInstance().removeListener(mDownloadCallback);
        DownloadManager.getInstance().disconnect(getContext());
    }

    @Override
    public void onDestroyView() {
        // Clearing the Glide request stops the image load from delivering into a view hierarchy
        // that is being torn down.
        super.onDestroyView();
        if (mGifLoadRequest != null) {
            mGifLoadRequest.clear();
            mGifLoadRequest = null;
        }
    }

    @Override
    public void onDownloadPause(DownloadHistory item) {
        if (DownloadManager.getInstance().pauseDownload(item.getFullUrl())) {
            StatisticsReporter.getInstance().sendStatisticWithExpands("downloader", "task_status", new String[]{"paused", item.getContent().getWebUrl()}, false);
        }
        StatisticsReporter.getInstance().sendStatisticWithExtra("downloader", "list_downloading_click", "pause", false);
    }

    @Override
    public void onDownloadResume(DownloadHistory item) {
        DownloadManager.getInstance().resumeDownload(getContext(), item);
        if (item.getStatus() == 4) {
            StatisticsReporter.getInstance().sendStatisticWithExtra("downloader", "list_downloading_click", "begin", false);
        } else {
            StatisticsReporter.getInstance().sendStatisticWithExtra("downloader", "list_downloading_click", "resume", false);
        }
    }

    @Override
    public void onDownloadRetry(DownloadHistory item) {
        if (DownloadManager.getInstance().isConnected()) {
            //删掉下载任务
            DownloadManager.getInstance().deleteDownload(item.getFullUrl(), item.getContent().getTaskId());
            ThreadUtils.runDelayed(() -> {
                //重新插入下载任务
                DownloadManager.getInstance().resumeDownload(getContext(), item);
            }, 200);
            StatisticsReporter.getInstance().sendStatisticWithExtra("downloader", "task_status", "retry", false);
            StatisticsReporter.getInstance().sendStatisticWithExtra("downloader", "list_downloading_click", "retry", false);
        }
    }

    @Override
    public void onItemClick(int groupIndex, DownloadHistory item) {
        mExpandAdapter.notifyItemChanged(groupIndex);
        mSelectAll.setChecked(presenter.isAllSelected());
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<DownloadHistory>> loader) {
        // Also dismisses the progress dialog so a reset never leaves it showing.
        loader.reset();
        dismissProgressDialog();
    }

    @Override
    public void onNotFoundDownloadFile(DownloadHistory item) {
        showAlertDialog(item, getString(R.string.label_download_file_not_found));
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
        // The loader is destroyed on every pause, and onResume does not recreate it. Fresh data
        // then depends on the restartLoader calls in onBringToFront, onDeleteComplete or the
        // delayed empty-list retry.
        LoaderManager.getInstance(this).destroyLoader(ID_ALL_LOADER);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onRetryTimeOutOfMax(DownloadHistory item) {
        showAlertDialog(item, getString(R.string.label_download_task_expired_alert));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adapter state is saved only once the adapter exists; otherwise the bundle gets nothing
        // from it.
        if (mExpandAdapter != null) {
            mExpandAdapter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSpeedChange(String url, String speed) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int position = presenter.indexOfFileName(url);
        if (position >= 0 && mExpandAdapter.isGroupExpanded(0)) {
            RecyclerView.ViewHolder holder = mHistoryListView.findViewHolderForAdapterPosition(position);
            if (holder instanceof HistoryExpandAdapter.ChildItemViewHolder) {
                mExpandAdapter.updateSpeed(((HistoryExpandAdapter.ChildItemViewHolder) holder), presenter.getHistoryAt(position), speed);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Restores the adapter's own state, but only when the adapter already exists at this point
        // in the lifecycle.
        super.onViewStateRestored(savedInstanceState);
        if (mExpandAdapter != null) {
            mExpandAdapter.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * 展示删除dialog
     */
    private void showDeleteDialog() {
        List<DownloadHistory> deleteList = presenter.getHistories();
        ConfirmDeleteDialog confirmDeleteDialog = new ConfirmDeleteDialog();
        confirmDeleteDialog.show(getChildFragmentManager(), "ConfirmDeleteDialog");
        confirmDeleteDialog.setConfirmClickListener(view -> {
            presenter.deleteHistories(deleteList, confirmDeleteDialog.deleteToRecyclerBin());
            if (DownloadManager.getInstance().isConnected()) {
                for (DownloadHistory item : deleteList) {
                    // Items with status 0 are handed to the presenter only and never deleted from
                    // DownloadManager. A refresh event is posted once per successful delete. When
                    // not connected, only presenter.deleteHistories runs.
                    if (item.getStatus() != 0 &&
                            DownloadManager.getInstance().deleteDownload(item.getFullUrl(), item.getContent().getTaskId())) {
                        LiveEventBus.get("key_download_refresh").post(null);
                    }
                }
            }
        });
    }

    /**
     * 下载窗口更多按钮
     */
    private void showMoreWindow() {
        // The popup is 124dp wide and drops down from the toolbar.
        DownloadMainPopWindow window = new DownloadMainPopWindow(getContext());
        window.setWidth(StorageUtils.dpToPx(getContext(), 124));
        int offset = DeviceIdUtils.getDropDownOffset(getContext());
        //兼容rtl模式
        boolean isRTL = RtlUtils.isRtl();
        // The horizontal offset is mirrored in RTL layouts; for example, an offset of 20 becomes
        // -20, so the popup shifts toward the other edge.
        int xOffset = isRTL ? -offset : offset;
        window.showAsDropDown(getView().findViewById(R.id.toolbar), xOffset, 0);
        window.setListener(id -> {
            // Every menu id is ignored while the presenter reports no items. Id 1 toggles
            // selection mode, id 3 pauses all tasks, and id 2 resumes all tasks.
            if(!presenter.isAllEmpty()){
                if (id == 1) {
                    updateMode();
                    StatisticsReporter.getInstance().sendStatistic("downloader", "list_more_delete", false);
                } else if (id == 3) {
                    pauseAllTask();
                    StatisticsReporter.getInstance().sendStatistic("downloader", "list_more_pause_all", false);
                } else if (id == 2) {
                    // Resume-all is refused with a toast when downloads are limited to Wi-Fi and
                    // Wi-Fi is not connected.
                    if (DownloadSettings.isDownloadOnlyWifi() && !NetworkUtils.isWifiConnected()) {
                        ToastHelper.showToastAsync(getContext().getString(R.string.label_download_only_wifi));
                        return;
                    }
                    resumeAll();
                    StatisticsReporter.getInstance().sendStatistic("downloader", "list_more_resume_all", false);
                }
            }
        });
    }

    /**
     * Toggles the adapter mode. Mode 0 shows the delete bar and the select-all box and hides the
     * title buttons, and mode 1 shows the opposite. The adapter must already exist.
     */
    private void updateMode() {
        if (mExpandAdapter.getMode() == 0) {
            mExpandAdapter.setMode(1);
            mDelete.setVisibility(View.GONE);
            mSelectAll.setVisibility(View.GONE);
            mRightTitleLayout.setVisibility(View.VISIBLE);

        } else {
            mExpandAdapter.setMode(0);
            mDelete.setVisibility(View.VISIBLE);
            mSelectAll.setVisibility(View.VISIBLE);
            mRightTitleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<DownloadHistory>> loader, List<DownloadHistory> historys) {
        if (loader.getId() == ID_ALL_LOADER) {
            // On the first empty result, a reload is posted for 1500 ms later, the flag is cleared
            // and the method returns with the progress dialog still showing. A second empty result
            // then falls through to the empty state.
            if ((historys == null || historys.isEmpty()) && mFirstEnter) {
                //首次加载为空时延迟重新加载
                if (mRestartLoaderRunnable == null) {
                    mRestartLoaderRunnable = () -> {
                        if (isDestroy()) {
                            return;
                        }
                        LoaderManager.getInstance(this).restartLoader(ID_ALL_LOADER, new Bundle(), this);
                    };
                }
                mHistoryListView.postDelayed(mRestartLoaderRunnable, 1500);
                mFirstEnter = false;
                return;
            }
            dismissProgressDialog();
            // When the adapter already exists, the presenter regroups the new data and the adapter
            // is notified and re-expanded, so this path relies on the adapter reading the
            // presenter's updated groups.
            if (!initAdapter(historys)) {
                presenter.groupHistories(historys);
                mExpandAdapter.notifyDataSetChanged();
                expandListView();
            }
            // Emptiness is taken from the presenter after grouping, not from the raw loader list.
            if(presenter.isAllEmpty()){
                mGifContainer.setVisibility(View.VISIBLE);
                mGifLoadRequest = GlideImageLoader.loadImageRequest(mDownloadGif, PrivacySettings.getBrowserGuideImageUrl());
                mHistoryListView.setVisibility(View.GONE);
            }else {
                mHistoryListView.setVisibility(View.VISIBLE);
                mGifContainer.setVisibility(View.GONE);
            }
        }
    }

    private void dismissProgressDialog() {
        // Dismisses only a dialog that exists and is showing, so it is safe to call from both
        // onLoadFinished and onLoaderReset.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void initService() {
        // Connects first and then registers the listener; onDestroy reverses the pair in the
        // opposite order.
        DownloadManager.getInstance().connect(getContext());
        DownloadManager.getInstance().addListener(mDownloadCallback);
    }



    private void pauseAllTask() {
        // Pauses the tasks that the presenter reports as downloading.
        DownloadManager.getInstance().pauseAll(presenter.getDownloadingHistories());
    }

    /**
     * 重新添加所有下载任务
     */
    private void resumeAll() {
        // Resume-all needs a connected service and a non-empty downloading list, otherwise it
        // returns silently.
        if(!DownloadManager.getInstance().isConnected()){
            return;
        }
        List<DownloadHistory> downloadingList = presenter.getDownloadingHistories();
        if(downloadingList == null || downloadingList.isEmpty()){
            return;
        }
        DownloadManager.getInstance().resumeAll(getContext(), downloadingList);
    }

    /**
     * Cancel only closes the dialog. Confirm closes it and opens the item's web page URL through
     * the browser operation fragment.
     */
    private void showAlertDialog(DownloadHistory history, String error){
        new CommonPromptDialog.Builder(getActivity())
                .setIcon(getResources().getDrawable(R.drawable.ic_alert))
                .setMessage(error)
                .setCancelButton(getString(R.string.cancel), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .setConfirmButton(getString(R.string.label_go_to_page), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    //打开网页处理
                    FunctionRegistry.getInstance().call("replace_browser_operation_fragment", history.getContent().getWebUrl());
                }).create().show();
    }

    /**
     * Every callback moves its work onto the UI thread with ThreadUtils.runOnUiThread, then reads
     * the fragment from the weak reference and skips the work if the fragment is gone or the
     * adapter is not built yet.
     */
    private static class DownloadCallback implements DownloadManager.DownloadListener2 {
        private WeakReference<DownloadMainFragment> fragmentRef;

        private DownloadCallback(DownloadMainFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onProgress(String fileName, long total, long downloadedSize) {
            ThreadUtils.runOnUiThread(() -> {
                DownloadMainFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.mExpandAdapter != null && fragment.mHistoryListView != null) {
                    int position = fragment.presenter.updateProgress(fileName, total);
                    if (position >= 0) {
                        RecyclerView.ViewHolder holder = fragment.mHistoryListView.findViewHolderForAdapterPosition(position);
                        if (holder instanceof HistoryExpandAdapter.ChildItemViewHolder) {
                            fragment.mExpandAdapter.updateDownloadLength(((HistoryExpandAdapter.ChildItemViewHolder) holder),
                                    fragment.presenter.getHistoryAt(position), total, downloadedSize);
                        }
                    }
                }
            });
        }

        @Override
        public void onPreStart(DownloadHistory history) {
            // Logs the calling thread before the hop, which shows which thread DownloadManager
            // calls back on.
            Logger.d("VideoFileDownload", "current thread: " + Thread.currentThread().getName());
            ThreadUtils.runOnUiThread(() -> {
                DownloadMainFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.mExpandAdapter != null) {
                    // The presenter updates the item's status and returns its position; the row is
                    // refreshed only when that position is valid and group 0 is expanded.
                    int groupPosition = fragment.presenter.updateDownloadStatus(history);
                    if (groupPosition >= 0 && fragment.mExpandAdapter.isGroupExpanded(0)) {
                        fragment.mExpandAdapter.notifyItemChanged(groupPosition);
                    }
                }
            });
        }

        @Override
        public void onStart(DownloadHistory history) {
            ThreadUtils.runOnUiThread(() -> {
                DownloadMainFragment fragment = fragmentRef.get();
                if(fragment != null && fragment.mExpandAdapter != null){
                    // Same visibility rule as onPreStart: the row is refreshed only for a valid
                    // position while group 0 is expanded.
                    int position = fragment.presenter.indexOfHistory(history);
                    if(position >= 0 && fragment.mExpandAdapter.isGroupExpanded(0)){
                        fragment.mExpandAdapter.notifyItemChanged(position);
                    }
                }
            });
        }

        @Override
        public void onComplete(DownloadHistory history) {
            ThreadUtils.runOnUiThread(() -> {
                DownloadMainFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.mExpandAdapter != null && history != null) {
                    // The rate dialog is offered only for status 0 and only while the host
                    // activity exists and is not finishing.
                    if(history.getStatus() == 0 && fragment.getActivity() != null && !fragment.getActivity().isFinishing()){
                        RateUsHelper.showRateDialog(fragment.getActivity(), 6, null);
                    }
                    // The result is not used. The whole list is then refreshed, re-expanded and
                    // the select-all box resynced with isAllSelected.
                    fragment.presenter.getGroupPosition(history);
                    fragment.mExpandAdapter.notifyDataSetChanged();
                    fragment.expandListView();
                    fragment.mSelectAll.setChecked(fragment.presenter.isAllSelected());
                }
            });
        }
    }

    /**
     * Builds the dialog once and reuses it; a dialog that is already showing is dismissed first,
     * so repeated calls leave one visible dialog.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new CommonProgressDialog(getContext(), false);
        }
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog.show();
    }

    /**
     * 询问是否仅在 wifi 下下载
     */
    private void showNetworkConfirmDialog() {
        // The prompt is posted with a delay, so the fragment may have lost its context by the time
        // it runs.
        if (getContext() == null) {
            return;
        }
        Dialog dialog = new CommonPromptDialog.Builder(getActivity())
                .setIcon(getResources().getDrawable(R.drawable.ic_alert))
                .setCancelButton(getString(R.string.cancel), (dialogInterface, i) -> {
                    DownloadSettings.setFirstStartDownloadTask(false);
                    DownloadSettings.setOnlyWifi(false);
                    dialogInterface.dismiss();
                }).setConfirmButton(getString(R.string.confirm), (dialogInterface, i) -> {
                    DownloadSettings.setOnlyWifi(true);
                    if (!NetworkUtils.isWifiConnected()) {
                        pauseAllTask();
                    }
                    dialogInterface.dismiss();
                    DownloadSettings.setFirstStartDownloadTask(false);
                }).setMessage(getString(R.string.label_confirm_to_enable_wifi_download))
                .setIcon(getResources().getDrawable(R.drawable.ic_alert))
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }
}
