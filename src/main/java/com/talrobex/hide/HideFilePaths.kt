/*
 * Maps hidden-file locations between an internal storage root and an optional external SD card
 * root, which setStorageRootPath must set before paths are built. Paths are built as root, then
 * the folder name from the hide config, then a child folder: a type folder (photo, video, doc,
 * audio, recycle), optionally followed by a user folder and a file name. mapToInternalPath,
 * mapToExternalPath and getFilePair mirror a path onto the other card by swapping the root prefix,
 * creating directories when asked. External paths are created and deleted through DocumentsUtils,
 * internal ones through plain file calls. updateMediaStore sends folders and files to the media
 * scanner in batches on a background thread.
 */
package com.talrobex.hide

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.text.TextUtils
import com.talrobex.framework.utils.FileExtensionUtils
import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.framework.utils.log.Logger
import com.talrobex.hide.file.HideFile
import java.io.File
import kotlin.jvm.JvmStatic

/**
 * 一些工具的封装
 */
object HideFilePaths {

    const val DEFAULT_FOLDER_NAME = "Default"

    /**
     * 存储数据的根文件夹
     */
    const val HIDE_DIR_NAME = "hide_v2"

    /**
     * Empty until setStorageRootPath; while empty, isInternalSdCardFile is true for any non-empty
     * path, because startsWith("") holds.
     */
    var internalRootPath = ""

    /**
     * Empty means no external card, so hasExSdcard and isExternalSdCardFile both return false.
     */
    var externalRootPath = ""

    private const val RECYCLE_FOLDER_NAME = "recycle"
    private const val PHOTO_FOLDER_NAME = "photo"
    private const val VIDEO_FOLDER_NAME = "video"
    private const val AUDIO_FOLDER_NAME = "audios"
    private const val DOC_FOLDER_NAME = "doc"

    private const val FIXED_FOLDER_NAME = "fixed"

    /**
     * 修剪字符串前缀和后缀的分隔符
     */
    private fun String.trimSeparator(): String {
        // Removes at most one leading and one trailing separator, so "/a/b/" becomes "a/b" and
        // File(root, result) joins cleanly.
        var result = this
        if (result.startsWith(File.separatorChar)) {
            result = result.substring(1)
        }
        if (result.endsWith(File.separatorChar)) {
            result = result.substring(0, result.length - 1)
        }
        return result
    }

    /**
     * With externalRootPath still empty this yields "/fixed".
     */
    val exFixedPath: String
        get() = externalRootPath + File.separator + FIXED_FOLDER_NAME

    val fixedPath: String
        get() = internalRootPath + File.separator + FIXED_FOLDER_NAME

    /**
     * 构建真实的文件路径
     */
    @JvmStatic
    fun buildRealPath(context: Context, filePath: String?): String {
        // Null or empty input gives "" instead of a path.
        if (filePath.isNullOrEmpty()) {
            return ""
        }
        // Keeps only the last path segment and puts it under the hide root of the same card, so
        // "…/x/a.jpg" becomes hideRoot/a.jpg; gives "" if that root cannot be created.
        val isEx = isExternalSdCardFile(filePath)
        return getHideRootFolder(context, isEx)?.let { hideRoot ->
            File(hideRoot, getFileName(filePath)).absolutePath
        } ?: ""
    }


    /**
     * 设置存储文件根路径
     */
    fun setStorageRootPath(internalSdcard: String, externalSdcard: String) {
        internalRootPath = internalSdcard
        externalRootPath = externalSdcard
    }


    /**
     * 外置SD卡上的文件
     */
    fun isExternalSdCardFile(hideFile: String): Boolean =
        !externalRootPath.isNullOrEmpty() && hideFile.startsWith(externalRootPath!!)

    /**
     * 内置SD卡存储的文件
     */
    fun isInternalSdCardFile(realPath: String): Boolean =
        !TextUtils.isEmpty(realPath) && realPath.startsWith(internalRootPath)

    /**
     * 是否有外置卡
     */
    fun hasExSdcard(): Boolean = externalRootPath.isNotEmpty()


    /**
     * 文件是否在隐藏文件夹
     */
    fun isInHideFolder(context: Context, filePath: String): Boolean {
        // The card is chosen by prefix first, and getHideRootFolder may create the root directory
        // as a side effect.
        val hideRoot = getHideRootFolder(context, isExternalSdCardFile(filePath))
        return if (!hideRoot.isNullOrEmpty()) {
            filePath.startsWith(hideRoot)
        } else false
    }

