/*
 * Implements FileOperator for hidden files kept directly in a hide root folder, with no per-folder
 * subdirectories; folders exist only as metadata on each HideFile. The methods that move files
 * branch on HideFilePaths.isExternalSdCardFile. Card files are copied with DocumentsUtils and then
 * deleted, and other files go through FileUtil.moveFile or renameFile. On success the passed
 * HideFile objects are changed in place (path fields, hidden flag, folder), and only those are
 * returned, so a caller's input list can end up partly updated. fileNameCreator picks every
 * destination inside a hide root, and the Context comes from AppContextHolder.HidePathUtils unless
 * a method receives one.
 */
package com.talrobex.privacy.ui.activity.operation.support

import android.content.Context
import android.text.TextUtils
import com.talrobex.framework.utils.FileUtil
import com.talrobex.framework.utils.log.Logger
import com.talrobex.hide.AppContextHolder
import com.talrobex.hide.HideFilePaths
import com.talrobex.hide.core.FileNameCreator
import com.talrobex.hide.operator.FileOperator
import com.talrobex.hide.DocumentsUtils
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.util.album.AlbumHelper
import java.io.File

/**
 * fileNameCreator is the only field. restore, deleteFile, deleteAlbum, moveFile and both
 * folder-rename helpers ask it for the destination File inside a hide root.
 */
class V1FileOperator(private val fileNameCreator: FileNameCreator) : FileOperator {

    /**
     * Fixed identifier for this operator; its log lines carry the matching "v1" tag.
     */
    override fun getId(): Int = 1

    override fun clearRedundancyFiles(files: List<HideFile>) {

    }

    /**
     * 取消隐藏文件：isFixedSelected 为 true 时迁移到 targetFolderPath 指定的文件夹，
     * 否则迁移到文件 targetPath 所在的父文件夹
     *
     * @param files
     * @param targetFolderPath
     * @param isFixedSelected
     * @return 迁移成功的文件列表
     */
    override fun unHideFile(
        files: List<HideFile>,
        targetFolderPath: String?,
        isFixedSelected: Boolean
    ): List<HideFile> {
        // When isFixedSelected is true, targetFolderPath must be non-null, because the !! throws
        // NullPointerException otherwise. When it is false, the argument is ignored and each file
        // goes back beside its own targetPath.
        return if (isFixedSelected) {
            exportFilesToFolder(
                AppContextHolder.HidePathUtils.getContext(),
                files,
                targetFolderPath!!
            )
        } else exportFilesToParentDirs(AppContextHolder.HidePathUtils.getContext(), files)
    }

    /**
     * 将文件迁移到其 targetPath 所在的父文件夹
     */
    private fun exportFilesToParentDirs(
        context: Context,
        hiddenFiles: List<HideFile>
    ): List<HideFile> {
        val restoreFiles: MutableList<HideFile> = ArrayList()
        val filterFiles: MutableList<HideFile> = ArrayList()
        // TextUtils.isEmpty is true for both null and "". Files without a targetPath have no
        // parent folder to return to, so they are dropped here and never appear in the result.
        for (file in hiddenFiles) {
            if (!TextUtils.isEmpty(file.targetPath)) {
                filterFiles.add(file)
            }
        }

        for (file in filterFiles) {
            // For example, targetPath "/storage/emulated/0/DCIM/a.jpg" gives parent
            // "/storage/emulated/0/DCIM". A bare name such as "a.jpg" has no parent, so parent is
            // null and the file is skipped.
            val rootFile = File(file.targetPath).parent
            if (rootFile != null) {
                // resolveExportTarget performs the actual copy or move; null means no mapped
                // destination folder or a failed card copy.
                val targetFile = resolveExportTarget(context, rootFile, file)
                if (targetFile != null) {
                    // Only a target that exists counts as unhidden. originPath then keeps the old
                    // hidden location, hideName and folder are cleared, and fileName holds the
                    // full exported path.
                    if (targetFile.exists()) {
                        file.originPath = file.path
                        file.hideName = ""
                        file.folder = ""
                        file.fileName = targetFile.absolutePath
                        restoreFiles.add(file)
                    }
                    // Logged whether or not the target exists, so failed exports also leave a
                    // trace.
                    Logger.log(
                        "FileManager", "v1 file export state " + targetFile.exists()
                            + " " + file.name + " " + targetFile.absolutePath
                    )
                }
            }
        }
        return restoreFiles
    }

