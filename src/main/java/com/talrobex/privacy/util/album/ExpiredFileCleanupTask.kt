/*
 * Purges stale hidden files. It walks each subfolder of one action directory and looks up the hide
 * record for every file found there. When that record's update time is at or before the threshold,
 * it deletes both the file and the record. The callback is then posted to the main thread, whether
 * or not anything was listed or deleted.
 */
package com.talrobex.privacy.util.album

import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.framework.utils.log.Logger
import com.talrobex.privacy.gen.FileHideInfoDao
import com.talrobex.privacy.hidefile.FileHideInfo
import com.talrobex.privacy.util.stats.SpaceStorage
import java.io.File

class ExpiredFileCleanupTask(
    private val timeThreshold: Long,
    private val callback: () -> Unit
) : Runnable {
    override fun run() {
        val v1Dirs = SpaceStorage.getActionDir(SpaceStorage.actionTypes[5])
        File(v1Dirs).listFiles()?.run {
            val v1Files = ArrayList<File>()
            forEach {
                // Only the direct children of each subfolder are collected; a child that is a
                // plain file returns null from listFiles and adds nothing.
                v1Files.addAll(it.listFiles()?.toList() ?: emptyList())
            }
            val validFiles = v1Files.mapNotNull {
                hideDaoProvider().queryBuilder().where(
                    FileHideInfoDao.Properties.CurrentFilePath.like(
                        it.absolutePath
                    )
                ).list()?.firstOrNull()
            }
            validFiles.run {
                val recordIterator: Iterator<FileHideInfo> = iterator()
                while (recordIterator.hasNext()){
                    val record = recordIterator.next()

                    // The check is inclusive: a record stamped exactly at timeThreshold is deleted
                    // too.
                    if (record.updateTime <= timeThreshold) {
                        File(record.currentFilePath).delete()
                        Logger.log("FileManager", "v1 file out of date and delete, ${record.currentFilePath}")
                        hideDaoProvider().delete(record)
                    }
                }
            }
        }
        ThreadUtils.runOnMainThread {
            callback()
        }
    }
}
