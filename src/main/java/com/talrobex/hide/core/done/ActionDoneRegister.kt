package com.talrobex.hide.core.done

import android.content.Context
import com.talrobex.hide.file.HideFile
import com.talrobex.hide.file.observer.FileOperationListener

/**
 * 把操作完成的事件交给应用设置的回调
 */
class ActionDoneRegister : FileOperationListener {

    var callback: FileActionDoneCallback? = null

    override fun onFilesRestored(context: Context, files: List<HideFile>) {
        callback?.onFileRestore(context, files)
    }

    override fun onFilesImported(context: Context, files: List<HideFile>, targetFolderPath: String, shouldRequestDestinationIfNeeded: Boolean) {
        callback?.onFileImport(context, files, targetFolderPath, shouldRequestDestinationIfNeeded)
    }

    override fun onFilesDeleted(context: Context, deleteFiles: List<HideFile>, deleteFromFilesystem: Boolean) {
        callback?.onFilesDelete(context, deleteFiles, deleteFromFilesystem)
    }

    override fun onFolderFilesChanged(context: Context, fileType: HideFile.FileType, folderPath: String, files: List<HideFile>) {
        callback?.onAlbumDelete(context, fileType, folderPath, files)
    }

    override fun onFilesMoved(context: Context, moveFiles: List<HideFile>, targetFolderName: String) {
        callback?.onFilesMove(context, moveFiles, targetFolderName)
    }

    override fun onFolderFilesMoved(context: Context, fileType: HideFile.FileType, files: List<HideFile>, oldFolderPath: String, targetFolderName: String) {
        callback?.onFolderRename(context, fileType, files, oldFolderPath, targetFolderName)
    }

    override fun onFilesHidden(context: Context, files: List<HideFile>) {
        callback?.onFileExport(context, files)
    }
}
