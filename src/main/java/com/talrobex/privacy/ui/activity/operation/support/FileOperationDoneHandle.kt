package com.talrobex.privacy.ui.activity.operation.support

import android.content.Context
import com.talrobex.cloudbackup.DefaultEntityStore
import com.talrobex.hide.core.done.FileActionDoneCallback
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.cloud.CloudSyncManager
import com.talrobex.privacy.cloud.GoogleDriverFileProvider
import java.io.File

class FileOperationDoneHandle : FileActionDoneCallback {
    override fun onFileImport(
        context: Context,
        files: List<HideFile>,
        targetFolderPath: String,
        removeOrigin: Boolean
    ) {
        val analyzer = DefaultEntityStore(GoogleDriverFileProvider(context))
        // The sequence is lazy, so the filter and its notification reset run only while toList
        // collects the entities.
        CloudSyncManager.backupEntities(files.asSequence().filter {
            val canBackup = CloudSyncManager.canBackupFile(it.hiddenPath)
            if (!canBackup) {
                // Files that cannot be backed up have their category's notification count reset to
                // 0.
                CloudSyncManager.updateCategoryNotification(GoogleDriverFileProvider.getFileTypeCode(it.hiddenPath), 0)
            }
            return@filter canBackup
        }.map {
            analyzer.getEntity(it.hiddenPath)
        }.toList(), false)
    }

    override fun onFileRestore(context: Context, files: List<HideFile>) {
        files.forEach {
            // Restoring removes the cloud copy, keyed by the path it was backed up under.
            CloudSyncManager.removeFile(cloudPath(it))
        }
    }

    override fun onFilesDelete(
        context: Context,
        deleteFiles: List<HideFile>,
        moveToRecycler: Boolean
    ) {
        // Moving to the recycler keeps the cloud copy; only permanent deletion removes it.
        if (!moveToRecycler) {
            deleteFiles.forEach {
                CloudSyncManager.removeFile(cloudPath(it))
            }
        }
    }

    override fun onFilesMove(
        context: Context,
        moveFiles: List<HideFile>,
        targetFolderName: String
    ) {
        moveFiles.forEach {
            CloudSyncManager.moveFile(cloudPath(it), it.hiddenPath)
        }
    }

    override fun onAlbumDelete(
        context: Context,
        fileType: HideFile.FileType,
        folderPath: String,
        files: List<HideFile>
    ) {

    }

    override fun onFolderRename(
        context: Context,
        fileType: HideFile.FileType,
        files: List<HideFile>,
        oldFolderPath: String,
        targetFolderName: String
    ) {
        // A rename reuses the move call, remapping each file's cloud copy to its new hiddenPath.
        files.forEach {
            CloudSyncManager.moveFile(cloudPath(it), it.hiddenPath)
        }
    }

    override fun onFileExport(context: Context, files: List<HideFile>) {

    }

    /**
     * The path a file's cloud copy is recorded under. By the time these callbacks run the engine
     * has already moved, binned or cleared the file's hiddenPath, so the record is found by the
     * hidden file's name, which ends the recorded relative path.
     */
    private fun cloudPath(file: HideFile): String =
        GoogleDriverFileProvider.queryFileInfoByRelativePath("%" + File.separator + File(file.path).name)?.firstOrNull()?.name ?: file.hiddenPath
}
