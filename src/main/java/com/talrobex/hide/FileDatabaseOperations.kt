package com.talrobex.hide

import android.content.Context
import com.talrobex.hide.file.FileEntry
import com.talrobex.hide.file.HideFile
import com.talrobex.hide.file.fallback.FileOperations
import java.io.File

/**
 * hide_v2 中文件的记录，保存在 FileDatabase（id 与 V2FileOperator 相同）
 */
class FileDatabaseOperations : FileOperations {

    override fun getId(): Int = 2

    private fun db(context: Context) = FileDatabase.getInstance(context)

    private fun typeOf(file: HideFile) = HideFile.FileType.valueOf(file.type)

    override fun importFiles(context: Context, importFiles: List<HideFile>, targetFolderPath: String): Boolean {
        val db = db(context)
        db.runInTransaction {
            importFiles.groupBy { typeOf(it) }.forEach { (type, files) ->
                db.getContentDao(type).importFile(files)
                files.map { it.parent }.distinct().forEach { updateFolder(context, type, it, true) }
            }
        }
        return true
    }

    override fun deleteFiles(context: Context, deleteFiles: List<HideFile>, deleteFromFilesystem: Boolean) {
        val db = db(context)
        db.runInTransaction {
            // 回收站里的文件直接删除记录
            db.recycleDao().deleteFile(deleteFiles)
            deleteFiles.groupBy { typeOf(it) }.forEach { (type, files) ->
                files.forEach { db.getContentDao(type).deleteFile(it.realFilePath) }
                files.map { it.parent }.distinct().forEach { updateFolder(context, type, it, false) }
            }
            if (deleteFromFilesystem) {
                // 移入回收站：从删除的时间开始计算过期，逻辑路径放到回收站的 Default 文件夹下
                val now = System.currentTimeMillis()
                deleteFiles.forEach {
                    it.setLastModified(now)
                    it.logicPath = HideFilePaths.getTargetFilePath(context, it.realFilePath, HideFilePaths.getFileName(it.realFilePath), HideFilePaths.DEFAULT_FOLDER_NAME, HideFile.FileType.RECYCLE)
                }
                db.recycleDao().importFile(deleteFiles)
            }
        }
    }

    override fun hideFiles(context: Context, files: List<HideFile>) {
        val db = db(context)
        db.runInTransaction {
            db.recycleDao().deleteFile(files)
            files.groupBy { typeOf(it) }.forEach { (type, list) ->
                // 逻辑路径回到类型目录下原来的文件夹
                list.forEach { it.logicPath = HideFilePaths.getTargetFilePath(context, it.realFilePath, HideFilePaths.getFileName(it.realFilePath), it.parent, type) }
                db.getContentDao(type).importFile(list)
                list.map { it.parent }.distinct().forEach { updateFolder(context, type, it, true) }
            }
        }
    }

    override fun restoreFiles(context: Context, files: List<HideFile>) {
        val db = db(context)
        db.runInTransaction {
            files.groupBy { typeOf(it) }.forEach { (type, list) ->
                list.forEach { db.getContentDao(type).deleteFile(it.realFilePath) }
                list.map { it.parent }.distinct().forEach { updateFolder(context, type, it, false) }
            }
        }
    }

    override fun moveFiles(context: Context, moveFiles: List<HideFile>, targetFolderName: String) {
        val folderName = File(targetFolderName).name
        val db = db(context)
        db.runInTransaction {
            moveFiles.groupBy { typeOf(it) }.forEach { (type, list) ->
                val oldFolders = list.map { it.parent }.distinct()
                list.forEach {
                    it.parent = folderName
                    it.logicPath = HideFilePaths.getTargetFilePath(context, it.realFilePath, HideFilePaths.getFileName(it.realFilePath), folderName, type)
                }
                db.getContentDao(type).moveFile(list)
                oldFolders.forEach { updateFolder(context, type, it, false) }
                updateFolder(context, type, folderName, true)
            }
        }
    }