    /**
     * 回收站的路径
     */
    fun getRecyclePath(context: Context, isEx: Boolean): String {
        return getTypeFolderPath(context, HideFile.FileType.RECYCLE, isEx)
    }

    /**
     * 点到隐藏文件夹的根目录
     * @param context
     * @param isEx 获取导出sd卡的 false 内置的
     */
    fun getHideRootFolder(context: Context, isEx: Boolean = false): String? {
        // Needs a hide config; the !! throws if getHideConfig returns null.
        var folderName = AppContextHolder.HidePathUtils.getHideConfig()!!.getFolderName()
        val targetPath = folderName + File.separator + HIDE_DIR_NAME
        if (isEx) {
            File(externalRootPath, targetPath).let {
                // The directory is created if missing, and a path is returned only if it exists or
                // creation reported success.
                if (it.exists() || DocumentsUtils.makeDirectories(context, it)) {
                    return it.absolutePath
                }
            }
        } else {

            File(internalRootPath, targetPath).let {
                if (it.exists() || FileExtensionUtils.makeDirectories(it)) {
                    return it.absolutePath
                }
            }
        }

        // Null means the root folder could neither be found nor created.
        return null
    }

    /**
     * 判断文件是否为临时文件
     */
    fun isTempFile(filePath: String): Boolean =
        File(filePath).name.startsWith("pstemp_")


    /**
     * 将文件路径映射到外置卡上的路径中
     * @param context Context
     * @param fileAbsolutePath String? 文件的原始地址
     * @param mkdirs Boolean 是否需要在里面创建目录
     * @return String? 如果找不到返回 外置卡的根目录
     */
    fun mapToExternalPath(context: Context, fileAbsolutePath: String?, mkdirs: Boolean = true): String? {
        // substringAfter cuts at the first match of internalRootPath; e.g. root "/r" and path
        // "/r/A/photo" give "/A/photo", trimmed to "A/photo" and placed under externalRootPath.
        if (!TextUtils.isEmpty(fileAbsolutePath) && !isExternalSdCardFile(fileAbsolutePath!!)) {

            val relativePath = fileAbsolutePath.substringAfter(internalRootPath)

            // A path equal to the internal root maps to the external root itself.
            return if (TextUtils.isEmpty(relativePath)) {
                externalRootPath
            } else {
                val file = File(externalRootPath, relativePath.trimSeparator())
                if (!file.exists() && mkdirs) {
                    DocumentsUtils.makeDirectories(context, file)
                }
                file.absolutePath
            }
        }
        // Paths already on the external card fall through here and are returned unchanged; with
        // mkdirs they are created as directories when missing.
        if (!TextUtils.isEmpty(fileAbsolutePath)) {
            File(fileAbsolutePath!!).takeIf {
                !it.exists() && mkdirs
            }?.let {
                DocumentsUtils.makeDirectories(context, it)
            }
        }

        return fileAbsolutePath
    }

    /**
     * 获取目标路径
     * @param context Context
     * @param hiddenFilePath String?  隐藏文件地址 当目入文件在外置存储的时候我们需要把新的路径放到外置SD卡
     * @param fileName String
     * @param folderName String
     * @param fileType FileType
     * @return String
     */
    fun getTargetFilePath(
        context: Context,
        hiddenFilePath: String?,
        fileName: String,
        folderName: String,
        fileType: HideFile.FileType
    ): String {
        // All three inputs must be non-empty; the card is chosen by the prefix of hiddenFilePath.
        // E.g. PHOTO, folder "Default", internal card gives internalRoot/<config
        // folder>/photo/Default/<fileName>.
        if (fileName.isNotEmpty() && !hiddenFilePath.isNullOrEmpty() && folderName.isNotEmpty()) {
            val isExternalSdCardFile = isExternalSdCardFile(hiddenFilePath)
            return getTargetFolderPath(context, isExternalSdCardFile, folderName, fileType).takeIf {
                it.isNotEmpty()
            }?.let {
                StringBuilder(it).append(File.separator).append(fileName).toString()
            } ?: ""
        }
        return ""
    }

    fun getTargetFolderPath(
        context: Context,
        isEx: Boolean,
        folderName: String,
        fileType: HideFile.FileType
    ): String {
        val parentFolder = getTypeFolderPath(context, fileType, isEx)
        // getTypeFolderPath returns "" for types outside its when, so the result is then "" too.
        if (!parentFolder.isNullOrEmpty()) {
            return parentFolder + File.separator + folderName
        }
        return ""
    }

