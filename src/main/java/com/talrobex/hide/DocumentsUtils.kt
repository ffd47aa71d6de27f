package com.talrobex.hide

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.text.TextUtils
import android.util.Log
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import com.talrobex.framework.utils.FileExtensionUtils
import com.talrobex.framework.utils.AdLogUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.FileChannel

/**
 * Helpers that reach files on a removable SD card. Plain java.io is tried first; when that is
 * refused, access goes through the document tree whose URI SdcardRootPrefs keeps.
 */
object DocumentsUtils {
    /**
     * Request code of the activity intent used for acquiring access to a document tree.
     */
    const val OPEN_TREE_REQUEST_CODE: Int = 8000

    private const val TAG = "DocumentsUtils"

    /**
     * Cached paths of the removable storage roots present on the device.
     */
    private val cachedRoots: MutableList<String> = ArrayList<String>()

    /**
     * Clear the cached list of external storage roots present on the device.
     */
    fun clearCache() {
        // The next getStorageRoots call queries the volumes again instead of returning the cached
        // list.
        cachedRoots.clear()
    }

    /**
     * Method used to obtain an array of `String` that denote the storage roots present on
     * the device. The list is acquired through reflection for the class `android.os.StorageVolume`.
     *
     * @param context the application context.
     * @return an array of `String` with the storage root paths.
     */
    fun getStorageRoots(context: Context): Array<String> {
        // Once filled, the cache is returned as it is, so cards mounted or removed later are seen
        // only after clearCache. After the first call the list is never empty, because of the
        // default added below.
        if (cachedRoots.size > 0) {
            return cachedRoots.toTypedArray()
        }

        val sm = context.getSystemService(Context.STORAGE_SERVICE)
        try {
            // StorageVolume.getPath, StorageVolume.isRemovable and StorageManager.getVolumeList
            // are reached by reflection. Any failure, such as a missing method or a bad cast, is
            // caught below and keeps the roots gathered so far.
            val storageVolumeClazz: Class<*> = Class.forName("android.os.storage.StorageVolume")
            val getVolumeList = sm.javaClass.getMethod("getVolumeList")
            val getPath = storageVolumeClazz.getMethod("getPath")
            val isRemovable = storageVolumeClazz.getMethod("isRemovable")
            val result = getVolumeList.invoke(sm)
            val len = if ((result != null)) java.lang.reflect.Array.getLength(result) else 0
            for (i in 0..<len) {
                val storageVolumeElement = if ((result != null)) java.lang.reflect.Array.get(result, i) else null
                // Volumes with a null or empty path are skipped. Only removable volumes are kept,
                // so internal shared storage is never a root here.
                val path = getPath.invoke(storageVolumeElement) as String?
                if (path != null && path.isNotEmpty()) {
                    val removable = isRemovable.invoke(storageVolumeElement) as Boolean
                    if (removable) {
                        cachedRoots.add(path)
                    }
                }
            }
        } catch (error: Throwable) {
            error.printStackTrace()
        }

        // If no removable volume was found, "/storage/sdcard1" is used so callers always get at
        // least one root.
        if (cachedRoots.isEmpty()) {
            cachedRoots.add("/storage/sdcard1")
        }

        return cachedRoots.toTypedArray()
    }

    /**
     * Checks whether the file is on an external SD card.
     *
     * @param file a `File` object to be verified.
     * @return `true` if the file is on external SD card.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun needsDocumentAccess(file: File): Boolean {
        return HideFilePaths.isExternalSdCardFile(file.absolutePath)
    }

    /**
     * Method used to copy the contents of a source file into a destination file. If the destination
     * file is on an external SD card and the app doesn't have sufficient access then an object URI is
     * acquired to make the copy operation.
     *
     * @param context the application context.
     * @param src     the source File.
     * @param dest    the destination File.
     * @return `true` if the operation was successful.
     */
    fun copyFile(context: Context, src: File, dest: File): Boolean {
        var success = false
        try {
            // Any exception while opening or copying makes the result false.
            val inputStream: InputStream? = getInputStream(context, src)
            val outputStream: OutputStream? = getOutputStream(context, dest)
            success = FileExtensionUtils.copyStream(context, inputStream, outputStream)
        } catch (exc: Exception) {
            AdLogUtils.log("FileManager", "DocumentUtil -- " + "renameTo1: " + exc.message)
            success = false
        }
        return success
    }

