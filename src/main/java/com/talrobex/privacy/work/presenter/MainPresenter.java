/*
 * Drives the main vault screen: it builds the category rows (mainItems) and the settings rows
 * (advanceItems), fills in per-category counts, and turns clicks on either list into activity
 * launches or into calls to named handlers in FunctionRegistry. Counts are computed by
 * loadHideFileCounts on a background thread while it holds the mainItems lock, and each updated
 * row is reported to the view by index on the main thread. loadPrivacyData must run before a count
 * refresh, because the count loop walks whatever mainItems currently holds. The navigation
 * handlers that onItemClick calls by name exist only after registerNavigationFunctions has run,
 * and onDestroy clears the whole registry.
 */
package com.talrobex.privacy.work.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.ImageView;

import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.utils.AdLogUtils;
import com.talrobex.framework.utils.DirNameCache;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.hide.AppContextHolder;
import com.talrobex.hide.DocumentsUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.cloud.CloudSyncManager;
import com.talrobex.privacy.database.ExternalSqlLiteManager;
import com.talrobex.privacy.download.DownloadMainFragment;
import com.talrobex.privacy.download.DownloadSettingFragment;
import com.talrobex.privacy.subscription.PayManager;
import com.talrobex.privacy.ui.activity.DisguiseActivity;
import com.talrobex.privacy.ui.activity.HideAppLockActivity;
import com.talrobex.privacy.ui.activity.IntruderSelfieActivity;
import com.talrobex.privacy.ui.activity.PasswordSettingActivity;
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserMainFragment;
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserOperationFragment;
import com.talrobex.privacy.ui.activity.hideapp.HideAppActivity;
import com.talrobex.privacy.ui.activity.notification.message.NotificationSettingActivity;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.ui.widget.mainpopup.MainFunctionGuideDialogFragment;
import com.talrobex.privacy.util.DoubleClickCheck;
import com.talrobex.privacy.util.HideFileExtraCache;
import com.talrobex.privacy.util.NoteDataManager;
import com.talrobex.privacy.util.PrivacyNavigator;
import com.talrobex.privacy.util.RequestPermissionsUtils;
import com.talrobex.privacy.util.SdkVersion;
import com.talrobex.privacy.util.album.AlbumHelper;
import com.talrobex.privacy.util.stats.SpaceStorage;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.AppLockLauncher;
import com.talrobex.privacy.work.browser.FragmentNavigator;
import com.talrobex.privacy.work.browser.FragmentTagTracker;
import com.talrobex.privacy.work.browser.PopupGuideManager;
import com.talrobex.privacy.work.function.FunctionRegistry;
import com.talrobex.privacy.work.contract.AdvanceContract;
import com.talrobex.privacy.work.manager.MainCardManager;
import com.talrobex.privacy.work.manager.NotificationServiceConfigManager;
import com.talrobex.privacy.work.manager.PhotoHistoryManager;
import com.talrobex.privacy.work.model.AdvanceItem;
import com.talrobex.privacy.work.model.ItemModel;
import com.talrobex.privacy.work.model.OrderedItemModel;
import com.talrobex.privacy.work.model.IconItemModel;
import com.video.cap.download.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public class MainPresenter extends BasePresenter<AdvanceContract.View> implements AdvanceContract.Presenter {
    private static final String TAG = "MainPresenter";

    /**
     * Holds the tag of the fragment on top of the back stack. onBackStackChanged writes it, and
     * onItemClick reads it to choose between the two browser handlers.
     */
    private final FragmentTagTracker appGlobals;

    private Activity activity;
    /**
     * Settings rows appended by loadAdvanceData. refreshState and onAdvanceItemClick reach into
     * this list by position, so its order matters.
     */
    private final ArrayList<AdvanceItem> advanceItems = new ArrayList<>();

    /**
     * Replaced wholesale by loadPrivacyData with the list MainCardManager returns, so the getter's
     * result goes stale after a reload.
     */
    private ArrayList<IconItemModel> privacyItems = new ArrayList<>();
    /**
     * Category rows. Every access in this class is inside synchronized(mainItems), because
     * buildMainItems runs on the caller's thread while loadHideFileCounts writes counts from a
     * background thread.
     */
    private final ArrayList<OrderedItemModel> mainItems = new ArrayList<>();
    /**
     * onItemClick returns without doing anything whenever this checker's isClickAllowed is false.
     */
    private DoubleClickCheck accessChecker = new DoubleClickCheck();
    CommonPromptDialog intruderDialog;
    CommonPromptDialog promptDialog;

    /**
     * Passed to AppLockLauncher as the source marker when the app-lock row is opened from the main
     * list.
     */
    private static final String FROM_MAIN_ITEM_KEY = "from_main_item";

    /**
     * Registers the sdcard handler right away, so it stays live from construction until onDestroy
     * clears the registry.
     */
    public MainPresenter(Activity activity) {
        this.activity = activity;
        appGlobals = PrivacySpaceApplication.instance().globals.getTagTracker();
        // Any call to this name leads to refreshHideFileCounts, which does nothing while write
        // permission is missing.
        FunctionRegistry.getInstance().register(new FunctionRegistry.Function("method_on_sdcard_state_changed") {
            @Override
            public void execute(String action, Object... args) {
                onSdcardStateChanged();
            }
        });
    }

    /**
     * Reports false when no view is attached, so a detached presenter counts as not alive.
     */
    private boolean isActivityAlive() {
        if (getView() != null) {
            return getView().checkActivityAlive();
        }
        return false;
    }

    private void dismissDialogs() {
        dismissDialog(intruderDialog);
        dismissDialog(promptDialog);
    }

    /**
     * Shows the add-button guide at most once, and only when its preference flag is unset and
     * SpaceStorage is enabled. The return value is true only on the call that takes that branch.
     * The flag is set and true is returned even when the activity is not a BaseActivity and the
     * dialog is therefore not displayed.
     */
    public boolean showAddButtonGuide(ImageView viewById) {
        boolean show = false;
        if (!DirNameCache.getBoolean("sp_show_add_button_guide", false) && SpaceStorage.INSTANCE.isEnabled()) {

            StatisticsReporter.getInstance().sendStatistic("first_guide", "newusers_add_guide_show", false);
            // The guide's click closes the guide and then asks the view, if one is attached, to
            // open the add-function popup.
            MainFunctionGuideDialogFragment.Companion.getInstance().setOnMainFunPopupClickListener(() -> {
                StatisticsReporter.getInstance().sendStatistic("first_guide", "newusers_add_guide_click", false);
                MainFunctionGuideDialogFragment.Companion.getInstance().close();
                if (getView() != null) {
                    getView().showAddFunctionPopup();
                }
            });
            Log.d("basic", "showAddButtonGuide");

            if (this.activity instanceof BaseActivity) {
                MainFunctionGuideDialogFragment.Companion.getInstance().showDialog (
                        ((BaseActivity) this.activity).getSupportFragmentManager(), "MainActivity");
            }

            // Persisting the flag here is what makes later calls skip the guide.
            DirNameCache.putBoolean("sp_show_add_button_guide", true);
            show = true;
        }

        // Separately from the guide, this logs storage paths and device details whenever at least
        // one storage root is found. The length check is what allows sdcardRoots[0] to be read.
        String[] sdcardRoots = DocumentsUtils.INSTANCE.getStorageRoots(this.activity);
        if (sdcardRoots.length != 0) {
            AdLogUtils.Logger.log(TAG, SpaceStorage.INSTANCE.getExternalRoot());
            AdLogUtils.Logger.log(TAG, SpaceStorage.INSTANCE.getSpaceRoot());
            AdLogUtils.Logger.log(TAG, "sdcard: " + sdcardRoots[0]);
            AdLogUtils.Logger.log(TAG, Build.MODEL);
            AdLogUtils.Logger.log(TAG, Build.VERSION.SDK);
            AdLogUtils.Logger.log(TAG, Build.VERSION.RELEASE);
            AdLogUtils.Logger.log(TAG, android.os.Process.myPid());
        }
        return show;
    }

    @Override
    public void onBackStackChanged(FragmentManager fm, int size) {
        // The top entry is the last index of the back stack (size 3 reads entry 2). An empty stack
        // passes null, which clears the selection.
        String top = size > 0 ? fm.getBackStackEntryAt(size - 1).getName() : null;
        appGlobals.selectTag(top);
    }

    private boolean hasStoragePermission() {
        // Below Android R this returns true without asking. On R and later the result comes from
        // requestWritePermissions with request code 10000. Callers skip their action when it is
        // false.
        return !SdkVersion.isAtLeastR() || RequestPermissionsUtils.requestWritePermissions(activity, 10000, true);
    }

    /**
     * 清除60天前的记录
     */
    private void clearOldRecords() {
        // 3600 × 1000 × 24 × 60 = 5,184,000,000 ms. The long literals keep this product from
        // overflowing int, whose maximum is about 2.1 billion.
        long overtime = System.currentTimeMillis() - 3600L * 1000L * 24L * 60L;
        AppContextHolder.HidePathUtils.deleteRecordsBefore(overtime);
    }

    /**
     * Rebuilds the category rows in a fixed order. The third constructor argument of each row
     * lines up with the onItemClick case for the same feature, for example 4 for photos and 11 for
     * downloads.
     */
    private void buildMainItems() {
        final OrderedItemModel photoItem = new OrderedItemModel(R.drawable.icon_main_picture, R.string.title_photo, 4);
        final OrderedItemModel videoItem = new OrderedItemModel(R.drawable.icon_main_video, R.string.title_video, 5);
        final OrderedItemModel docItem = new OrderedItemModel(R.drawable.icon_main_file, R.string.title_docs, 6);
        final OrderedItemModel audioItem = new OrderedItemModel(R.drawable.icon_main_music, R.string.title_audios, 7);
        final OrderedItemModel downloadItem = new OrderedItemModel(R.drawable.ic_download, R.string.title_download, 11);
        final OrderedItemModel recycleItem = new OrderedItemModel(R.drawable.icon_main_delete, R.string.title_recycle, 9);
        final OrderedItemModel noteItem = new OrderedItemModel(R.drawable.icon_main_notes, R.string.title_notes, 8);

        // The add order here must match the actionTypes order in loadHideFileCounts, which pairs
        // the two lists by index. With notes on there are 7 rows, with notes at index 5 and
        // recycle at index 6. With notes off there are 6 rows, and recycle is at index 5.
        synchronized (mainItems) {
            mainItems.clear();
            mainItems.add(photoItem);
            mainItems.add(videoItem);
            mainItems.add(docItem);
            mainItems.add(audioItem);
            mainItems.add(downloadItem);

            boolean isNoteEnabled = PrivacySettings.getAppSystemMemorandumEnable(); // 备忘录
            if (isNoteEnabled) {
                mainItems.add(noteItem);
            }
            mainItems.add(recycleItem);
        }
    }

    /**
     * Reached only through the FunctionRegistry handler registered in the constructor.
     */
    private void onSdcardStateChanged() {
        refreshHideFileCounts();
    }

    public void scanAlbum() {
        // Runs only once the shared session has expired. Stamping the last-active time before the
        // scan makes calls during the scan, or soon after it, return here.
        if (!PrivacySpaceApplication.instance().globals.isSessionExpired()) {
            return;
        }
        PrivacySpaceApplication.instance().globals.setLastActiveTime(System.currentTimeMillis());
        // When the scan finishes, counts are refreshed only if a view is still attached.
        AlbumHelper.AlbumFolderHelper.scan(activity, () -> {
            if (getView() != null) {
                refreshHideFileCounts();
            }
            return null;
        });
    }

    /**
     * Looks only at the intruder dialog. promptDialog is not considered.
     */
    public boolean isDialogShowing() {
        return intruderDialog != null && intruderDialog.isShowing();
    }

    /**
     * Returns the field itself, so callers see later appends made by loadAdvanceData.
     */
    public List<AdvanceItem> getAdvanceItems() {
        return advanceItems;
    }

    /**
     * Returns the live list, which loadHideFileCounts mutates under its lock from a background
     * thread.
     */
    public ArrayList<OrderedItemModel> getMainItems() {
        return mainItems;
    }

    public List<IconItemModel> getPrivacyItems() {
        return privacyItems;
    }

    /**
     * loadAdvanceData and loadPrivacyData always run. Old-record cleanup, database init and the
     * album scan need write permission and are skipped without it.
     */
    public void initData() {
        // The two loads run first, so both lists exist before any permission-gated step. scanAlbum
        // is additionally gated by session expiry.
        this.loadAdvanceData();
        this.loadPrivacyData();
        if (RequestPermissionsUtils.checkWritePermissions(activity)) {
            this.clearOldRecords();
            ExternalSqlLiteManager.getInstance().init(activity);
            scanAlbum();
        }
    }

    @WorkerThread
    public void loadHideFileCounts() {
        // Rechecked here because this method can also be reached directly, not only through
        // refreshHideFileCounts.
        if (!RequestPermissionsUtils.checkWritePermissions(activity)) {
            return;
        }
        // Built in the same order as buildMainItems, and with the same notes setting, so that
        // index i names the action of mainItems row i.
        List<String> actionTypes = new ArrayList<>();
        actionTypes.add("action_photo");
        actionTypes.add("action_video");
        actionTypes.add("action_doc");
        actionTypes.add("action_audios");
        actionTypes.add("action_download");

        boolean isNoteEnabled = PrivacySettings.getAppSystemMemorandumEnable(); // 备忘录功能
        if (isNoteEnabled) {
            actionTypes.add("action_notes");
        }

        actionTypes.add("action_recycle");

        synchronized (mainItems) {
            for (int i = 0; i < mainItems.size(); i++) {
                // The loop is bounded by mainItems.size(), and actionTypes is read at the same
                // index. This holds only while both lists were built with the same notes setting.
                String action = actionTypes.get(i);
                if ("action_download".equals(action)) { // 下载
                    // For the download row, count holds the pair's second value and secondCount
                    // holds its first.
                    Pair<Integer, Integer> taskCounts = DownloadManager.getInstance().getTaskCounts(getContext());
                    mainItems.get(i).count = taskCounts.second;
                    mainItems.get(i).secondCount = taskCounts.first;
                } else if ("action_notes".equals(action)) { // 备忘
                    mainItems.get(i).count = NoteDataManager.getInstance().queryAllCount();
                } else if ("action_recycle".equals(action)) { // 回收站
                    mainItems.get(i).count = AppContextHolder.HidePathUtils.getRecycleCount(true);
                } else {
                    // Photo, video, doc and audio rows map their action string to a hidden-file
                    // type through SpaceStorage and count files of that type.
                    mainItems.get(i).count = AppContextHolder.HidePathUtils.getHideFileCount(SpaceStorage.toHideFileType(action), true);
                }
                // The lambda needs an effectively final copy, because the loop variable i changes
                // on each pass.
                final int finalI = i;
                // Each row is reported to the view separately, on the main thread, with its index.
                // The view must still be attached when the post runs.
                ThreadUtils.runOnMainThread(() -> {
                    if (getView() != null) {
                        getView().onRefreshHideFileCount(finalI);
                    }
                });
            }
        }
    }

    /**
     * The dialog is built lazily and reused while its reference survives. Both buttons log a
     * statistic and then dismiss it, and the confirm button first opens IntruderSelfieActivity.
     */
    public void showIntruderDialog() {
        if (intruderDialog == null) {
            intruderDialog = new CommonPromptDialog.Builder(activity)
                    .setTitleText(activity.getString(R.string.intruder_reminder))
                    .setMessage(activity.getString(R.string.intruder_reminder_desc))
                    .setConfirmButton(activity.getString(R.string.check), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(activity, IntruderSelfieActivity.class)); // 入侵者
                            StatisticsReporter.getInstance().sendStatistic("dlg_action", "selfie_ok", false);
                            intruderDialog.dismiss();
                        }
                    })
                    .setCancelButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StatisticsReporter.getInstance().sendStatistic("dlg_action", "selfie_close", false);
                            intruderDialog.dismiss();
                        }
                    })
                    .create();
            // Pairs with setFlagOverride(true) after show(), so the override flag is cleared
            // however the dialog closes.
            intruderDialog.setOnDismissListener(dialog -> PrivacySettings.setFlagOverride(false));
        }
        // Without a selfie captured since the last prompt (the tips flag CameraCapture sets) or
        // its bitmap nothing is shown, and the dialog reference is dropped (unless it is still on
        // screen from an earlier call) so the next call builds it again.
        final Bitmap bitmap = PhotoHistoryManager.getInstance().lastBitmap;
        if (bitmap != null && PrivacySettings.getShowSelfieTipsDialog()) {
            final BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
            intruderDialog.setIcon(drawable);
            // The tips flag is cleared before showing, so the same selfie prompt appears only
            // once.
            PrivacySettings.setShowSelfieTipsDialog(false);
            intruderDialog.show();
            PrivacySettings.setFlagOverride(true);
            StatisticsReporter.getInstance().sendStatistic("dlg_action", "selfie_show", false);
        } else if (!intruderDialog.isShowing()) {
            intruderDialog = null;
        }
    }

    @Override
    public void refreshState() {
        // Returns early until loadAdvanceData has filled the list.
        if (advanceItems.isEmpty()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) { // Android 4.3及以上才有私信项
            // Index 1 is the private-message item only because loadAdvanceData adds it second,
            // right after the password item, under the same JELLY_BEAN_MR2 condition. Reordering
            // loadAdvanceData breaks this lookup.
            AdvanceItem advanceItem = advanceItems.get(1);
            boolean enable = NotificationServiceConfigManager.isSystemAppPrivateMsgEnabledManually() || NotificationServiceConfigManager.isHideAppPrivateMsgEnabledManually();
            if (enable) {
                // On this row iconPath carries the on/off label text and sourceType carries a
                // color resource id, chosen by the same two-setting test that loadAdvanceData
                // uses.
                advanceItem.iconPath = activity.getResources().getString(R.string.on);
                advanceItem.sourceType = R.color.color_64BCFF;
            } else {
                advanceItem.iconPath = activity.getResources().getString(R.string.off);
                advanceItem.sourceType = R.color.color_a7b5da;
            }
            advanceItems.set(1, advanceItem);
        }
        // The view is notified after the state update, and only while it is attached.
        if (getView() != null) {
            getView().onRefreshAdvanceItemState();
        }
    }

    @Override
    public void loadAdvanceData() {
        // Rows are appended in this order: password (kind 10), private message (kind 9, API 18 and
        // later), disguise (kind 5), hide app (kind 4, below Android Q) and intruder (kind 6). On
        // Q and later the list has 4 rows, and below Q it has 5. The list is not cleared first.
        AdvanceItem item = new AdvanceItem();
        item.title = activity.getResources().getString(R.string.passward_setting);
        item.description = activity.getResources().getString(R.string.passward_setting_desc);
        item.iconDrawable = activity.getResources().getDrawable(R.drawable.icon_advance_item_passward);
        item.type = 2;
        item.kind = 10;
        advanceItems.add(item);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) { // Android 4.3及以上才有私信项
            item = new AdvanceItem();
            item.title = activity.getResources().getString(R.string.private_message);
            item.description = activity.getResources().getString(R.string.private_message_desc);
            item.iconDrawable = activity.getResources().getDrawable(R.drawable.icon_advance_item_notification);
            boolean enable = NotificationServiceConfigManager.isSystemAppPrivateMsgEnabledManually() || NotificationServiceConfigManager.isHideAppPrivateMsgEnabledManually();
            // Only the label is set at load time. sourceType for this row is first set when
            // refreshState runs.
            item.iconPath = enable ? activity.getResources().getString(R.string.on) : activity.getResources().getString(R.string.off);
            item.type = 2;
            item.kind = 9;
            advanceItems.add(item);
        }

        item = new AdvanceItem();
        item.title = activity.getResources().getString(R.string.app_disguised);
        item.description = activity.getResources().getString(R.string.app_disguised_desc);
        item.iconDrawable = activity.getResources().getDrawable(R.drawable.icon_advance_item_disguise);
        item.type = 2;
        item.kind = 5;
        advanceItems.add(item);


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // 10 废弃隐藏图标功能
            item = new AdvanceItem();
            item.title = activity.getResources().getString(R.string.hide_applock);
            item.description = activity.getResources().getString(R.string.hide_applock_desc);
            item.iconDrawable = activity.getResources().getDrawable(R.drawable.icon_advance_item_hide_app);
            item.type = 2;
            item.kind = 4;
            advanceItems.add(item);
        }

        item = new AdvanceItem();
        item.title = activity.getResources().getString(R.string.intruder_selfie);
        item.description = activity.getResources().getString(R.string.intruder_selfie_desc);
        item.iconDrawable = activity.getResources().getDrawable(R.drawable.icon_advance_item_intruder_self);
        item.type = 2;
        item.kind = 6;
        advanceItems.add(item);

        if (getView() != null) {
            getView().onLoadAdvanceData(true);
        }
    }

    @Override
    public void refreshHideFileCounts() {
        // Checked on the caller's thread so that no background task is queued without permission.
        // loadHideFileCounts checks again itself.
        if (!RequestPermissionsUtils.checkWritePermissions(activity)) {
            return;
        }
        ThreadUtils.runInBackground(this::loadHideFileCounts);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This clears every registered function, including the sdcard handler from the constructor
        // and the navigation handlers from registerNavigationFunctions.
        FunctionRegistry.getInstance().clear();
        dismissDialogs();
        // The database is closed only once CloudSyncManager reports the backup finished. Otherwise
        // it is left open.
        if (CloudSyncManager.isBackupFinished()) {
            ExternalSqlLiteManager.getInstance().close();
        }
        // Cleared last, after the dialogs are gone and the database has been handled.
        HideFileExtraCache.INSTANCE.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Purchases are queried again on every resume.
        PayManager.getInstance().queryPurchases();
    }

    @Override
    public void loadPrivacyData() {
        // The cards are fetched first, then the category rows are rebuilt, and the view is told
        // only after both are ready.
        privacyItems = MainCardManager.getInstance().getCards();
        buildMainItems();
        if (getView() != null) {
            getView().onLoadPrivacyData();
        }
    }

    @Override
    public void registerNavigationFunctions() {
        // Every handler captures this cast activity. A context that is not an AppCompatActivity
        // fails here with a ClassCastException.
        AppCompatActivity context = (AppCompatActivity) getContext();
        FunctionRegistry.getInstance().register(new FunctionRegistry.Function("pop_fragment") {
            @Override
            public void execute(String action, Object... args) {
                // With no argument the tag stays null, which is what
                // FragmentNavigator.popBackStackTo receives.
                String tag = null;
                if (args.length > 0) {
                    tag = (String) args[0];
                }
                FragmentNavigator.popBackStackTo(context.getSupportFragmentManager(), tag);
            }
        });
        FunctionRegistry.getInstance().register(new FunctionRegistry.Function("replace_browser_main_fragment") {
            @Override
            public void execute(String action, Object... args) {
                FragmentNavigator.replaceFragment(context.getSupportFragmentManager(),
                        R.id.fragment_layout, "BrowserMainFragment", new BrowserMainFragment(), true);
                // Both browser-main handlers reset PopupGuideManager's dismissed state after
                // navigating.
                PopupGuideManager.INSTANCE.resetDismissed();
            }
        });
        FunctionRegistry.getInstance().register(new FunctionRegistry.Function("add_browser_main_fragment") {
            @Override
            public void execute(String action, Object... args) {
                FragmentNavigator.addFragmentWithAnim(context.getSupportFragmentManager(),
                        R.id.fragment_layout,
                        "BrowserMainFragment", new BrowserMainFragment(),
                        true, 0, R.anim.anim_left_out);
                PopupGuideManager.INSTANCE.resetDismissed();
            }
        });
        FunctionRegistry.getInstance().register(new FunctionRegistry.Function("replace_browser_operation_fragment") {
            @Override
            public void execute(String action, Object... args) {
                // Defaults to the empty string. onItemClick calls this name with no arguments, so
                // it always passes an empty URL.
                String url = "";
                if (args != null && args.length > 0) {
                    url = (String) args[0];
                }
                BrowserOperationFragment fragment = new BrowserOperationFragment();
                fragment.setArguments(BrowserOperationFragment.Companion.createArguments(url));
                FragmentNavigator.addFragmentWithAnim(context.getSupportFragmentManager(),
                        R.id.fragment_layout,
                        "Browser", fragment,
                        true, 0, 0);
            }
        });
        FunctionRegistry.getInstance().register(new FunctionRegistry.Function("add_download_main_setting") {
            @Override
            public void execute(String action, Object... args) {
                FragmentNavigator.addFragment(context.getSupportFragmentManager(), R.id.fragment_layout,
                        "DownloadSettingFragment", new DownloadSettingFragment(), true);
            }
        });
        FunctionRegistry.getInstance().register(new FunctionRegistry.Function("add_download_main") {
            @Override
            public void execute(String action, Object... args) {
                // Defaults to false. The call from onItemClick passes no arguments, so it always
                // gets false.
                boolean show = false;
                if (args != null && args.length > 0) {
                    show = (Boolean) args[0];
                }
                FragmentNavigator.addFragment(context.getSupportFragmentManager(), R.id.fragment_layout,
                        "DownloadMainFragment", DownloadMainFragment.createFragment(context,
                                context.getSupportFragmentManager(), show), true);
            }
        });
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }

    /**
     * Null-tolerant, and dismisses only a dialog that is currently showing.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void onItemClick(ItemModel itemModel) {
        if (!accessChecker.isClickAllowed()) {
            return;
        }
        // Only OrderedItemModel rows carry a count. Other item types report 0 in the click
        // statistics.
        int counts = 0;
        if (itemModel instanceof OrderedItemModel) {
            counts = ((OrderedItemModel) itemModel).count;
        }
        switch (itemModel.type) {
            case 1:
                // Cases 1, 2, 3, 10 and 11 stop here without storage permission. Cases 4 to 9 do
                // not check it.
                if (!hasStoragePermission()) {
                    break;
                }

                StatisticsReporter.getInstance().sendStatistic("main", "vault_brower_click", false);

                // When the browser operation fragment is on top, the operation handler runs again
                // with an empty URL. Otherwise the browser main fragment is added.
                if (TextUtils.equals("Browser", appGlobals.getCurrentTag())) {
                    FunctionRegistry.getInstance().call("replace_browser_operation_fragment");
                } else {
                    FunctionRegistry.getInstance().call("add_browser_main_fragment");
                }
                break;
            case 2:
                if (!hasStoragePermission()) {
                    break;
                }
                StatisticsReporter.getInstance().sendStatistic("main", "vault_dualapp_click", false);

                StatisticsReporter.getInstance().sendStatistic("main", "main_hideapp_click", false);
                HideAppActivity.start(activity);
                break;
            case 3:
                if (!hasStoragePermission()) {
                    break;
                }
                // The red-dot flag is set before the app lock is launched.
                PrivacySettings.setAppLockRedDot(true);
                StatisticsReporter.getInstance().sendStatistic("main", "vault_applock_click", false);
                AppLockLauncher.launchAppLock(activity, FROM_MAIN_ITEM_KEY);
                break;
            case 4:
                StatisticsReporter.getInstance().sendStatisticWithExtra("main", "space_photo_click", String.valueOf(counts), false);
                // The file-list cases use SpaceStorage action types at indices 0, 1, 2, 3 and 5,
                // each with its own request code from 10002 to 10006. Index 4 is not used here.
                PrivacyNavigator.openFileList(activity, SpaceStorage.INSTANCE.getActionTypes().get(0), 10002);
                break;
            case 5:
                StatisticsReporter.getInstance().sendStatisticWithExtra("main", "space_video_click", String.valueOf(counts), false);
                PrivacyNavigator.openFileList(activity, SpaceStorage.INSTANCE.getActionTypes().get(1), 10003);
                break;
            case 6:
                StatisticsReporter.getInstance().sendStatisticWithExtra("main", "space_doc_click", String.valueOf(counts), false);
                PrivacyNavigator.openFileList(activity, SpaceStorage.INSTANCE.getActionTypes().get(2), 10004);
                break;
            case 7:
                StatisticsReporter.getInstance().sendStatisticWithExtra("main", "space_audio_click", String.valueOf(counts), false);
                PrivacyNavigator.openFileList(activity, SpaceStorage.INSTANCE.getActionTypes().get(3), 10005);
                break;
            case 8:
                // 8 是备忘录
                StatisticsReporter.getInstance().sendStatisticWithExtra("main", "space_note_click", String.valueOf(counts), false);
                StatisticsReporter.getInstance().sendStatistic("main", "main_note_click", false);

                // Notes open their own list with request code 10007 instead of the file list.
                PrivacyNavigator.openNoteList(activity, 10007);
                break;
            case 9:
                StatisticsReporter.getInstance().sendStatisticWithExtra("main", "space_recycle_click", String.valueOf(counts), false);
                PrivacyNavigator.openFileList(activity, SpaceStorage.INSTANCE.getActionTypes().get(5), 10006);
                break;
            case 10:
                if (!hasStoragePermission()) {
                    break;
                }
                StatisticsReporter.getInstance().sendStatistic("main", "vault_private_msg_click", false);
                NotificationSettingActivity.start(getContext(), "from_main");
                break;
            case 11:
                if (!hasStoragePermission()) {
                    break;
                }
                StatisticsReporter.getInstance().sendStatisticWithExtra("main", "space_download_click", String.valueOf(counts), false);
                // Depends on the handler added by registerNavigationFunctions, which opens the
                // download main fragment with its flag set to false.
                FunctionRegistry.getInstance().call("add_download_main");
                break;
            default:
                break;
        }
    }

    public void onAdvanceItemClick(RecyclerView.ViewHolder holder, int grpIndex) {
        // The kind values match those assigned in loadAdvanceData. An unknown kind does nothing
        // except write the item back.
        AdvanceItem itemInfo = advanceItems.get(grpIndex);
        switch (itemInfo.kind) {
            case 4: // 隐藏图标
                if (hasStoragePermission()) {
                    StatisticsReporter.getInstance().sendStatistic("main", "adv_hideicon_click", false);
                    activity.startActivity(new Intent(activity, HideAppLockActivity.class));
                }
                break;
            case 9: // 隐私信息 通知
                if (hasStoragePermission()) {
                    StatisticsReporter.getInstance().sendStatistic("main", "adv_notif_click", false);
                    NotificationSettingActivity.start(getContext(), "from_main");
                }
                break;
            case 5: // 伪装图标
                if (hasStoragePermission()) {
                    StatisticsReporter.getInstance().sendStatistic("main", "adv_disguised_click", false);
                    activity.startActivity(new Intent(activity, DisguiseActivity.class));
                }
                break;
            case 6: // 入侵者
                if (hasStoragePermission()) {
                    StatisticsReporter.getInstance().sendStatistic("main", "adv_intruder_click", false);
                    activity.startActivity(new Intent(activity, IntruderSelfieActivity.class));
                }
                break;
            case 10:
                if (hasStoragePermission()) {
                    StatisticsReporter.getInstance().sendStatistic("main", "adv_password_click", false);
                    PasswordSettingActivity.start(activity); // 打开密码设置
                }
                break;
        }
        // The item is written back under the advanceItems lock, the only place this class
        // synchronizes on that list.
        synchronized (advanceItems) {
            advanceItems.set(grpIndex, itemInfo);
        }
    }
}
