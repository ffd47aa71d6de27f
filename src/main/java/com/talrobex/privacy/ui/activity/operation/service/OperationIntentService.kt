/*
 * Runs hide, unhide or restore, delete and move operations on hidden files on the IntentService
 * worker thread, one intent at a time. Each companion start method builds an intent with an action
 * tag and flags, parks a copy of the file list in a shared map under a fresh number, and puts only
 * that number in the intent. onHandleIntent takes the list back out by that number and calls
 * HideFileManager for the chosen action. It then logs the outcome and posts the resulting count to
 * ListenerManager on the UI thread. HideFileManager.isOperating is true for the whole of each
 * handled intent and is cleared in finally.
 */
package com.talrobex.privacy.ui.activity.operation.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.framework.utils.AdLogUtils
import com.talrobex.hide.HideFileManager
import com.talrobex.hide.HideFilePaths
import com.talrobex.hide.file.HideFile
import com.talrobex.hide.file.HideFile.FileType
import com.talrobex.privacy.util.stats.SpaceStorage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class OperationIntentService(name: String) : IntentService(name) {

    /**
     * The system creates the service through a no-argument constructor, so this one passes an
     * empty worker name to the primary constructor.
     */
    constructor() : this("") {}

    /**
     * Holds the "actionType" extra of the intent being handled, or an empty string when it is
     * missing; only the hide branch reads it, through SpaceStorage.toHideFileType.
     */
    var actionType = ""

    /**
     * With a null intent the lookup key is 0, and holdFiles never issues 0 because its counter
     * starts from 1. The files are then empty and there is no action tag, so nothing runs except
     * setting and clearing isOperating.
     */
    override fun onHandleIntent(intent: Intent?) {
        // Every early return below, and any exception, still passes through the finally block, so
        // the flag cannot stay true after this method ends.
        HideFileManager.isOperating = true
        try {
        actionType = intent?.getStringExtra("actionType") ?: ""
        // The files this intent was started with, taken out so that no later start replaces them.
        val files = pendingFiles.remove(intent?.getIntExtra(itemInfoData, 0) ?: 0) ?: mutableListOf()
        // A missing or unknown action tag matches no branch, so the files already removed from the
        // map are simply dropped.
        intent?.getStringExtra(actionTag)?.also {
            when (it) {
                deleteFileTag -> {
                    val isInTrash = intent.getBooleanExtra(OperationIntentService.isInTrash, false)
                    val isSelect = intent.getBooleanExtra(OperationIntentService.isSelect, false)
                    // isClearAll is true only for a selection made outside the recycle bin:
                    // isSelect=true with isInTrash=false gives true, while isSelect=true with
                    // isInTrash=true gives false.
                    val isFromRecycle = isInTrash
                    val isClearAll = isSelect && !isFromRecycle
                    val list = files
                    if (list.isEmpty()) return
                    // FileType.valueOf needs the first file's type string to equal a constant name
                    // exactly, or it throws; this type is used only in the log line.
                    val fileType = FileType.valueOf(list[0].type)
                    val deleteFiles = HideFileManager.deleteFiles(list, isClearAll)
                    // A null result from deleteFiles counts as 0 deleted, and that 0 is still
                    // dispatched to listeners.
                    val size = deleteFiles?.size ?: 0
                    AdLogUtils.log("FileManager", "--- Delete files from type=${if (isFromRecycle) "Recycle" else fileType.name} done, deleteCount=$size ---")
                    deleteFiles?.forEach {
                        AdLogUtils.log("FileManager", it.toString())
                    }
                    // This method runs on a worker thread, so listeners are notified on the main
                    // thread. Delete reuses the unhide dispatcher, and listeners tell the two
                    // apart by the tag passed.
                    ThreadUtils.runOnUiThread {
                        ListenerManager.disPatchUnHideFileListener(deleteFileTag, size)
                    }
                }
                unHideFileTag -> {
                    // A missing target path ends handling before any work is done, even for a
                    // recycle-bin restore, which does not use the path.
                    val targetDirPath = intent.getStringExtra(OperationIntentService.targetDirPath) ?: return
                    val isFromRecycle = intent.getBooleanExtra(OperationIntentService.isInTrash, false)
                    val isSelectFixed = intent.getBooleanExtra(OperationIntentService.isSelectFixed, false)
                    val list = files
                    if (list.isEmpty()) return
                    val fileType = FileType.valueOf(list[0].type)
                    val restoreCount: Int
                    val unHideSuccess: List<HideFile>
                    // A restore from the recycle bin yields only a count and touches no media
                    // store. A normal unhide returns the files that succeeded, and only those are
                    // passed to updateMediaStore.
                    if (isFromRecycle) {
                        restoreCount = HideFileManager.restoreFiles(list)
                        AdLogUtils.log("FileManager", "--- Restore files from Recycle bin done, restoreCount=$restoreCount ---")
                    } else {
                        unHideSuccess = HideFileManager.unHideFiles(list, targetDirPath, isSelectFixed)
                        restoreCount = unHideSuccess.size
                        AdLogUtils.log("FileManager", "--- UnHide files from type=${fileType.name} done, selectFixed=$isSelectFixed, unHideSucCount=$restoreCount ---")
                        HideFilePaths.updateMediaStore(this, unHideSuccess, isSelectFixed)
                    }
                    ThreadUtils.runOnUiThread {
                        ListenerManager.disPatchUnHideFileListener(unHideFileTag, restoreCount)
                    }
                }
                hideFileTag -> {
                    // For hiding, the isSelect extra carries the "remove originals" choice made in
                    // startHideFile.
                    val isRemoveOrigin = intent.getBooleanExtra(OperationIntentService.isSelect, false)
                    // Unlike unhide, a missing path does not abort here; hiding goes ahead with an
                    // empty string.
                    val targetDirPath = intent.getStringExtra(OperationIntentService.moveTagDirPath) ?: ""
                    val hideFileType = SpaceStorage.toHideFileType(actionType)
                    val selectItemInfoList = files
                    // This branch has no empty-list check, so an empty list is still handed to
                    // hideFiles.
                    val hideFiles = HideFileManager.hideFiles(hideFileType, selectItemInfoList, targetDirPath, isRemoveOrigin)
                    val hideCount = hideFiles?.size ?: 0
                    // The media store is updated only when the originals were removed.
                    if (isRemoveOrigin) {
                        HideFilePaths.updateMediaStore(this, hideFiles)
                    }
                    AdLogUtils.log("FileManager", "--- Import type=$hideFileType 's files done, removeOrigin=$isRemoveOrigin count=$hideCount ---")
                    hideFiles?.forEach {
                        AdLogUtils.log("FileManager", it.toString())
                    }

                    ThreadUtils.runOnUiThread {
                        ListenerManager.disPatchMoveFileListener(hideFileTag, hideCount, isRemoveOrigin)
                    }
                }
                // Files sent with this tag are still taken out of the map above and then dropped.
                hideFileProcessTag -> {
                    // Progress updates are not handled here
                }
                moveFileDirTag -> {
                    // return@also leaves only the lambda, so control still reaches the finally
                    // block.
                    val parentDir = intent.getStringExtra(OperationIntentService.parentDir) ?: return@also
                    val list = files
                    if (list.isEmpty()) return
                    val fileType = FileType.valueOf(list[0].type)
                    // The first file's path is logged as the source. The logged count is the size
                    // of the input list, not a result reported by moveFiles.
                    val from = list[0].path
                    HideFileManager.moveFiles(list, parentDir)
                    AdLogUtils.log("FileManager", "--- Move files from=$from to targetFolder=$parentDir done, type=$fileType  moveCount=${list.size} ---")
                    list.forEach {
                        AdLogUtils.log("FileManager", it.toString())
                    }

                    ThreadUtils.runOnUiThread {
                        ListenerManager.disPatchListener(moveFileDirTag)
                    }

                }
            }
        }
        } finally {
            HideFileManager.isOperating = false
        }
    }

    companion object {
        const val actionTag = "action_tag"
        const val itemInfoData = "item_info_data"
        const val downloadHistory = "download_history"
        const val hideFileTag = "hide_file_tag"
        const val moveTagDirPath = "move_tag_dir_path"
        const val hideFileProcessTag = "hide_file_process_tag"
        const val unHideFileTag = "unHideFileTag"
        const val targetDirPath = "targetDirPath"
        const val isSelectFixed = "is_select_fixed"
        const val moveFileDirTag = "moveFileDirTag"
        const val parentDir = "parentDir"
        const val deleteFileTag = "deleteFileTag"
        const val isInTrash = "isInTrash"
        const val isSelect = "isSelect"
        const val alphaRatio = 0.88f

        /**
         * isRemoveOrigin travels under the isSelect key and dirPath under moveTagDirPath, which is
         * where the hide branch reads them back.
         */
        fun startHideFile(context: Context, actionType: String, dirPath: String, isRemoveOrigin: Boolean, selectItemInfoList: MutableList<HideFile>) {
            AdLogUtils.logArgs("SelectHideFileDialog", "start service" + selectItemInfoList.size)
            val intent = Intent(context, OperationIntentService::class.java)
            intent.apply {
                putExtra(moveTagDirPath, dirPath)
                putExtra(OperationIntentService.isSelect, isRemoveOrigin)
                putExtra(actionTag, hideFileTag)
                putExtra("actionType", actionType)
                // A copy is held, so later changes to the caller's list do not reach the
                // service.
                putExtra(itemInfoData, holdFiles(selectItemInfoList))
            }
            AdLogUtils.logArgs("SelectHideFileDialog", "start service _ intent load data")
            startServiceWithIntent(context, intent)
        }

        fun startMoveFileDir(context: Context, actionType: String, parentName: String, fileHideInfoList: List<HideFile>) {
            val intent = Intent(context, OperationIntentService::class.java)
            intent.apply {
                putExtra(actionTag, moveFileDirTag)
                putExtra(parentDir, parentName)
                val bundle = Bundle()
                putExtra(itemInfoData, holdFiles(fileHideInfoList))
                putExtra("actionType", actionType)
                putExtras(bundle)
            }
            startServiceWithIntent(context, intent)
        }

        fun startDeleteFile(context: Context, actionType: String, isSelect: Boolean, isFromRecycleBin: Boolean, fileHideInfoList: List<HideFile>) {
            val intent = Intent(context, OperationIntentService::class.java)
            intent.apply {
                putExtra(actionTag, deleteFileTag)
                putExtra(isInTrash, isFromRecycleBin)
                putExtra(OperationIntentService.isSelect, isSelect)
                putExtra("actionType", actionType)
                putExtra(itemInfoData, holdFiles(fileHideInfoList))
                val bundle = Bundle()
                putExtras(bundle)
            }
            startServiceWithIntent(context, intent)
        }

        fun startUnHideFile(context: Context, actionType: String, isInTrash: Boolean, targetDirPath: String, fileHideInfoList: List<HideFile>, isSelectFixed: Boolean = false) {
            val intent = Intent(context, OperationIntentService::class.java)
            intent.apply {
                putExtra(actionTag, unHideFileTag)
                putExtra("actionType", actionType)
                putExtra(OperationIntentService.isInTrash, isInTrash)
                putExtra(OperationIntentService.targetDirPath, targetDirPath)
                putExtra(OperationIntentService.isSelectFixed, isSelectFixed)
                putExtra(itemInfoData, holdFiles(fileHideInfoList))
                val bundle = Bundle()
                putExtras(bundle)
            }
            startServiceWithIntent(context, intent)
        }

        /** Each started operation's files, under the number that its intent carries. */
        private val pendingFiles = ConcurrentHashMap<Int, MutableList<HideFile>>()
        /**
         * The first number issued is 1, so the 0 used when the extra is missing never matches a
         * stored list.
         */
        private val lastOperationId = AtomicInteger()

        /**
         * Stores a copy of the list under the next number and returns that number. The entry is
         * removed only when onHandleIntent handles the intent, so an intent that is never
         * delivered leaves its entry in the map.
         */
        private fun holdFiles(files: List<HideFile>): Int =
            lastOperationId.incrementAndGet().also { pendingFiles[it] = files.toMutableList() }

        /**
         * Every start clears SpaceStorage.isInitialized before the service is asked to run, so the
         * flag is already false while the operation waits in the queue.
         */
        private fun startServiceWithIntent(context: Context, intent: Intent) {
            SpaceStorage.isInitialized = false
            context.startService(intent)
        }
    }
}