    /**
     * 将文件迁移到指定的文件夹
     */
    private fun exportFilesToFolder(
        context: Context,
        hiddenFiles: List<HideFile>,
        targetFolder: String
    ): List<HideFile> {
        val restoreFiles: MutableList<HideFile> = ArrayList()
        // No targetPath filter is needed here: every file goes to the same folder, and
        // resolveExportTarget falls back to fileName for the name.
        for (file in hiddenFiles) {
            val targetFile = resolveExportTarget(context, targetFolder, file)
            if (targetFile != null) {
                // Same HideFile update as in exportFilesToParentDirs; keep the two in step when
                // either changes.
                if (targetFile.exists()) {
                    file.originPath = file.path
                    file.hideName = ""
                    file.folder = ""
                    file.fileName = targetFile.absolutePath
                    restoreFiles.add(file)
                }
                Logger.log(
                    "FileManager",
                    "v1 file export state " + targetFile.exists() + " " + file.name + " " + targetFile.absolutePath
                )
            }
        }
        return restoreFiles
    }

    /**
     * 将文件迁移到 targetFolder 对应的导出目录，返回导出后的文件，失败时返回 null
     */
    private fun resolveExportTarget(context: Context, targetFolder: String, file: HideFile): File? {
        // The branch depends on where the hidden copy lives (file.path), not on the destination
        // folder.
        if (HideFilePaths.isExternalSdCardFile(file.path)) {
            // targetFolder is translated into its card-side folder; a null result skips the copy
            // and the method returns null.
            val parentFile =
                HideFilePaths.mapToExternalPath(context, targetFolder)
            if (parentFile != null) {
                // The name comes from targetPath when set, so "/x/y/IMG_1.jpg" gives "IMG_1.jpg".
                // An empty targetPath falls back to file.fileName as stored.
                val targetFile = File(
                    parentFile,
                    if (TextUtils.isEmpty(file.targetPath)) file.fileName else File(file.targetPath).name
                )

                // getUniqueFile chooses the final file; a null result means nothing is copied and
                // the method returns null.
                val realTarget = DocumentsUtils.getUniqueFile(context, targetFile)
                if (realTarget != null) {
                    val success =
                        DocumentsUtils.copyFile(context, File(file.path), realTarget)
                    // The source is deleted only after a successful copy, so a failed copy leaves
                    // the hidden file where it was. The delete's result is not checked, so
                    // realTarget is returned even if the source remains.
                    if (success) {
                        // remove origin file
                        DocumentsUtils.deleteFile(context, File(file.path))
                        return realTarget
                    }
                }
            }
        } else {
            val parentFile =
                HideFilePaths.mapToInternalPath(context, targetFolder)
            if (parentFile != null) {
                val targetFile = File(
                    parentFile,
                    if (TextUtils.isEmpty(file.targetPath)) file.fileName else File(file.targetPath).name
                )

                // getAutoIncrementFile yields a free variant of the name. Only that name is passed
                // on, with parentFile as the folder.
                val realTargetFile = FileUtil.getAutoIncrementFile(targetFile)

                // Whatever moveFile returns, null included, becomes the export result, and callers
                // read null as failure.
                return FileUtil.moveFile(
                    file.path, parentFile, realTargetFile.name, "", false
                )
            }
        }
        return null
    }

    /**
     * Always returns an empty list without touching any file, whatever removeOrigin says.
     */
    override fun importFile(
        fileType: HideFile.FileType,
        files: List<HideFile>,
        targetFolderPath: String,
        removeOrigin: Boolean
    ): List<HideFile> {
        // V1 版本不支持导入文件
        return emptyList()
    }

