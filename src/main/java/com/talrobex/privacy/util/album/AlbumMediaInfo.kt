package com.talrobex.privacy.util.album

import android.media.MediaMetadataRetriever

/**
 * 媒体文件信息
 */
object AlbumMediaInfo {

    /**
     * 视频时长（毫秒），读不到时为 null
     */
    @JvmStatic
    fun getVideoDuration(path: String?): Long? {
        if (path.isNullOrEmpty()) return null
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }
}
