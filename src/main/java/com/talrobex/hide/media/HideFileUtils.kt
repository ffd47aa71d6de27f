package com.talrobex.hide.media

object HideFileUtils {
    private val ICON_TYPES = mapOf(
        1 to MimeType.AUDIO_EXTENSIONS,
        7 to setOf("ttf", "otf", "woff"),
        8 to MimeType.IMAGE_EXTENSIONS,
        9 to setOf("pdf"),
        10 to setOf("ppt", "pptx", "odp", "key"),
        11 to setOf("xls", "xlsx", "csv", "ods"),
        12 to setOf("doc", "docx", "odt", "rtf"),
        13 to setOf("txt", "log", "md"),
        14 to MimeType.VIDEO_EXTENSIONS
    )

    /**
     * 扩展名对应的文件类型编号（SpaceStorage.typeSizes 用的编号：1 音频，8 图片，14 视频，
     * 7/9/10/11/12/13 各类文档），未知时为 -1
     */
    @JvmStatic
    fun getFileType(extension: String): Int =
        ICON_TYPES.entries.firstOrNull { extension.lowercase() in it.value }?.key ?: -1
}
