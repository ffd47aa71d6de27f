/*
 * Turns cloud-backup status codes, category type codes and action strings into drawables,
 * localized text and overall sync states for the backup screens. It also supplies a spinning
 * loading animation and a drive-space message with a clickable tail. A pending local backup, as
 * reported by hasLocalBackup, overrides the given status in getCloudStatusIcon and
 * getSyncStatusString, and in getAllCloudStatus it counts only when no backup is finished.
 * Title-bar updates go through updateTitleCloudStatus, which reads the stored per-category status
 * with refreshTotalDataStatus and turns it into an icon with getSyncStatusDrawable. All state is
 * read from the sync managers, PrivacySettings and the application context; the file keeps none of
 * its own.
 */
@file:JvmName("CloudStatusUtilsKt")

package com.talrobex.privacy.util

import android.app.Activity
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.talrobex.cloudbackup.CloudSyncManager
import com.talrobex.privacy.R
import com.talrobex.privacy.application.PrivacySpaceApplication
import com.talrobex.privacy.cloud.CloudSyncManager.getBackupManager
import com.talrobex.privacy.cloud.CloudSyncManager.hasLocalBackup
import com.talrobex.privacy.cloud.CloudSyncManager.isBackupFinished
import com.talrobex.privacy.ui.activity.cloud.CloudBackupAlbumsSettingActivity
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.work.appconfig.PrivacySettings

/**
 * With no local backup, status 3 gives the local-no-space icon and 4 the drive-no-space icon;
 * every code not listed, such as 1 or 7, falls to the all-no-space icon.
 */
fun getCloudStatusIcon(status: Int): Int {
    return if (hasLocalBackup()) {
        R.drawable.ic_cloud_backup_state_syncing
    } else when (status) {
        -1, 0 -> R.drawable.ic_cloud_backup_state_completed
        3 -> R.drawable.ic_cloud_backup_state_local_no_space
        4 -> R.drawable.ic_cloud_backup_state_dirve_no_space
        else -> R.drawable.ic_cloud_backup_state_all_no_space
    }
}

/**
 * The status codes match getCloudStatusIcon, but this mapping is finer: 1, 5, 6 and any unlisted
 * code give the error text, and 10 has its own permission message.
 */
fun getSyncStatusString(status: Int): String {
    return if (hasLocalBackup()) {
        PrivacySpaceApplication.context().getString(R.string.cloud_backup_sync_status_syncing)
    } else when (status) {
        0, -1 -> PrivacySpaceApplication.context()
            .getString(R.string.cloud_backup_sync_status_completed)
        1, 5, 6 -> PrivacySpaceApplication.context().getString(R.string.cloud_backup_sync_status_error)
        // The sync-folder prompt is appended right after the drive-no-space text, with no
        // separator added in code.
        4 -> PrivacySpaceApplication.context()
            .getString(R.string.cloud_backup_sync_status_drive_no_space) + PrivacySpaceApplication.context()
            .getString(R.string.choose_your_sync_folder)
        3 -> PrivacySpaceApplication.context()
            .getString(R.string.cloud_backup_sync_status_local_no_space)
        10 -> PrivacySpaceApplication.context()
            .getString(R.string.cloud_backup_sync_status_has_no_sdcard_permission)
        8 -> PrivacySpaceApplication.context()
            .getString(R.string.cloud_backup_sync_status_all_no_space)
        else -> PrivacySpaceApplication.context()
            .getString(R.string.cloud_backup_sync_status_error)
    }
}

/**
 * Uses the same type codes as getSyncCategoryNameByType: 0 video, 1 audio, 2 docs, 3 photo, and
 * anything else is grouped as others.
 */
fun getSyncStatisticsCategoryNameByType(type: Int): String {
    return when (type) {
        0 -> PrivacySpaceApplication.context()
            .getString(R.string.title_video)
        1 -> PrivacySpaceApplication.context()
            .getString(R.string.title_audios)
        2 -> PrivacySpaceApplication.context()
            .getString(R.string.title_docs)
        3 -> PrivacySpaceApplication.context()
            .getString(R.string.title_photo)
        else -> PrivacySpaceApplication.context().getString(R.string.group_others)
    }
}

fun getRetrySyncErrorMsg(status: Int): String {
    val msg = when (status) {
        //本地空间不足
        3 -> PrivacySpaceApplication.context().getString(R.string.retry_error_msg_drive_local_no_space)
        //云端空间不足
        4 -> PrivacySpaceApplication.context().getString(R.string.retry_error_msg_drive_no_space)
        //全部不足
        8 -> PrivacySpaceApplication.context().getString(R.string.retry_error_msg_drive_all_no_space)
        //无sd卡权限
        10 -> PrivacySpaceApplication.context().getString(R.string.retry_error_msg_no_sdcard_permission)
        else -> PrivacySpaceApplication.context().getString(R.string.retry_error_msg_base)
    }
    val commonMsg = PrivacySpaceApplication.context().getString(R.string.retry_error_msg_common)
    // The toast template receives the shared text as its first argument and the status-specific
    // text as its second, so its placeholders must follow that order.
    return String.format(
        PrivacySpaceApplication.context().getString(R.string.retry_error_msg_toast),
        commonMsg, msg
    )
}

/**
 * 备份数据结果
 */