    /**
     * Moves each file into the hide root of its own storage and records it as not hidden, with the
     * new location in targetPath. Only files whose move succeeded are returned.
     */
    override fun restore(files: List<HideFile>): List<HideFile> {
        val restoreFiles: MutableList<HideFile> = ArrayList()
        for (file in files) {
            val isExternalFile =
                HideFilePaths.isExternalSdCardFile(file.path)

            val originFile = File(file.path)

            // Taken from file.name before the move; a null or empty result becomes "Default"
            // below.
            val folder = FileUtil.getFolderName(file.name)

            val targetRoot =
                HideFilePaths.getHideRootFolder(AppContextHolder.HidePathUtils.getContext(), isExternalFile)
            if (targetRoot != null) {
                // Both branches use this destination: the card branch uses the whole File and the
                // internal branch only its name.
                val targetFile = fileNameCreator.createFile(targetRoot, originFile)
                if (isExternalFile) {
                    // 外置存储空间
                    val success =
                        DocumentsUtils.copyFile(AppContextHolder.HidePathUtils.getContext(), originFile, targetFile)
                    // A failed card copy skips the file through continue, so its HideFile stays
                    // unchanged and is not returned.
                    if (success) {
                        // remove origin file
                        DocumentsUtils.deleteFile(AppContextHolder.HidePathUtils.getContext(), originFile)
                    } else {
                        continue
                    }
                } else {
                    // The internal move must produce a file that exists; otherwise the file is
                    // skipped just like a failed copy.
                    val movedFile = FileUtil.moveFile(
                        originFile.absolutePath, targetRoot, targetFile.name, "", true
                    )
                    if (movedFile == null || !movedFile.exists()) {
                        continue
                    }
                }

                // Metadata is written only after the file has physically moved, so a returned
                // HideFile always matches disk.
                file.hidden = false
                file.targetPath = targetFile.absolutePath
                val folderName = if (folder.isNullOrEmpty()) "Default" else folder
                file.folder = folderName
                // Recycled files get the RECYCLE type. Any other file's type string must match a
                // FileType constant, or valueOf throws IllegalArgumentException and stops the
                // whole loop.
                file.hideName = HideFilePaths.getTargetFilePath(
                    AppContextHolder.HidePathUtils.getContext(),
                    targetFile.absolutePath,
                    originFile.name,
                    folderName,
                    if (file.recycled) HideFile.FileType.RECYCLE else HideFile.FileType.valueOf(file.type)
                )
                // originPath records where the file was before this move.
                file.originPath = originFile.absolutePath
                restoreFiles.add(file)

                Logger.log(
                    "FileManager", "v1 restore file and move to v2, " + originFile.absolutePath + " " + targetFile.absolutePath
                )
            }
        }
        return restoreFiles
    }

    override fun deleteFile(
        files: List<HideFile>,
        moveToRecycler: Boolean
    ): List<HideFile> {
        val deletedFiles: MutableList<HideFile> = ArrayList()

        val filterFiles: MutableList<HideFile> = ArrayList()
        for (file in files) {
            // Entries with an empty path are silently skipped and left out of the result.
            if (!TextUtils.isEmpty(file.path)) {
                filterFiles.add(file)
            }
        }

        for (file in filterFiles) {
            val originFile = File(file.path)
            // True moves the file into the hide root as a recycled item. False deletes it for
            // good.
            if (moveToRecycler) {
                // move to recyclebin
                val isExternalFile =
                    HideFilePaths.isExternalSdCardFile(file.path)

                val targetRoot =
                    HideFilePaths.getHideRootFolder(AppContextHolder.HidePathUtils.getContext(), isExternalFile)
                if (targetRoot != null) {
                    // Named by fileNameCreator in the storage's hide root, the same way as restore
                    // and moveFile.
                    val targetFile = fileNameCreator.createFile(targetRoot, originFile)

                    var success = false
                    if (isExternalFile) {
                        success =
                            DocumentsUtils.copyFile(AppContextHolder.HidePathUtils.getContext(), originFile, targetFile)
                        if (success) {
                            // The card copy is also checked with targetFile.exists() before the
                            // source is deleted, so the original survives unless the copy is
                            // visible.
                            success = targetFile.exists()
                            if (success) {
                                DocumentsUtils.deleteFile(AppContextHolder.HidePathUtils.getContext(), originFile)
                            }
                        }
                    } else {
                        val movedFile = FileUtil.moveFile(
                            file.path, targetRoot, targetFile.name, "", true
                        )
                        success = movedFile != null && movedFile.exists()
                    }
                    // A recycled file stays hidden=true, with hideName built under folder
                    // "Default" and type RECYCLE. targetPath points to the new location, and
                    // originPath to the old one.
                    if (success) {
                        file.hidden = true
                        file.originPath = originFile.absolutePath
                        file.hideName = HideFilePaths.getTargetFilePath(
                            AppContextHolder.HidePathUtils.getContext(),
                            targetFile.absolutePath,
                            targetFile.name,
                            "Default",
                            HideFile.FileType.RECYCLE
                        )
                        file.targetPath = targetFile.absolutePath
                        deletedFiles.add(file)

                        Logger.log(
                            "FileManager", "v1 delete file to recycler, " + originFile.absolutePath + ", " + file.path
                        )
                    }
                }
            } else {
                // just delete it
                var success = false
                // Card files are removed through DocumentsUtils. Others use File.delete, which
                // returns false for a missing or undeletable file.
                if (HideFilePaths.isExternalSdCardFile(file.path)
                ) {
                    success =
                        DocumentsUtils.deleteFile(AppContextHolder.HidePathUtils.getContext(), originFile)
                } else {
                    success = originFile.delete()
                }
                // An empty targetPath records that no copy remains anywhere; only successful
                // deletes are updated and returned.
                if (success) {
                    file.hidden = true
                    file.originPath = file.path
                    file.targetPath = ""
                    deletedFiles.add(file)
                }

                Logger.log("FileManager", "v1 delete file, $success, ${file.name}")
            }
        }
        return deletedFiles
    }

