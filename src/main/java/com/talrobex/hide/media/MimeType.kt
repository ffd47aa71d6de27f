package com.talrobex.hide.media

/**
 * 按扩展名划分文件类型
 */
object MimeType {
    private val IMAGE = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif")
    private val VIDEO = setOf("mp4", "3gp", "mkv", "webm", "avi", "mov", "flv", "wmv", "ts", "m4v")
    private val AUDIO = setOf("mp3", "wav", "aac", "m4a", "ogg", "flac", "amr", "wma", "mid", "opus")
    private val DOC = setOf("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "csv", "zip", "rar", "7z", "apk")

    @JvmStatic
    fun extensionOf(name: String): String = name.substringAfterLast('/').substringAfterLast('.', "").lowercase()

    @JvmStatic
    fun isImage(name: String): Boolean = extensionOf(name) in IMAGE

    @JvmStatic
    fun isVideo(name: String): Boolean = extensionOf(name) in VIDEO

    @JvmStatic
    fun isAudio(name: String): Boolean = extensionOf(name) in AUDIO

    @JvmStatic
    fun isDoc(name: String): Boolean = extensionOf(name) in DOC
}