fun updateCurrentCategorySyncStatus(type: Int): Int {

    // The pending count and the counts pair both come from the cloud-backup manager instance for
    // the same category type.
    val pendingCount = CloudSyncManager.getInstance().getPendingCount(type)
    val count = CloudSyncManager.getInstance().getCounts(type)

    if (pendingCount == 0 && count == null) {
        return 0
    }
    if (count == null) {
        return 1
    }
    // A category counts as done only when the pending total equals the sum of the pair; for
    // example, pending 5 with counts (2, 3) gives 3, and pending 4 gives 1.
    return if (pendingCount == (count.first + count.second)) {
        3
    } else 1

}

/**
 * 停止加载动画
 */
fun stopAnimation(view: View) {
    view.clearAnimation()
}

/**
 * 启动加载动画
 */
fun startAnimation(view: View) {
    // Pivots at half the view's width and height, so the view spins around its own center.
    val anim = RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
    anim.duration = 2000
    anim.repeatMode = Animation.RESTART
    // The animation repeats until stopAnimation clears it from the same view, with each turn
    // taking 2000 ms at constant speed because of the linear interpolator.
    anim.repeatCount = Animation.INFINITE
    anim.interpolator = LinearInterpolator()
    view.startAnimation(anim)
}

/**
 * 获取该类型的同步状态
 */
fun refreshTotalDataStatus(actionType: String): Int {
    // Documents and audio are recognized through SpaceStorage, while video and photo are matched
    // against fixed action strings, in that order.
    return when {
        SpaceStorage.isDocAction(actionType) -> {
            PrivacySettings.getCloudBackupDocSyncStatus()
        }
        SpaceStorage.isAudioAction(actionType) -> {
            PrivacySettings.getCloudBackupAudioSyncStatus()
        }
        TextUtils.equals(actionType, "action_video") -> {
            PrivacySettings.getCloudBackupVideoSyncStatus()
        }
        TextUtils.equals(actionType, "action_photo") -> {
            PrivacySettings.getCloudBackupImageSyncStatus()
        }
        else -> {
            // An unrecognized action gives 0, which getSyncStatusDrawable shows as the plain entry
            // icon.
            0
        }
    }
}

/**
 * 获取云同步整体状态，0是还未同步或出现异常，1是正在同步，3是完成
 */
fun getAllCloudStatus(): Int {
    // A finished backup takes precedence over a pending local one. Its code 0 gives 3 and -1 gives
    // 0, while null or any other code gives 2.
    return if (isBackupFinished()) {
        val code = getBackupManager()?.code
        when {
            code == null -> {
                2
            }
            code == 0 -> {
                3
            }
            code == -1 -> {
                0
            }
            else -> {
                2
            }
        }
    } else if (hasLocalBackup()) {
        1
    } else {
        0
    }
}

fun updateTitleCloudStatus(
    cloud: MenuItem?,
    actionType: String
) {
    // Without Drive authorization, the error icon is shown no matter what sync status is stored.
    if (!GoogleSignInHelper.isDriveAuthorized()) {
        cloud?.setIcon(R.drawable.ic_sync_error_state)
        return
    }

    val statusType = refreshTotalDataStatus(actionType)

    // When the menu item is null, the status is still read but no icon changes.
    cloud?.setIcon(getSyncStatusDrawable(statusType))
}

fun getSyncStatusDrawable(status: Int): Int {
    return when (status) {
        0 /* 未开始 */ -> R.drawable.ic_cloud_backup_enter
        1 /* 正在同步*/ -> R.drawable.ic_sync_sync_state
        2 /* 已关闭*/ -> R.drawable.ic_sync_no_state
        3 /* 已完成*/ -> R.drawable.ic_sync_complete_state
        // Waiting and completed share one icon, and any unknown code shows the same entry icon as
        // 0.
        4 /* wait*/ -> R.drawable.ic_sync_complete_state
        else -> {
            R.drawable.ic_cloud_backup_enter
        }
    }
}


fun wrapDriveSpaceNotEnoughSpannableString(activity: Activity, content: String): SpannableString {
    if (content.isEmpty()) {
        return SpannableString(
            content
        )
    }
    val spannableString = SpannableString(
        content
    )
    // 最后一个句点之后的文字可点击
    val lastPointIndex = content.lastIndexOf(".")
    // Text without a period is returned plain. For "Drive is full. Choose folder" the period is at
    // 13, so characters 14 to the end become clickable.
    if (lastPointIndex < 0 || lastPointIndex >= content.length) {
        return spannableString
    }
    val googleCloudTextClick = object : ClickableSpan() {
        override fun onClick(widget: View) {
            // Request code 1 is used here, so the result arrives in the given activity's
            // onActivityResult under that code.
            activity.startActivityForResult(
                CloudBackupAlbumsSettingActivity.createIntent("from_main"),
                1
            )
        }


        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Replaces the default link color and removes the underline, so the tappable tail
            // shows in blue without an underline.
            ds.color = Color.parseColor("#2D71FF")
            ds.isUnderlineText = false
        }
    }
    spannableString.setSpan(
        googleCloudTextClick,
        lastPointIndex + 1,
        spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    return spannableString
}

/**
 * Returns fixed, untranslated identifiers for the same type codes that
 * getSyncStatisticsCategoryNameByType turns into localized titles.
 */
fun getSyncCategoryNameByType(type: Int): String {
    return when (type) {
        0 -> "video"
        1 -> "audio"
        2 -> "doc"
        3 -> "photo"
        else -> "other"
    }
}
