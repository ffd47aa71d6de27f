package com.talrobex.hide

import android.content.Context
import com.talrobex.hide.file.fallback.FileOperations
import com.talrobex.hide.operator.FileOperator

/**
 * 隐藏空间的存储配置：根目录下的文件夹名、内置存储根、外置卡根，以及旧版本的数据库和文件操作
 */
class StorageVolume private constructor(
    val context: Context,
    private val folderName: String,
    val internalRoot: String,
    val externalRoot: String,
    val databaseProvider: FileOperations,
    val fileOperator: FileOperator
) {

    fun getFolderName(): String = folderName

    class StorageVolumeBuilder(
        private val context: Context,
        private val folderName: String,
        private val internalRoot: String,
        private val externalRoot: String,
        private val databaseProvider: FileOperations,
        private val fileOperator: FileOperator
    ) {
        fun build(): StorageVolume = StorageVolume(
            context.applicationContext ?: context, folderName, internalRoot, externalRoot, databaseProvider, fileOperator
        )
    }
}
