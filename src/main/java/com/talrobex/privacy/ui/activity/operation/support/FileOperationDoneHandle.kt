package com.talrobex.privacy.ui.activity.operation.support

import android.content.Context
import com.talrobex.cloudbackup.DefaultEntityStore
import com.talrobex.hide.core.done.FileActionDoneCallback
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.cloud.CloudSyncManager
import com.talrobex.privacy.cloud.GoogleDriverFileProvider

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
            // Restoring removes the cloud copy, keyed by the file's path.
            CloudSyncManager.removeFile(it.path)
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
                CloudSyncManager.removeFile(it.path)
            }
        }
    }

    override fun onFilesMove(
        context: Context,
        moveFiles: List<HideFile>,
        targetFolderName: String
    ) {
        moveFiles.forEach {
            CloudSyncManager.moveFile(it.path, it.hiddenPath)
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
        // A rename reuses the move call, remapping each file from path to hiddenPath.
        files.forEach {
            CloudSyncManager.moveFile(it.path, it.hiddenPath)
        }
    }

    override fun onFileExport(context: Context, files: List<HideFile>) {

    }
}
