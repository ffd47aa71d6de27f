/*
 * Routes each file operation to the registered primary and secondary operators, records what they
 * return in the database looked up by that operator's id, and then reports the combined list to
 * ActionDoneRegister. Per-file operations split the input by whether the path lies in the hide
 * folder: paths inside it go to the secondary operator and all other paths go to the primary
 * operator. Folder operations run on every operator, with each result collected in an ActionBatch.
 * The first failure calls finish and returns false. On success the collected maps are merged, the
 * databases are updated, the batch is closed and the original folder is deleted.
 */
package com.talrobex.hide.operator

import android.content.Context
import android.text.TextUtils
import com.talrobex.hide.AppContextHolder
import com.talrobex.hide.HideFilePaths
import com.talrobex.hide.core.ActionBatch
import com.talrobex.hide.core.OperatorRegistry
import com.talrobex.hide.file.fallback.DatabaseProviderFactory
import com.talrobex.hide.core.done.ActionDoneRegister
import com.talrobex.hide.file.HideFile
import java.io.File

/**
 * 文件操作封装类
 * Dispatches each operation to the registered file operators, then updates
 * the matching databases and reports the result to the action register.
 */
internal class FileOperatorWrapper(
    val databaseFactory: DatabaseProviderFactory,
    private val actionRegister: ActionDoneRegister
) : FileOperator {

    /**
     * The wrapper reports -1 as its id. Databases are always looked up by the ids of the operators
     * it dispatches to, never by this value.
     */
    override fun getId(): Int {
        return -1
    }

    // 通过备用操作对应的数据库处理文件记录
    override fun recoverFiles(files: List<HideFile>) {
        // Only the secondary operator's database is touched here, through resetSelection, and no
        // file operator is called.
        val op = OperatorRegistry.operators.secondaryOperator()
        val database = databaseFactory.getOperations(op.getId())
        database.resetSelection(files)
    }

    // 恢复文件（按所在文件夹交给主/备用操作处理，并更新数据库）
    override fun restore(files: List<HideFile>): List<HideFile> {
        val mainFiles = mutableListOf<HideFile>()
        val spareFiles = mutableListOf<HideFile>()

        // Records with an empty path, or whose file no longer exists, are dropped without notice
        // and appear in neither list nor in the result.
        files.filter { !TextUtils.isEmpty(it.path) && File(it.path).exists() }
            .forEach {
                if (HideFilePaths.isInHideFolder(AppContextHolder.context, it.path)) {
                    spareFiles.add(it)
                } else {
                    mainFiles.add(it)
                }
            }
        val result = mutableListOf<HideFile>()

        // 主文件夹操作
        val primary = OperatorRegistry.operators.primaryOperator()
        // The primary operator is called even when mainFiles is empty. A null return skips both
        // the result and the database update for this group.
        val mainOp = primary.restore(mainFiles)
        if (mainOp != null) {
            result.addAll(mainOp)
            val database = databaseFactory.getOperations(primary.getId())
            // The restored files are recorded through hideFiles in the primary operator's
            // database.
            database.hideFiles(AppContextHolder.context, mainOp)
        }

        // 备用文件夹操作
        val secondary = OperatorRegistry.operators.secondaryOperator()
        val spareOp = secondary.restore(spareFiles)
        if (spareOp != null) {
            result.addAll(spareOp)
            val database = databaseFactory.getOperations(secondary.getId())
            database.hideFiles(AppContextHolder.context, spareOp)
        }

        // The register is notified through onFilesHidden with the combined list, even when that
        // list is empty.
        actionRegister.onFilesHidden(AppContextHolder.context, result)
        return result
    }

    // 导入文件（交给备用操作导入，并更新数据库）
    override fun importFile(
        fileType: HideFile.FileType,
        files: List<HideFile>,
        targetFolderPath: String,
        removeOrigin: Boolean
    ): List<HideFile>? {
        // Empty input returns null without notifying the register, whereas a failed import returns
        // an empty list after notifying it.
        if (files.isEmpty()) {
            return null
        }
        val result = mutableListOf<HideFile>()
        // This stays false if the operator returns null, so the failure branch then runs with an
        // empty result.
        var success = false

        // 备用文件夹操作
        val secondary = OperatorRegistry.operators.secondaryOperator()
        // Only the secondary operator imports. The primary operator takes no part in this
        // operation.
        val spareOp = secondary.importFile(fileType, files, targetFolderPath, removeOrigin)

        if (spareOp != null) {
            result.addAll(spareOp)
            val database = databaseFactory.getOperations(secondary.getId())
            // Success depends solely on the database import. When the import returns false, the
            // files the operator produced are deleted again.
            success = database.importFiles(AppContextHolder.context, spareOp, targetFolderPath)
        }
        if (!success) {
            // 导入失败，删除已导入的文件
            HideFilePaths.deleteFiles(AppContextHolder.context, result.map { File(it.path) })
            // The list is cleared so the register and the caller both see an empty result after a
            // failed import.
            result.clear()
        } else if (removeOrigin) {
            // 导入成功且需要移除原文件时，删除 recyclePath 指向的文件
            HideFilePaths.deleteFiles(
                AppContextHolder.context, result.filter {
                    // When origins are removed, the file at recyclePath is deleted, not the file
                    // at path. Entries without a recyclePath are skipped.
                    !TextUtils.isEmpty(it.recyclePath)
                }.map { File(it.recyclePath!!) })
        }

        // The register is notified after both success and failure, together with the target folder
        // and the removeOrigin flag.
        actionRegister.onFilesImported(AppContextHolder.context, result, targetFolderPath, removeOrigin)
        return result
    }

    // 删除文件（按所在文件夹交给主/备用操作处理，并更新数据库）
    override fun deleteFile(files: List<HideFile>, moveToRecycler: Boolean): List<HideFile>? {
        val mainFiles = mutableListOf<HideFile>()
        val spareFiles = mutableListOf<HideFile>()

        // Unlike restore and moveFile, there is no existence check here, so records whose file is
        // already gone still reach the operators.
        files.filter { !TextUtils.isEmpty(it.path) }
            .forEach {
                if (HideFilePaths.isInHideFolder(AppContextHolder.context, it.path)) {
                    spareFiles.add(it)
                } else {
                    mainFiles.add(it)
                }
            }

        val result = mutableListOf<HideFile>()
        // 首先处理主文件夹
        if (mainFiles.isNotEmpty()) {
            // The primary operator is only called when at least one file falls outside the hide
            // folder.
            val primary = OperatorRegistry.operators.primaryOperator()
            primary.deleteFile(mainFiles, moveToRecycler)
                ?.let {
                    result.addAll(it)
                    val database = databaseFactory.getOperations(primary.getId())
                    // The database receives the same moveToRecycler flag as the operator, so both
                    // treat the files the same way.
                    database.deleteFiles(
                        AppContextHolder.context,
                        it,
                        moveToRecycler
                    )
                }
        }
        // 再处理备用操作
        if (spareFiles.isNotEmpty()) {
            val spare = OperatorRegistry.operators.secondaryOperator()
            spare.deleteFile(spareFiles, moveToRecycler)
                ?.let {
                    result.addAll(it)
                    val database = databaseFactory.getOperations(spare.getId())
                    database.deleteFiles(
                        AppContextHolder.context,
                        it,
                        moveToRecycler
                    )
                }
        }

        // The register receives the files deleted by both operators in one list.
        actionRegister.onFilesDeleted(AppContextHolder.context, result, moveToRecycler)
        return result
    }

    // 移动文件（交给主/备用操作处理，并更新数据库）
    override fun moveFile(files: List<HideFile>, targetFolder: String): List<HideFile>? {
        // An empty target returns null before any file is touched or the register is notified.
        if (TextUtils.isEmpty(targetFolder)) {
            return null
        }
        val mainFiles = mutableListOf<HideFile>()
        val spareFiles = mutableListOf<HideFile>()
        val result = mutableListOf<HideFile>()

        // Besides missing paths and missing files, temp files are also excluded, so they are never
        // moved.
        files.filter { !TextUtils.isEmpty(it.path) && File(it.path).exists() && !HideFilePaths.isTempFile(it.path) }
            .forEach {
                if (HideFilePaths.isInHideFolder(AppContextHolder.context, it.path)) {
                    spareFiles.add(it)
                } else {
                    mainFiles.add(it)
                }
            }

        // 主文件夹操作
        if (mainFiles.isNotEmpty()) {
            val primary = OperatorRegistry.operators.primaryOperator()
            primary.moveFile(mainFiles, targetFolder)
                ?.let {
                    result.addAll(it)
                    val databases = databaseFactory.getOperations(primary.getId())
                    // Only the files the operator reports as moved are written to its database
                    // with the new folder.
                    databases.moveFiles(AppContextHolder.context, it, targetFolder)
                }
        }

        // 备用文件夹操作
        if (spareFiles.isNotEmpty()) {
            val secondary = OperatorRegistry.operators.secondaryOperator()
            secondary.moveFile(spareFiles, targetFolder)
                ?.let {
                    result.addAll(it)
                    val databases = databaseFactory.getOperations(secondary.getId())
                    databases.moveFiles(AppContextHolder.context, it, targetFolder)
                }
        }

        actionRegister.onFilesMoved(AppContextHolder.context, result, targetFolder)
        return result
    }

    // 删除文件夹（所有操作都成功后才更新数据库）
    override fun deleteAlbum(
        file: String,
        fileType: HideFile.FileType
    ): Pair<Boolean, Map<String, File>?> {
        // On any failure this map is returned empty, so callers never receive partial entries.
        val timeStamps = mutableMapOf<String, File>()
        if (TextUtils.isEmpty(file)) {
            return Pair(false, timeStamps)
        }
        // The cleanup passed to the batch deletes every File value across all the maps collected
        // in it.
        val batch = ActionBatch.create<Map<String, File>> {
            HideFilePaths.deleteFiles(AppContextHolder.context, it.flatMap { it.values })
        }

        // 执行所有文件操作
        OperatorRegistry.operators.allOperators().forEach {
            val pair = it.deleteAlbum(file, fileType)
            // The map is added before success is checked, so a failing operator's entries are in
            // the batch when finish is called. For example, if operator A returns (true, {x→f1})
            // and operator B returns (false, {y→f2}), the batch holds both maps, finish runs, and
            // the call returns (false, {}).
            batch.add(pair.second)
            if (!pair.first) {
                batch.finish()
                // Operators after the failing one are not called.
                return Pair(false, timeStamps)
            }
        }

        // 更新map
        batch.results().forEach { response -> timeStamps.putAll(response) }

        // 获取文件夹目录下的所有文件
        val albumFiles = mutableListOf<HideFile>()
        // Each database lists the folder's files using the merged map, and a null answer from a
        // database is skipped. The combined list is what the register receives.
        databaseFactory.allOperations().forEach { database ->
            database.listFolderFiles(
                AppContextHolder.context,
                fileType, file, timeStamps
            )?.let { albumFiles.addAll(it) }
        }

        // The batch is closed only after every database has listed its files.
        batch.close()

        // 删除文件夹本身
        HideFilePaths.deleteFile(AppContextHolder.context, file)

        // 通知删除完成
        actionRegister.onFolderFilesChanged(
            AppContextHolder.context,
            fileType, file, albumFiles
        )

        // Success returns the merged map from all operators.
        return Pair(true, timeStamps)
    }

    // 重命名文件夹（所有操作都成功后更新数据库）
    override fun reNameFolder(
        fileType: HideFile.FileType,
        originPath: String,
        targetDirPathName: String
    ): Pair<Boolean, Map<String, File>> {
        val timeStamps = mutableMapOf<String, File>()
        // Empty arguments and a rename to the same name are rejected. For example, "/a/b/Photos"
        // renamed to "Photos" returns false with an empty map.
        if (originPath.isEmpty() || targetDirPathName.isEmpty() || File(originPath).name == targetDirPathName) {
            return Pair(false, timeStamps)
        }
        val parentPath = File(originPath).parent
        // A path without a parent, such as a root, cannot be renamed.
        parentPath ?: return Pair(false, timeStamps)

        val batch = ActionBatch.create<Map<String, File>> {
            // The cleanup deletes the new folder. For example, parent "/a/b" and name "Trip" give
            // "/a/b/Trip".
            val path = File(parentPath, targetDirPathName).absolutePath
            HideFilePaths.deleteFile(AppContextHolder.context, path)
        }

        // 执行所有文件操作
        OperatorRegistry.operators.allOperators().forEach {
            val pair = it.reNameFolder(fileType, originPath, targetDirPathName)
            // The operator's map joins the batch before its success flag is checked, in the same
            // way as in deleteAlbum.
            batch.add(pair.second)
            if (!pair.first) {
                batch.finish()
                return Pair(false, timeStamps)
            }
        }

        // 更新map
        batch.results().forEach { response -> timeStamps.putAll(response) }

        // 需要更新的文件
        val updateFiles = mutableListOf<HideFile>()
        // 更新数据库，任一数据库失败则放弃
        databaseFactory.allOperations().forEach { database ->
            database.moveFolderFiles(
                AppContextHolder.context,
                fileType, timeStamps, originPath, targetDirPathName
            )?.let {
                // Files returned by each database are gathered so the register can be told which
                // records moved.
                updateFiles.addAll(it)
            } ?: run {
                // A null from any database calls finish and stops the loop, so the later databases
                // are not asked.
                batch.finish()
                // A new empty map is returned, not the merged timeStamps.
                return Pair(false, mutableMapOf())
            }
        }

        // The batch is closed only once all operators and databases have succeeded, and this
        // happens before the original folder is deleted.
        batch.close()

        // 删除原始文件夹
        HideFilePaths.deleteFile(AppContextHolder.context, originPath)

        // 通知文件更新以及原文件夹删除
        actionRegister.onFolderFilesMoved(
            AppContextHolder.context,
            fileType, updateFiles, originPath, targetDirPathName
        )

        return Pair(true, timeStamps)
    }

    // 取消隐藏文件（交给主/备用操作处理，并更新数据库）
    override fun unHideFile(
        files: List<HideFile>,
        targetFolderPath: String?,
        isFixedSelected: Boolean
    ): List<HideFile> {
        val mainFiles = mutableListOf<HideFile>()
        val spareFiles = mutableListOf<HideFile>()
        val result = mutableListOf<HideFile>()
        // The same filter as restore applies: entries with empty or missing paths are dropped
        // before splitting.
        files.filter { !TextUtils.isEmpty(it.path) && File(it.path).exists() }
            .forEach {
                if (HideFilePaths.isInHideFolder(AppContextHolder.context, it.path)) {
                    spareFiles.add(it)
                } else {
                    mainFiles.add(it)
                }
            }

        // 主文件夹操作
        val primary = OperatorRegistry.operators.primaryOperator()
        // Both operators are called even with an empty group, unlike deleteFile and moveFile,
        // which skip empty groups.
        primary.unHideFile(mainFiles, targetFolderPath, isFixedSelected)
            ?.let {
                result.addAll(it)
                val database = databaseFactory.getOperations(primary.getId())
                // The unhidden files are recorded through restoreFiles in the database of the
                // operator that handled them.
                database.restoreFiles(AppContextHolder.context, it)
            }

        // 备用文件夹操作
        val secondary = OperatorRegistry.operators.secondaryOperator()
        secondary.unHideFile(spareFiles, targetFolderPath, isFixedSelected)
            ?.let {
                result.addAll(it)
                val database = databaseFactory.getOperations(secondary.getId())
                database.restoreFiles(AppContextHolder.context, it)
            }

        // 通知操作完成
        actionRegister.onFilesRestored(
            AppContextHolder.context,
            result
        )
        return result
    }

    // 清除冗余文件记录（通过备用操作对应的数据库）
    override fun clearRedundancyFiles(files: List<HideFile>) {
        // As in recoverFiles, only the secondary operator's database is used, here through
        // clearSelection.
        val op = OperatorRegistry.operators.secondaryOperator()
        val database = databaseFactory.getOperations(op.getId())
        database.clearSelection(files)
    }

    // 删除超期的回收文件（需要更新隐藏文件夹和数据库）
    override fun deleteRecyclerOutOfFile(context: Context, timeout: Long) {
        // 所有操作都需要删除过期文件
        OperatorRegistry.operators.allOperators().forEach {
            // Each operator trims its expired files first, and then its own database is trimmed
            // with the same timeout.
            it.deleteRecyclerOutOfFile(context, timeout)
            val database = databaseFactory.getOperations(it.getId())
            database.trimOlderThan(context, timeout)
        }
    }

    // 任一操作或其数据库创建失败即返回 false
    override fun createFolder(
        context: Context,
        fileType: HideFile.FileType,
        folderName: String,
        isSdcard: Boolean
    ): Boolean {
        // The loop stops at the first operator or database that fails. Folders already created by
        // earlier operators and databases stay in place.
        OperatorRegistry.operators.allOperators().forEach {
            val operateSuccess = it.createFolder(context, fileType, folderName, isSdcard)
            if (operateSuccess) {
                val databaseSuccess = databaseFactory.getOperations(it.getId())
                    .createFolder(context, fileType, folderName, isSdcard)
                if (!databaseSuccess) {
                    return false
                }
            } else {
                return false
            }
        }
        // True is returned only when every operator and database succeeded. With no registered
        // operators, the loop is empty and the result is also true.
        return true
    }
}
