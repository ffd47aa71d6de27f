package com.talrobex.hide

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.hide.core.OperatorRegistry
import com.talrobex.hide.core.done.ActionDoneRegister
import com.talrobex.hide.core.done.FileActionDoneCallback
import com.talrobex.hide.file.FileEntry
import com.talrobex.hide.file.HideFile
import com.talrobex.hide.file.fallback.DatabaseProviderFactory
import com.talrobex.hide.impl.NoMediaLock
import com.talrobex.hide.operator.FileOperator
import com.talrobex.hide.operator.FileOperatorWrapper
import com.talrobex.hide.operator.V2FileOperator
import com.talrobex.hide.service.HideFileService
import com.talrobex.hide.service.HideFileServiceImpl
import java.io.File

/**
 * 隐藏文件引擎的入口：保存存储配置，把操作交给 FileOperatorWrapper，查询交给 HideFileService
 */
object HidePathUtils {

    private var storageVolume: StorageVolume? = null

    private val actionRegister = ActionDoneRegister()

    lateinit var operator: FileOperator
        private set

    lateinit var service: HideFileService
        private set

    @JvmStatic
    fun init(volume: StorageVolume) {
        storageVolume = volume
        HideFilePaths.setStorageRootPath(volume.internalRoot, volume.externalRoot)
        val secondary = V2FileOperator(NoMediaLock())
        OperatorRegistry.register(volume.fileOperator, secondary)
        val factory = DatabaseProviderFactory(
            mapOf(volume.fileOperator.getId() to volume.databaseProvider, secondary.getId() to FileDatabaseOperations())
        )
        operator = FileOperatorWrapper(factory, actionRegister)
        service = HideFileServiceImpl(factory)
    }

    @JvmStatic
    fun setOperationDoneHandle(callback: FileActionDoneCallback?) {
        actionRegister.callback = callback
    }

    fun getHideConfig(): StorageVolume? = storageVolume

    fun getContext(): Context = storageVolume!!.context

    fun appContext(): Context = getContext()

    /**
     * 文件夹列表（各数据库合并）
     */
    fun listFiles(fileType: HideFile.FileType, refresh: Boolean): List<FileEntry> =
        service.getMergedFiles(getContext(), fileType, refresh)

    fun listEntries(fileType: HideFile.FileType, refresh: Boolean): List<FileEntry> = listFiles(fileType, refresh)

    fun listChildren(fileType: HideFile.FileType, folderName: String, refresh: Boolean): List<HideFile> =
        service.getFilesInFolder(getContext(), fileType, folderName)

    fun loadFiles(fileType: HideFile.FileType, folderName: String, refresh: Boolean): List<HideFile> =
        listChildren(fileType, folderName, refresh)

    fun loadRecycleFiles(refresh: Boolean): List<HideFile> = service.getAllFiles(getContext())

    fun getHideFileCount(fileType: HideFile.FileType, refresh: Boolean): Int = service.countFilesByType(getContext(), fileType)

    fun getRecycleCount(refresh: Boolean): Int = service.countAllFiles(getContext())

    /**
     * 文件夹里最近修改的文件，用作封面
     */
    fun getHideFile(fileType: HideFile.FileType, folderPath: String): HideFile? =
        service.getLatestFileInFolder(getContext(), fileType, folderPath)

    fun getFileLiveData(fileType: HideFile.FileType): LiveData<List<FileEntry>> =
        FileDatabase.getInstance(getContext()).folderDao().getFolders(fileType.name)

    fun createFolder(fileType: HideFile.FileType, folderName: String, isSdcard: Boolean): Boolean =
        operator.createFolder(getContext(), fileType, folderName, isSdcard)

    fun renameFolder(fileType: HideFile.FileType, originalName: String, newName: String): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        ThreadUtils.runInBackground {
            val originPath = HideFilePaths.getTargetFolderPath(getContext(), false, originalName, fileType)
            result.postValue(operator.reNameFolder(fileType, originPath, newName).first)
        }
        return result
    }

    /**
     * 为要隐藏的文件建一条记录，文件不存在时返回 null
     */
    fun createHideFile(fileType: HideFile.FileType, path: String): HideFile? {
        val file = File(path)
        if (!file.isFile) return null
        return HideFile().apply {
            hidePath = file.absolutePath
            fileName = file.name
            type = fileType.name
            size = file.length()
            setLastModified(file.lastModified())
        }
    }

    /**
     * 隐藏到默认文件夹
     */
    fun hide(files: List<HideFile>, removeOrigin: Boolean): List<HideFile>? {
        val type = files.firstOrNull()?.let { HideFile.FileType.valueOf(it.type) } ?: return null
        val folder = HideFilePaths.getTargetFolderPath(getContext(), false, HideFilePaths.DEFAULT_FOLDER_NAME, type)
        return operator.importFile(type, files, folder, removeOrigin)
    }

    /**
     * 清除早于 time 进入回收站的文件
     */
    fun deleteRecordsBefore(time: Long) {
        operator.deleteRecyclerOutOfFile(getContext(), time)
    }
}
