package com.talrobex.privacy.util.album

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.webkit.MimeTypeMap
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.cloudbackup.data.CloudEntity
import com.talrobex.hide.AppContextHolder
import com.talrobex.hide.DocumentsUtils
import com.talrobex.hide.HideFilePaths
import com.talrobex.hide.HidePathUtils
import com.talrobex.hide.file.FileEntry
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.gen.FileHideInfoDao
import com.talrobex.privacy.hidefile.BookMarkInfo
import com.talrobex.privacy.model.Media
import com.talrobex.privacy.util.stats.SpaceStorage
import org.greenrobot.greendao.query.QueryBuilder
import java.io.File
import java.io.FileOutputStream

/**
 * 相册（v1 隐藏文件记录）相关的操作
 */
class AlbumHelper private constructor() {

    companion object AlbumFolderHelper {
        private val helper by lazy { AlbumHelper() }

        @JvmStatic
        fun getInstance(): AlbumHelper = helper

        /**
         * v1 隐藏文件记录的 DAO
         */
        @JvmStatic
        fun getFileHideInfoDao(): FileHideInfoDao = hideDaoProvider()

        /**
         * 在后台删除更新时间不晚于 timeThreshold 的 v1 回收文件，完成后在主线程回调
         */
        val hideInfoDao: FileHideInfoDao
            get() = hideDaoProvider()

        /**
         * 最近一次拍照/录像写入的文件，拍摄结果（请求码 104/105）回来后从这里取
         */
        private var imagePath = ""
        private var videoPath = ""

        /**
         * 文件的云备份状态：1 表示还在备份队列中，0 表示没有待处理的备份任务
         */
        @JvmStatic
        fun getMediaType(filePath: String): Int {
            val manager = com.talrobex.cloudbackup.CloudSyncManager.getInstance()
            // 云同步未初始化（Drive 未登录）时没有备份队列
            return if (manager.isInitialized && manager.tracker.containsPath(filePath)) 1 else 0
        }

        /**
         * 把 source 目录下的文件移回 target 目录（文件夹改名失败时还原）
         */
        @JvmStatic
        fun restoreFiles(context: Context, source: File, target: File) {
            source.listFiles()?.forEach { DocumentsUtils.renameFile(context, it, File(target, it.name)) }
        }

        /**
         * 隐私空间里的相册文件夹
         */
        @JvmStatic
        fun loadAlbumFolders(context: Context): List<FileEntry> = HidePathUtils.listFiles(HideFile.FileType.PHOTO, true)

        fun imageDir(): String = imagePath

        fun videoDir(): String = videoPath

        /**
         * 拍照，照片存到 SpaceStorage 的 Camera 目录，结果回到请求码 104
         */
        @JvmStatic
        fun openAlbumFolder(activity: Activity) {
            imagePath = cameraFile("IMG_", ".jpg")
            capture(activity, MediaStore.ACTION_IMAGE_CAPTURE, imagePath, 104)
        }

        /**
         * 录像，结果回到请求码 105
         */
        @JvmStatic
        fun openAlbum(activity: Activity) {
            videoPath = cameraFile("VID_", ".mp4")
            capture(activity, MediaStore.ACTION_VIDEO_CAPTURE, videoPath, 105)
        }

        private fun cameraFile(prefix: String, suffix: String): String {
            val dir = File(SpaceStorage.getCameraPath())
            dir.mkdirs()
            return File(dir, prefix + System.currentTimeMillis() + suffix).absolutePath
        }

        private fun capture(activity: Activity, action: String, path: String, requestCode: Int) {
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", File(path))
            val intent = Intent(action)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivityForResult(intent, requestCode)
        }

        fun toImageHideFile(path: String): HideFile = toHideFile(path, HideFile.FileType.PHOTO)

        fun toVideoHideFile(path: String): HideFile = toHideFile(path, HideFile.FileType.VIDEO)

        private fun toHideFile(path: String, fileType: HideFile.FileType): HideFile =
            HidePathUtils.createHideFile(fileType, path) ?: HideFile().apply {
                hidePath = path
                type = fileType.name
            }

        /**
         * 选中的文件里是否有在外置 SD 卡上的
         */
        @JvmStatic
        fun hasSdcardMedia(medias: List<Media>): Boolean = medias.any { HideFilePaths.isExternalSdCardFile(it.path) }

        /**
         * 后台读取相册文件夹，不为空时在主线程回调
         */
        @JvmStatic
        fun scan(context: Context, callback: () -> Unit) {
            ThreadUtils.runInBackground(NonEmptyAlbumNotifier(context, callback))
        }

        /**
         * 下载完成的文件对应的待隐藏记录
         */
        @JvmStatic
        fun getHideFile(path: String): HideFile {
            val file = File(path)
            return HideFile.create(HidePathUtils.appContext(), path, file.parent ?: "", HideFile.typeOf(file.name)).apply {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""
            }
        }

        /**
         * 下载目标文件夹；保存在下载任务里，完成后作为 moveToDir 的 tagDirPath
         */
        @JvmStatic
        fun getFolderInfo(context: Context, folderPath: String): String = File(folderPath).apply { mkdirs() }.absolutePath

        /**
         * 把下载完成的文件以 name 为名隐藏到 tagDirPath 文件夹，返回隐藏后的文件，失败返回 null
         */
        @JvmStatic
        fun moveToDir(context: Context, originPath: String, tagDirPath: String, name: String?): File? {
            val hideFile = getHideFile(originPath)
            if (!name.isNullOrEmpty()) {
                hideFile.fileName = if (hideFile.extension.isEmpty() || name.endsWith("." + hideFile.extension)) name else name + "." + hideFile.extension
            }
            val type = HideFile.FileType.valueOf(hideFile.type)
            val hidden = HidePathUtils.operator.importFile(type, listOf(hideFile), tagDirPath, true)?.firstOrNull() ?: return null
            return File(hidden.realFilePath)
        }

        /**
         * 云端下载的临时文件移到隐藏目录 targetFile，并以原文件名 originalDir 写入隐藏记录
         */
        @JvmStatic
        fun saveDownloadedFile(context: Context, entity: CloudEntity, tempFile: File, targetFile: File, logicPath: String, originalDir: String?) {
            targetFile.parentFile?.mkdirs()
            if (tempFile.renameTo(targetFile) || (tempFile.copyTo(targetFile, true).exists() && tempFile.delete())) {
                AppContextHolder.addRecord(targetFile.absolutePath, logicPath, SpaceStorage.detectFileType(logicPath) ?: HideFile.typeOf(logicPath), originalDir)
            }
        }

        /**
         * 书签图标文件
         */
        @JvmStatic
        fun createImageFile(context: Context): File? {
            val dir = File(context.filesDir, "bookmark_icon")
            return if (dir.isDirectory || dir.mkdirs()) File(dir, "icon_" + System.currentTimeMillis() + ".png") else null
        }

        @JvmStatic
        fun saveBitmap(bitmap: Bitmap, path: String?) {
            path ?: return
            FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        @JvmStatic
        fun clearOutdatedFiles(timeThreshold: Long, callback: () -> Unit) {
            ThreadUtils.runInBackground(ExpiredFileCleanupTask(timeThreshold, callback))
        }
    }

    /**
     * 浏览器书签（BOOK_MARKS_INFO）
     */
    fun queryBookmarks(): QueryBuilder<BookMarkInfo> = bookDaoProvider().queryBuilder()

    fun insertBookmark(bookmark: BookMarkInfo) = bookDaoProvider().insert(bookmark)

    fun updateBookmark(bookmark: BookMarkInfo) = bookDaoProvider().update(bookmark)

    fun deleteBookmark(bookmark: BookMarkInfo) = bookDaoProvider().delete(bookmark)

    fun save(bookmark: BookMarkInfo) = bookDaoProvider().save(bookmark)
}
