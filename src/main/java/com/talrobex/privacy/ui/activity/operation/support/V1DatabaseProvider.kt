/*
 * Adapts files recorded in the legacy v1 FileHideInfo table to the FileOperations interface.
 * Listing and counting methods scan the recycle or per-type folders on internal storage, and on
 * external storage when a card is present and needs no extra permission; a file counts only if a
 * v1 record matches its path, and createHideFile turns that pair into a HideFile. Most methods
 * that change data first import the files into FileDatabase (v2) inside a transaction, then remove
 * the matching v1 rows by id and by path through legacyManager. onV2FolderChanged then recomputes
 * a v2 folder's size and timestamps from its current contents.
 */
package com.talrobex.privacy.ui.activity.operation.support

import android.content.Context
import android.text.TextUtils
import com.talrobex.framework.utils.FileExtensionUtils
import com.talrobex.framework.utils.log.Logger
import com.talrobex.hide.DocumentsUtils
import com.talrobex.hide.FileDatabase
import com.talrobex.hide.HideFilePaths
import com.talrobex.hide.file.fallback.FileOperations
import com.talrobex.hide.file.FileEntry
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.hidefile.FileHideInfo
import com.talrobex.privacy.database.ExternalSqlLiteManager
import com.talrobex.privacy.gen.FileHideInfoDao
import com.talrobex.privacy.util.album.AlbumHelper
import java.io.File

/**
 * Serves the legacy storage layout; getId reports 0 for this provider.
 */
class V1DatabaseProvider: FileOperations {
    override fun getId(): Int = 0


    /**
     * Only removes v1 bookkeeping for the given files and writes nothing to v2. Ids are gathered
     * for every file first and deleted in one deleteByKeyInTx call at the end, while the
     * legacyManager row is removed per path inside the loop.
     */
    override fun restoreFiles(context: Context, files: List<HideFile>) {
        val recordIds: MutableList<Long> = java.util.ArrayList()
        for (hideFile in files) {
            val entityList: List<FileHideInfo>? = findFileHideInfoByPath(hideFile.path)
            if (!entityList.isNullOrEmpty()) {
                // Records with a null id are dropped here, so they never reach deleteByKeyInTx.
                recordIds.addAll(entityList.mapNotNull { it.id })
            }
            ExternalSqlLiteManager.getInstance()
                .legacyManager.deleteByPath(hideFile.path)
        }
        Logger.log(TAG, "v1 database file export, remove file count=" + files.size)
        AlbumHelper.AlbumFolderHelper.getFileHideInfoDao().deleteByKeyInTx(recordIds)
    }

    /**
     * Counts files in the recycle folders: each regular, non-temporary file counts once if at
     * least one v1 record matches its absolute path, and files with no record are skipped.
     */
    override fun getFileCount(context: Context): Int {
        return listDirectories(context)
            .flatMap { it.listFiles()?.toList().orEmpty() }
            .filter { it.isValidFile() }
            .mapNotNull {
                // LIKE is given the raw path with no wildcards added, so it matches that path
                // unless the path itself contains % or _, which LIKE treats as pattern characters.
                AlbumHelper.AlbumFolderHelper.getFileHideInfoDao().queryBuilder()
                    .where(FileHideInfoDao.Properties.CurrentFilePath.like(it.absolutePath)).list()
                    ?.firstOrNull()
            }
            .size
    }

    /**
     * Moves files out of v1 into v2. Per type, the files are imported into that type's content
     * DAO, and each distinct folder name is then refreshed, all within one outer transaction. The
     * v1 rows are removed only after the transaction block returns.
     */
    override fun hideFiles(context: Context, files: List<HideFile>) {
        val groupedFiles = HashMap(files.groupBy { it.type })
        val fileDatabase = FileDatabase.getInstance(context)
        fileDatabase.runInTransaction {
            groupedFiles.forEach { (type, entries) ->
                val fileType = HideFile.FileType.valueOf(type)
                fileDatabase.getContentDao(fileType).importFile(entries)
                // groupBy(...).keys yields each folder name once, so a folder holding many of the
                // files is refreshed a single time.
                entries.groupBy { it.folderName }.keys.forEach { folderName ->
                    onV2FolderChanged(context, fileType, folderName, isAdd = true)
                }
            }
        }
        Logger.log(TAG, "v1 database file restore, remove file count=" + files.size)
        val ids = mutableListOf<Long>()
        files.forEach { hideFile ->
            findFileHideInfoByPath(hideFile.path)?.apply {
                ids.addAll(mapNotNull { it.id })
            }
            ExternalSqlLiteManager.getInstance().legacyManager.deleteByPath(hideFile.path)
        }
        AlbumHelper.AlbumFolderHelper.getFileHideInfoDao().deleteByKeyInTx(ids)
    }

