/*
 * Wraps an optional FileOperations delegate under a fixed id and passes each call through with the
 * same arguments. When delegate is null, each forwarded call falls back to a fixed answer: calls
 * returning Unit do nothing, lists come back empty, counts come back as zero, nullable results
 * come back as null, and importFiles and createFolder report true. clearSelection and
 * resetSelection never reach the delegate, and getId always answers the constructor id. The
 * delegate is fixed at construction, so whether calls are forwarded or defaulted cannot change
 * later.
 */
package com.talrobex.hide.file.fallback

import android.content.Context
import com.talrobex.hide.file.FileEntry
import com.talrobex.hide.file.HideFile
import java.io.File

/**
 * Forwards every operation to [delegate], returning default results when no delegate is set.
 */
class ForwardingFileOperations(
    private val id: Int,
    private val delegate: FileOperations?
) : FileOperations {
    /**
     * Returns the wrapper's own id even when a delegate exists, so this id and the delegate's id
     * can differ.
     */
    override fun getId(): Int = id

    override fun deleteFiles(
        context: Context,
        deleteFiles: List<HideFile>,
        deleteFromFilesystem: Boolean
    ) {
        delegate?.deleteFiles(context, deleteFiles, deleteFromFilesystem)
    }

    /**
     * With no delegate the import is reported as succeeded, so a caller checking the result sees
     * true rather than a failure.
     */
    override fun importFiles(
        context: Context,
        importFiles: List<HideFile>,
        targetFolderPath: String
    ): Boolean = delegate?.importFiles(context, importFiles, targetFolderPath) ?: true

    /**
     * Null both when the delegate answers null and when there is no delegate, so callers cannot
     * tell the two cases apart.
     */
    override fun listFolderFiles(
        context: Context,
        fileType: HideFile.FileType,
        folderPath: String,
        files: Map<String, File>?
    ): List<HideFile>? = delegate?.listFolderFiles(context, fileType, folderPath, files)

    override fun restoreFiles(
        context: Context,
        files: List<HideFile>
    ) {
        delegate?.restoreFiles(context, files)
    }

    /**
     * Does nothing whether or not a delegate is set; the call is never passed on.
     */
    override fun clearSelection(files: List<HideFile>) = Unit

    override fun moveFiles(
        context: Context,
        moveFiles: List<HideFile>,
        targetFolderName: String
    ) {
        delegate?.moveFiles(context, moveFiles, targetFolderName)
    }

    override fun createFolder(
        context: Context,
        fileType: HideFile.FileType,
        folderName: String,
        createFolderParam: Boolean
    ): Boolean {
        // As with importFiles, a missing delegate yields true.
        return delegate?.createFolder(context, fileType, folderName, createFolderParam) ?: true
    }

    override fun trimOlderThan(
        context: Context,
        retentionMillis: Long
    ) {
        delegate?.trimOlderThan(context, retentionMillis)
    }

    override fun resetSelection(files: List<HideFile>) = Unit

    override fun moveFolderFiles(
        context: Context,
        fileType: HideFile.FileType,
        files: Map<String, File>,
        oldFolderPath: String,
        targetFolderName: String
    ): List<HideFile>? = delegate?.moveFolderFiles(context, fileType, files, oldFolderPath, targetFolderName)

    /**
     * An empty list rather than null when no delegate exists, so callers can iterate the result
     * without a null check.
     */
    override fun listFilesOfType(
        context: Context,
        fileType: HideFile.FileType
    ): List<HideFile> = delegate?.listFilesOfType(context, fileType) ?: emptyList()

    override fun listFileEntries(
        context: Context,
        fileType: HideFile.FileType,
        recursive: Boolean
    ): List<FileEntry> = delegate?.listFileEntries(context, fileType, recursive) ?: emptyList()

    override fun listFilesInFolder(
        context: Context,
        fileType: HideFile.FileType,
        folderName: String
    ): List<HideFile> = delegate?.listFilesInFolder(context, fileType, folderName) ?: emptyList()

    override fun countFiles(
        context: Context,
        fileType: HideFile.FileType
    ): Int = delegate?.countFiles(context, fileType) ?: 0

    override fun listAllFiles(context: Context): List<HideFile> = delegate?.listAllFiles(context) ?: emptyList()

    override fun getFileCount(context: Context): Int = delegate?.getFileCount(context) ?: 0

    override fun findFile(
        context: Context,
        fileType: HideFile.FileType,
        folderPath: String
    ): HideFile? = delegate?.findFile(context, fileType, folderPath)

    override fun hideFiles(context: Context, files: List<HideFile>) {
        delegate?.hideFiles(context, files)
    }
}