    fun getOutputStream(context: Context, destFile: File): OutputStream? {
        try {
            // From API 30 the document tree is used only when the file is on the SD card and the
            // direct write probe fails. Otherwise, and for every file off the card, a plain
            // FileOutputStream is opened. The probe may briefly create and delete the file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (needsDocumentAccess(destFile) && !canWriteFile(destFile)) {
                    val documentFile = getDocumentFile(destFile, false, context)
                    if (documentFile != null && documentFile.canWrite()) {
                        return context.getContentResolver().openOutputStream(documentFile.uri)
                    }
                } else {
                    return FileOutputStream(destFile)
                }
            } else {
                // Below API 30 every SD card file goes through the document tree, with no direct
                // attempt first.
                if (!needsDocumentAccess(destFile)) {
                    return FileOutputStream(destFile)
                }
                val documentFile = getDocumentFile(destFile, false, context)
                if (documentFile != null && documentFile.canWrite()) {
                    return context.getContentResolver().openOutputStream(documentFile.uri)
                }
            }
        } catch (e: FileNotFoundException) {
            // FileNotFoundException is reported as null. Other exceptions reach the caller.
            e.printStackTrace()
        }

        // Also reached when the document cannot be resolved or is not writable.
        return null
    }

    /**
     * Method used to create a directory in a destination File. If the destination
     * file is on an external SD card and the app doesn't have sufficient access then an object URI is
     * acquired to make the directory creation operation.
     *
     * @param context the application context.
     * @param dir     the destination `File` to be created.
     * @return `true` if the operation was successful.
     */
    fun makeDirectories(context: Context, dir: File): Boolean {
        // Fall back to the Storage Access Framework when mkdirs() fails
        // for a directory on an external SD card.
        var made = dir.mkdirs()
        // With isDirectory true, getDocumentFile creates each missing path segment as a directory.
        if (!made && needsDocumentAccess(dir)) {
            val documentDir = getDocumentFile(dir, true, context)
            // getDocumentFile implicitly creates the directory.
            made = documentDir != null && documentDir.canWrite()
        }
        return made
    }

    /**
     * Searches for the storage in which the provided file belongs. The search traverses the array of known paths to storage devices.
     *
     * @param file a `File` object whose storage is to be searched.
     * @return a `String` corresponding to the path of the storage in which the file is located.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun findStorageRoot(file: File, context: Context): String? {
        val roots: Array<String> = getStorageRoots(context)
        try {
            for (i in roots.indices) {
                // The canonical path resolves symlinks and "..", so the prefix test compares real
                // locations. The first matching root wins, and an IOException gives null.
                val path = file.getCanonicalPath()
                if (path.startsWith(roots[i])) {
                    return roots[i]
                }
            }
        } catch (e: IOException) {        }
        return null
    }

    /**
     * Method used to rename a source File with a destination File. If the destination
     * file is on an external SD card and the app doesn't have sufficient access then an object URI is
     * acquired to make the renaming operation.
     *
     * @param context the application context.
     * @param src     the source File.
     * @param dest    the destination File.
     * @return `true` if the operation was successful.
     */
    fun renameFile(context: Context, src: File, dest: File): Boolean {
        // The plain rename comes first. The document route is used only when it fails and the
        // destination is on the SD card.
        var success = src.renameTo(dest)
        if (!success && needsDocumentAccess(dest)) {
            // Find the source document.
            var srcDocument: DocumentFile?
            srcDocument = if (needsDocumentAccess(src)) {
                getDocumentFile(src, false, context)
            } else DocumentFile.fromFile(src)

            // Find the destination directory in which the copied file will
            // be stored
            val dstDirectory = getDocumentFile(dest.getParentFile(), true, context)
            if (srcDocument != null && dstDirectory != null) {
                try {
                    // With the same parent only the display name changes. With different parents
                    // below API 24, success stays false.
                    if (src.getParent() == dest.getParent()) {
                        success = srcDocument.renameTo(dest.getName())
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Different directories, so a move is needed.
                        // Introduced in API 24.
                        val movedUri = DocumentsContract.moveDocument(
                            context.getContentResolver(),
                            srcDocument.uri, srcDocument.parentFile!!.uri,
                            dstDirectory.uri
                        )
                        success = movedUri != null && (src.getName() == dest.getName() ||
                            DocumentsContract.renameDocument(context.getContentResolver(), movedUri, dest.getName()) != null)
                    }
                } catch (e: Exception) {
                    // Any exception here, including a null parentFile, leaves success false.
                    e.printStackTrace()
                }
            }
        }
        return success
    }

    /**
     * Method used to obtain an InputStream from a provided destination File. If the destination
     * file is on an external SD card and the app doesn't have sufficient access then an object URI is
     * acquired to make the stream opening operation.
     *
     * @param context  the application context.
     * @param destFile the destination File.
     * @return the opened stream, or `null` if it could not be opened.
     */
    fun getInputStream(context: Context, destFile: File): InputStream? {
        try {
            // This follows the same routing rules as getOutputStream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (needsDocumentAccess(destFile) && !canWriteFile(destFile)) {
                    val documentFile = getDocumentFile(destFile, false, context)
                    if (documentFile != null && documentFile.canWrite()) {
                        return context.getContentResolver().openInputStream(documentFile.uri)
                    }
                } else {
                    return FileInputStream(destFile)
                }
            } else {
                if (!needsDocumentAccess(destFile)) {
                    return FileInputStream(destFile)
                }
                val documentFile = getDocumentFile(destFile, false, context)
                if (documentFile != null && documentFile.canWrite()) {
                    return context.getContentResolver().openInputStream(documentFile.uri)
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Obtains the document of a file on an external SD card through the saved tree URI, creating
     * missing parts of the path on the way.
     *
     * @param file a `File` object to be tested.
     * @return a `DocumentFile` whose properties (read, write, etc.) can be tested.
     */
    fun getDocumentFile(file: File, isDirectory: Boolean, context: Context): DocumentFile? {
        // At or below KitKat the File is wrapped directly. No tree URI is used and nothing is
        // created.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return DocumentFile.fromFile(file)
        }

        // A file outside every known removable root gives null.
        val baseFolder: String? = findStorageRoot(file, context)
        if (baseFolder == null) {
            return null
        }

        // null means the file is the storage root itself
        var relativePath: String?
        try {
            // For example, root "/storage/sdcard1" and file "/storage/sdcard1/DCIM/a.jpg" give
            // "DCIM/a.jpg". The +1 drops the separator after the root.
            val fullPath = file.canonicalPath
            if (baseFolder != fullPath) relativePath =
                fullPath.substring(baseFolder.length + 1)
            else relativePath = null
        } catch (e: IOException) {
            return null
        } catch (e: Exception) {
            // Treat the file as the storage root.
            relativePath = null
        }
        // Without a saved tree URI no document can be resolved.
        val rawRoot = SdcardRootPrefs.getSdcardRoot(context)
        val root: Uri? = if (rawRoot.isNullOrEmpty()) null else Uri.parse(rawRoot)
        if (root == null) {
            return null
        }

        // start with root of SD card and then parse through document tree.
        var document = DocumentFile.fromTreeUri(context, root)
        if (relativePath == null) {
            return document
        }
        // For example, "DCIM/a.jpg" splits into ["DCIM", "a.jpg"]. Missing segments are created:
        // every segment but the last as a directory, and the last one as a directory only when
        // isDirectory is set, otherwise as a file with MIME type "image". So a lookup for a
        // missing path leaves that path created. A failed lookup or creation yields null.
        val parts: Array<String> = relativePath.split("/").toTypedArray()
        for (i in parts.indices) {
            if (document == null) {
                return null
            }

            var nextDocument = document.findFile(parts[i])
            if (nextDocument == null) {
                nextDocument = if ((i < parts.size - 1) || isDirectory) document.createDirectory(parts[i]) else document.createFile(
                    "image",
                    parts[i]
                )
            }
            document = nextDocument
        }
        return document
    }


    /**
     * Checks whether the app has sufficient access to the file in an external SD card by accessing the
     * document abstraction of system paths.
     *
     * @return `true` if the app doesn't have sufficient access to this path.
     */
    fun needsSdcardPermission(context: Context): Boolean {
        // Below Lollipop no grant is needed. From API 30 the all-files access grant decides. In
        // between, a grant is needed only when a card is present and no tree URI is saved.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // No permissions needed
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // check all files permission
            return !Environment.isExternalStorageManager()
        } else if (HideFilePaths.hasExSdcard()) {
            //检查是否存在sd卡路径缓存
            val rootPath = SdcardRootPrefs.getSdcardRoot(context)
            //存在权限为已经有权限了
            return rootPath.isNullOrEmpty()
        }
        // Below API 30 with no SD card there is nothing to request.
        return false
    }

    private val isKitKatRange: Boolean
        /**
         * Check if the build is part of the [Build.VERSION_CODES.KITKAT] release.
         *
         * @return true if of the correct version, false otherwise
         */
        get() {
            val apiLevel = Build.VERSION.SDK_INT
            // True only for API 19 and 20.
            return apiLevel >= Build.VERSION_CODES.KITKAT && apiLevel < Build.VERSION_CODES.LOLLIPOP
        }

    /**
     * Method used to obtain a unique file in case of conflicts.
     * @param context the application context.
     *
     * @return a unique `File` that can safely be used for creating (and/or writing).
     */
    fun getUniqueFile(context: Context, from: File): File? {
        // names[0] is used as the prefix and names[1] as the suffix.
        val names = FileExtensionUtils.splitFileName(from)
        val toPrefix = names[0]
        val toSuffix = names[1]
        return buildUniqueFile(context, from, toPrefix, toSuffix)
    }

    /**
     * Method to delete a file, either using the normal [File.delete] or using API calls
     * to access an external SD card.
     *
     * @param context the application context.
     * @param file    the `File` to be deleted.
     * @return `true` if the operation was successful.
     */
    fun deleteFile(context: Context, file: File): Boolean {
        // The plain delete comes first. The document delete is used only when that fails and the
        // file is on the SD card.
        var deleted = file.delete()
        if (!deleted && needsDocumentAccess(file)) {
            val documentFile = getDocumentFile(file, false, context)
            if (documentFile != null) {
                deleted = documentFile.delete()
            }
        }
        return deleted
    }

    /**
     * Get Uri for Path
     *
     * @param path the path to get the URI for
     * @return [Uri]
     */
    private fun getUriForPath(context: Context, path: String): Uri {
        val file = File(path)
        var uri = Uri.fromFile(file)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 a FileProvider content URI replaces the file URI. Its authority is the
            // package name plus ".provider".
            uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        }
        return uri
    }

    /**
     * Clear a directory without deleting it
     *
     * @param directory the directory to clear
     * @param rootPath  the root path, must not be empty
     * @return true if clearing was success, false otherwise
     */
    fun clearDirectory(context: Context, directory: File, rootPath: String): Boolean {
        // This requires a non-empty rootPath, an existing directory and no pending SD card grant.
        // Failures on individual entries are ignored, and true is still returned.
        if (!TextUtils.isEmpty(rootPath) && directory.isDirectory && !needsSdcardPermission(context) && directory.exists()) {
            val fileList: Array<File?>? = directory.listFiles()
            if (fileList != null) {
                for (existingFile: File? in fileList) deleteFile(context, existingFile!!)
            }
            return true
        }
        return false
    }

    private val isLollipopRange: Boolean
        /**
         * Check if the build is part of the [Build.VERSION_CODES.LOLLIPOP] release.
         *
         * @return true if of the correct version, false otherwise
         */
        get() {
            val apiLevel = Build.VERSION.SDK_INT
            // True only for API 21 and 22.
            return apiLevel >= Build.VERSION_CODES.LOLLIPOP && apiLevel < Build.VERSION_CODES.M
        }

    /**
     * Checks whether an app has write access to a specific [File]
     *
     * @param file the file to check
     * @return true if has write access to a [File], false otherwise
     */
    fun canWriteFile(file: File): Boolean {
        // For an existing path, File.canWrite decides. For a missing path, writability is probed
        // by creating the file and then deleting it, so nothing is left behind when both steps
        // succeed.
        var canWrite = file.exists() && file.canWrite()

        if (!canWrite && !file.exists()) {
            // Try creating and removing the file itself to see if it can be written
            try {
                canWrite = if (!file.isDirectory) {
                    // The wanted file isn't a directory, so lets create the file
                    file.createNewFile() && file.delete()
                } else {
                    // The wanted file is a directory, so lets create the directory ourselves
                    file.mkdirs() && file.delete()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return canWrite
    }

    /**
     * Gets a file that doesn't already exist, based on the name of the specified file
     *
     * @param origin the original file
     * @return the file if it doesn't exist, or the first available name that doesn't already exist
     */
    fun getAvailableFile(origin: File): File {
        val originParent = origin.getParentFile()

        // With no parent, origin is returned unchanged. Otherwise a missing parent is created
        // first. For example, if "a.jpg" is taken, "(1)a.jpg" is tried, then "(2)a.jpg", and so
        // on.
        if (originParent != null) {
            if (!originParent.exists()) {
                originParent.mkdirs()
            }

            var file = File(originParent, origin.getName())
            var i = 1
            while (file.exists() && (i < Int.Companion.MAX_VALUE)) {
                // Create a new file
                file = File(originParent, "(" + i + ")" + origin.getName())
                i++
            }
            return file
        } else {
            return origin
        }
    }

    /**
     * This method will detect whether the folder can be written, if not the SAF library will be put into play
     *
     * @param context   the context
     * @param directory the folder to check
     * @return true if the folder can be written, directly or through SAF
     */
    fun ensureWritable(context: Context, directory: File): Boolean {
        // True if the folder can be written directly or through the document tree. The document
        // lookup creates missing directories.
        var result = canWriteFile(directory)
        if (!result && needsDocumentAccess(directory)) {
            val file = getDocumentFile(directory, true, context)
            if (file != null && file.canWrite()) {
                result = true
            }
        }
        return result
    }

    /**
     * Copy folder from source to destination. This method will copy all contents from source to the new directory
     *
     * @param context    the context
     * @param sourcePath the original directory
     * @param targetPath the directory to move to
     * @return true if succeed, false if did not
     */
    fun copyDirectory(
        context: Context,
        sourcePath: File,
        targetPath: File
    ): Boolean {
        if (!sourcePath.exists()) {
            return false
        }
        // The target must not exist yet, so an existing folder is never merged into. Copying stops
        // at the first failed entry and leaves already copied entries in place.
        if (targetPath.exists()) {
            return false
        }
        if (!makeDirectories(context, targetPath)) {
            return false
        }

        val files: Array<File?>? = sourcePath.listFiles()
        if (files != null) {
            for (currentFile: File? in files) {
                // Path of the file in the target directory
                val newFile = File(targetPath, currentFile!!.getName())
                // COPY FILE
                // If the file is a folder, use recursion
                val copyFailure: Boolean = if (currentFile.isFile()) {
                    !copyFile(context, currentFile, newFile)
                } else if (currentFile.isDirectory()) {
                    // Recursive!
                    !copyDirectory(context, currentFile, newFile)
                } else {
                    // Entries that are neither files nor directories count as failures.
                    true
                }
                if (copyFailure) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * 保留sd 卡 Uri
     */
    fun saveTreeUri(context: Context?, rootPath: String, uri: Uri): Boolean {
        // The URI is stored only if the tree grants write access. rootPath appears only in the
        // log.
        val documentFile = DocumentFile.fromTreeUri(context!!, uri)
        if (documentFile != null && documentFile.canWrite()) {
            SdcardRootPrefs.setSdcardRoot(context, uri.toString())
            return true
        }

        Log.e(TAG, "no write permission: " + rootPath)
        return false
    }

    /**
     * 清除已保存的sdcard Uri
     */
    fun resetSdcardRoot(context: Context): Boolean {
        val result = SdcardRootPrefs.getSdcardRoot(context)
        if (result.isNullOrEmpty()) {
            return false
        }
        // Clearing the stored URI makes getSdcardRoot report no grant. clearCache makes the roots
        // be queried again.
        SdcardRootPrefs.setSdcardRoot(context, "")
        clearCache()
        AdLogUtils.log("FileManager", "删除本地缓存sdcard路径")
        return true
    }

    fun requestTreeAccess(context: Context, rootPath: String) {
        var intent: Intent? = null
        // On API 24 to 28 a per-volume access intent is used for the volume holding rootPath.
        // Otherwise, or when no volume matches, the generic tree picker is used. The result comes
        // back with OPEN_TREE_REQUEST_CODE, and context must be an Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val systemService: StorageManager =
                context.getSystemService(StorageManager::class.java)!!
            val volume = systemService.getStorageVolume(File(rootPath))
            if (volume != null) { //only valid on >= 24
                intent = volume.createAccessIntent(null)
            }
        }
        AdLogUtils.log(TAG, "showOpenDocumentTree" + (intent == null))
        if (intent == null) {
            intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        }
        (context as Activity).startActivityForResult(intent, OPEN_TREE_REQUEST_CODE)
    }

    fun copyFileContent(context: Context, source: File, targetFile: File): Boolean {
        var inStream: FileInputStream? = null
        var outStream: OutputStream? = null
        try {
            // First try the normal way
            inStream = FileInputStream(source)
            // A writable target is copied through FileChannel.
            if (canWriteFile(targetFile)) {
                // Write directly
                outStream = FileOutputStream(targetFile)
                //使用 FileChannel 进行拷贝
                val fc: FileChannel = inStream.getChannel()
                val fcTo: FileChannel = outStream.getChannel()
                fc.transferTo(0, fc.size(), fcTo)
            } else {
                when {
                    // Without direct write access, only API 19 to 22 have a fallback. Other
                    // versions return false without writing.
                    isLollipopRange -> {
                        // Storage Access Framework
                        val targetDocument =
                            getDocumentFile(File(targetFile.absolutePath), false, context)
                        if (targetDocument == null) {
                            return false
                        }
                        outStream = context.getContentResolver().openOutputStream(targetDocument.uri)
                    }
                    isKitKatRange -> {
                        val dest = targetFile.absolutePath
                        val targetUri = getUriForPath(context, dest)
                        outStream = context.getContentResolver().openOutputStream(targetUri)
                    }
                    else -> {
                        return false
                    }
                }
                if (outStream != null) {
                    // Both for SAF and for Kitkat, write to output stream.
                    val buffer = ByteArray(4096)
                    var bytesRead: Int
                    while ((inStream.read(buffer).also { bytesRead = it }) != -1) {
                        outStream.write(buffer, 0, bytesRead)
                    }
                }
            }
            return true
        } catch (e: Exception) {
            AdLogUtils.log(
                TAG, "Error when copying file from "
                        + source.absolutePath + " to " + targetFile.absolutePath, e
            )
            return false
        } finally {
            // Both streams are closed here on every path, and failures on close are ignored.
            runCatching {
                inStream?.close()
            }

            runCatching {
                outStream?.close()
            }
        }
    }

    fun buildUniqueFile(context: Context, from: File, toPrefix: String, toSuffix: String): File? {
        // A missing parent is created through makeDirectories, and that result is not checked. For
        // example, prefix "a" and suffix ".jpg" give "a.jpg", then "a(1).jpg", and so on.
        val targetParent = from.parentFile ?: return null

        // File creation
        if (!targetParent.exists()) {
            makeDirectories(context, targetParent)
        }
        var file = File(targetParent, toPrefix + toSuffix)
        var i = 1
        while (file.exists() && (i < Int.Companion.MAX_VALUE)) {
            // Create a new file
            file = File(targetParent, toPrefix + "(" + i + ")" + toSuffix)
            i++
        }
        return file
    }
}
