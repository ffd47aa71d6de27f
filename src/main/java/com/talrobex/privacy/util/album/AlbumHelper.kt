package com.talrobex.privacy.util.album

import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.privacy.gen.FileHideInfoDao
import com.talrobex.privacy.hidefile.BookMarkInfo
import org.greenrobot.greendao.query.QueryBuilder

/**
 * 相册（v1 隐藏文件记录）相关的操作
 */
class AlbumHelper private constructor() {

    companion object AlbumFolderHelper {
        private val instance by lazy { AlbumHelper() }

        @JvmStatic
        fun getInstance(): AlbumHelper = instance

        /**
         * v1 隐藏文件记录的 DAO
         */
        @JvmStatic
        fun getFileHideInfoDao(): FileHideInfoDao = hideDaoProvider()

        /**
         * 在后台删除更新时间不晚于 timeThreshold 的 v1 回收文件，完成后在主线程回调
         */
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
