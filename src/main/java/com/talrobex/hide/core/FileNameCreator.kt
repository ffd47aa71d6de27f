package com.talrobex.hide.core

import java.io.File

/**
 * 决定文件放入隐藏目录时使用的名字
 */
interface FileNameCreator {
    /**
     * @param folder 目标目录
     * @param originFile 原始文件
     * @return 目录下尚不存在的目标文件
     */
    fun createFile(folder: String, originFile: File): File
}
