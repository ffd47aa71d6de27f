package com.talrobex.hide.media

object HideFileUtils {
    /**
     * 扩展名对应的 MIME 类型，未知时为 any type
     */
    @JvmStatic
    fun getFileType(extension: String): String = MimeTypeUtils.getMimeType("." + extension, true)!!
}