    /**
     * 删除文件
     */
    fun deleteFile(context: Context, filePath: String) {
        // mkdirs is false so that looking up the mirror does not create directories that are about
        // to be deleted.
        val file = getFilePair(filePath, false)
        if (file.first != null && file.first!!.exists()) {
            // Contents are cleared before the file or folder itself is deleted.
            FileExtensionUtils.clearDirectory(file.first!!)
            //删除文件
            FileExtensionUtils.deleteFile(file.first!!)
        }
        if (file.second != null && file.second!!.exists()) {
            // The external copy goes through DocumentsUtils, which is also given the external
            // root.
            DocumentsUtils.clearDirectory(context, file.second!!, externalRootPath)
            DocumentsUtils.deleteFile(context, file.second!!)
        }
    }

    /**
     * 创建文件夹路径
     */
    fun createFolder(context: Context, path: String) {
        if (!File(path).exists()) {
            // External paths need DocumentsUtils to make directories; internal ones use mkdirs.
            if (isExternalSdCardFile(path)) {
                DocumentsUtils.makeDirectories(context, File(path))
            } else {
                File(path).mkdirs()
            }
        }
    }

    /**
     * 获取隐藏文件根路径下的子路径
     * @param isEx 是否是导出SD卡
     * @param childRoot 子路径的名字
     * @return String 原始路径
     */
    private fun getHideChildPath(isEx: Boolean, childRoot: String): String {
        //file:///storage/emulated/0
        val defaultFileRoot = if (isEx) externalRootPath else internalRootPath

        // Unlike getHideRootFolder, this does not add HIDE_DIR_NAME and creates nothing; e.g. root
        // "/r", folder "F", child "photo" give "/r/F/photo".
        val folderName = AppContextHolder.HidePathUtils.getHideConfig()!!.getFolderName()
        return StringBuffer().apply {
            append(defaultFileRoot)
            append(File.separator)
            append(folderName)
            append(File.separator)
            append(childRoot)
        }.toString()
    }

    /**
     * Returns the text after the last "/"; a trailing slash gives "", and null gives "".
     */
    fun getFileName(filePath: String?): String = filePath?.let {
        if (it.isNotEmpty() && it.contains("/")) {
            //取与 / 对应的最后一个
            it.split("/").last()
        } else it
    } ?: ""


    /**
     * 获取文件类型对应的文件目录路径
     * @param context Context
     * @param fileType FileType
     * @param isEx Boolean 是否返回外置卡的目录
     * @return String 原始路径
     */
    fun getTypeFolderPath(context: Context, fileType: HideFile.FileType, isEx: Boolean = false): String {
        // The isEx flag only picks which root getHideChildPath starts from.
        return when (fileType) {
            HideFile.FileType.PHOTO -> getHideChildPath(isEx, PHOTO_FOLDER_NAME)
            HideFile.FileType.VIDEO -> getHideChildPath(isEx, VIDEO_FOLDER_NAME)
            HideFile.FileType.DOC -> getHideChildPath(isEx, DOC_FOLDER_NAME)
            HideFile.FileType.AUDIO -> getHideChildPath(isEx, AUDIO_FOLDER_NAME)
            HideFile.FileType.RECYCLE -> getHideChildPath(isEx, RECYCLE_FOLDER_NAME)
            else -> ""
        }
    }

    /**
     * 从外置卡中找到内置卡对应的路径
     * @param context Context
     * @param externalPath String? 外置卡路径
     * @param mkdirs Boolean
     * @return String?
     */
    fun mapToInternalPath(context: Context, externalPath: String?, mkdirs: Boolean = true): String? {
        // Inverse of mapToExternalPath: the external root prefix is swapped for internalRootPath.
        if (!TextUtils.isEmpty(externalPath)) {
            if (isExternalSdCardFile(externalPath!!)) {
                val relativePath = externalPath.substringAfter(externalRootPath)
                // A path equal to the external root maps to internalRootPath.
                if (TextUtils.isEmpty(relativePath)) {
                    return internalRootPath
                }
                val file = File(internalRootPath, relativePath.trimSeparator())
                // With mkdirs, the mapped path itself is created as directories.
                if (mkdirs) {
                    FileExtensionUtils.createDirectories(file)
                }
                return file.absolutePath
            }
        }

        // Non-external paths are returned unchanged, and are created as directories when mkdirs is
        // set.
        if (!TextUtils.isEmpty(externalPath) && mkdirs) {
            FileExtensionUtils.createDirectoriesByPath(externalPath!!)
        }
        return externalPath
    }