    /**
     * With the recycle bin enabled, the files are first recorded in the v2 recycle table. Either
     * way, their v1 rows are removed afterwards, so with recycling disabled only the legacy
     * records disappear.
     */
    override fun deleteFiles(context: Context, deleteFiles: List<HideFile>, isEnableRecycle: Boolean) {
        if (isEnableRecycle) {
            val database = FileDatabase.getInstance(context)
            database.runInTransaction {
                database.recycleDao().importFile(deleteFiles)
            }
            Logger.log(TAG, "V1 delete file and import record to database v2, count = " + deleteFiles.size)

        }
        // 删除v1 database 表的item
        val list: MutableList<Long> = java.util.ArrayList()
        for (hideFile in deleteFiles) {
            val entityList: List<FileHideInfo>? = findFileHideInfoByPath(hideFile.path)
            if (!entityList.isNullOrEmpty()) {
                list.addAll(entityList.mapNotNull { it.id } )
            }
            ExternalSqlLiteManager.getInstance().legacyManager.deleteByPath(hideFile.path)
        }
        AlbumHelper.AlbumFolderHelper.getFileHideInfoDao().deleteByKeyInTx(list)
    }

    override fun importFiles(context: Context, importFiles: List<HideFile>, targetFolderPath: String): Boolean {
        return true
    }


    /**
     * 列出路径下的文件
     */
    private fun listFilesInPath(path: String?): List<File>? {
        // Returns null for a null or empty path, a path that does not exist, or when listFiles
        // returns null (not a directory, or an I/O error).
        if (TextUtils.isEmpty(path)) return null
        val file = File(path!!)
        if (!file.exists()) return null
        return file.listFiles()?.toList()
    }

    /**
     * 获取回收站存储目录下的文件夹
     */
    private fun listDirectories(context: Context): List<File> {
        // Collects the children of the internal recycle folder and, when available, the external
        // one; only subdirectories are kept, because recycled files live inside album folders.
        val result = mutableListOf<File>()
        listFilesInPath(HideFilePaths.getRecyclePath(context, false))?.let { result.addAll(it) }

        // The external location is read only when a card is present and no SD-card permission
        // request is pending.
        if (HideFilePaths.hasExSdcard() && !DocumentsUtils.needsSdcardPermission(context)) {
            listFilesInPath(HideFilePaths.getRecyclePath(context, true))?.let { result.addAll(it) }
        }
        return result.filter { it.isDirectory }
    }




    /************ ****** 文件类型相关 ********************************************************************************************************************************************************/

    /**
     * 获取文件类型存储目录下的文件夹
     */
    private fun listDirectories(context: Context, fileType: HideFile.FileType): List<File> {
        // Same two-location scan as the recycle version, but rooted at the storage folder for the
        // given file type.
        val result = mutableListOf<File>()
        listFilesInPath(HideFilePaths.getTypeFolderPath(context, fileType))?.let {
            result.addAll(it)
        }
        if (HideFilePaths.hasExSdcard() && !DocumentsUtils.needsSdcardPermission(context)) {
            listFilesInPath(HideFilePaths.getTypeFolderPath(context, fileType, true))?.let {
                result.addAll(it)
            }
        }
        return result.filter { it.isDirectory }
    }

    /**
     * 获取文件类型下所有文件夹中的文件
     */
    override fun listFilesOfType(context: Context, fileType: HideFile.FileType): List<HideFile> {
        // Type folders are not the recycle bin, so the resulting HideFiles have inRecycler false.
        return listHideFiles( listDirectories(context, fileType), false)
    }

