/*
 * Drives the hidden-app screen: it loads the launcher app list into the view, runs the import,
 * delete-confirm, intro and permission dialogs, and opens, updates, downloads or installs an app
 * when its tile is tapped. Tile taps arrive through itemListener, an AppItemListener that calls
 * back into this presenter. Helper callback classes in the same package chain the download and
 * install steps until they reach openHiddenApp. The package-private busy and installing flags are
 * shared with those classes: busy is set when a tap starts work and reset by the launch, failure
 * and error callbacks, so taps made in between are ignored. Dialog fields are kept so onDestroy
 * can dismiss any that are still showing.
 */
package com.talrobex.privacy.work.presenter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.stub.StubManifest;
import com.elrozo.virtual.os.VEnvironment;
import com.elrozo.virtual.server.bit64.V32BitPluginHelper;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ads.AdConstants;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.appconfig.ApkDownloader;
import com.talrobex.privacy.appconfig.InstalledAppManager2;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.hider.dialog.HiderPromptDialog;
import com.talrobex.privacy.hider.dialog.HiderSelectAppDialog;
import com.talrobex.privacy.hider.dialog.HiderWaringDialog;
import com.talrobex.privacy.notification.builder.NotificationHelper;
import com.talrobex.privacy.notification.builder.NotificationSettingMonitor;
import com.talrobex.privacy.ui.activity.hideapp.HideAppActivity;
import com.talrobex.privacy.ui.activity.permission.PermissionSettingGuideActivity;
import com.talrobex.privacy.ui.adapter.main.HiderAppAdapter;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.ui.dialog.Install32BitPluginDialog;
import com.talrobex.privacy.util.ApkInstaller;
import com.talrobex.privacy.util.RateUsHelper;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.virtual.VirtualAppManager;
import com.talrobex.privacy.work.appconfig.AppLockSettings;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.contract.HiderContract;
import com.talrobex.privacy.work.listener.OperationCallback;
import com.talrobex.privacy.work.manager.NotificationServiceConfigManager;
import core.data.model.app.bean.AppItem;

import java.util.List;

/**
 * Acts as both the contract presenter and an InstalledAppManager2 listener; loadAppList registers
 * this instance with the manager so the manager can call back into it.
 */
public class AppHiderPresenter extends BasePresenter<HiderContract.View> implements HiderContract.Presenter, InstalledAppManager2.InstalledAppListener {

    private static final String TAG = "AppHiderPresenter";

    /**
     * Used as a plain Context, but showInstall32BitPluginDialog casts it to BaseActivity, so a
     * context of any other type makes that cast throw ClassCastException.
     */
    Context context;
    /**
     * 正在克隆中的状态
     */
    private Dialog loadingDialog;
    /**
     * Created lazily on the first showSelectAppDialog call and reused afterward, so its listeners
     * are attached only once.
     */
    private HiderSelectAppDialog selectAppDialog;
    HiderPromptDialog promptDialog;
    HiderWaringDialog waringDialog;
    CommonPromptDialog commonPromptDialog;
    /**
     * Package of the last long-pressed tile, written by AppItemListener.onAppLongClick.
     */
    String selectedPkg;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the presenter; it is
     * used to delay the permission guide screen.
     */
    private Handler handler = new Handler();
    /**
     * Created on the first permission request and restarted on later ones; stopped and dropped in
     * onDestroy.
     */
    private NotificationSettingMonitor permissionRequester;
    private boolean appListShown = false;

    /**
     * True while a tile tap is being handled; AppItemListener ignores taps and the add button
     * while it is set.
     */
    boolean busy = false;

    /**
     * True from the start of an APK download until the download listener reports it finished or
     * failed.
     */
    boolean installing = false;

    public AppHiderPresenter(Context context) {
        this.context = context;
    }

    /**
     * Both checks are needed: the view may already be detached, or still attached but reporting
     * its activity as no longer alive. Async callbacks use this to drop results that arrive after
     * the screen is gone.
     */
    final boolean isViewAlive() {
        return getView() != null && getView().checkActivityAlive();
    }

    /**
     * Only dialogs that are currently showing are dismissed; the fields keep their references.
     */
    private void dismissAllDialogs() {
        dismissDialog(selectAppDialog);
        dismissDialog(waringDialog);
        dismissDialog(promptDialog);
        dismissDialog(commonPromptDialog);
    }

