/*
 * Keeps a shared list of listeners for file delete, move and unhide tasks and forwards task events
 * to them. Each disPatch method first queues EmptyFileCleaner on a background thread and then
 * notifies listeners. The start event goes to every registered listener. Each typed event goes
 * only to the first registered listener of the needed interface, and nothing happens when there is
 * none.
 */
package com.talrobex.privacy.ui.activity.operation.service

import android.util.Log
import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.privacy.util.stats.SpaceStorage
import java.io.File

object ListenerManager {

    val TAG = ListenerManager::class.java.simpleName
    /**
     * Registration order decides which listener a typed event reaches, because find returns the
     * first match.
     */
    val listenerList: MutableList<IntentServiceListener> = mutableListOf()

    /**
     * 删除文件夹下文件夹的空文件
     */
    private object EmptyFileCleaner : Runnable {
        // Deletes zero-length files exactly two directory levels below SpaceStorage.rootPath,
        // such as ROOT/a/b/x. Files directly in ROOT or ROOT/a are left alone, and empty
        // directories are never removed.
        override fun run() {
            val rootDir = File(SpaceStorage.rootPath)
            // listFiles returns null when the root is missing or is not a directory, and then
            // nothing is deleted.
            val fileDirs = rootDir.listFiles()
            if (fileDirs != null) {
                // The first pass gathers the entries of each top-level directory; a directory
                // whose listing is null adds nothing.
                var fileDirList = fileDirs.filter { it.isDirectory }
                var fileDirChAllList = mutableListOf<File>()
                fileDirList.forEach { dir ->
                    fileDirChAllList.addAll(dir.listFiles()?.toList() ?: mutableListOf())
                }
                // The second pass repeats this one level down, which yields the files checked for
                // zero length.
                var fileDirListCh = fileDirChAllList.filter { it.isDirectory }
                var fileDirChAllListCh = mutableListOf<File>()
                fileDirListCh.forEach { dir ->
                    fileDirChAllListCh.addAll(dir.listFiles()?.toList() ?: mutableListOf())
                }
                fileDirChAllListCh.toList()?.forEach {
                    if (it.isFile && it.length() == 0L) {
                        it.delete()
                    }
                }
            }
        }

    }

    private fun deleteInvalidFile() {
        // The clean runs asynchronously, so it may finish before or after the listener call that
        // follows.
        ThreadUtils.executeAsync(EmptyFileCleaner)
    }

    fun getdisPatchMoveFileProgressListener(): MoveFileListener? {
        // Returns the first registered move listener, or null if there is none.
        return listenerList.find { it is MoveFileListener } as MoveFileListener?
    }

    fun registerListener(listener: IntentServiceListener) {
        // Adding the same listener twice makes disPatchListener notify it twice.
        listenerList.add(listener)
    }

    fun unRegisterListener(listener: IntentServiceListener) {
        Log.d(TAG, "listenerList.size" + listenerList.size)
        // Removes only the first occurrence, and does nothing if the listener is absent.
        listenerList.remove(listener)
        Log.d(TAG, "listenerList.size" + listenerList.size)
    }

    /**
     * Every task interface below inherits onProgress, so delete, move and unhide share one
     * progress signature.
     */
    open interface IntentServiceListener {
        fun onTaskStarted(tag: String)
        fun onProgress(tag: String, count: Int, totalCount: Int)
    }

    open interface DeleteFileListener : IntentServiceListener {
        fun onDeleteFile(tag: String, count: Int)
    }

    open interface MoveFileListener : IntentServiceListener {
        fun onMoveFile(tag: String, count: Int, isSelect: Boolean)
    }

    open interface UnHideFileListener : IntentServiceListener {
        fun onUnHideFile(tag: String, count: Int)

    }

    fun disPatchListener(tag: String) {
        deleteInvalidFile()
        // A copy is walked, so a listener may unregister itself from inside onTaskStarted.
        listenerList.toList().forEach {
            it.onTaskStarted(tag)
        }
    }

    fun disPatchDeleteFileListener(tag: String, count: Int) {
        // The cast cannot fail because find returns only a DeleteFileListener or null, and a null
        // result skips the call.
        deleteInvalidFile()

        (listenerList.find { it is DeleteFileListener } as DeleteFileListener?)?.onDeleteFile(
            tag,
            count
        )
    }

    fun disPatchDeleteProgressFileListener(tag: String, count: Int, totalCount: Int) {
        deleteInvalidFile()

        (listenerList.find { it is DeleteFileListener } as DeleteFileListener?)?.onProgress(
            tag,
            count,
            totalCount
        )
    }

    fun disPatchMoveFileListener(tag: String, count: Int, isSelect: Boolean) {
        deleteInvalidFile()

        (listenerList.find { it is MoveFileListener } as MoveFileListener?)?.onMoveFile(
            tag,
            count,
            isSelect
        )
    }

    fun disPatchMoveFileProgressListener(tag: String, count: Int, totalCount: Int, isSelect: Boolean) {
        deleteInvalidFile()

        (listenerList.find { it is MoveFileListener } as MoveFileListener?)?.onProgress(
            tag,
            count,
            totalCount
        )
    }

    fun disPatchUnHideFileListener(tag: String, count: Int) {
        deleteInvalidFile()

        (listenerList.find { it is UnHideFileListener } as UnHideFileListener?)?.onUnHideFile(
            tag,
            count
        )
    }

    fun disPatchUnHideFileProgressListener(tag: String, count: Int, totalCount: Int) {
        deleteInvalidFile()

        (listenerList.find { it is UnHideFileListener } as UnHideFileListener?)?.onProgress(
            tag,
            count,
            totalCount
        )
    }

}