    /**
     * Picks the single most recently modified valid file across the folder's two storage
     * locations. Example: if the newest internal file was modified at 100 and the newest external
     * one at 250, the external file is used. It returns null when neither location has a valid
     * file or the chosen file has no v1 record.
     */
    override fun findFile(context: Context, fileType: HideFile.FileType, folderPath: String): HideFile? {
        val pair = HideFilePaths.getFilePair(folderPath, false)
        val files: MutableList<File> = java.util.ArrayList()
        val first = pair.first
        first?.let {
            listFilesInPath(it.absolutePath)?.filter { file -> file.isValidFile() }
                ?.maxByOrNull { file -> file.lastModified() }
                ?.let { file -> files.add(file) }
        }
        val second = pair.second
        second?.let {
            listFilesInPath(it.absolutePath)?.filter { file -> file.isValidFile() }
                ?.maxByOrNull { file -> file.lastModified() }
                ?.let { file -> files.add(file) }
        }
        // 取两个存储位置中最近修改的文件
        val lastFile = files.maxByOrNull { it.lastModified() } ?: return null
        return findFileHideInfoByPath(lastFile.absolutePath)?.firstOrNull()?.let {
            createHideFile(it, lastFile, false)
        }
    }

    override fun createFolder(context: Context, fileType: HideFile.FileType, folderName: String, permanent: Boolean): Boolean {
        return true
    }

    /**
     * Moves an album's files into the v2 recycle bin. fileEntryFileMap maps each current path to
     * its target file. A null map returns null and changes nothing, and folderPath is used only in
     * the log line.
     */
    override fun listFolderFiles(
        context: Context,
        fileType: HideFile.FileType,
        folderPath: String,
        fileEntryFileMap: Map<String, File>?
    ): List<HideFile>? {
        if (fileEntryFileMap == null) {
            return null
        }
        val list: MutableList<HideFile> = mutableListOf()
        val fileHideInfos: MutableList<FileHideInfo> = ArrayList<FileHideInfo>()
        for ((originPath, targetFile) in fileEntryFileMap) {
            val file: File = File(originPath)
            // Each original path is looked up, and its legacyManager row is deleted whether or not
            // a v1 record was found.
            val entityList: List<FileHideInfo>? = findFileHideInfoByPath(file.absolutePath)
            var info: FileHideInfo? = null
            if (!entityList.isNullOrEmpty()) {
                fileHideInfos.addAll(entityList)
                info = entityList.first()
            }
            ExternalSqlLiteManager.getInstance().legacyManager.deleteByPath(file.absolutePath)
            // Entries without a v1 record produce no HideFile, so the returned list can be shorter
            // than the map.
            if (info != null) {
                val hideFile = HideFile()
                hideFile.deletePath = file.absolutePath
                hideFile.currentPath = targetFile.absolutePath
                hideFile.inRecycler = true
                hideFile.mimeType = info.dataMimeType
                hideFile.type = fileType.name
                // Recycled entries are placed under the "Default" folder of the RECYCLE type,
                // while folderName still keeps the original album name.
                hideFile.path = HideFilePaths.getTargetFilePath(context, hideFile.currentPath, file.name, "Default", HideFile.FileType.RECYCLE)
                hideFile.folderName = file.parentFile?.name
                hideFile.originalPath = info.originalFilePath
                // The stored name and suffix are concatenated as-is to form the display file name.
                hideFile.fileName = info.fileName + info.fileSuffix
                hideFile.time = System.currentTimeMillis()
                hideFile.size = info.size
                list.add(hideFile)
            }
        }
        // All collected v1 rows are deleted in one call before the v2 import runs, so an exception
        // during the import leaves the files without v1 records.
        val recordIds: List<Long> = fileHideInfos.mapNotNull { it.id }
        AlbumHelper.AlbumFolderHelper.getFileHideInfoDao().deleteByKeyInTx(recordIds)
        val db: FileDatabase = FileDatabase.getInstance(context)
        db.runInTransaction {
            db.recycleDao().importFile(list)
        }
        Logger.log(TAG, "V1 delete album and import record to v2 database. fileType=" + fileType.name + ", album=" + File(folderPath).getName())
        return list
    }


