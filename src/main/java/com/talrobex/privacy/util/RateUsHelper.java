/*
 * Shows the five-star rating dialog when DialogShowManager allows it, with a satisfaction line
 * chosen by which feature triggered it. The submit button either records that the user rated and
 * opens the app store, or opens the feedback screen, depending on the button's current label.
 * Submit, close and the back key each dismiss the dialog and then call the DismissCallback, and
 * touching outside is disabled so no other path closes it. Each show sends a statistics event and
 * stores the show time. mapActionToType turns an import action string into a source type.
 */
package com.talrobex.privacy.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.activity.feedback.FeedbackActivity;
import com.talrobex.privacy.ui.dialog.FiveStarDialog;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RateUsHelper {
    public static final int MAX_SHOW_COUNT = 3;
    public static final int STAR_COUNT = 5;
    public static final int GOOD_RATING_THRESHOLD = 3;
    /**
     * The source types select the satisfaction text in getSatisfactionText; TYPE_UNKNOWN and any
     * other value give an empty string.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_DOC = 3;
    public static final int TYPE_AUDIO = 4;
    public static final int TYPE_CLOUD_BACKUP = 5;
    public static final int TYPE_PRIVACY_BROWSER = 6;
    public static final int TYPE_APP_LOCK = 7;
    public static final int TYPE_HIDE_APP = 8;

    /**
     * Held in a field so the listener lambdas can dismiss it; showRateDialog creates a new helper
     * each time, so each instance owns one dialog.
     */
    private FiveStarDialog dialog;

    /**
     * Limits the source argument to these constants at lint time only; at run time any int is
     * accepted.
     */
    @IntDef({TYPE_UNKNOWN, TYPE_PHOTO, TYPE_VIDEO, TYPE_DOC, TYPE_AUDIO, TYPE_CLOUD_BACKUP, TYPE_PRIVACY_BROWSER, TYPE_APP_LOCK, TYPE_HIDE_APP})
    @Retention(RetentionPolicy.SOURCE)
    @interface RateSourceType {
    }
    public static boolean isRateEnabled() {
        return DialogShowManager.INSTANCE.canShowFiveStarMark();
    }

    public static boolean showRateDialog(Context context, @RateSourceType int source, DismissCallback callback) {
        if (!isRateEnabled()) {
            return false;
        }
        // Returns true once the dialog has been built and shown; false means the gate refused and
        // nothing was shown.
        new RateUsHelper().show(context, source, callback);
        return true;
    }

    public void show(Context context, int source, DismissCallback callback) {
        dialog = new FiveStarDialog(context, getSatisfactionText(context, source));
        dialog.setSubmitListener(v -> {
            // The submit view must be a TextView, because its label picks the branch: the
            // feedback_send string leads to the store, and any other label leads to feedback.
            CharSequence text = ((TextView) v).getText();
            if (TextUtils.equals(text, AppContext.getContext().getString(R.string.feedback_send))) {
                // The submitted flag is stored before the store opens.
                PrivacySettings.setFiveStarSubmit(true);
                ApkInstaller.openAppStore(context, "com.talrobex.privacy", "google");
            } else {
                AppContext.getContext().startActivity(FeedbackActivity.createIntent("from_rate_us"));
            }
            // Both branches end here, so the callback fires exactly once per submit.
            dialog.dismiss();
            if(callback != null){
                callback.onDismiss();
            }
        });
        dialog.setCloseListener((v) -> {
            dialog.dismiss();
            if(callback != null){
                callback.onDismiss();
            }
        });
        // Without this, an outside touch would close the dialog without calling onDismiss.
        dialog.setCanceledOnTouchOutside(false);
        // The lambda's dialog parameter is the DialogInterface passed in, which hides the field of
        // the same name inside this block.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 按返回键逻辑也同时也会 onDismiss
                if (event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    if(callback != null){
                        callback.onDismiss();
                    }
                    return true;
                }
            }
            return false;
        });

        StatisticsReporter.getInstance().sendStatistic("rate", "rate_window_show", false);
        // Both the statistic and the show time are recorded before the dialog appears, even if the
        // user then closes it at once.
        PrivacySettings.setLastShowFiveStarTimeNow();
        dialog.show();
    }

    private String getSatisfactionText(Context context, int source) {
        String satisfactionText = "";
        switch (source) {
            case TYPE_PHOTO:
                satisfactionText = context.getResources().getString(R.string.five_star_import_photo_satisfaction);
                break;
            case TYPE_VIDEO:
                satisfactionText = context.getResources().getString(R.string.five_star_import_video_satisfaction);
                break;
            case TYPE_DOC:
                satisfactionText = context.getResources().getString(R.string.five_star_import_doc_satisfaction);
                break;
            case TYPE_AUDIO:
                satisfactionText = context.getResources().getString(R.string.five_star_import_audio_satisfaction);
                break;
            case TYPE_CLOUD_BACKUP:
                satisfactionText = context.getResources().getString(R.string.five_star_cloud_backup_satisfaction);
                break;
            case TYPE_PRIVACY_BROWSER:
                satisfactionText = context.getResources().getString(R.string.five_star_privacy_browser_satisfaction);
                break;
            case TYPE_APP_LOCK:
                satisfactionText = context.getResources().getString(R.string.five_star_app_lock_satisfaction);
                break;
            case TYPE_HIDE_APP:
                satisfactionText = context.getResources().getString(R.string.five_star_hide_app_satisfaction);
                break;
            default:
                break;
        }
        return satisfactionText;
    }
    /**
     * Only the four import actions map to a type; anything else returns -1, which falls outside
     * RateSourceType and gives empty text. A null action throws NullPointerException from the
     * string switch.
     */
    public static int mapActionToType(String action){
        switch (action){
            case "action_photo":
                return TYPE_PHOTO;
            case "action_video":
                return TYPE_VIDEO;
            case "action_doc":
                return TYPE_DOC;
            case "action_audios":
                return TYPE_AUDIO;
            default:
                return -1;
        }
    }
    /**
     * Called after every way the dialog can close: submit, close or back.
     */
    public interface DismissCallback{
        void onDismiss();
    }
}
