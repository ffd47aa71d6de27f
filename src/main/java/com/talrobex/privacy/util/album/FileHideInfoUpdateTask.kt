/*
 * Repoints hide records at files that now sit under a new directory and reports whether any record
 * changed. Each file is matched to a record through a lookup path built from the file's path and
 * the target directory's name. A matched record gets the file's real path, its parent name and the
 * current time. A backup of the new path and time is stored in the caller's map under the lookup
 * path.
 */
package com.talrobex.privacy.util.album

import android.content.Context
import com.talrobex.privacy.database.DaoManager
import com.talrobex.privacy.gen.FileHideInfoDao
import com.talrobex.privacy.hidefile.FileHideBackup
import com.talrobex.privacy.util.FileNameHelper
import com.video.cap.common.Callback
import java.io.File

class FileHideInfoUpdateTask(
    private val files: List<File>,
    private val targetPath: String,
    private val backupMap: HashMap<String, FileHideBackup>,
    private val context: Context,
    private val restoreSource: File,
    private val restoreTarget: File,
    private val callback: Callback<Boolean>
) : Runnable {
    override fun run() {

        val updateFiles = files.mapNotNull { file ->
            val targetHidePathName = File(targetPath)
            FileNameHelper.buildFileName(file.absolutePath, targetHidePathName.name).let { originFilePath ->
                AlbumHelper.AlbumFolderHelper.hideInfoDao.queryBuilder().where(
                    FileHideInfoDao.Properties.CurrentFilePath.like(originFilePath)
                ).build().list()?.let {

                    // Files with no matching record are dropped, so the update list holds only
                    // found records.
                    it.firstOrNull()?.apply {
                        currentFilePath = file.absolutePath
                        currentFileDir = file.parentFile?.name
                        updateTime = System.currentTimeMillis()
                    } ?: return@mapNotNull null
                }?.let { info ->
                    val backup = FileHideBackup()
                    backup.currentFilePath = info.currentFilePath
                    backup.updateTime = info.updateTime
                    backupMap[originFilePath] = backup
                    info
                }
            } ?: return@mapNotNull null
        }

        // When nothing matched, the files are moved back and false is reported without any
        // database write.
        if(updateFiles.isNullOrEmpty()){
            AlbumHelper.AlbumFolderHelper.restoreFiles(context, restoreSource, restoreTarget)
            callback.onResult(false)
            return
        }

            DaoManager.getInstance().daoSession.fileHideInfoDao.updateInTx(updateFiles )
            callback.onResult(true)
    }
}
