package com.talrobex.hide.media

/**
 * 按扩展名划分文件类型
 */
object MimeType {
    val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif")
    val VIDEO_EXTENSIONS = setOf("mp4", "3gp", "mkv", "webm", "avi", "mov", "flv", "wmv", "ts", "m4v")
    val AUDIO_EXTENSIONS = setOf("mp3", "wav", "aac", "m4a", "ogg", "flac", "amr", "wma", "mid", "opus")
    private val DOC = setOf("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "csv", "zip", "rar", "7z", "apk")

    @JvmStatic
    fun extensionOf(name: String): String = name.substringAfterLast('/').substringAfterLast('.', "").lowercase()

    @JvmStatic
    fun isImage(name: String): Boolean = extensionOf(name) in IMAGE_EXTENSIONS

    @JvmStatic
    fun isVideo(name: String): Boolean = extensionOf(name) in VIDEO_EXTENSIONS

    @JvmStatic
    fun isAudio(name: String): Boolean = extensionOf(name) in AUDIO_EXTENSIONS

    @JvmStatic
    fun isDoc(name: String): Boolean = extensionOf(name) in DOC
}
