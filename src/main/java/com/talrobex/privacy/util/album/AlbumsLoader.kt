/*
 * Builds the list of image or video albums from the MediaStore files table. Below Android Q,
 * loadInternal has the provider group rows by bucket and count them, giving one row per album. On
 * Q and above it fetches one row per file, and parseAlbum groups and counts those rows in memory.
 * load walks the resulting cursor into AlbumInfo objects and drops albums whose cover path is a
 * directory.
 */
package com.talrobex.privacy.util.album

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.database.MergeCursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.talrobex.privacy.util.stats.SpaceStorage
import java.io.File

class AlbumsLoader(private val context: Context) {

    companion object {
        private const val TAG = "AlbumsLoader"

        val CONTENT_URI: Uri = MediaStore.Files.getContentUri("external")

        /**
         * Newest taken first, so the first row seen for each bucket, which becomes its cover, is
         * its most recent item.
         */
        const val SORT_ORDER = MediaStore.Images.Media.DATE_TAKEN + " DESC"


        /**
         * Column names of the grouped result, whose count comes from COUNT(*) AS count in
         * COUNT_QUERY_COLUMNS. They give the empty leading cursor the same columns as the query.
         */
        val ALBUM_COLUMNS_WITH_COUNT = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            "count"
        )

        val ALBUM_COLUMNS = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA
        )

        // 查询的字段（含计数）
        val COUNT_QUERY_COLUMNS = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            "COUNT(*) AS count"
        )

        // 查询的字段
        val MEDIA_COLUMNS = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA
        )

        // 查询条件，排除大小为0的数据
        const val SELECTION_MEDIA_TYPE =
            (MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " AND "
                    + MediaStore.Files.FileColumns.SIZE + ">0")

        // 查询条件，排除大小为0的数据，并按相册分组
        const val SELECTION_GROUPED =
            ("(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)"
                    + " AND " + MediaStore.Files.FileColumns.SIZE + ">0)"
                    + " GROUP BY (" + MediaStore.Files.FileColumns.BUCKET_ID)

        // 查询条件，排除大小为0的数据，并按相册分组
        const val SELECTION_IMAGES_AND_VIDEOS =
            ("(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)"
                    + " AND " + MediaStore.Files.FileColumns.SIZE + ">0)"
                    + " GROUP BY (" + MediaStore.Files.FileColumns.BUCKET_ID)


        val IMAGE_AND_VIDEO_TYPES = arrayOf(
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(),
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString()
        )


        val IMAGE_TYPE = arrayOf(
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString()
        )

        val VIDEO_TYPE = arrayOf(
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString()
        )
    }

    private fun loadInternal(actionType: String): Cursor? {
        val sortOrder = SORT_ORDER
        var projection = COUNT_QUERY_COLUMNS
        val selection: String
        val selectionArgs: Array<String>
        val albumColumn: Array<String>
        // From Q on, the query runs ungrouped with no count column. Earlier versions use
        // SELECTION_GROUPED, whose unbalanced parentheses close only when the selection is wrapped
        // in parentheses as the query is built, so that GROUP BY bucket_id takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            projection = MEDIA_COLUMNS
            selection = SELECTION_MEDIA_TYPE
            albumColumn = ALBUM_COLUMNS
        } else {
            selection = SELECTION_GROUPED
            albumColumn = ALBUM_COLUMNS_WITH_COUNT
        }
        // One argument fills the single media_type placeholder. The first SpaceStorage.actionTypes
        // entry selects images, and any other value selects videos.
        selectionArgs = if (actionType == SpaceStorage.actionTypes[0]) {
            IMAGE_TYPE
        } else {
            VIDEO_TYPE
        }
        val albumCursor = context.contentResolver.query(
            CONTENT_URI, projection,
            selection, selectionArgs, sortOrder,
            null
        )
        // The empty cursor with matching columns adds no rows, so reading the merged cursor yields
        // only the query's rows. A null query result still leaves an empty cursor to read.
        val dummyCursor = MatrixCursor(albumColumn)
        return MergeCursor(arrayOf<Cursor?>(dummyCursor, albumCursor))
    }


    /**
     * 获取指定类型的相册列表
     * @return 相册列表
     */
    fun load(actionType:String): List<AlbumInfo> {
        val cursor = loadInternal(actionType)
        return cursor?.use {
            val infos = mutableListOf<AlbumInfo>()

            if (it.position > 0) {
                it.moveToFirst()
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                infos.addAll(parseAlbum(it))
            } else {
                while (it.moveToNext()) {
                    val info = AlbumInfo.fromCursor(it)
                    // fromCursor leaves the cover path empty for a null cell, and File("") is not
                    // a directory, so such an album is still kept.
                    if (!File(info.coverPath).isDirectory) {
                        infos.add(info)
                    }
                }
            }
            infos.toList()
        } ?: ArrayList()
    }

    /**
     * Example: rows in buckets A, A, B give A a count of 2 with its cover taken from its first
     * row, and B a count of 1. Rows with an empty bucket id are ignored. The result follows
     * HashMap order, not the query's sort order.
     */
    private fun parseAlbum(cursor: Cursor): List<AlbumInfo> {
        val resultMap = hashMapOf<String, AlbumInfo>()
        while (cursor.moveToNext()) {
            val albumId = getColumnString(cursor, MediaStore.Files.FileColumns.BUCKET_ID)
            if (albumId != "") {
                val item = resultMap[albumId]
                if (item == null) {
                    // New album
                    val album = AlbumInfo()
                    album.mId = albumId
                    album.coverPath = getColumnString(cursor, MediaStore.Files.FileColumns.DATA)
                    // When the first row seen for a bucket is a directory, that row is skipped
                    // without being counted, and the next row of that bucket starts the album
                    // instead.
                    if (File(album.coverPath).isDirectory) {
                        continue
                    }
                    album.displayName =
                        getColumnString(cursor, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)
                    album.updateCount()
                    resultMap.put(albumId, album)
                } else {
                    item.updateCount()
                }
            }
        }
        return ArrayList(resultMap.values)
    }

    /**
     * Returns an empty string when the column is absent (index -1) or the cell is null.
     */
    private fun getColumnString(cursor: Cursor, columnName: String): String {
        val columnIndex = cursor.getColumnIndex(columnName)
        if (columnIndex != -1) {
            val ret = cursor.getString(columnIndex)
            if (ret != null) {
                return ret
            }
        }
        return ""
    }

}