    override fun listFolderFiles(context: Context, fileType: HideFile.FileType, folderPath: String, files: Map<String, File>?): List<HideFile>? {
        val folderName = File(folderPath).name
        val db = db(context)
        val dao = db.getContentDao(fileType)
        val list = dao.getFolderSubFilesSync(folderName)
        db.runInTransaction {
            list.forEach { dao.deleteFile(it.realFilePath) }
            val now = System.currentTimeMillis()
            list.forEach { it.setLastModified(now) }
            db.recycleDao().importFile(list)
            db.folderDao().getFolder(fileType.name, folderName)?.let { db.folderDao().deleteFolders(listOf(it)) }
        }
        return list
    }

    override fun moveFolderFiles(context: Context, fileType: HideFile.FileType, files: Map<String, File>, oldFolderPath: String, targetFolderName: String): List<HideFile>? {
        val oldName = File(oldFolderPath).name
        val db = db(context)
        val dao = db.getContentDao(fileType)
        val list = dao.getFolderSubFilesSync(oldName)
        db.runInTransaction {
            list.forEach {
                it.parent = targetFolderName
                it.logicPath = HideFilePaths.getTargetFilePath(context, it.realFilePath, HideFilePaths.getFileName(it.realFilePath), targetFolderName, fileType)
            }
            dao.moveFile(list)
            db.folderDao().getFolder(fileType.name, oldName)?.let {
                db.folderDao().deleteFolders(listOf(it))
                it.name = targetFolderName
                db.folderDao().insertFolders(listOf(it))
            }
        }
        return list
    }

    override fun getFileCount(context: Context): Int = db(context).recycleDao().getCountSync()

    override fun listFilesOfType(context: Context, fileType: HideFile.FileType): List<HideFile> =
        db(context).getContentDao(fileType).getFilesSync()

    override fun countFiles(context: Context, fileType: HideFile.FileType): Int =
        db(context).getContentDao(fileType).getCountSync()

    override fun listFileEntries(context: Context, fileType: HideFile.FileType, recursive: Boolean): List<FileEntry> {
        val db = db(context)
        return db.folderDao().getFoldersSync(fileType.name).onEach {
            it.count = db.getContentDao(fileType).getFolderSubFilesSync(it.name).size
        }
    }

    override fun listFilesInFolder(context: Context, fileType: HideFile.FileType, folderName: String): List<HideFile> =
        db(context).getContentDao(fileType).getFolderSubFilesSync(folderName)

    override fun listAllFiles(context: Context): List<HideFile> = db(context).recycleDao().getRecycleFilesSync()

    override fun clearSelection(files: List<HideFile>) {}

    override fun trimOlderThan(context: Context, retentionMillis: Long) {
        val dao = db(context).recycleDao()
        dao.deleteExpiredFiles(dao.getExpiredFilesSync(retentionMillis))
    }

    override fun findFile(context: Context, fileType: HideFile.FileType, folderPath: String): HideFile? =
        db(context).getContentDao(fileType).getLatestModifiedFilesSync(File(folderPath).name)

    override fun createFolder(context: Context, fileType: HideFile.FileType, folderName: String, createFolderParam: Boolean): Boolean {
        val folderDao = db(context).folderDao()
        if (folderDao.getFolder(fileType.name, folderName) == null) {
            folderDao.insertFolders(listOf(FileEntry(folderName, fileType.name, System.currentTimeMillis())))
        }
        return true
    }

    override fun resetSelection(files: List<HideFile>) {}

    /**
     * 重新计算文件夹的大小，添加时记下添加时间
     */
    private fun updateFolder(context: Context, fileType: HideFile.FileType, folderName: String, isAdd: Boolean) {
        if (folderName.isEmpty()) return
        val db = db(context)
        val now = System.currentTimeMillis()
        val folder = db.folderDao().getFolder(fileType.name, folderName) ?: FileEntry(folderName, fileType.name, now)
        folder.rawSize = db.getContentDao(fileType).getFolderSubFilesSync(folderName).sumOf { it.size }
        folder.updateTime = now
        if (isAdd) {
            folder.lastAddTime = now
        }
        db.folderDao().insertFolders(listOf(folder))
    }
}
