package com.talrobex.hide.file.fallback

/**
 * 按文件操作的 id 找到对应的数据库提供者
 */
class DatabaseProviderFactory(private val providers: Map<Int, FileOperations>) {

    /**
     * 没有登记的 id 得到一个不做任何事的提供者
     */
    fun getOperations(operatorId: Int): FileOperations =
        providers[operatorId] ?: ForwardingFileOperations(operatorId, null)

    fun allOperations(): List<FileOperations> = providers.values.toList()

    fun getFileOperations(): List<FileOperations> = allOperations()
}