    override fun deleteAlbum(
        file: String,
        fileType: HideFile.FileType
    ): Pair<Boolean, MutableMap<String, File>> {
        // The first folder is moved by renameFile into the root from getHideRootFolder(...,
        // false). The second is copied by DocumentsUtils into the root from getHideRootFolder(...,
        // true). The map links each source path to its new File.
        val albumFiles = HideFilePaths.getFilePair(file, false)
        val targetFiles: MutableMap<String, File> = HashMap()
        if (albumFiles.first != null) {
            val externalSdTarget =
                HideFilePaths.getHideRootFolder(AppContextHolder.HidePathUtils.getContext(), false)
            if (externalSdTarget != null) {
                albumFiles.first!!.listFiles()
                    ?.filter {
                        // Only regular files not starting with "pstemp_" are taken. If listFiles
                        // returns null, the folder is skipped silently and still counts as
                        // success.
                        it.isFile && !it.name.startsWith("pstemp_")
                    }?.let { fileList ->
                        for (albumFile in fileList) {
                            val convertedFile =
                                fileNameCreator.createFile(externalSdTarget, albumFile)
                            val result = FileUtil.renameFile(
                                albumFile.absolutePath, convertedFile.absolutePath
                            )
                            if (result) {
                                targetFiles[albumFile.absolutePath] = convertedFile
                                Logger.log(
                                    "FileManager", "v1 delete album, move file, " + albumFile.absolutePath + ", " + convertedFile.absolutePath
                                )
                            } else {
                                // The first failed rename returns false at once with the entries
                                // moved so far. Those files stay moved, and the rest, including
                                // the second folder, are left untouched.
                                return Pair(false, targetFiles)
                            }
                        }
                    }
                Logger.log(
                    "FileManager", "v1 delete album success, album=${albumFiles.first}, count=${targetFiles.size}"
                )
            }
        }
        if (albumFiles.second != null) {
            val externalSdTarget =
                HideFilePaths.getHideRootFolder(AppContextHolder.HidePathUtils.getContext(), true)
            if (externalSdTarget != null) {
                albumFiles.second!!.listFiles()
                    ?.filter {
                        it.isFile && !it.name.startsWith("pstemp_")
                    }?.let { fileList ->
                        for (albumFile in fileList) {
                            val targetFile =
                                fileNameCreator.createFile(externalSdTarget, albumFile)
                            // Card album files are only copied here; the source files are not
                            // deleted by this method.
                            val result = DocumentsUtils.copyFile(
                                AppContextHolder.HidePathUtils.getContext(), albumFile, targetFile
                            )
                            if (result) {
                                targetFiles[albumFile.absolutePath] = targetFile
                                Logger.log(
                                    "FileManager", "v1 delete album," + "move file, " + albumFile.absolutePath + ", " + targetFile.absolutePath
                                )
                            } else {
                                // Same early exit as the first folder; the map already holds any
                                // files moved from both folders.
                                return Pair(false, targetFiles)
                            }
                        }
                    }
                Logger.log(
                    "FileManager", "v1 delete album success, album=${albumFiles.second}, count=${targetFiles.size}"
                )
            }
        }

        // Also true when neither folder exists or no hide root is available, in which case the map
        // is empty.
        return Pair(true, targetFiles)
    }

