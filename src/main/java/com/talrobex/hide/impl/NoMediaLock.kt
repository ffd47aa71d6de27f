package com.talrobex.hide.impl

import com.talrobex.hide.core.FileNameCreator
import java.io.File

/**
 * 隐藏文件使用 psfile_ 前缀且不带扩展名，媒体库扫描不到；目录里放 .nomedia
 * 名字里的 "+" 是隐藏文件的标记（文件夹扫描与云备份按它识别）
 */
class NoMediaLock : FileNameCreator {

    override fun createFile(folder: String, originFile: File): File {
        val dir = File(folder)
        val noMedia = File(dir, NO_MEDIA)
        if (dir.isDirectory && !noMedia.exists()) {
            noMedia.createNewFile()
        }
        val base = PREFIX + System.currentTimeMillis() + "+" + Integer.toHexString(originFile.absolutePath.hashCode())
        var target = File(dir, base)
        var index = 1
        while (target.exists()) {
            target = File(dir, base + "_" + index++)
        }
        return target
    }

    companion object {
        const val PREFIX = "psfile_"
        const val NO_MEDIA = ".nomedia"
    }
}
