/*
 * Top-level navigation helpers that open the album, import, note, cloud-backup and hidden-file
 * screens only after the needed permission checks pass, plus two statistics helpers. Each entry
 * point first asks RequestPermissionsUtils for write permission, and some also ask for camera
 * permission; if the request does not return true, nothing opens. Hidden-file routes then pass
 * through checkActionAllowed, which shows LoadSdPermissionsDialog and stops when SD-card access is
 * missing and data is already stored. Before import or list screens start, state shared through
 * AlbumDataManager (listAlbum, clearData, linkedList) is reset.
 */
@file:JvmName("PrivacyNavigator")

package com.talrobex.privacy.util

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.talrobex.framework.utils.ContextHolder
import com.talrobex.google.account.getGoogleAccountManager
import com.talrobex.hide.DocumentsUtils
import com.talrobex.hide.HideFilePaths
import com.talrobex.privacy.ui.activity.cloud.CloudBackupActivity
import com.talrobex.privacy.ui.activity.cloud.CloudBackupSettingActivity
import com.talrobex.privacy.ui.activity.importfile.AlbumDataManager
import com.talrobex.privacy.ui.activity.importfile.FileDirListActivity
import com.talrobex.privacy.ui.activity.importfile.FileDirSelectActivity
import com.talrobex.privacy.ui.activity.importfile.ImportFileActivity
import com.talrobex.privacy.ui.activity.importfile.MediaActivity
import com.talrobex.privacy.ui.activity.importfile.MediaPagerActivity
import com.talrobex.privacy.ui.activity.note.NoteListActivity
import com.talrobex.privacy.ui.activity.operation.OperationImageHideActivity
import com.talrobex.privacy.ui.activity.operation.dialog.LoadSdPermissionsDialog
import com.talrobex.privacy.util.album.AlbumHelper
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.util.stats.StatisticsReporter
import java.io.File

/**
 * Opens the album only when both the write and camera requests return true, and both use request
 * code 10012. The function returns true in every case, including when it only asked for a
 * permission.
 */
fun requestAlbumPermission(activity: Activity): Boolean {
    if (RequestPermissionsUtils.requestWritePermissions(activity, 10012)) {
        if (RequestPermissionsUtils.requestCameraPermissions(activity, 10012)) {
            AlbumHelper.AlbumFolderHelper.openAlbum(activity)
        }
    }
    return true
}

/**
 * Same flow as requestAlbumPermission, but with request code 10011, and it opens the album folder
 * picker instead of the album.
 */
fun requestMediaPermission(activity: Activity): Boolean {
    if (RequestPermissionsUtils.requestWritePermissions(activity, 10011)) {
        if (RequestPermissionsUtils.requestCameraPermissions(activity, 10011)) {
            AlbumHelper.AlbumFolderHelper.openAlbumFolder(activity)
        }
    }
    return true
}

/**
 * 打开选中的目录
 */
fun openSelectedDirectory(activity: Activity,actionType: String,
                          currentSelectDirName: String = "",
                          showAlbum: Boolean = false): Boolean {
    // Routing: photo and video go to ImportFileActivity. Audio and doc get their own media screens
    // only when showAlbum is false. Everything else goes to FileDirSelectActivity; for example, an
    // audio action with showAlbum true lands there.
    val requestCode = 10010
    if (RequestPermissionsUtils.requestWritePermissions(activity, requestCode)) {
        if (SpaceStorage.isPhotoOrVideoAction(actionType)) {
            // Empties the shared album list so ImportFileActivity starts from an empty list.
            AlbumDataManager.listAlbum.clear()
            ImportFileActivity.start(activity, actionType, currentSelectDirName)
        } else if (SpaceStorage.isAudioAction(actionType) && showAlbum == false) {
            MediaPagerActivity.startMediaActivity(activity, 0, currentSelectDirName)
        } else if (SpaceStorage.isDocAction(actionType) && showAlbum == false) {
            MediaActivity.start(activity, 1, currentSelectDirName)
        } else {
            FileDirSelectActivity.start(activity, actionType = actionType, currentSelectDirName = currentSelectDirName)
        }
    }
    return true
}