    /**
     * 获取文件 可能有内置和外置卡的都有
     * 意思是如果文件在外置卡上 第一个返回外置卡的 第二个返回内置卡文件
     * 如果文件在内置卡上 第一个返回内置卡上的一个文件 第二个返回 null
     */
    fun getFilePair(filePath: String, mkdirs: Boolean): Pair<File, File?> {
        // first is always the internal-side file and second the external-side one; second is null
        // only when no external card is set, even for internal paths.
        if (isExternalSdCardFile(filePath)) {
            // Uses the context held by AppContextHolder rather than a parameter; mapToInternalPath
            // returns non-null here because the input is non-empty.
            val innerPath = mapToInternalPath(AppContextHolder.HidePathUtils.getContext(), filePath, mkdirs)
            return Pair(File(innerPath!!), File(filePath))
        } else {
            val innerFile = File(filePath)
            return if (hasExSdcard()) {
                val externalPath =
                    mapToExternalPath(AppContextHolder.HidePathUtils.getContext(), filePath, mkdirs)
                Pair(innerFile, File(externalPath!!))
            } else {
                Pair(innerFile, null)
            }
        }
    }

    /**
     * 扫描并写入数据表(内容提供者)
     * @param isRealPath Boolean 是否是8.0以下的那种真实的路径 否则就是传隐藏文件转 真实文件这种文件路径
     */
    fun updateMediaStore(context: Context, files: List<HideFile>?, isRealPath: Boolean = false) {
        // Null or empty lists do nothing.
        if (files.isNullOrEmpty()) {
            return
        }
        // Parent folders of the original paths are scanned too; paths with no parent are dropped.
        val folderPaths = files.asSequence().map {
            File(it.originalPath).parent
        }.filterNotNull().toList()
        val filePaths = mutableListOf<String>()
        filePaths.addAll(folderPaths)
        // In real-path mode each file is scanned at fixed/<fileName> on the card that holds its
        // hidePath; otherwise originalPath is used, and the fixed path only when originalPath is
        // empty.
        if (isRealPath) {
            files.asSequence().map {
                val fixedPath = if (isInternalSdCardFile(it.hidePath)) {
                    fixedPath
                } else {
                    exFixedPath
                }
                fixedPath + "/" + it.fileName
            }.toList().let(filePaths::addAll)
        } else {
            files.asSequence().map {
                if (it.originalPath.isNotEmpty()) {
                    it.originalPath
                } else {
                    val fixedPath = if (isInternalSdCardFile(it.hidePath)) {
                        fixedPath
                    } else {
                        exFixedPath
                    }
                    fixedPath + "/" + it.fileName
                }
            }.toList().let(filePaths::addAll)
        }
        val onScanCompletedListener =
            object : MediaScannerConnection.OnScanCompletedListener {
                override fun onScanCompleted(path: String?, uri: Uri?) {
                    Logger.log("FileManager", "the path=" + path + " scanned and the media store uri is " + uri)
                }
            }
        // Sends batches of processorCount paths with a pause after each; e.g. 8 cores and 20 paths
        // give batches 0–7, 8–15 and 16–19, each followed by a 320 ms sleep.
        ThreadUtils.runInBackground {
            val processorCount = Runtime.getRuntime().availableProcessors()
            for (i in 0 until filePaths.size step processorCount) {
                // subList is copied into an array because scanFile takes String[].
                val tempPaths = filePaths.subList(i, Math.min(filePaths.size, i + processorCount)).toTypedArray()
                MediaScannerConnection.scanFile(context, tempPaths, null, onScanCompletedListener)
                Thread.sleep(processorCount.toLong() * 40)
            }
        }
    }


    /**
     * 删除一个文件列表
     */
    fun deleteFiles(context: Context, files: List<File>) {
        // Files that no longer exist are skipped; the rest are deleted through DocumentsUtils or
        // FileExtensionUtils depending on the card.
        val newList = files.filter { it.exists() }
        newList.forEach {
            val filePath = it.absolutePath
            if (isExternalSdCardFile(filePath)) {
                DocumentsUtils.deleteFile(context, it)
            } else {
                FileExtensionUtils.deleteFile(it)
            }
        }
    }


}
