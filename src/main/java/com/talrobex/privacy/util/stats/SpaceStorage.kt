/*
 * Central object for the app's private storage layout. On first access, init reads the external
 * storage root, resolves the space root and builds fixed directory paths under rootPath. The
 * object maps action-type strings to HideFile.FileType and category names, classifies a path by
 * prefix-matching it against each type's folder from getActionDir, and looks records up in
 * FileDatabase by the detected type. It also formats byte sizes and wraps DesCipher hex
 * encryption. Hidden-side paths come from swapping the externalRoot prefix for spaceRoot. enabled
 * is volatile, so a change made on one thread is visible to readers on others.
 */
package com.talrobex.privacy.util.stats

import android.content.Context
import com.talrobex.hide.DocumentsUtils
import com.talrobex.hide.FileDatabase
import com.talrobex.hide.HideFilePaths
import com.talrobex.hide.file.HideFile
import com.talrobex.framework.utils.AppContext
import com.talrobex.privacy.ui.activity.operation.dialog.SpaceMainResultDialog
import com.talrobex.privacy.util.storage.SDCardUtils
import java.io.File

object SpaceStorage {

    private const val logCacheDir: String = "filelog"

    private const val cacheDir: String = "cache"

    const val privateFilePrefix: String = "psfile_"

    const val tempFilePrefix: String = "pstemp_"

    const val DES_KEY: String = "lds*key*"

    private const val nomediaName: String = ".nomedia"

    const val videoDirName: String = ".video"

    const val cloudDirName: String = ".cloud"

    const val hunterDirName: String = "hunter"

    private const val fixedName: String = "fixed"

    /**
     * externalRoot joined with ".ldsPs"; every other fixed path below is built on it.
     */
    @JvmField
    val rootPath: String

    private val cameraPath: String

    private val recyclePath: String

    @JvmField
    val cloudPath: String

    val nomediaPath: String

    private var hunterPath: String

    private val logCachePath: String

    val externalRoot: String

    /**
     * Reassigned by resolveSpaceRoot, so paths derived from it later follow the latest value.
     */
    var spaceRoot: String
    @Volatile
    private var enabled = false

    const val countColumn = "count"

    const val bucketIdColumn = "bucket_id"
    const val bucketNameColumn = "bucket_display_name"
    const val durationColumn = "duration"
    const val actionTypeKey = "actionType"
    const val notesAction = "action_notes"
    const val downloadAction = "action_download"
    const val videoAction = "action_video"
    const val audiosAction = "action_audios"
    const val docAction = "action_doc"
    const val photoAction = "action_photo"
    const val recycleAction = "action_recycle"

    /**
     * Order matters: typeSizes looks actions up by index 0..3, i.e. photo, video, doc, audio.
     */
    val actionTypes = arrayListOf(
        photoAction, videoAction,
        docAction, audiosAction,
        downloadAction, recycleAction, notesAction
    )

    const val rootDirName = ".ldsPs"
    const val cameraDirName = "Camera"
    const val recycleDirName = "recycle"
    const val databaseDirName = "database"
    const val defaultSpaceName = "Default"

    /**
     * Keyed by position in actionTypes, so reordering that list changes which action gets which
     * list.
     */
    val typeSizes = hashMapOf(
        actionTypes[0] to listOf(8),
        actionTypes[1] to listOf(14),
        actionTypes[2] to listOf(
            13,
            15, 7, 3, 9, 2, 12, 10, 11
        ),
        actionTypes[3] to listOf(1)
    )

    var isInitialized = false

    val reservedNames = listOf(
        nomediaName,
        videoDirName,
        fixedName
    )

    const val plusSign = "+"

    const val loadSucceedAction = "com.talrobex.privacy.loadSucceed"

    /**
     * externalRoot must be set first, because resolveSpaceRoot hands it to HideFilePaths; rootPath
     * and the paths after it only need externalRoot.
     */
    init {
        externalRoot = SDCardUtils.getExternalStorageDirectory()
        spaceRoot = resolveSpaceRoot()

        rootPath = externalRoot + File.separator + rootDirName
        logCachePath = rootPath + File.separator + logCacheDir + File.separator + cacheDir
        cameraPath = rootPath + File.separator + cameraDirName
        recyclePath = rootPath + File.separator + recycleDirName
        cloudPath = rootPath + File.separator + cloudDirName
        nomediaPath = rootPath + File.separator + nomediaName
        hunterPath = rootPath + File.separator + hunterDirName
    }

