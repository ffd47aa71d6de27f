package com.talrobex.privacy.model

import com.talrobex.privacy.bean.CloudFolderConfig
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

/**
 * 云备份相册设置的一组（一个文件类型），子项为该类型下的相册
 */
class CloudBackupCategoryGroup(val type: String, title: String, items: List<FileDirtModel>, folderConfig: CloudFolderConfig?) :
    ExpandableGroup<FileDirtModel>(title, items) {

    /** 没有保存过的类型按整组选中处理，与空配置表允许全部备份一致 */
    val folderConfig: CloudFolderConfig = folderConfig ?: CloudFolderConfig()
    var fileCount = 0
    var totalSize = 0L

    fun setCount(count: Int) {
        fileCount = count
    }

    fun getChild(index: Int): FileDirtModel? = items?.getOrNull(index)

    fun isAllChecked() = folderConfig.isGroupChecked

    /** 整组选中时备份该类型的所有相册（包括以后新建的），取消时一个也不备份 */
    fun setAllChecked(checked: Boolean) {
        folderConfig.isGroupChecked = checked
        folderConfig.folders.clear()
    }

    fun isFolderChecked(folderName: String) = folderConfig.isGroupChecked || folderConfig.folders.contains(folderName)

    fun setFolderChecked(folderName: String, checked: Boolean) {
        val folders = folderConfig.folders
        if (folderConfig.isGroupChecked) {
            folders.clear()
            items.mapTo(folders) { it.folderName }
        }
        folders.remove(folderName)
        if (checked) {
            folders.add(folderName)
        }
        folderConfig.isGroupChecked = items.all { folders.contains(it.folderName) }
    }
}