    /**
     * 移动文件到 targetFolder，V1 版本中文件平铺存放在根目录内
     */
    override fun moveFile(
        files: List<HideFile>,
        targetFolder: String
    ): List<HideFile> {
        val movedFiles: MutableList<HideFile> = ArrayList()
        for (file in files) {
            val originFile = File(file.path)

            val isExternalFile =
                HideFilePaths.isExternalSdCardFile(file.path)
            val targetRoot =
                HideFilePaths.getHideRootFolder(AppContextHolder.HidePathUtils.getContext(), isExternalFile)
            if (targetRoot != null) {
                var success = false
                // Each file lands directly in targetRoot under a fileNameCreator name.
                // targetFolder appears only in the metadata set below.
                val targetFile = fileNameCreator.createFile(targetRoot, originFile)
                if (isExternalFile) {
                    success = DocumentsUtils.copyFile(
                        AppContextHolder.HidePathUtils.getContext(), originFile, targetFile
                    )
                    // The card source is deleted only after the copy succeeds; the delete's result
                    // is not checked.
                    if (success) {
                        DocumentsUtils.deleteFile(AppContextHolder.HidePathUtils.getContext(), originFile)
                    }
                } else {
                    val movedFile = FileUtil.moveFile(
                        originFile.absolutePath, targetRoot, targetFile.name, "", true
                    )
                    success = movedFile != null && movedFile.exists()
                }

                if (success) {
                    // hideName is built from the original path, the new file name, targetFolder
                    // and the file's type. valueOf throws if the type string matches no FileType
                    // constant.
                    file.originPath = file.path
                    file.targetPath = targetFile.absolutePath
                    file.folder = targetFolder
                    file.hideName = HideFilePaths.getTargetFilePath(
                        AppContextHolder.HidePathUtils.getContext(),
                        file.path,
                        targetFile.name,
                        targetFolder,
                        HideFile.FileType.valueOf(file.type)
                    )
                    movedFiles.add(file)
                    Logger.log(
                        "FileManager", "v1 move file, ${file.name} ${file.path}"
                    )
                }
            }
        }
        return movedFiles
    }

    /**
     *  迁移内部存储文件夹下的文件，返回原路径到新文件的映射；
     *  文件夹内容无法读取时返回 null
     */
    private fun moveRenamedFiles(oldFolder: File, newFolder: File): MutableMap<String, File>? {
        val targetMap: MutableMap<String, File> =
            HashMap()
        // null when oldFolder cannot be listed; that null becomes the method's null result below.
        val fileList = oldFolder.listFiles()?.filter {
            it.isFile && !it.name.startsWith("pstemp_")
        }
        val externalTargetPath =
            HideFilePaths.getHideRootFolder(AppContextHolder.HidePathUtils.getContext())
        // With no hide root, no file is moved and an empty map is returned, not null, provided the
        // listing succeeded.
        if (externalTargetPath != null) {
            fileList?.let { files ->
                for (file in files) {
                    val originFile = file.absoluteFile
                    val targetFile = fileNameCreator.createFile(
                        externalTargetPath, originFile
                    )
                    val result = FileUtil.renameFile(
                        file.absolutePath, targetFile.absolutePath
                    )
                    // Only files whose rename succeeded and whose target exists are mapped.
                    // Failures are logged without stopping the loop, so a partial move still
                    // returns a map.
                    if (result) {
                        if (targetFile.exists()) {
                            targetMap[file.absolutePath] = targetFile
                        }
                    }
                    Logger.log(
                        "FileManager", "v1 rename folder and file moved, " + file.absolutePath + " " + targetFile.absolutePath
                    )
                }
            }
        }

        // null only when listing failed; any other case returns the map, even if it is empty.
        return fileList?.let { targetMap }
    }

