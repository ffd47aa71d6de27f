/*
 * Builds a snapshot of folder and file counts for two storage volumes. loadAllFiles() creates a
 * type 0 device rooted at SpaceStorage.externalRoot and a type 1 device rooted at
 * SpaceStorage.spaceRoot, each with a permission flag. For every action type except download,
 * recycle and notes, it loads that action's directory into a Media, then it adds the hide root
 * folder. loadFormDisk() counts top-level files and passes each subfolder to DirectoryLoader,
 * which walks it recursively into an Album tree. Both devices are returned even when the second
 * volume is absent.
 */
package com.talrobex.privacy.work.browser

import android.text.TextUtils
import com.talrobex.framework.utils.permission.PermissionUtils
import com.talrobex.hide.DocumentsUtils
import com.talrobex.hide.HideFilePaths
import com.talrobex.privacy.application.PrivacySpaceApplication
import com.talrobex.privacy.bean.Media
import com.talrobex.privacy.bean.VolumeDevice
import com.talrobex.privacy.util.FileNameHelper
import com.talrobex.privacy.util.stats.SpaceStorage
import java.io.File

/**
 * 扫描用户文件并统计此信息
 */
object UserFileMonitor {
    @JvmStatic
    fun getFiles(): List<VolumeDevice>? {
            return loadAllFiles()

    }

    /**
     * 计算所有的文件
     */
    private fun loadAllFiles(): List<VolumeDevice>? {
        val spaceDevice = VolumeDevice().apply {
            this.path = SpaceStorage.externalRoot
            this.type = 0
            this.permission = PermissionUtils.hasStoragePermission()//有存储权限则表示有读文件的权限
        }
        // The local named externalRoot holds spaceRoot, and when it is null or empty the type 1
        // device is returned with no scanned medias.
        val externalRoot = SpaceStorage.spaceRoot
        val hasExternalSpace = !externalRoot.isNullOrEmpty()
        val externalDevice = VolumeDevice().apply {
            this.path = SpaceStorage.spaceRoot
            this.type = 1
            // The flag is true when DocumentsUtils reports that no SD-card permission is needed.
            this.permission =
                !DocumentsUtils.needsSdcardPermission(PrivacySpaceApplication.context())
        }
        //计算文件夹总文件数
        try {
            // Any Throwable thrown in this block ends the scan, and both devices keep whatever
            // medias were already added.
            SpaceStorage.actionTypes.forEach {
                //排除某些文件
                if (
                    TextUtils.equals(
                        it,
                        "action_download"
                    ) || TextUtils.equals("action_recycle", it)
                    || TextUtils.equals(it, "action_notes")
                ) {
                    // return@forEach skips to the next action type, like continue.
                    return@forEach
                }
                // false picks the type 0 volume's directory and true picks the type 1 one; a
                // missing directory yields null and adds nothing.
                val media = loadFormDisk(SpaceStorage.getActionDir(it, false))
                media?.let {
                    spaceDevice.medias.add(it)
                }
                //外置SD卡目录，仅在存在外置存储空间时加载
                if (hasExternalSpace) {
                    val externalMedia =
                        loadFormDisk(SpaceStorage.getActionDir(it, true))
                    externalMedia?.let {
                        externalDevice.medias.add(it)
                    }
                }
            }
            // 加载internal hide folder
            PrivacySpaceApplication.context().let { context ->
                spaceDevice.medias.add(loadFormDisk(HideFilePaths.getHideRootFolder(context, false)))
            }
            // 加载外置sd卡 hide folder
            if (hasExternalSpace) {
                // The hide root for the second volume is loaded only when that volume exists, the
                // same as the action directories.
                PrivacySpaceApplication.context().let { context ->
                    externalDevice.medias.add(loadFormDisk(HideFilePaths.getHideRootFolder(context, true)))
                }
            }


        } catch (ignore: Throwable) {
        }
        // The order is fixed: the type 0 device first, then the type 1 device.
        return listOf(spaceDevice, externalDevice)
    }

    /**
     * 加载文件夹内的所有文件
     */
    private fun loadFormDisk(dir: String?): Media? {
        // A null path or a directory that does not exist gives null.
        if (dir != null) {
            val directory = File(dir)
            if (directory.exists()) {
                val media = Media()
                media.name = directory.name
                // listFiles() returns null for a non-directory or an I/O error, which leaves a
                // Media with zero counts and no albums.
                val files = directory.listFiles()
                files?.let {
                    for (file in it) {
                        if (file.isDirectory) {
                            val album = Media.Album()
                            media.album.add(album)
                            // Albums follow listFiles() order, which File does not guarantee to be
                            // sorted.
                            DirectoryLoader(file, album).scan()
                        } else if (file.isFile) {
                            // Only direct files are counted here, and files nested in subfolders
                            // are counted in their albums.
                            media.fileCount++
                        }
                    }
                }
                return media
            }
        }
        return null
    }

    /**
     * 负责扫描，监控其下的文件
     */
    private class DirectoryLoader(private val file: File, private val album: Media.Album) {
        /**
         * 进行扫描
         */
        fun scan() {
            // album.path is the folder's absolute path with FileNameHelper.appendSuffix applied,
            // not the bare folder path.
            album.path = FileNameHelper.appendSuffix(file.absolutePath, ".ldsPs")
            //初始化数据
            album.fileCount = 0
            album.validFileCount = 0
            //遍历所有文件
            file.listFiles()?.forEach {
                if (it.isFile) {
                    album.fileCount++
                    val path = it.absolutePath
                    // The test uses the full path, so a "+" in a parent folder also qualifies; for
                    // example, a/b+c/x.jpg counts but a/pstemp_1+2 does not.
                    if (path.contains("+")
                        && !it.name.startsWith("pstemp_")
                    ) {
                        album.validFileCount++
                    }
                } else if (it.isDirectory) {
                    // 放入到子文件夹中
                    val childAlbum = Media.Album()
                    // Each level keeps its own counts, so a parent's fileCount does not include
                    // its child albums' files.
                    album.childDirectory.add(childAlbum)
                    //递归扫描
                    DirectoryLoader(it, childAlbum).scan()
                }
            }
        }
    }

}