    fun resolveSpaceRoot(): String {
        //获取預設的配置
        val rootDir = DocumentsUtils.getStorageRoots(
            AppContext.get()
        )
        // Only the first storage root is used. If it is empty, the reset is requested, but root is
        // not reread, so the empty value is still stored.
        val root = rootDir.get(0)
        if (root.isEmpty()) {
            //重新设置为预设，如果失败就为空
            DocumentsUtils.resetSdcardRoot(
                AppContext.get()
            )
        }
        spaceRoot = root
        // Keeps HideFilePaths in step with both roots each time the space root is resolved.
        HideFilePaths.setStorageRootPath(externalRoot, spaceRoot)
        return root
    }

    fun getRootPath(): String {
        return rootPath
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    fun getDatabaseDir(): String {
        return "$rootPath${File.separator}$databaseDirName"
    }

    fun getRelativeRootPath(): String {
        // Swaps the external prefix for the space root, e.g. external "/storage/emulated/0" and
        // space "/storage/X" give "/storage/X/.ldsPs".
        return rootPath.replace(externalRoot, spaceRoot)
    }

    fun getLogCachePath(): String {
        return logCachePath
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isHidden(file: File): Boolean {
        return HideFilePaths.isExternalSdCardFile(file.absolutePath)
    }

    @JvmStatic
    fun toCategoryName(actionType: String?): String {
        // Null or unknown action types, including download, notes and recycle, give "".
        return when(actionType) {
            audiosAction -> {
                "audio"
            }
            videoAction -> {
                "video"
            }
            photoAction -> {
                "photo"
            }
            docAction -> {
                "file"
            }
            else -> {
                ""
            }
        }
    }

    @Throws(Exception::class)
    fun encrypt(data: String): String {
        return DesCipher.encryptHex(data, DES_KEY)
    }

    @Throws(Exception::class)
    fun decrypt(encodeStr: String): String {
        return DesCipher.decryptHex(encodeStr, DES_KEY)
    }

    val hideDatabasePath: String
        get() = HideFilePaths.fixedPath

    fun setHunterPath(path: String) {
        // Affects every later getActionDir(downloadAction) call and getVideoCacheDir.
        hunterPath = path
    }

    fun isFileOfAction(actionType: String, file: String, hidden: Boolean): Boolean {
        // Plain string prefix test against the type's folder, hidden or normal as requested.
        return file.startsWith(getActionDir(actionType, hidden))
    }

    fun isAudioFile(file: String): Boolean {
        return isFileOfAction(audiosAction, file, isHidden(File(file)))
    }

    fun isVideoFile(file: String): Boolean {
        return isFileOfAction(videoAction, file, isHidden(File(file)))
    }

    fun isPhotoFile(file: String): Boolean {
        return isFileOfAction(photoAction, file, isHidden(File(file)))
    }

    fun isDocFile(file: String): Boolean {
        return isFileOfAction(docAction, file, isHidden(File(file)))
    }

    @JvmStatic
    fun toHideFileType(actionType: String): HideFile.FileType {
        // Any action not listed, such as downloadAction or notesAction, falls back to PHOTO.
        return when (actionType) {
            photoAction ->  {
                return HideFile.FileType.PHOTO
            }
            videoAction -> {
                return HideFile.FileType.VIDEO
            }
            audiosAction ->  {
                return HideFile.FileType.AUDIO
            }
            docAction ->  {
                return HideFile.FileType.DOC
            }
            recycleAction -> {
                return HideFile.FileType.RECYCLE
            }
            else -> {return HideFile.FileType.PHOTO}
        }
    }

    fun toActionType(hideFile: HideFile): String? {
        // hideFile.type is compared with enum names as strings; an unmatched value gives null.
        return when (hideFile.type) {
            HideFile.FileType.PHOTO.name ->  {
                return photoAction
            }
            HideFile.FileType.VIDEO.name -> {
                return videoAction
            }
            HideFile.FileType.AUDIO.name ->  {
                return audiosAction
            }
            HideFile.FileType.DOC.name ->  {
                return docAction
            }
            HideFile.FileType.RECYCLE.name -> {
                return recycleAction
            }
            else -> {null}
        }
    }

    @JvmStatic
    fun detectFileType(logicPath: String): HideFile.FileType? {
        // The first matching folder wins, checked in the order audio, doc, photo, video; each
        // check picks the hidden or normal folder through isHidden.
        return when {
            isAudioFile(logicPath) -> {HideFile.FileType.AUDIO}
            isDocFile(logicPath) -> {HideFile.FileType.DOC}
            isPhotoFile(logicPath) -> {HideFile.FileType.PHOTO}
            isVideoFile(logicPath) -> {HideFile.FileType.VIDEO}
            else -> {null}
        }
    }

    /**
     * 检查当前存储空间
     */
    fun checkStorageSpace(context: Context): Boolean {
        // The check runs only when no space root was resolved; otherwise it returns false without
        // measuring anything.
        if (spaceRoot.isEmpty()) {
            val nomedia = File(rootPath)
            if (!nomedia.exists()) {
                nomedia.mkdirs()
            }
            // The threshold is 10 * 1024 * 1024 = 10,485,760 bytes; below it the dialog is shown
            // and true tells the caller space is short.
            if (SDCardUtils.getAvailableSize(rootPath) < 10 * 1024 * 1024) {
                val noSpaceTip =
                    SpaceMainResultDialog(context)
                noSpaceTip.show()
                return true
            }
        }
        return false
    }

    fun getPrimaryDirectory(context: Context, root: String?): String {
        return HideFilePaths.mapToInternalPath(context, root) ?: ""
    }

    fun getHunterPath(): String {
        return hunterPath
    }

    fun formatSize(size: Long): String? {
        val kb = 1024L
        val mb = kb * 1024
        val gb = mb * 1024
        // The kb branch uses >, so exactly 1024 prints "1024 B", while 1536 prints "1.5 KB" and
        // 150 MB prints "150 MB". String.format uses the default locale, so the decimal mark may
        // be a comma.
        return when {
            size >= gb -> {
                String.format("%.1f GB", size.toFloat() / gb)
            }
            size >= mb -> {
                val f = size.toFloat() / mb
                String.format(if (f > 100) "%.0f MB" else "%.1f MB", f)
            }
            size > kb -> {
                val f = size.toFloat() / kb
                String.format(if (f > 100) "%.0f KB" else "%.1f KB", f)
            }
            else -> String.format("%d B", size)
        }
    }

    fun getHideDirectory(context: Context, root: String?): String {
        return HideFilePaths.mapToExternalPath(context, root)?: ""
    }

    /**
     * The four media types and recycle use HideFilePaths' type folders. Download uses hunterPath,
     * moved onto spaceRoot when hidden. Any other action falls back to the photo folder.
     */
    fun getActionDir(actionType: String, hidden: Boolean = false): String {
        return if (actionType == photoAction
            || actionType == videoAction
            || actionType == docAction
            || actionType == audiosAction
            || actionType == recycleAction
            ) {
                HideFilePaths.getTypeFolderPath(AppContext.get(), toHideFileType(actionType), hidden)
            } else if(actionType == downloadAction) {
                val path = if (hidden) {
                    hunterPath.replace(externalRoot, spaceRoot)
                } else {
                    hunterPath
                }
                // The folder is created on every call, so even read-only lookups of the download
                // dir touch the file system.
                HideFilePaths.createFolder(AppContext.get(), path)
                path
            } else {
                    HideFilePaths.getTypeFolderPath(AppContext.get(), toHideFileType(photoAction), hidden)
            }
        }

    fun getCameraPath(): String {
        return cameraPath

    }

    fun getRecyclePath(): String {
        return recyclePath
    }

    private fun isInMediaDir(fileName: String, hidden: Boolean): Boolean {
        // Covers video, audio, doc and photo only; recycle and download folders never count.
        return (fileName.startsWith(getActionDir(videoAction, hidden)) || fileName.startsWith(getActionDir(audiosAction, hidden))|| fileName.startsWith(
            getActionDir(docAction, hidden)) || fileName.startsWith(getActionDir(photoAction, hidden)))
    }

    fun getVideoCacheDir(): File {
        // Always the non-hidden download dir, which this call also creates if missing.
        return  File(getActionDir (downloadAction), ".video_cache")
    }

    fun isHiddenFile(file: String): Boolean {
        // isHidden chooses which set of folders, hidden or normal, the path is matched against.
        return if (isHidden(File(file))) {
            isInMediaDir(file, true)
        } else {
            isInMediaDir(file, false)}
    }

    fun isPhotoOrVideoAction(actionType: String): Boolean {
        return actionType == photoAction || actionType == videoAction
    }
    fun isAudioAction(actionType: String): Boolean {
        return actionType == audiosAction
    }

    fun isDocAction(actionType: String): Boolean {
        return actionType == docAction
    }

    @JvmStatic
    fun findHideFile(logicPath: String): HideFile? {
        // Without a detected type there is no DAO to ask, so null is returned at once.
        val filetype = detectFileType(logicPath)
        return if (filetype != null) {
            FileDatabase.getInstance(AppContext.get()).getContentDao(filetype).getTargetFile(logicPath, true)
        } else null

    }

}
