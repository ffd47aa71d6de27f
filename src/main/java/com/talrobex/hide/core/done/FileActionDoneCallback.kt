package com.talrobex.hide.core.done

import android.content.Context
import com.talrobex.hide.file.HideFile

/**
 * 应用层对文件操作完成的处理
 */
interface FileActionDoneCallback {
    fun onFileImport(context: Context, files: List<HideFile>, targetFolderPath: String, removeOrigin: Boolean)

    fun onFileRestore(context: Context, files: List<HideFile>)

    fun onFilesDelete(context: Context, deleteFiles: List<HideFile>, moveToRecycler: Boolean)

    fun onFilesMove(context: Context, moveFiles: List<HideFile>, targetFolderName: String)

    fun onAlbumDelete(context: Context, fileType: HideFile.FileType, folderPath: String, files: List<HideFile>)

    fun onFolderRename(context: Context, fileType: HideFile.FileType, files: List<HideFile>, oldFolderPath: String, targetFolderName: String)

    fun onFileExport(context: Context, files: List<HideFile>)
}
