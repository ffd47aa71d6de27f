/*
 * Fans each FileOperationListener event out to a list of registered listeners, so one object can
 * be handed to code that expects a single listener. Listeners join and leave through addListener
 * and removeListener. Each event method then calls every registered listener in turn with the same
 * arguments.
 */
package com.talrobex.hide.file.observer

import android.content.Context
import com.talrobex.hide.file.HideFile

/**
 * Dispatches every event to all registered listeners.
 */
class CompositeFileListener : FileOperationListener {
    /**
     * Kept in registration order, which is also the order in which listeners receive events;
     * entries are unique by equals.
     */
    private val listeners = ArrayList<FileOperationListener>()

    fun addListener(listener: FileOperationListener?) {
        // Null is ignored, and a listener equal to one already present is not added again, so
        // registering the same listener twice still delivers each event to it once.
        if (listener != null && listener !in listeners) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: FileOperationListener?) {
        if (listener != null) {
            listeners.remove(listener)
        }
    }

    override fun onFilesRestored(
        context: Context,
        files: List<HideFile>
    ) {
        // A listener must not add or remove listeners from inside a callback, because changing
        // this ArrayList during forEach makes its iterator throw ConcurrentModificationException.
        // An exception thrown by one listener also stops delivery to every listener after it.
        listeners.forEach { it.onFilesRestored(context, files) }
    }

    override fun onFilesImported(
        context: Context,
        files: List<HideFile>,
        targetFolderPath: String,
        shouldRequestDestinationIfNeeded: Boolean
    ) {
        listeners.forEach {
            it.onFilesImported(context, files, targetFolderPath, shouldRequestDestinationIfNeeded)
        }
    }

    override fun onFilesDeleted(
        context: Context,
        deleteFiles: List<HideFile>,
        deleteFromFilesystem: Boolean
    ) {
        listeners.forEach {
            it.onFilesDeleted(context, deleteFiles, deleteFromFilesystem)
        }
    }

    override fun onFolderFilesChanged(
        context: Context,
        fileType: HideFile.FileType,
        folderPath: String,
        files: List<HideFile>
    ) {
        listeners.forEach {
            it.onFolderFilesChanged(context, fileType, folderPath, files)
        }
    }

    override fun onFilesMoved(
        context: Context,
        moveFiles: List<HideFile>,
        targetFolderName: String
    ) {
        listeners.forEach {
            it.onFilesMoved(context, moveFiles, targetFolderName)
        }
    }

    override fun onFolderFilesMoved(
        context: Context,
        fileType: HideFile.FileType,
        files: List<HideFile>,
        oldFolderPath: String,
        targetFolderName: String
    ) {
        listeners.forEach {
            it.onFolderFilesMoved(context, fileType, files, oldFolderPath, targetFolderName)
        }
    }

    override fun onFilesHidden(
        context: Context,
        files: List<HideFile>
    ) {
        listeners.forEach {
            it.onFilesHidden(context, files)
        }
    }
}