fun openNoteList(context: Activity, requestCode: Int) {
        // When permission is missing, only the request is made and no screen opens; the caller has
        // to call again once permission is granted.
        if (!RequestPermissionsUtils.checkWritePermissions(context)) {
            RequestPermissionsUtils.requestWritePermissions(context, requestCode)
        } else {
            context.startActivity(NoteListActivity.createIntent())
        }
    }

fun trackFolderListEvent(count: Int, actionType: String) {
    // Maps the first four entries of SpaceStorage.actionTypes to event names. Any other action
    // type still sends an event, with an empty name. The count goes as a string extra, so 12 is
    // sent as "12".
    val eventName = when (actionType) {
        SpaceStorage.actionTypes[0] -> "photo_folder_list"
        SpaceStorage.actionTypes[1] -> "video_folder_list"
        SpaceStorage.actionTypes[2] -> "doc_folder_list"
        SpaceStorage.actionTypes[3] -> "audio_folder_list"
        else -> ""
    }
    StatisticsReporter.getInstance().sendStatisticWithExtra(
        "space",
        eventName,
        count.toString(), false
    )
}

/**
 * True when the action directory holds nothing but "Default" and "Default" is missing or empty. A
 * missing directory counts as true, since both listings are null. A directory holding only Default
 * with 3 files gives false.
 */
private fun isOnlyDefaultFolder(actionType: String): Boolean {
    val actionDir = SpaceStorage.getActionDir(actionType, true)
    val listFiles = File(actionDir).listFiles()
    val folders = listFiles?.filter { it.name != "Default" }
    return folders.isNullOrEmpty() && File(actionDir, "Default").listFiles()
        ?.isNotEmpty() != true
}

/**
 * A null hide root, an empty listing or an unreadable folder (null listing) all count as empty.
 */
private fun isHideDirEmpty(context: Context): Boolean {
    val hideRootFolder = HideFilePaths.getHideRootFolder(context, true)
    if (hideRootFolder != null) {
        val listFiles = File(hideRootFolder).listFiles()
        return listFiles.isNullOrEmpty()
    }
    return true
}

/**
 * 打开对应路径下的操作目标(视频、音频、文档、以及各种同权限目录)
 */
fun openActionTarget(activity: Activity, actionType: String): Boolean {
    // Returns false only when checkActionAllowed refuses, after it has shown its dialog. When it
    // only requested permission, it still returns true. Unlike openSelectedDirectory, no directory
    // name is passed, so the media screens get "".
    val requestCode = 10010
    if (RequestPermissionsUtils.requestWritePermissions(activity, requestCode)) {
        if (checkActionAllowed(activity, actionType)) {
            if (SpaceStorage.isPhotoOrVideoAction(actionType)) {
                AlbumDataManager.listAlbum.clear()
                ImportFileActivity.start(activity, actionType)
            } else if (SpaceStorage.isAudioAction(actionType)) {
                MediaPagerActivity.startMediaActivity(activity, 0, "")
            } else if (SpaceStorage.isDocAction(actionType)) {
                MediaActivity.start(activity, 1, "")
            } else {
                FileDirSelectActivity.start(activity, actionType = actionType)
            }
            return true
        }
        return false
    }
    return true
}

/**
 * 已存储的文件中权限不足会弹框提示
 * @return true表示允许进行后续操作
 */
fun checkActionAllowed(context: Context, actionType: String): Boolean {
    // Before Lollipop no SD-card check is done and every action is allowed.
    if (!SdkVersion.isAtLeastLollipop()) return true
    if (!isActionAllowed(context, actionType)) {
        // The dialog explains the missing SD access; returning false tells callers not to
        // navigate.
        LoadSdPermissionsDialog(context, actionType).show()
        return false
    }
    return true
}

/**
 * 已存储的目录是否有权限
 *
 * 未存储空间不需要判断是否可用，直接返回true即可。
 *
 * @return true表示允许进行后续操作
 */
fun isActionAllowed(context: Context, actionType: String): Boolean {
        // Restriction applies only when a storage root is set and DocumentsUtils reports that
        // SD-card permission is needed. Even then the action is allowed when nothing is stored
        // yet, meaning only an empty Default folder and an empty hide root. The permission check
        // uses ContextHolder's context, while the hide-root lookup uses the context passed in.
        if (!SdkVersion.isAtLeastLollipop()) return true
        if (!SpaceStorage.spaceRoot.isNullOrEmpty()) {
            if (DocumentsUtils.needsSdcardPermission(ContextHolder.getContext())) {
                if (isOnlyDefaultFolder(actionType) && isHideDirEmpty(context)) return true
                return false
            }
        }
        return true
    }

