/*
 * Shows a prompt dialog with the most recent captured photo as its icon, but only while a
 * PrivacySettings flag allows it, and finishes once the dialog is answered or cannot be built. OK
 * marks the lock data as not ready and opens IntruderSelfieActivity; cancel just closes. The flag
 * is cleared each time the dialog is shown, so later launches finish at once.
 */
package com.talrobex.privacy.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.R;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.manager.PhotoHistoryManager;

public class ShowSelfiePhotoActivity extends Activity {
    /**
     * Built on the first call to showSelfieDialog and reused after that.
     */
    private CommonPromptDialog      promptDialog;

    /**
     * Built from the application context, so FLAG_ACTIVITY_NEW_TASK is needed to start it.
     */
    public static Intent createIntent() {
        Intent intent = new Intent(AppContext.getContext(), ShowSelfiePhotoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // The dialog is dismissed before finishing so its window does not outlive the activity.
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // The portrait lock is applied only below Android O; from O on the requested orientation
        // is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setFinishOnTouchOutside(true);
        if (PrivacySettings.getShowSelfieTipsDialog()) {
            showSelfieDialog();
        } else {
            finish();
        }
    }

    public void showSelfieDialog() {
        if (promptDialog == null) {
            promptDialog = new CommonPromptDialog.Builder(this)
                    .setTitleText(getString(R.string.intruder_reminder))
                    .setMessage(getString(R.string.intruder_reminder_desc))
                    .setConfirmButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts the next screen from the application context with NEW_TASK,
                            // because this activity finishes right after.
                            AppLockDataManager.getInstance().setReady(false);
                            AppContext.getContext().startActivity(new Intent(AppContext.getContext(), IntruderSelfieActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            StatisticsReporter.getInstance().sendStatistic("dlg_action", "selfie_ok", false);
                            promptDialog.dismiss();
                            finish();
                        }
                    }).setCancelButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StatisticsReporter.getInstance().sendStatistic("dlg_action", "selfie_close", false);
                            promptDialog.dismiss();
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }).create();
            // If there is no last photo, the dialog is dropped and the activity closes before the
            // flag is cleared, so a later launch can show it.
            if (PhotoHistoryManager.getInstance().lastBitmap == null) {
                promptDialog = null;
                finish();
                overridePendingTransition(0, 0);
                return;
            }
            promptDialog.setIcon(new BitmapDrawable(PhotoHistoryManager.getInstance().lastBitmap));
        }
        // Cleared before showing, so each photo prompt appears at most once until the flag is set
        // again.
        PrivacySettings.setShowSelfieTipsDialog(false);
        StatisticsReporter.getInstance().sendStatistic("dlg_action", "selfie_show", false);
        promptDialog.show();
    }
}