    /**
     * Same flow as listFolderFiles but into the target folder of the same type, with inRecycler
     * false. Here legacyManager is cleared only for paths whose v1 lookup returned a list.
     */
    override fun moveFolderFiles(context: Context, fileType: HideFile.FileType, files: Map<String, File>, oldFolderPath: String, targetFolderName: String): List<HideFile>? {
        val list: MutableList<HideFile> = mutableListOf()
        val fileHideInfos: MutableList<FileHideInfo> = ArrayList<FileHideInfo>()
        for ((originPath, targetFile) in files) {
            val file = File(originPath)
            val entityList = findFileHideInfoByPath(file.absolutePath)
            if (entityList != null) {
                fileHideInfos.addAll(entityList)
                val info: FileHideInfo? = entityList.firstOrNull()
                ExternalSqlLiteManager.getInstance().legacyManager.deleteByPath(file.absolutePath)
                if (info != null) {
                    val hideFile = HideFile()
                    hideFile.deletePath = file.absolutePath
                    hideFile.currentPath = targetFile.absolutePath
                    hideFile.inRecycler = false
                    hideFile.mimeType = info.dataMimeType
                    hideFile.type = fileType.name
                    hideFile.path = HideFilePaths.getTargetFilePath(context, hideFile.currentPath, file.name, targetFolderName, fileType)
                    hideFile.folderName = targetFolderName
                    hideFile.originalPath = info.originalFilePath
                    hideFile.time = System.currentTimeMillis()
                    hideFile.fileName = info.fileName + info.fileSuffix
                    hideFile.size = info.size
                    list.add(hideFile)
                }
            }
        }
        val recordIds: List<Long> = fileHideInfos.mapNotNull { it.id }
        AlbumHelper.AlbumFolderHelper.getFileHideInfoDao().deleteByKeyInTx(recordIds)
        val db: FileDatabase = FileDatabase.getInstance(context)
        db.runInTransaction {
            db.getContentDao(fileType).importFile(list)
        }
        Logger.log(TAG, "V1 rename folder and import record to v2 database, fileType=" + fileType.name + ", originFolder=" + File(oldFolderPath).getName() + ", targetFolder=" + targetFolderName + ", move count=" + list.size)
        // The target folder is refreshed only when at least one file was actually moved.
        if (list.isNotEmpty()) {
            onV2FolderChanged(context, fileType, targetFolderName, true)
        }

        return list
    }

    /**
     * Each type group gets its own v2 transaction, followed immediately by removal of that group's
     * v1 rows, so an earlier group stays migrated if a later one fails.
     */
    override fun moveFiles(context: Context, moveFiles: List<HideFile>, targetFolderName: String) {
        val groupedFiles = moveFiles.groupBy { it.type }
        groupedFiles.forEach { (type, entries) ->
            val fileType = HideFile.FileType.valueOf(type)
            val fileDatabase = FileDatabase.getInstance(context)
            fileDatabase.runInTransaction {
                fileDatabase.getContentDao(fileType).importFile(entries)
            }

            val recordIds: MutableList<Long> = mutableListOf()
            entries.forEach { hideFile ->
                findFileHideInfoByPath(hideFile.path)?.apply {
                    recordIds.addAll(mapNotNull { it.id })
                }
                ExternalSqlLiteManager.getInstance().legacyManager.deleteByPath(hideFile.path)
            }
            AlbumHelper.AlbumFolderHelper.getFileHideInfoDao().deleteByKeyInTx(recordIds)
        }
        Logger.log(
            TAG,
            "V1 move file and import record to v2 database, fileType=" + moveFiles.firstOrNull()?.type + ", targetFolder=" + targetFolderName + ", move count=" + moveFiles.size
        )
        // The folder refresh uses the type of the first file only, so with mixed types only that
        // type's folder is updated.
        if (moveFiles.firstOrNull() != null) {
            onV2FolderChanged(context, HideFile.FileType.valueOf(moveFiles[0].type), targetFolderName, true)
        }
    }

    override fun listFilesInFolder(context: Context, fileType: HideFile.FileType, folderName: String): List<HideFile> {
        // The returned folders are passed in without listing them first; a folder that does not
        // exist contributes nothing because listFiles returns null there.
        return listHideFiles(getTargetFolderFiles(context, fileType, folderName), false)
    }

