package com.talrobex.hide

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.talrobex.hide.dao.RecycleDao
import com.talrobex.hide.dao.content.AbstractDao
import com.talrobex.hide.dao.content.AudioDao
import com.talrobex.hide.dao.content.DocDao
import com.talrobex.hide.dao.content.PhotoDao
import com.talrobex.hide.dao.content.VideoDao
import com.talrobex.hide.dao2.FolderDao
import com.talrobex.hide.file.Audio
import com.talrobex.hide.file.Doc
import com.talrobex.hide.file.FileEntry
import com.talrobex.hide.file.HideFile
import com.talrobex.hide.file.Photo
import com.talrobex.hide.file.RecycleBin
import com.talrobex.hide.file.Video
import java.io.File

/**
 * v2 隐藏文件数据库，保存在隐藏根目录下的 database 文件夹（卸载后仍可找回）
 */
@Database(
    entities = [Photo::class, Video::class, Audio::class, Doc::class, RecycleBin::class, FileEntry::class],
    version = 1,
    exportSchema = false
)
abstract class FileDatabase : RoomDatabase() {

    abstract fun photoDao(): PhotoDao
    abstract fun videoDao(): VideoDao
    abstract fun audioDao(): AudioDao
    abstract fun docDao(): DocDao
    abstract fun recycleDao(): RecycleDao
    abstract fun folderDao(): FolderDao

    fun getContentDao(fileType: HideFile.FileType): AbstractDao = when (fileType) {
        HideFile.FileType.VIDEO -> videoDao()
        HideFile.FileType.AUDIO -> audioDao()
        HideFile.FileType.DOC -> docDao()
        else -> photoDao()
    }

    companion object {
        const val DATABASE_NAME = "hide_v2.db"

        @Volatile
        private var instance: FileDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): FileDatabase {
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, FileDatabase::class.java, databasePath(context))
                    .allowMainThreadQueries()
                    .build().also { instance = it }
            }
        }

        @JvmStatic
        fun getDataBase(context: Context): FileDatabase = getInstance(context)

        /**
         * 存储卷已初始化时放在 <内置根>/<文件夹>/database 下，否则用应用自己的数据库目录
         */
        private fun databasePath(context: Context): String {
            val config = HidePathUtils.getHideConfig() ?: return DATABASE_NAME
            val dir = File(HideFilePaths.internalRootPath, config.getFolderName() + File.separator + "database")
            return if (dir.exists() || dir.mkdirs()) File(dir, DATABASE_NAME).absolutePath else DATABASE_NAME
        }
    }
}
