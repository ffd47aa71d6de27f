package com.talrobex.privacy.util.album

import android.content.Context
import com.talrobex.framework.utils.log.Logger
import com.video.cap.common.Callback
import com.talrobex.privacy.hidefile.FileHideBackup
import org.greenrobot.greendao.async.AsyncOperationListener
import org.greenrobot.greendao.async.AsyncOperation
import java.io.File

/**
 * When isCompletedSucessfully is true, hidden files are synced between sourceDir and targetDir using backupMap.
 * Otherwise restoreSource is restored to restoreTarget.
 */
class ImageOperationListener(
    private val context: Context,
    private val sourceDir: File,
    private val targetDir: File,
    private val backupMap: HashMap<String, FileHideBackup>,
    private val restoreSource: File,
    private val restoreTarget: File,
    private val callback: Callback<Boolean>
) : AsyncOperationListener {
    override fun onAsyncOperationCompleted(operation: AsyncOperation) {
        Logger.log("OperationImageUtils", "isCompletedSuccess---${operation.isCompletedSucessfully}")
        if (operation.isCompletedSucessfully) {
                syncHiddenFiles(
                    context,
                    sourceDir,
                    targetDir,
                    backupMap
                )
        } else {
            AlbumHelper.AlbumFolderHelper.restoreFiles(context, restoreSource, restoreTarget)
        }
        // The callback receives isCompletedSucessfully only after the chosen branch has finished.
        callback.onResult(operation.isCompletedSucessfully)
    }

    /**
     * 文件从 sourceDir 移到 targetDir 后，把 v1 记录指向新路径，再保存备份并同步到云端
     */
    private fun syncHiddenFiles(context: Context, sourceDir: File, targetDir: File, backupMap: HashMap<String, FileHideBackup>) {
        val files = targetDir.listFiles()?.toList() ?: return
        FileHideInfoUpdateTask(files, targetDir.absolutePath, backupMap, context, targetDir, sourceDir, Callback<Boolean> {}).run()
        MapSaveAndSyncTask(backupMap).run()
    }
}