    /**
     * @param fileType
     * @param folderName 可能为 null，为空时返回类型根目录
     * @return
     */
    private fun getTargetFolderFiles(context: Context, fileType: HideFile.FileType, folderName: String? = null): List<File> {
        // Builds folder File objects for internal and, when allowed, external storage without
        // checking that they exist; an empty folderName gives the type root.
        val result = mutableListOf<File>()
        HideFilePaths.getTypeFolderPath(context, fileType).takeIf {
            !TextUtils.isEmpty(it)
        }?.let {
            val internalFile = if (folderName.isNullOrEmpty()) File(it) else File(it, folderName)
            result.add(internalFile)
        }

        if (HideFilePaths.hasExSdcard() && !DocumentsUtils.needsSdcardPermission(context)) {
            HideFilePaths.getTypeFolderPath(context, fileType, true)
                .takeIf { !TextUtils.isEmpty(it) }
                ?.let { result.add( if (folderName.isNullOrEmpty()) File(it)
                else File(it, folderName) ) }
        }

        return result
    }

    override fun listAllFiles(context: Context): List<HideFile> {
        // Lists the recycle folders, so every resulting HideFile is marked as in the recycler.
        return listHideFiles(listDirectories(context), true)
    }

    override fun listFileEntries(context: Context, fileType: HideFile.FileType, recursive: Boolean): List<FileEntry> {
        val list = listDirectories(context, fileType)
        // distinctBy keeps the first folder with a given name, and internal folders are added
        // first, so when both locations hold the same album name only the internal one's size and
        // times are reported.
        return list
            .distinctBy { it.name }
            .map { folderFile ->
                FileEntry(
                    folderFile.name,
                    fileType.name,
                    FileExtensionUtils.getCreateTime(folderFile.absolutePath),
                    folderFile.lastModified(),
                    rawSize = folderFile.listFiles()
                        ?.map { it.length() }
                        ?.sum()
                        ?: 0L
                )
            }
    }


    override fun clearSelection(files: List<HideFile>) {

    }

    override fun resetSelection(files: List<HideFile>) {

    }

    /**
     * 根据路径查询文件信息
     */
    private fun findFileHideInfoByPath(filePath: String?): List<FileHideInfo>? {
        // Returns every v1 record whose current path matches, so callers take the first element or
        // collect all ids.
        val entityList: List<FileHideInfo>? =
            AlbumHelper.AlbumFolderHelper.getFileHideInfoDao().queryBuilder()
                .where(FileHideInfoDao.Properties.CurrentFilePath.like(filePath))
                .build().list()
        return entityList
    }

    /**
     * 将文件夹下已记录在 v1 数据库中的文件转换为 HideFile
     */
    private fun listHideFiles(folders: List<File>, inRecycler: Boolean = false): List<HideFile> {
        // Each folder contributes only its valid files that have a v1 record; a folder that cannot
        // be listed contributes an empty list.
        return folders.flatMap { folder ->
            folder.listFiles()
                ?.filter { it.isValidFile() }
                ?.distinct()
                ?.mapNotNull { file ->
                    AlbumHelper.AlbumFolderHelper.getFileHideInfoDao().queryBuilder()
                        .where(FileHideInfoDao.Properties.CurrentFilePath.like(file.absolutePath)).list()
                        ?.firstOrNull()
                        ?.let { createHideFile(it, file, inRecycler) }
                }
                ?: emptyList()
        }
    }

    /*创建HideFile*/
    private fun createHideFile(hideInfo: FileHideInfo, file: File, inRecycle: Boolean): HideFile {
        // path and currentPath are both the file's absolute path, so the HideFile points at where
        // the file actually is rather than at the stored current path.
        val hideFile = HideFile()
        hideFile.path = file.absolutePath              // 元文件路径
        hideFile.inRecycler = inRecycle  // 是否在回收站
        hideFile.currentPath = file.absolutePath       // 文件当前路径
        hideFile.folderName = file.parentFile?.name
        hideFile.originalPath = hideInfo.originalFilePath
        // deletePath comes from the record only for recycled files, and a null value becomes an
        // empty string.
        hideFile.deletePath = (if (inRecycle) hideInfo.deleteFilePath else "") ?: ""
        hideFile.mimeType = hideInfo.dataMimeType
        hideFile.time = hideInfo.updateTime
        hideFile.fileName = "${hideInfo.fileName}${hideInfo.fileSuffix}"
        // The type is derived from the combined file name through typeOf, not from the folder the
        // file was found in.
        hideFile.type = HideFile.HideFileCompanion.typeOf(hideFile.fileName).name
        hideFile.size = hideInfo.size
        return hideFile
    }