    /**
     *  迁移外置存储文件夹下的文件，返回原路径到新文件的映射；
     *  文件夹不存在或内容无法读取时返回 null
     */
    private fun moveRenamedFilesInContext(
        context: Context, oldFolder: File?, newFolder: File
    ): MutableMap<String, File>? {
        val targetMap: MutableMap<String, File> =
            HashMap()
        // A null or unreadable oldFolder leaves fileList null, which makes the method return null.
        val fileList = oldFolder?.listFiles()?.filter {
            it.isFile && !it.name.startsWith("pstemp_")
        }
        val externalTargetPath =
            HideFilePaths.getHideRootFolder(context, true)
        if (externalTargetPath != null) {
            fileList?.let { files ->
                for (file in files) {
                    val originFile = file.absoluteFile
                    val targetFile = fileNameCreator.createFile(
                        externalTargetPath, originFile
                    )
                    // Copy only: the card source file is not deleted by this helper.
                    val result = DocumentsUtils.copyFile(context, file, targetFile)
                    if (result) {
                        if (targetFile.exists()) {
                            targetMap[file.absolutePath] = targetFile
                        }
                    }
                    Logger.log(
                        "FileManager", "v1 rename folder and file moved, " + file.absolutePath + " " + targetFile.absolutePath
                    )
                }
            }
        }

        return fileList?.let { targetMap }
    }

    override fun reNameFolder(
        fileType: HideFile.FileType,
        originPath: String,
        targetDirPathName: String,
    ): Pair<Boolean, MutableMap<String, File>> {
        // One failed result serves both early returns; its map is always empty.
        val failedResult =
            Pair(false, HashMap<String, File>())

        // 文件夹需要改名称
        val albumFiles = HideFilePaths.getFilePair(originPath, false)

        var fileMap: MutableMap<String, File> = HashMap()
        // A missing folder is skipped and leaves its map empty instead of failing.
        if (albumFiles.first != null && albumFiles.first!!.exists()) {
            val newFolder = File(albumFiles.first!!.parent, targetDirPathName)
            val map = moveRenamedFiles(albumFiles.first!!, newFolder)
            // A null map aborts the whole rename with the empty failed result, even if internal
            // files were already moved. Those moves are then not reported to the caller.
            map?.let { fileMap = it } ?: run { return failedResult }
        }

        var fileMapSd: MutableMap<String, File> = HashMap()
        if (albumFiles.second != null && albumFiles.second!!.exists()) {
            val newFolder = File(albumFiles.second!!.parent, targetDirPathName)
            val map = moveRenamedFilesInContext(
                AppContextHolder.HidePathUtils.getContext(), albumFiles.second, newFolder
            )
            // Same abort rule for the card folder, which runs only after the internal folder has
            // been handled.
            map?.let { fileMapSd = it } ?: run { return failedResult }
        }

        // 合并内部存储和外置存储中迁移成功的文件
        val targetFileMap: MutableMap<String, File> = HashMap()
        targetFileMap.putAll(fileMap)
        // Card entries are added last, so on a shared key the card mapping replaces the internal
        // one.
        targetFileMap.putAll(fileMapSd)

        // true with every mapping made; files that failed one by one are simply absent from the
        // map.
        return Pair(true, targetFileMap)
    }

    override fun recoverFiles(files: List<HideFile>) {

    }

    override fun createFolder(
        context: Context,
        fileType: HideFile.FileType,
        folderName: String,
        isSdcard: Boolean,
    ): Boolean {
        var exists = false
        // Checks the internal path first. If a card is present and its path is non-empty, exists
        // is then set from the card path alone.
        val folderPath = HideFilePaths.getTargetFolderPath(
            context, false, folderName, fileType
        )
        if (!TextUtils.isEmpty(folderPath)) {
            exists = File(folderPath).exists()
        }

        if (HideFilePaths.hasExSdcard()) {
            val sdFolderPath = HideFilePaths.getTargetFolderPath(
                context, true, folderName, fileType
            )
            if (!TextUtils.isEmpty(sdFolderPath)) {
                exists = File(sdFolderPath).exists()
            }
        }
        // true means no folder of that name was found; no directory is created here.
        return !exists
    }

    override fun deleteRecyclerOutOfFile(context: Context, timeout: Long) {
        // timeout is passed on unchanged, and the empty callback ignores whatever
        // clearOutdatedFiles reports.
        AlbumHelper.clearOutdatedFiles(timeout) {}
    }
}
