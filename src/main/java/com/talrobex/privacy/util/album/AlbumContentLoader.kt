/*
 * Lists the media files of one album. load builds a MediaStore query filtered by media type and
 * bucket id, newest modified first, and loadInternal runs it through the app's content resolver.
 * cursorToItems then turns each row into a HideFile through valueOf. It keeps only rows whose path
 * is an existing regular file, and it builds a fresh list on every call.
 */
package com.talrobex.privacy.util.album

import android.content.Context
import android.database.Cursor
import android.database.Cursor.FIELD_TYPE_STRING
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.ContentResolverCompat
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.util.stats.SpaceStorage
import com.xingin.hey.heygallery.loader.AlbumMediaLoader
import java.io.File

class AlbumContentLoader(private val context: Context) {
    companion object {
        private const val TAG = "AlbumLoader"
    }

    /**
     * 将查询结果转换为资源列表
     * @param cursor 查询结果游标
     * @return 资源列表
     */
    private fun cursorToItems(cursor: Cursor): List<HideFile> {
        // use closes the cursor once the list is built, even if valueOf throws.
        return cursor.use {
            if (it.position > 0) {
                it.moveToFirst()
            }
            val list = ArrayList<HideFile>()
            // A freshly queried cursor sits before its first row, so each moveToNext steps to the
            // next row until it returns false past the end.
            while (it.moveToNext()) {
                val mediaFile = valueOf(it)
                val file = File(mediaFile.path)
                // Existence is checked on disk rather than taken from the index. An empty path
                // from valueOf gives File(""), which does not exist, so that row is dropped.
                if (file.exists() && !file.isDirectory) {
                    list.add(mediaFile)
                }
            }
            list
        }
    }

    /**
     * 获取某个专辑内的资源列表（可能有视频和图片、gif等）
     * @param albumInfo 专辑信息
     * @param actionType 操作类型，决定查询图片还是视频
     * @return 资源列表
     */
    fun load(albumInfo: AlbumInfo, actionType: String): List<HideFile> {
        // The selection has two placeholders, and appending mId makes the album's bucket id fill
        // bucket_id=?. Matching the first SpaceStorage.actionTypes entry picks the image
        // arguments; any other value picks the video ones.
        val selectionArgs = if (actionType == SpaceStorage.actionTypes[0]) {
            AlbumMediaLoader.GROUPED_SELECTION_ARGS_ONLY_IMAGE + albumInfo.mId
        } else {
            AlbumMediaLoader.GROUPED_SELECTION_ARGS_ONLY_VIDEO + albumInfo.mId
        }
        return cursorToItems(
            loadInternal(
                AlbumMediaLoader.QUERY_URL,
                AlbumMediaLoader.PROJECTION,
                "(media_type=?) AND  bucket_id=? AND _size>0",
                selectionArgs,
                "date_modified DESC"
            )
        )
    }

    private fun loadInternal(
        uri: Uri,
        projection: Array<out String>,
        selection: String,
        selectionArg: Array<out String>,
        sortOrder: String
    ): Cursor {
        return ContentResolverCompat.query(
            context.contentResolver,
            uri,
            projection,
            selection,
            selectionArg,
            sortOrder,
            null
        )
    }

    /**
     * 组装自己的资源对象
     * @param cursor 查询结果游标
     * @return 自己的资源对象
     */
    fun valueOf(cursor: Cursor): HideFile {
        // A column is read only when its cell holds a string, so null or non-text cells become an
        // empty string instead of null.
        val mimeType =
            if (FIELD_TYPE_STRING == cursor.getType(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)) && cursor.getString(
                    cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
                ) != null
            ) {
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE))
            } else {
                ""
            }
        val fileFilePath =
            if (FIELD_TYPE_STRING == cursor.getType(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)) && cursor.getString(
                    cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                ) != null
            ) {
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))
            } else {
                ""
            }
        val fileType = HideFile.fileTypeOf(mimeType)
        // Example: a path of /sdcard/DCIM/a.jpg gives the parent /sdcard/DCIM, while a path with
        // no parent, such as an empty one, gives an empty string.
        val parent =
            HideFile.create(context, fileFilePath, File(fileFilePath).parentFile?.absolutePath ?: "", fileType)
        return parent
    }

}
