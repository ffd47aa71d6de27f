package com.talrobex.hide.media

import android.webkit.MimeTypeMap

object MimeTypeUtils {
    /**
     * @param path 文件路径或文件名
     * @param wildcard 为 true 时未知类型返回任意类型，否则返回 null
     */
    @JvmStatic
    fun getMimeType(path: String, wildcard: Boolean): String? {
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeType.extensionOf(path))
        return type ?: if (wildcard) "*/*" else null
    }
}
