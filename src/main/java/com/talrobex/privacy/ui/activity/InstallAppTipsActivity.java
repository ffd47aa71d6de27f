/*
 * Asks the user whether a newly installed app should be locked, using a prompt dialog hosted by an
 * activity that plays no transitions. createIntent stores the target package in the intent's
 * package field; onCreate reads it back, resolves that package's launcher activity to get its
 * label, and shows the dialog only when a label was found. Confirming builds an AppLockAppInfo and
 * hands it to AppManager to lock, while cancelling only records the choice. Every path ends in
 * onBackPressed, which dismisses the dialog and finishes.
 */
package com.talrobex.privacy.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.manager.AppManager;
import com.talrobex.privacy.work.model.AppLockAppInfo;

public class InstallAppTipsActivity extends Activity {
    String targetPackage;
    String appLabel;
    CommonPromptDialog dialog;

    /**
     * This is the single exit: both dialog buttons and the dismiss listener route here, so the
     * dialog is closed before the activity finishes, and no exit animation plays.
     */
    @Override
    public void onBackPressed() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the entry animation is suppressed, matching the exit in
        // onBackPressed.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        try {
            // resolveActivity returns null for a package with no launcher activity, and the
            // resulting exception is caught here; appLabel then stays null and the activity
            // finishes below.
            targetPackage = getIntent().getPackage();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(targetPackage);
            appLabel =  getPackageManager().resolveActivity(intent, 0).loadLabel(getPackageManager()).toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(appLabel)) {
            showDialog();
        } else {
            finish();
        }
        // Lets a tap outside the activity's window finish it.
        setFinishOnTouchOutside(true);
    }

    private void showDialog() {
        // The dialog is built only once and then reused, so a repeated call just shows it again
        // and records another show statistic.
        if (dialog == null) {
            dialog = new CommonPromptDialog.Builder(this)
                    .setTitleText(getString(R.string.app_name))
                    .setMessage(String.format(getString(R.string.new_install_app_tips), appLabel))
                    .setCancelButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                            StatisticsReporter.getInstance().sendStatistic("dlg_action", "install_monitor_close", false);
                        }
                    })
                    .setConfirmButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppLockAppInfo appInfo = new AppLockAppInfo();
                            appInfo.appName = appLabel;
                            appInfo.packageName = targetPackage;
                            appInfo.order = 1;
                            AppManager.getInstance().lockAppAndNotify(appInfo, true);
                            ToastHelper.showToastAsync(String.format(getString(R.string.new_install_app_locked), appLabel));
                            StatisticsReporter.getInstance().sendStatistic("dlg_action", "install_monitor_ok", false);
                            onBackPressed();
                        }
                    })
                    .create();
            dialog.setIcon(getResources().getDrawable(R.mipmap.ic_launcher));
            dialog.setTitleGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onBackPressed();
                }
            });
        }
        dialog.show();
        StatisticsReporter.getInstance().sendStatistic("dlg_action", "install_monitor_show", false);
    }


    /**
     * The argument is stored with setPackage, which is exactly where onCreate looks for the
     * package to resolve; the new-task flag lets a caller outside an activity start the returned
     * intent.
     */
    public static Intent createIntent(String appLabel) {
        Intent intent = new Intent(AppContext.getContext(), InstallAppTipsActivity.class);
        intent.setPackage(appLabel);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
