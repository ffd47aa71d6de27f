/*
 * Declares the contract for working with lists of HideFile: delete, import, restore, move, hide,
 * list, count, find, create folders, trim by age and reset selection state. It holds no behaviour
 * of its own. ForwardingFileOperations implements it by passing each call to an optional delegate
 * of the same type, so any real work lives in that delegate. Several callbacks in
 * FileOperationListener mirror these methods by name and parameters.
 */
package com.talrobex.hide.file.fallback

import android.content.Context
import com.talrobex.hide.file.FileEntry
import com.talrobex.hide.file.HideFile
import java.io.File

interface FileOperations {
    /**
     * Identifier of the implementation; ForwardingFileOperations answers with its own constructor
     * id here and does not ask its delegate.
     */
    fun getId(): Int

    fun deleteFiles(
        context: Context,
        deleteFiles: List<HideFile>,
        deleteFromFilesystem: Boolean
    )

    fun importFiles(
        context: Context,
        importFiles: List<HideFile>,
        targetFolderPath: String
    ): Boolean

    /**
     * Both the files map and the result may be null; the forwarding implementation returns null
     * whenever it has no delegate.
     */
    fun listFolderFiles(
        context: Context,
        fileType: HideFile.FileType,
        folderPath: String,
        files: Map<String, File>?
    ): List<HideFile>?

    fun restoreFiles(
        context: Context,
        files: List<HideFile>
    )

    fun moveFiles(
        context: Context,
        moveFiles: List<HideFile>,
        targetFolderName: String
    )

    fun getFileCount(context: Context): Int

    fun moveFolderFiles(
        context: Context,
        fileType: HideFile.FileType,
        files: Map<String, File>,
        oldFolderPath: String,
        targetFolderName: String
    ): List<HideFile>?

    fun listFilesOfType(
        context: Context,
        fileType: HideFile.FileType
    ): List<HideFile>

    fun countFiles(
        context: Context,
        fileType: HideFile.FileType
    ): Int

    fun listFileEntries(
        context: Context,
        fileType: HideFile.FileType,
        recursive: Boolean
    ): List<FileEntry>

    fun listFilesInFolder(
        context: Context,
        fileType: HideFile.FileType,
        folderName: String
    ): List<HideFile>

    fun listAllFiles(context: Context): List<HideFile>

    fun clearSelection(files: List<HideFile>)

    fun trimOlderThan(
        context: Context,
        retentionMillis: Long
    )

    fun findFile(
        context: Context,
        fileType: HideFile.FileType,
        folderPath: String
    ): HideFile?

    fun createFolder(
        context: Context,
        fileType: HideFile.FileType,
        folderName: String,
        createFolderParam: Boolean
    ): Boolean

    fun resetSelection(files: List<HideFile>)

    fun hideFiles(
        context: Context,
        files: List<HideFile>
    )
}
