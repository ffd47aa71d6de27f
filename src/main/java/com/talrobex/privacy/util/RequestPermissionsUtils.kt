/*
 * Checks and requests storage and camera access, and shows the prompt dialogs that send the user
 * to the permission settings screen. Storage checks depend on the API level: below Android 11 they
 * use the WRITE_EXTERNAL_STORAGE runtime permission, and from Android 11 on they use all-files
 * access, which is requested through PermissionTransitionActivity. The request methods return at
 * once, and the answer reaches the activity later under the request code passed in. The three
 * dialog builders share one title, message and settings action, and after showing, each one logs
 * the same statistic and calls PrivacySettings.setFlagOverride(true).
 */
package com.talrobex.privacy.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.talrobex.privacy.R
import com.talrobex.privacy.base.ActivityStack
import com.talrobex.privacy.lib.util.AppNavigator
import com.talrobex.privacy.ui.activity.permission.PermissionTransitionActivity
import com.talrobex.privacy.ui.dialog.CommonPromptDialog
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.work.appconfig.PrivacySettings
import com.video.cap.common.Callback

object RequestPermissionsUtils {

    fun requestWriteAndReadPermissions(activity: Activity, requestCode: Int): List<String> {
        val arrayList: ArrayList<String> = ArrayList()
        // checkSelfPermission returns 0 for PERMISSION_GRANTED, so a nonzero value marks the
        // permission as missing.
        if (ContextCompat.checkSelfPermission(
                activity,
                "android.permission.WRITE_EXTERNAL_STORAGE"
            ) != 0
        ) {
            arrayList.add("android.permission.WRITE_EXTERNAL_STORAGE")
        }
        if (ContextCompat.checkSelfPermission(
                activity,
                "android.permission.READ_EXTERNAL_STORAGE"
            ) != 0
        ) {
            arrayList.add("android.permission.READ_EXTERNAL_STORAGE")
        }
        // Only the missing permissions are requested. An empty result means both were already held
        // and no system prompt was shown.
        if (!arrayList.isEmpty()) {
            ActivityCompat.requestPermissions(activity, arrayList.toTypedArray(), requestCode)
        }
        return arrayList
    }

    // On Android 11+ storage access goes through the all-files-access screen instead of a runtime permission
    @JvmStatic
    fun requestWritePermissions(
        activity: Activity,
        requestCode: Int,
        isOnlyForR: Boolean = false
    ): Boolean {
        // On Android 11 and later, the WRITE_EXTERNAL_STORAGE runtime permission is never checked
        // here. Access depends only on the external storage manager state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                return true
            }
            // A false return tells the caller to wait for the result, which is delivered to
            // activity under requestCode.
            PermissionTransitionActivity.startForResult(activity, requestCode)
            return false
        } else if (ContextCompat.checkSelfPermission(
                activity,
                "android.permission.WRITE_EXTERNAL_STORAGE"
            ) == 0
        ) {
            return true
        } else {
            // When isOnlyForR is true, below Android 11 this only reports that the permission is
            // missing and shows no system prompt.
            if (!isOnlyForR) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"),
                    requestCode
                )
            }
            return false
        }
    }

    @JvmStatic
    fun checkWritePermissions(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0
        }
        return Environment.isExternalStorageManager()
    }


    /**
     * Another page of the app that is not finishing lies above this one: its request goes first,
     * and this page tries again when it is resumed on top.
     */
    @JvmStatic
    fun hasPendingRequest(activity: Activity): Boolean {
        val top = ActivityStack.getTopActivity()
        // The identity check means the calling page on top counts as no pending request, and a
        // null top counts the same way.
        return top != null && top !== activity && !top.isFinishing
    }

    @JvmStatic
    fun openPermissionTipDialogAfterPermissionDeny(activity: Activity) {
        // The request code is fixed at 116, so the activity's result handling has to match that
        // value and not a code of its own.
        PermissionTransitionActivity.startForResult(activity, 116)
    }

    fun checkCameraPermissions(activity: Activity): Boolean {
        return ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the system
     * request and returns false, and the answer arrives later for requestCode.
     */
    fun requestCameraPermissions(activity: Activity, requestCode: Int): Boolean {
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), requestCode)
            return false
        }
    }

    /**
     * Unlike the two builders below, this dialog has no cancel button. The caller learns that it
     * closed only through onDismiss.
     */
    fun openPermissionTipDialog(context: Context, onDismiss: () -> Unit): CommonPromptDialog {
        val dialog = CommonPromptDialog.Builder(context)
            .setTitleText(context.getString(R.string.permission_prompt))
            .setMessage(context.getString(R.string.necessary_permission_desc))
            .setBackEnabled(false)
            .setConfirmButton(
                context.getString(R.string.permission_permit),
            ) { _, _ ->
                AppNavigator.openPermissionSettings(context)
            }
            .setOnDismissListener { onDismiss() }
            .create()
        dialog.show()

        StatisticsReporter.getInstance()
            .sendStatistic("dlg_action", "main_permission_show", false)

        PrivacySettings.setFlagOverride(true)
        return dialog
    }

    fun openWriteCameraPermissionDialog(
        context: Activity,
        callback: Callback<Boolean>?,
    ): CommonPromptDialog {
        val dialog = CommonPromptDialog.Builder(context)
            .setTitleText(context.getString(R.string.permission_prompt))
            .setMessage(context.getString(R.string.necessary_permission_desc))
            .setConfirmButton(context.getString(R.string.permission_permit)) { _, _ ->
                AppNavigator.openPermissionSettings(context)
                // true is reported as soon as the settings screen is opened, so it records the
                // user's choice and does not confirm that access was granted.
                callback?.onResult(true)
            }
            .setCancelButton(context.getString(R.string.dialog_cancel)){_, _ ->
                callback?.onResult(false)
            }
            .create()
        // With cancelable false, back presses and outside touches do not cancel the dialog, so the
        // callback is reached through a button.
        dialog.setCancelable(false)
        dialog.show()

        StatisticsReporter.getInstance()
            .sendStatistic("dlg_action", "main_permission_show", false)

        PrivacySettings.setFlagOverride(true)
        return dialog
    }

    /**
     * Builds the same dialog as openWriteCameraPermissionDialog, but it accepts any Context and
     * returns nothing, so callers cannot dismiss it later.
     */
    fun showStorePermissionAlertDialog(context: Context, callback: Callback<Boolean>?) {
        val dialog = CommonPromptDialog.Builder(context)
            .setTitleText(context.getString(R.string.permission_prompt))
            .setMessage(context.getString(R.string.necessary_permission_desc))
            .setConfirmButton(context.getString(R.string.permission_permit)) { _, _ ->
                AppNavigator.openPermissionSettings(context)
                callback?.onResult(true)
            }
            .setCancelButton(context.getString(R.string.dialog_cancel)){_, _ ->
                callback?.onResult(false)
            }
            .create()
        dialog.setCancelable(false)
        dialog.show()

        StatisticsReporter.getInstance()
            .sendStatistic("dlg_action", "main_permission_show", false)

        PrivacySettings.setFlagOverride(true)
    }

}
