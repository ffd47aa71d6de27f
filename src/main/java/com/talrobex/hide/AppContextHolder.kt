package com.talrobex.hide

import android.content.Context
import android.webkit.MimeTypeMap
import androidx.lifecycle.LiveData
import com.talrobex.hide.file.FileEntry
import com.talrobex.hide.file.HideFile
import java.io.File

/**
 * 引擎使用的应用 Context，以及对外的 HidePathUtils 入口
 */
object AppContextHolder {

    @JvmField
    val HidePathUtils = com.talrobex.hide.HidePathUtils

    private var appContext: Context? = null

    val context: Context
        get() = appContext ?: HidePathUtils.getContext()

    /**
     * 取得存储权限后调用：记下 Context 并建好隐藏根目录
     */
    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext ?: context
        HideFilePaths.getHideRootFolder(this.context, false)
    }

    @JvmStatic
    fun queryFolders(fileType: HideFile.FileType): LiveData<List<FileEntry>> = HidePathUtils.getFileLiveData(fileType)

    /**
     * 为已在隐藏目录中的文件（如从云端下载回来的）补一条记录；类型表或回收站里已有的记录不动。
     * name 为空时以逻辑路径的文件名作为文件名
     */
    @JvmStatic
    @JvmOverloads
    fun addRecord(realPath: String, logicPath: String, fileType: HideFile.FileType?, name: String? = null) {
        val type = fileType ?: return
        val db = FileDatabase.getInstance(context)
        if (listOf(HideFile.FileType.PHOTO, HideFile.FileType.VIDEO, HideFile.FileType.AUDIO, HideFile.FileType.DOC)
                .any { db.getContentDao(it).getTargetFile(realPath, false) != null }
            || db.recycleDao().getRecycleFilesSync().any { it.realFilePath == realPath }) return
        val file = File(realPath)
        val logic = File(logicPath)
        val hideFile = HideFile().apply {
            realFilePath = realPath
            this.logicPath = logicPath
            parent = logic.parentFile?.name ?: HideFilePaths.DEFAULT_FOLDER_NAME
            fileName = if (name.isNullOrEmpty()) logic.name else name
            this.type = type.name
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""
            size = file.length()
            setLastModified(file.lastModified())
        }
        FileDatabaseOperations().importFiles(context, listOf(hideFile), logic.parent ?: "")
    }
}
