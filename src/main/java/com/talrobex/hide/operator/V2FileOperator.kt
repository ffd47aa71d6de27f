/*
 * Moves files between their visible locations and a hide root folder, which is chosen for each
 * file by whether its path lies on an external SD card. importFile copies or moves each source
 * file into that root and rewrites the HideFile record to describe the hidden copy. unHideFile
 * reverses this through unHideFileOperation, while deleteFile and deleteRecyclerOutOfFile remove
 * hidden files. SD-card paths go through DocumentsUtils, and internal paths go through FileUtil or
 * java.io.File. Renaming, album deletion, folder creation, moving, restore and recovery do no file
 * work here: they report success, return their input or do nothing.
 */
package com.talrobex.hide.operator

import android.content.Context
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.talrobex.framework.utils.FileUtil
import com.talrobex.framework.utils.log.Logger
import com.talrobex.hide.AppContextHolder
import com.talrobex.hide.DocumentsUtils
import com.talrobex.hide.FileDatabase
import com.talrobex.hide.HideFilePaths
import com.talrobex.hide.core.FileNameCreator
import com.talrobex.hide.file.HideFile
import java.io.File

class V2FileOperator(
    private val fileNameCreator: FileNameCreator
) : FileOperator {

    /**
     * Returns success with an empty map without renaming anything on disk.
     */
    override fun reNameFolder(fileType: HideFile.FileType, originPath: String, targetDirPathName: String): Pair<Boolean, Map<String, File>> {
        return Pair(true, HashMap<String, File>())
    }

    override fun deleteAlbum(file: String, fileType: HideFile.FileType): Pair<Boolean, Map<String, File>?> {
        return Pair(true, HashMap<String, File>())
    }

    /**
     * When isFixedSelected is true, every file goes to targetFolderPath, which must then be
     * non-null or the !! throws. Otherwise each file goes back to the folder it came from. Only
     * files whose unhidden copy exists afterwards are returned.
     */
    override fun unHideFile(files: List<HideFile>, targetFolderPath: String?, isFixedSelected: Boolean): List<HideFile> {
        val unHideFiles = if (isFixedSelected) {
            val context = AppContextHolder.HidePathUtils.appContext()
            unHideToDirPath(context, files, targetFolderPath!!)
        } else {
            val context = AppContextHolder.HidePathUtils.appContext()
            unHideToOriginPath(context, files)
        }
        return unHideFiles

    }

    override fun moveFile(files: List<HideFile>, targetFolder: String): List<HideFile> {
        return files
    }


    override fun clearRedundancyFiles(files: List<HideFile>) {

    }

    override fun createFolder(context: Context, fileType: HideFile.FileType, folderName: String, isSdcard: Boolean): Boolean {
        return true
    }

    override fun recoverFiles(files: List<HideFile>) {
    }

    override fun restore(files: List<HideFile>): List<HideFile> {
        return files
    }


    override fun getId(): Int {
        return 2
    }

    /**
     * On entry, each record's hidePath holds the path of the source file to import; on success it
     * is replaced by the path of the hidden copy. The same HideFile objects are returned, mutated.
     * Records with an empty hidePath, with no hide root, or whose copy fails are left out.
     */
    override fun importFile(
        fileType: HideFile.FileType,
        files: List<HideFile>,
        targetFolderPath: String,
        removeOrigin: Boolean
    ): List<HideFile> {

        val importedFiles = mutableListOf<HideFile>()

        val validPrivateFiles = files.filter { !TextUtils.isEmpty(it.hidePath) }

        for (privateFile in validPrivateFiles) {
            val isExSdCard = HideFilePaths.isExternalSdCardFile(privateFile.hidePath)
            val hideFolder = HideFilePaths.getHideRootFolder(AppContextHolder.HidePathUtils.appContext(), isExSdCard)
            // A null hide root skips this file without writing a log entry.
            val hideFolderFile = hideFolder ?: continue

            val targetFile = fileNameCreator.createFile(hideFolderFile, File(privateFile.hidePath))
            val originFile = File(privateFile.hidePath)

            // SD-card files are copied through DocumentsUtils, and internal files are moved when
            // removeOrigin is set. Otherwise they are copied with copyTo, which fails rather than
            // overwrite an existing target because its overwrite flag defaults to false.
            val isImported = if (isExSdCard) {
                DocumentsUtils.copyFile(AppContextHolder.HidePathUtils.appContext(), originFile, targetFile)
            } else if (removeOrigin) {
                FileUtil.moveFileToDir(originFile.absolutePath, hideFolderFile, targetFile.name, "") != null
            } else {
                runCatching { originFile.copyTo(targetFile) }.isSuccess
            }

            Logger.log(TAG, "importFile ${if (isImported) "success" else "fail"}  >> ${privateFile.originPath}")

            if (isImported) {
                // With removeOrigin, the source at the pre-import hidePath is deleted after the
                // import. A failed delete is only logged and does not undo the import.
                if (removeOrigin) {
                    val deleted = if (isExSdCard) {
                        DocumentsUtils.deleteFile(AppContextHolder.HidePathUtils.appContext(), File(privateFile.hidePath))
                    } else {
                        FileUtil.deleteFile(privateFile.hidePath)
                    }
                    if (!deleted) {
                        Logger.log(TAG, "importFile >> deleted origin file exception : $privateFile")
                    }
                }
            }
            // The record is rewritten only when the target really exists on disk, so a reported
            // success with no file leaves the record untouched and out of the result.
            if (isImported && targetFile.exists()) {

                // The marker value not_set@hide_file becomes an empty originPath, which later
                // makes unHideToOriginPath fall back to the fixed folder. Any other value, empty
                // or not, is replaced by the source's absolute path.
                privateFile.originPath = when {
                    TextUtils.equals(privateFile.originPath, "not_set@hide_file") -> ""
                    TextUtils.isEmpty(privateFile.originPath) -> originFile.absolutePath
                    else -> originFile.absolutePath
                }
                privateFile.realPath = originFile.absolutePath
                privateFile.hideTime = System.currentTimeMillis()
                privateFile.fileName = originFile.name
                privateFile.hidePath = targetFile.absolutePath
                // A non-empty existing MIME type is kept. Otherwise it is looked up from the
                // source extension, and an unknown extension yields an empty string.
                privateFile.mimeType = (if (privateFile.mimeType.isNotEmpty()) {
                    privateFile.mimeType
                } else {
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(originFile.extension)
                }) ?: ""
                privateFile.selected = false
                // albumName is the last segment of targetFolderPath; for example,
                // /storage/Hide/Trips gives Trips.
                privateFile.albumName = File(targetFolderPath).name
                // valueOf throws IllegalArgumentException if type is not the name of a FileType
                // constant. Default is used only when albumName is null.
                privateFile.tempPath =
                    HideFilePaths.getTargetFilePath(
                        AppContextHolder.HidePathUtils.appContext(),
                        privateFile.hidePath,
                        targetFile.name,
                        privateFile.albumName ?: "Default",
                        HideFile.FileType.valueOf(privateFile.type)
                    )
                importedFiles.add(privateFile)
            }
        }
        return importedFiles
    }

    /**
     * 不移入回收站时物理删除隐藏文件，返回删除成功的文件；移入回收站时原样返回全部文件
     */
    override fun deleteFile(files: List<HideFile>, moveToRecycler: Boolean): List<HideFile> {
        val deletedFiles = mutableListOf<HideFile>()
        if (!moveToRecycler) {
            val privateFiles = files.filter { !TextUtils.isEmpty(it.hidePath) }

            for (privateFile in privateFiles) {
                val isExSdCard = HideFilePaths.isExternalSdCardFile(privateFile.hidePath)
                val hideFolder = HideFilePaths.getHideRootFolder(AppContextHolder.HidePathUtils.appContext(), isExSdCard)
                // The file deleted is the hide root joined with the file name taken from hidePath,
                // rather than hidePath as stored.
                val file = File(hideFolder, HideFilePaths.getFileName(privateFile.hidePath))
                val isDeleted = if (isExSdCard) {
                    DocumentsUtils.deleteFile(AppContextHolder.HidePathUtils.appContext(), file)
                } else {
                    file.delete()
                }
                // Only files whose delete succeeded are returned; failures are logged and dropped
                // from the list.
                if (isDeleted) {
                    deletedFiles.add(privateFile)
                }
                if (!isDeleted) {
                    Logger.log(TAG, "deleteFile exception: file=$privateFile")
                }
            }
        } else {
            deletedFiles.addAll(files)
        }
        return deletedFiles
    }

    override fun deleteRecyclerOutOfFile(context: Context, timeout: Long) {
        // Loads the records getExpiredFilesSync returns for timeout and deletes each one's hidden
        // file directly with File.delete. Delete results are ignored, and the records themselves
        // are not changed here.
        val expiredFiles = FileDatabase.getInstance(context).recycleDao().getExpiredFilesSync(timeout)
        Logger.log(TAG, "V2 -> Delete expired recycle files from Recycle bin, count=${expiredFiles.size}, expiredFiles=$expiredFiles")
        for (expiredFile in expiredFiles) {
            val hiddenFile = File(expiredFile.hidePath)
            if (hiddenFile.exists()) {
                hiddenFile.delete()
            }
        }
    }

    private fun unHideToOriginPath(context: Context, files: List<HideFile>): List<HideFile> {
        val unhideFiles = arrayListOf<HideFile>()

        for (file in files) {
            // With no originPath, the file goes to the fixed unhide folder on the same storage as
            // its hidden copy. Otherwise it goes to the parent of its original path; for example,
            // /sdcard/DCIM/a.jpg goes back to /sdcard/DCIM.
            val unHideDir: String = if (file.originPath.isEmpty()) {
                if (HideFilePaths.isExternalSdCardFile(file.hidePath)) {
                    HideFilePaths.exFixedPath
                } else {
                    HideFilePaths.fixedPath
                }
            } else {
                File(file.originPath).parent
            }

            val unHideFile = unHideFileOperation(context, unHideDir, file)
            // Success is judged by the returned file existing. The record then points realPath at
            // restorePath and clears tempPath, while failed files are left out of the result.
            if (unHideFile?.exists() == true) {
                file.realPath = file.restorePath
                file.tempPath = ""
                unhideFiles.add(file)
            }
        }
        return unhideFiles
    }

    private fun unHideToDirPath(context: Context, files: List<HideFile>, targetFolder: String): List<HideFile> {
        val unhideFiles = arrayListOf<HideFile>()

        for (file in files) {
            val unHideFile = unHideFileOperation(context, targetFolder, file)
            if (unHideFile?.exists() == true) {
                file.realPath = file.restorePath
                file.tempPath = ""
                unhideFiles.add(file)
            }
        }
        return unhideFiles
    }

    /**
     * Returns the unhidden file, or null when the target folder cannot be mapped onto the file's
     * storage or the copy or move fails. The name comes from the last segment of originPath, or
     * from fileName when originPath is empty.
     */
    private fun unHideFileOperation(context: Context, moveDirPath: String, hideFile: HideFile): File? {
        val isExternal = HideFilePaths.isExternalSdCardFile(hideFile.hidePath)
        if (isExternal) {
            val exTargetFolderPath = HideFilePaths.mapToExternalPath(context, moveDirPath)
            if (exTargetFolderPath != null) {
                val name = if (TextUtils.isEmpty(hideFile.originPath)) hideFile.fileName else File(hideFile.originPath).name
                val targetFile = File(exTargetFolderPath, name)
                val targetFileUnique = DocumentsUtils.getUniqueFile(context, targetFile)
                if (targetFileUnique != null) {
                    val unHideResult = DocumentsUtils.copyFile(context, File(hideFile.hidePath), targetFileUnique)
                    var deleteHideFile = false
                    // The hidden copy is deleted only after a successful copy, so a failed copy
                    // never removes it. A failed delete is only logged, and the file still counts
                    // as unhidden.
                    if (unHideResult) {
                        deleteHideFile = DocumentsUtils.deleteFile(context, File(hideFile.hidePath))
                    }

                    Logger.log(
                        TAG,
                        "unHide sdcard file to ${targetFileUnique.absolutePath} unHideResult=$unHideResult  deleteHideFile=$deleteHideFile"
                    )
                    if (unHideResult) {
                        return targetFile
                    }
                }
            }
        } else {
            val inTargetFolderPath = HideFilePaths.mapToInternalPath(context, moveDirPath)
            if (inTargetFolderPath != null) {
                val target = File(
                    inTargetFolderPath, if (TextUtils.isEmpty(hideFile.originPath)) hideFile.fileName else File(hideFile.originPath).name
                )
                // The move uses the name of the file getAutoIncrementFile returns for target, not
                // target's own name.
                val targetFileUnique = FileUtil.getAutoIncrementFile(target)
                val targetFile = FileUtil.moveFileTo(hideFile.hidePath, inTargetFolderPath, targetFileUnique.name, "", false)
                val unHideResult = targetFile != null
                // deleteHideFile is only logged: a move that returns a file counts as success
                // whether or not the hidden path still exists.
                val deleteHideFile = !File(hideFile.hidePath).exists()
                Logger.log(
                    TAG,
                    "unHide internal file to {${targetFile?.absolutePath}} unHideResult=$unHideResult  deleteHideFile=$deleteHideFile"
                )
                return targetFile
            }
        }
        return null
    }


    companion object {
        private const val TAG = "FileManager"
    }
}