    final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulling the field lets a second call do nothing and lets the next showLoading start
            // from a fresh dialog.
            loadingDialog = null;
        }
    }

    /**
     * Builds a new dialog on every call, with a rotating cloning icon. It is made non-cancelable,
     * so it closes only through dismissLoading, which AppInstallCallback calls when the install
     * finishes.
     */
    final void showLoading() {
        loadingDialog = new Dialog(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_app_cloning, null);
        ImageView mImageView = view.findViewById(R.id.ic_cloning);
        loadingDialog.setContentView(view);
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        // A transparent window background leaves only the inflated layout visible.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mImageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.common_loading_rotate));
    }

    final void setCancelButtonVisible(boolean visible) {
        if(getView() != null) {
            getView().showCancelBtn(visible);
        }
    }

    /**
     * Registers the listener first, so later manager callbacks reach this presenter. If the
     * launcher apps are already loaded, the list is pushed at once. Otherwise getLauncherAppsWait
     * blocks on a background thread and the result is posted back to the main thread.
     */
    public void loadAppList() {
        InstalledAppManager2.getInstance().setListener(this);
        if (InstalledAppManager2.getInstance().launchAppsLoaded) {
            Logger.d(TAG, "show App List");
            appListShown = true;
            updateList(InstalledAppManager2.getInstance().getLauncherApps());
        } else {
            ThreadUtils.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    final List<AppItem> apps = InstalledAppManager2.getInstance().getLauncherAppsWait();
                    ThreadUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // The wait can outlast the screen, so the result is dropped when the
                            // view is gone.
                            if (!isViewAlive()) return;
                            Logger.d(TAG, "show App List " + apps.size());
                            appListShown = true;
                            updateList(apps);
                        }
                    });
                }
            });
        }
    }

    /**
     * Opens the system notification settings. After 600 ms it opens a guide screen on top of them
     * and starts a monitor whose callbacks report the outcome; on success the monitor also brings
     * HideAppActivity back.
     */
    public void requestNotificationPermission() {
        NotificationHelper.openNotificationSettings(context);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, PermissionSettingGuideActivity.class);
                intent.putExtra(PermissionSettingGuideActivity.KEY_TYPE, PermissionSettingGuideActivity.TYPE_NOTIFICATION);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the context is not
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }, 600L);
        // A repeat request stops the previous monitor run before starting it again, so the same
        // monitor instance is reused.
        if (permissionRequester == null) {
            permissionRequester = new NotificationSettingMonitor();
        } else {
            permissionRequester.stop();
        }
        permissionRequester.start(new OperationCallback() {
            @Override
            public void failure() {
                StatisticsReporter.getInstance().sendStatisticWithExtra(
                        "hidden_app", // code
                        "guide_message_permission", // key
                        "fail", // value
                        false);
            }

            @Override
            public void success() {
                StatisticsReporter.getInstance().sendStatisticWithExtra(
                        "hidden_app", // code
                        "guide_message_permission", // key
                        "suc", // value
                        false);
                // Runs only when automatic private-message mode is still off. It copies the tips
                // setting into that mode, and when tips are open it also turns on both manual
                // private-message flags.
                if (!NotificationServiceConfigManager.isPrivateMsgEnableAutomatic()) {
                    NotificationServiceConfigManager.setPrivateMsgEnableAutomatic(PrivacySettings.getPrivateMsgTipsOpen());
                    if (PrivacySettings.getPrivateMsgTipsOpen()) {
                        NotificationServiceConfigManager.setSystemAppPrivateMsgEnabledManually(true);
                        NotificationServiceConfigManager.setHideAppPrivateMsgEnabledManually(true);
                    }
                }
                Intent intent = new Intent();
                intent.setClass(context, HideAppActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing HideAppActivity to the front and
                // reuses it, instead of stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
            }
        });
    }

    public void showPermissionPrompt() {

        // Replaces any prompt already on screen, so at most one permission prompt is shown from
        // here at a time.
        if (isViewAlive()) {
            if(commonPromptDialog != null && commonPromptDialog.isShowing()) {
                commonPromptDialog.dismiss();
                commonPromptDialog = null;
            }

            commonPromptDialog = new CommonPromptDialog.Builder(context)
                    .setTitleText(context.getString(R.string.permission_prompt))
                    .setMessage(context.getString(R.string.necessary_permission_desc))
                    .setConfirmButton(context.getString(R.string.permission_permit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                            // The dialog is dismissed before the request, because the request
                            // sends the user into system settings.
                            if (commonPromptDialog != null && commonPromptDialog.isShowing()) {
                                commonPromptDialog.dismiss();
                            }
                            requestNotificationPermission();
                        }
                    }).create();

            commonPromptDialog.show();
            // Set as soon as the prompt appears, whether or not the user confirms.
            AppLockSettings.setTempUnlocked(true);

        }
    }

    /**
     * Reports the picker being shown, then fills it with every visible app, either from the cache
     * or after a background load. Once the user picks apps, they are cloned into the virtual
     * space.
     */
    public void showSelectAppDialog() {
        StatisticsReporter.getInstance().sendStatistic(
                "hidden_app",
                "importapp_select_show", false);
        if (selectAppDialog == null) {
            selectAppDialog = new HiderSelectAppDialog(context);
            selectAppDialog.setCanceledOnTouchOutside(true);
            selectAppDialog.setCancelable(true);
            selectAppDialog.setListener(new HiderSelectAppDialog.AppSelectListener() {
                @Override
                public void onAppsSelected(List<AppItem> appItems) {
                    // A null or empty selection is ignored, so the picker stays in its non-cloning
                    // state.
                    if (appItems == null || appItems.size() == 0) {
                        return;
                    }
                    // Marks the picker as cloning, which makes the key listener below swallow the
                    // back key.
                    selectAppDialog.setCloning(true);
                    InstalledAppManager2.getInstance().installApps(appItems, new VirtualAppManager.InstallCallback() {
                        @Override
                        public void onSuccess() {
                            // After a successful import an interstitial ad is tried first; the
                            // rate dialog is shown only when no ad was displayed.
                            boolean show = AdManager.getInstance().showInsertAd(getContext(), AdConstants.AdScene.scenePrivateAppsInsert);
                            if (!show) {
                                //若是没有广告，再直接走系统评分
                                RateUsHelper.showRateDialog(context, 8, null);
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            });

            selectAppDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is swallowed only while cloning. In every other case false is returned,
                    // so the dialog's normal back handling closes it.
                    if (KeyEvent.KEYCODE_BACK == keyCode && selectAppDialog.isCloning()) {
                        return true;
                    }
                    return false;
                }
            });
        }
        // Reset on each show, because the reused dialog may still be flagged as cloning from an
        // earlier import.
        selectAppDialog.setCloning(false);
        // With all apps cached, the list is set at once. Otherwise a loading state is shown and
        // the loaded list is applied only if the picker is still open when the result reaches the
        // main thread. A null result leaves the loading state in place.
        if (InstalledAppManager2.getInstance().allAppsLoaded) {
            selectAppDialog.setApps(InstalledAppManager2.getInstance().buildVisibleApps());
        } else {
            selectAppDialog.showLoading();
            ThreadUtils.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    final List<AppItem> apps = InstalledAppManager2.getInstance().getAllAppsWait();
                    if (apps != null) {
                        ThreadUtils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (selectAppDialog != null && selectAppDialog.isShowing()) {
                                    selectAppDialog.hideLoading();
                                    selectAppDialog.setApps(apps);
                                }
                            }
                        });
                    }
                }
            });
        }
        selectAppDialog.show();
    }

    /**
     * Returns early while an intro dialog is already showing, so at most one exists at a time.
     * Both the confirm button and the back key end in dismiss, so the dismiss listener is the one
     * place that records usage as confirmed and shows the guide view on API 18 and above.
     */
    public void showWaringDialog() {
        if (waringDialog != null && waringDialog.isShowing()) {
            return;
        }
        StatisticsReporter.getInstance().sendStatistic(
                "hidden_app",
                "guide_intro_show", false);
        waringDialog = new HiderWaringDialog.Builder(context)
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        StatisticsReporter.getInstance().sendStatisticWithExtra(
                                "hidden_app",
                                "guide_intro_click",
                                "suc", false);
                        // Confirming the intro resets busy, so tile taps are accepted again.
                        busy = false;
                        waringDialog.dismiss();
                    }
                })
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PrivacySettings.setHideAppUsageConform(true);
                        if (getView() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            getView().showGuideView();
                        }
                    }
                }).create();
        waringDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the first back event of a key press is handled. With a repeat count above
                // zero, false is returned and the event is left to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    handled = true;
                    StatisticsReporter.getInstance().sendStatisticWithExtra(
                            "hidden_app",
                            "guide_intro_click",
                            "close", false);
                    waringDialog.dismiss();
                }
                return handled;
            }

        });
        waringDialog.show();
    }

    /**
     * Besides closing the dialogs, this stops the notification monitor, so its callbacks do not
     * start activities after the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissAllDialogs();
        if (permissionRequester != null) {
            permissionRequester.stop();
            permissionRequester = null;
        }
    }

    /**
     * Closes the app picker once the manager reports that its sync has finished, which ends the
     * cloning state shown there.
     */
    @Override
    public void onSyncFinished() {
        if (selectAppDialog != null && selectAppDialog.isShowing()) {
            selectAppDialog.dismiss();
        }
    }

    /**
     * Offers to install the 32-bit plugin. Both buttons report with the package name and dismiss
     * the dialog. The install button then starts the plugin APK install whether or not the dialog
     * was still showing.
     */
    private void showInstall32BitPluginDialog(String appName, String pkgName) {
        Install32BitPluginDialog dialog = new Install32BitPluginDialog();
        dialog.setCancelable(true);
        dialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    StatisticsReporter.getInstance().sendStatisticWithExtra("32bit_plugin", "install_dialog_close", dialog.getPkgName(), false);
                    dialog.dismiss();
                }
            }
        });
        dialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    StatisticsReporter.getInstance().sendStatisticWithExtra("32bit_plugin", "install_dialog_click_install", dialog.getPkgName(), false);
                    dialog.dismiss();
                }
                ApkInstaller.install(context, StubManifest.PACKAGE_NAME_32BIT, "");
            }
        });
        dialog.setPkgName(pkgName);
        dialog.setDesc(appName);

        // The dialog is a fragment that needs the activity's fragment manager. It is shown only
        // while that activity is neither finishing nor destroyed.
        BaseActivity activity = (BaseActivity) context;
        if (activity != null && !activity.isFinishing() && !activity.isActivityDestroyed()) {
            StatisticsReporter.getInstance().sendStatisticWithExtra("32bit_plugin", "install_dialog_show", pkgName, false);
            if (!dialog.isShowing()) {
                dialog.show(activity.getSupportFragmentManager(), "Install32BitPluginDialog");
            }
        }
    }

    /**
     * Forwards the list to the view when one is attached; otherwise the list is dropped.
     */
    @Override
    public void updateList(List<AppItem> list) {
        if (getView() != null) {
            getView().onLoadHiderAppData(list);
        }
    }

    /**
     * Clone progress text appears only inside the open picker; it is ignored while the picker is
     * closed.
     */
    @Override
    public void showMessage(final String msg) {
        if (selectAppDialog != null && selectAppDialog.isShowing()) {
            selectAppDialog.setCloneTipsText(msg);
        }
    }

    public void showDeleteConfirm(final AppItem item, final DialogInterface.OnClickListener okListener) {
        // Parsed as item == null || (promptDialog != null && promptDialog.isShowing()), so a null
        // item or an open confirm dialog makes this return without showing anything.
        if (item == null || promptDialog != null && promptDialog.isShowing()) {
            return;
        }
        StatisticsReporter.getInstance().sendStatisticWithExtra(
                "hidden_app",
                "deleteapp_select_show",
                item.getPackageName(), false);
        // The neutral button just closes the dialog. The negative button reports a cancel. The
        // positive button is the caller's listener, which AppItemListener supplies as a
        // DeleteAppListener.
        promptDialog = new HiderPromptDialog.Builder(context)
                .setNeutralButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setGravity(Gravity.CENTER)
                .setNegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatisticsReporter.getInstance().sendStatisticWithExpands(
                                "hidden_app",
                                "deleteapp_select_click",
                                new String[]{item.getPackageName(), "cancel"}, false);
                    }
                })
                .setPositiveButton(okListener).create();
        // Prefers the in-memory icon; otherwise the dialog loads the icon file stored for the
        // package in the virtual environment.
        if (item.getIcon() != null) {
            promptDialog.setIcon(item.getIcon());
        } else {
            promptDialog.setIconUrl(VEnvironment.getPackageIconFile(item.packageName).getPath());
        }
        promptDialog.setTitleText(item.label);
        promptDialog.show();
    }

    /**
     * Puts a spinner on the tile at position and reinstalls the app from item.path with mode true.
     * On success the item is recorded and opened, and busy stays set because openHiddenApp clears
     * it later. On failure busy is cleared and the failure is toasted.
     */
    private void updateAndInstallApp(final AppItem item, final int position) {

        if(getView() != null) {
            getView().startAppItemLoading(position);
        }

        ToastHelper.showToastAsync(String.format(AppContext.getContext().getString(R.string.update_app), item.label));
        VirtualAppManager.getInstance().installAppWithMode(item.path, true, new VirtualAppManager.InstallCallback() {
            @Override
            public void onSuccess() {

                if (!isViewAlive()) return;

                if(getView() != null) {
                    getView().stopAppItemLoading(position);
                }

                InstalledAppManager2.getInstance().installApp(item);
                openHiddenApp(item);
            }

            @Override
            public void onFailure() {
                // Cleared before the alive check, so the flag is reset even when the screen has
                // already gone.
                busy = false;
                if (!isViewAlive()) return;

                if(getView() != null) {
                    getView().stopAppItemLoading(position);
                }

                Toast.makeText(context, String.format(context.getString(R.string.app_install_failed), item.getLabel()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The point where the open, update and download paths meet: it launches the item in the
     * virtual space and resets busy on the paths shown here.
     */
    void openHiddenApp(final AppItem item) {

        if (item == null) {
            busy = false;
            return;
        }

        // When isAppInstalled reports the package, no launch happens. With 32-bit plugin support
        // the plugin install dialog is offered; otherwise an open-failed toast is shown. In both
        // cases busy is cleared.
        if(VirtualAppManager.getInstance().isAppInstalled(item.getPackageName())) {
            if(PrivacySettings.getSupport32bitPlugin()) {
                AppHiderPresenter.this.showInstall32BitPluginDialog(item.label, item.getPackageName());
            } else {
                Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.app_open_failed), Toast.LENGTH_SHORT).show();
            }
            busy = false;
            return;
        }

        // Clears needDownload and calls itself again. The flag is now false, so the second call
        // cannot enter this branch, which limits the recursion to one level.
        if (item.needDownload) {
            busy = false;

            // clear the flag and try again
            item.needDownload = false;
            openHiddenApp(item);
            return;
        }

        AdManager.getInstance().setCurrentScene(item.packageName);

        // An app that needs the 32-bit plugin gets the plugin process started first when it is not
        // already running.
        if (VirtualCore.get().needs32BitPlugin(item.packageName) && !V32BitPluginHelper.isRunning()) {
            Logger.i("plugin", "the 32bit plugin is not running, try to launch");
            com.elrozo.virtual.client.ipc.VActivityManager.get().launch32BitPlugin();
        }

        // Both results are ignored once the view is gone. On failure the toast is shown on the
        // main thread, posted there when the callback runs on another thread.
        VirtualAppManager.getInstance().launchApp(item.packageName, new VirtualAppManager.InstallCallback() {
            @Override
            public void onSuccess() {

                if (!isViewAlive()) return;

                busy = false;
                if(Looper.myLooper() != Looper.getMainLooper()) {
                    ThreadUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                if (!isViewAlive()) return;

                busy = false;
                if(Looper.myLooper() != Looper.getMainLooper()) {
                    ThreadUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.app_open_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.app_open_failed), Toast.LENGTH_SHORT).show();
                }  
            }
        });
    }

    /**
     * Null-safe; only dismisses a dialog that is showing.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Marks a download as in progress; DownloadListener2 installs the downloaded file and then
     * opens the app through LaunchCallback.
     */
    private void downloadApp(final AppItem item) {
        installing = true;
        ApkDownloader.getInstance().download(new DownloadListener2(this, item));
    }

    /**
     * Built during construction with this presenter; the adapter calls it for tile taps, deletes,
     * long presses and guide dismissal.
     */
    public HiderAppAdapter.OnAppItemClickListener itemListener = new AppItemListener(this);

    /**
     * Chooses one of three paths: hidden packages are downloaded, packages needing an update are
     * reinstalled, and all others are opened. AppItemListener calls this for installed tiles, and
     * AppInstallCallback calls it again after a fresh install.
     */
    void onAppItemClick(final AppItem item, int position) {
        if (VirtualAppManager.getInstance().isHidden(item.getPackageName())) {
            downloadApp(item);
        } else if (VirtualAppManager.getInstance().needsUpdate(item.packageName)) {
            StatisticsReporter.getInstance().sendStatistic(
                    "main_click",
                    "app_item_update", false);
            updateAndInstallApp(item, position);
        } else {
            openHiddenApp(item);
        }
    }
}
