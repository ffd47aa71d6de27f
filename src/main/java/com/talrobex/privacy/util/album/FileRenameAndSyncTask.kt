/*
 * Finishes a folder rename. On devices needing SD-card permission, it first moves the old folder's
 * children into the target through DocumentsUtils. It then rewrites the hide records of the
 * renamed folder's files and saves their new paths as a backup map to the legacy store. Finally it
 * asks the cloud sync to move each file. A failed SD-card copy throws, so no record is changed in
 * that case.
 */
package com.talrobex.privacy.util.album

import android.content.Context
import com.talrobex.framework.utils.log.Logger
import com.talrobex.hide.DocumentsUtils
import com.talrobex.privacy.database.DaoManager
import com.talrobex.privacy.database.ExternalSqlLiteManager
import com.talrobex.privacy.cloud.CloudSyncManager
import com.talrobex.privacy.gen.FileHideInfoDao
import com.talrobex.privacy.hidefile.FileHideBackup
import com.talrobex.privacy.util.FileNameHelper
import com.talrobex.privacy.util.stats.SpaceStorage
import kotlin.jvm.internal.Ref
import java.io.File

class FileRenameAndSyncTask(
    private val sourceRef: Ref.ObjectRef<File?>,
    private val context: Context,
    private val targetRef: Ref.ObjectRef<File?>,
    private val dir: File,
    private val targetDirPathName: String,
    private val dirRef: Ref.ObjectRef<File>,
    private val newName: String
): Runnable {
    override fun run() {

            sourceRef.element?.listFiles()?.forEach {
                if (DocumentsUtils.needsSdcardPermission(context)) {
                    targetRef.element?.run {
                        if (DocumentsUtils.copyFile(
                                context,
                                it,
                                File(targetRef.element, it.name)
                            )
                        ) {
                            // The source child is deleted only after its copy succeeded.
                            DocumentsUtils.deleteFile(context, it)
                        } else {
                            throw  Exception("rename sd card file error, origin:${it.absolutePath},target:${absolutePath}")
                        }
                    }
                }
            }

        val backupMap = HashMap<String, FileHideBackup>()

        // Candidates are the folder's own children plus, when a space root is set, the children of
        // its hide directory; distinct drops entries listed twice.
        val updateFiles = dir.listFiles()?.toMutableList()?.run {
            if (SpaceStorage.spaceRoot.isNotEmpty()) {
                val fcDir =  SpaceStorage.getHideDirectory( context, dir.absolutePath)
                File(fcDir).listFiles()?.let { addAll(it) }
                this
            } else {
                this
            }
        }?.distinct()
            ?.mapNotNull { file ->
                Logger.log("OperationImageUtils","mapNotNull---${file.absolutePath}")
                Logger.log("OperationImageUtils","mapNotNull---${targetDirPathName}")
                Logger.log("OperationImageUtils","mapNotNull---${dirRef.element.parentFile.name}")
                Logger.log("OperationImageUtils","mapNotNull---${File(newName).name}")

                Logger.log("OperationImageUtils","it.absolutePath.replace(\ntargetDirPathName,\nfile.parentFile.name\n)" +
                        "${file.absolutePath.replace(targetDirPathName, dirRef.element.parentFile.name)}")
                // The lookup key joins the file's path with the last segment of newName, and the
                // matched record's stored path is rebuilt with targetDirPathName.
                FileNameHelper.buildFileName(
                    file.absolutePath,
                    File(newName).name
                ).let { originFilePath ->
                    hideDaoProvider().queryBuilder().where(
                        FileHideInfoDao.Properties.CurrentFilePath.like(originFilePath)
                    ).build().list()?.firstOrNull()?.apply {
                        currentFilePath = FileNameHelper.buildFileName(currentFilePath, targetDirPathName)
                        currentFileDir = file.parentFile?.name
                        updateTime = System.currentTimeMillis()
                    }?.let { info ->
                        val backup = FileHideBackup()
                        backup.currentFilePath = info.currentFilePath
                        backup.updateTime = info.updateTime
                        backupMap[originFilePath] = backup
                        info
                    }
                }
            }.orEmpty()

        Logger.log("OperationImageUtils", "updateFileList---$updateFiles")
        // Records are written in one transaction before the backup and cloud steps run.
        DaoManager.getInstance().daoSession.fileHideInfoDao.updateInTx(updateFiles)

        // The backup map is keyed by the old lookup path, which is what lets moveFile below map
        // each old path to its new one.
        ExternalSqlLiteManager.getInstance().legacyManager.saveMap(backupMap)


        for ((filename, backup) in backupMap) {
            CloudSyncManager.moveFile(filename, backup.currentFilePath)
        }
    }
}