fun openCloudBackup(context: Activity,requestCode: Int) {
    if (!RequestPermissionsUtils.checkWritePermissions(context)) {
        RequestPermissionsUtils.requestWritePermissions(context, requestCode)
        return
    }
    // The cast requires a FragmentActivity; any other Activity throws ClassCastException. An
    // account with permissions goes straight to settings, otherwise to the backup intro, and both
    // are tagged "from_main".
    val googleAccountManager = (context as FragmentActivity).getGoogleAccountManager()
    if (googleAccountManager.hasPermissions()) {
        context.startActivity(CloudBackupSettingActivity.createIntent("from_main"))
    } else {
        context.startActivity(CloudBackupActivity.createIntent("from_main"))
    }
}

/**
 * 打开对应路径下的文件列表(视频、音频、文档、一键隐藏)
 */
fun openFileList(context: Activity,actionType: String,requestCode: Int) {
    // Order matters: write permission, then the SD-card check, then clearing AlbumDataManager,
    // then navigation. A blocked check returns before the shared data is touched.
    if (!RequestPermissionsUtils.checkWritePermissions(context)) {
        RequestPermissionsUtils.requestWritePermissions(context, requestCode)
        return
    }
    if (!checkActionAllowed(context, actionType)) {
        return
    }
    AlbumDataManager.clearData()
    // The one-tap-hide type skips the folder list and opens its Default folder directly.
    if (actionType == SpaceStorage.actionTypes[5]) { //一键隐藏
        openDefaultFolder(SpaceStorage.getActionDir(actionType), context, actionType)
    } else {
        FileDirListActivity.start(context, actionType)
    }
}

fun trackLastListEvent(count: Int, actionType: String) {
    val eventName = when (actionType) {
        SpaceStorage.actionTypes[0] -> "photo_last_list"
        SpaceStorage.actionTypes[1] -> "video_last_list"
        SpaceStorage.actionTypes[2] -> "doc_last_list"
        SpaceStorage.actionTypes[3] -> "audio_last_list"
        else -> ""
    }
    StatisticsReporter.getInstance().sendStatisticWithExtra(
        "space",
        eventName,
        count.toString(), false
    )
}

private fun openDefaultFolder(actionRootDir: String,context:Context,actionType: String) {
    // For a root of "/x/hide" this gives "/x/hide/Default", so the name passed on is always
    // "Default". actionType goes in the slot where openImageHideFile passes a directory name.
    val defaultFolderPath = actionRootDir + File.separator + "Default"
    val defaultFolderName = File(defaultFolderPath).name
    OperationImageHideActivity.start(
        context,
        defaultFolderPath,
        defaultFolderName,
        actionType,
        2
    )
}

/**
 * Clears shared album data and then opens the folder by its absolute path and name. showAlbum is
 * forwarded as isImport.
 */
private fun openImageHideFile(context:Context,currentSelectDirName: String, filePath: String, showAlbum: Boolean) {
    AlbumDataManager.clearData()
    val file = File(filePath)
    OperationImageHideActivity.start(
        context,
        file.absolutePath,
        file.name,
        currentSelectDirName,
        2,
        isImport = showAlbum
    )
}

/**
 * Finishes every tracked screen that has a non-empty actionType and is not a FileDirListActivity,
 * so the opened folder sits directly above the folder list. The list is cleared after the loop,
 * not inside it, because removing entries while iterating would throw
 * ConcurrentModificationException.
 */
fun openDirectoryAndCloseOthers(
    context:Context,actionType: String,dirPath: String) {
    for (data in AlbumDataManager.linkedList) {
        if (data.actionType.isEmpty()) continue
        // The entry holds only a weak reference, so a collected activity gives null and is
        // skipped.
        val activity = data.activity.get()
        if (activity != null && !activity.isFinishing && activity !is FileDirListActivity) {
            activity.finish()
        }
    }
    AlbumDataManager.linkedList.clear()
    // actionType is passed in as the selected directory name, and showAlbum is fixed to true, so
    // the folder opens with isImport set.
    openImageHideFile(context,actionType, dirPath, true)
}
