/*
 * Defines callbacks for the outcomes of file operations: restore, import, delete, a change in a
 * folder's files, move, a folder move and hide. CompositeFileListener implements it to relay each
 * call to several listeners.
 */
package com.talrobex.hide.file.observer

import android.content.Context
import com.talrobex.hide.file.HideFile

interface FileOperationListener {
    fun onFilesRestored(
        context: Context,
        files: List<HideFile>
    )

    fun onFilesImported(
        context: Context,
        files: List<HideFile>,
        targetFolderPath: String,
        shouldRequestDestinationIfNeeded: Boolean
    )

    fun onFilesDeleted(
        context: Context,
        deleteFiles: List<HideFile>,
        deleteFromFilesystem: Boolean
    )

    fun onFolderFilesChanged(
        context: Context,
        fileType: HideFile.FileType,
        folderPath: String,
        files: List<HideFile>
    )

    fun onFilesMoved(
        context: Context,
        moveFiles: List<HideFile>,
        targetFolderName: String
    )

    /**
     * Receives the moved files as a list of HideFile, whereas FileOperations.moveFolderFiles takes
     * them as a map of File keyed by string.
     */
    fun onFolderFilesMoved(
        context: Context,
        fileType: HideFile.FileType,
        files: List<HideFile>,
        oldFolderPath: String,
        targetFolderName: String
    )

    fun onFilesHidden(
        context: Context,
        files: List<HideFile>
    )
}
