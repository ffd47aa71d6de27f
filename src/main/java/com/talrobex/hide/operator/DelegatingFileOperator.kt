/*
 * Wraps another FileOperator and passes every call except clearRedundancyFiles and recoverFiles
 * straight to it, returning impl's results unchanged. The wrapper keeps no state of its own, so
 * any needed call order or shared state is whatever impl requires.
 */
package com.talrobex.hide.operator

import android.content.Context
import com.talrobex.hide.file.HideFile
import java.io.File

/**
 * impl is fixed at construction, and getId reports impl's id, so callers comparing ids cannot tell
 * the wrapper from the operator it wraps.
 */
class DelegatingFileOperator(private val impl: FileOperator) : FileOperator {
    override fun importFile(fileType: HideFile.FileType, files: List<HideFile>, targetFolderPath: String, removeOrigin: Boolean): List<HideFile>? {
        return impl.importFile(fileType, files, targetFolderPath, removeOrigin)
    }

    override fun createFolder(context: Context, fileType: HideFile.FileType, folderName: String, isSdcard: Boolean): Boolean {
        return impl.createFolder(context, fileType, folderName, isSdcard)
    }

    override fun restore(files: List<HideFile>): List<HideFile>? {
        return impl.restore(files)
    }

    override fun deleteRecyclerOutOfFile(context: Context, timeout: Long) {
        impl.deleteRecyclerOutOfFile(context, timeout)
    }

    override fun getId(): Int {
        return impl.getId()
    }

    override fun deleteFile(files: List<HideFile>, moveToRecycler: Boolean): List<HideFile>? {
        return impl.deleteFile(files, moveToRecycler)
    }

    override fun deleteAlbum(file: String, fileType: HideFile.FileType): Pair<Boolean, Map<String, File>?> {
        return impl.deleteAlbum(file, fileType)
    }

    override fun moveFile(files: List<HideFile>, targetFolder: String): List<HideFile>? {
        return impl.moveFile(files, targetFolder)
    }

    override fun reNameFolder(fileType: HideFile.FileType, originPath: String, targetDirPathName: String): Pair<Boolean, Map<String, File>> {
        return impl.reNameFolder(fileType, originPath, targetDirPathName)
    }

    override fun unHideFile(files: List<HideFile>, targetFolderPath: String?, isFixedSelected: Boolean): List<HideFile>? {
        return impl.unHideFile(files, targetFolderPath, isFixedSelected)
    }

    /**
     * These two calls are not passed on: they return at once without calling impl, so through this
     * wrapper they never change any file.
     */
    override fun clearRedundancyFiles(files: List<HideFile>) {}
    override fun recoverFiles(files: List<HideFile>) {}
}