    /**
     * Rejects directories and any name beginning with "pstemp_", so temporary files are never
     * listed, counted or trimmed.
     */
    private fun File.isValidFile(): Boolean = this.isFile && !this.name.startsWith("pstemp_")

    /**
     * Same counting rule as getFileCount, but over the folders of one file type.
     */
    override fun countFiles(context: Context, fileType: HideFile.FileType): Int {
        return listDirectories(context, fileType)
            .flatMap { it.listFiles()?.toList().orEmpty() }
            .filter { it.isValidFile() }
            .mapNotNull {
                AlbumHelper.AlbumFolderHelper.getFileHideInfoDao().queryBuilder()
                    .where(FileHideInfoDao.Properties.CurrentFilePath.like(it.absolutePath)).list()
                    ?.firstOrNull()
            }
            .size
    }

    /**
     * Permanently removes recycled files whose v1 updateTime is older than deleteTimeOffset
     * milliseconds. Example: with an offset of 604800000 (seven days), a record updated eight days
     * ago is deleted, while one updated six days ago stays. Only the file and its v1 row are
     * removed; legacyManager and v2 are not touched.
     */
    override fun trimOlderThan(context: Context, deleteTimeOffset: Long ) {
        for (folder in listDirectories(context)) {
            listFilesInPath(folder.absolutePath)?.filter { it.isValidFile() }?.forEach { file ->
                AlbumHelper.AlbumFolderHelper.getFileHideInfoDao().queryBuilder()
                    .where(FileHideInfoDao.Properties.CurrentFilePath.like(file.absolutePath)).list()
                    ?.firstOrNull()?.let {  hideInfo ->
                        if (System.currentTimeMillis() - hideInfo.updateTime > deleteTimeOffset) {
                            // The file deleted is the one at the record's currentFilePath, which
                            // is the scanned file when the LIKE match is exact. Its boolean result
                            // is ignored, so the v1 row is deleted even if the file removal fails.
                            File(hideInfo.currentFilePath).delete()
                            AlbumHelper.AlbumFolderHelper.getFileHideInfoDao().delete(hideInfo)
                        }
                    }
            }
        }
    }


    companion object {
        /**
         * 文件变动之后，更新v2数据库中的文件夹信息
         *
         * @param fileType
         * @param isAdd    是否为添加操作
         */
        fun onV2FolderChanged ( context: Context, fileType: HideFile.FileType, folderName: String?, isAdd: Boolean) {
            // A null or empty folder name returns early, which makes the later non-null assertion
            // hold.
            if (TextUtils.isEmpty(folderName)) {
                return
            }
            val db: FileDatabase = FileDatabase.getInstance(context)
            db.runInTransaction {
                val fileContentDao = db.getContentDao(fileType)
                // The folder size is recomputed from scratch by summing repoSize over its current
                // sub-files in v2. Example: three files of 10, 20 and 30 give a rawSize of 60.
                val files = fileContentDao.getFolderSubFilesSync(folderName!!)
                var fileSize = 0L
                files.forEach {
                    fileSize += it.repoSize
                }
                val folderEntryDao = db.folderDao()
                var folder = folderEntryDao.getFolder(fileType.name, folderName)
                // A folder missing from v2 is created on demand, with its creation time set to
                // now.
                if (folder == null) {
                    folder = FileEntry(
                        folderName,
                        fileType.name,
                        System.currentTimeMillis()
                    )
                }

                folder.rawSize = fileSize
                folder.updateTime = System.currentTimeMillis()
                // lastAddTime moves forward only for add operations, while updateTime changes on
                // every call.
                if (isAdd) {
                    folder.lastAddTime = System.currentTimeMillis()
                }
                // The entry is written through insertFolders whether it is new or existing, so an
                // existing folder is rewritten with the updated size and times.
                folderEntryDao.insertFolders(listOf(folder))
            }
        }
        private const val TAG = "FileManager"
    }
}
