package com.talrobex.privacy.ui.activity.importfile

import android.view.View
import com.talrobex.privacy.ui.activity.operation.dialog.SelectHideFileDialog
import com.talrobex.privacy.util.openDirectoryAndCloseOthers

/**
 * 底部“隐藏”按钮：选了文件时弹出目标文件夹选择框，隐藏 AlbumDataManager.listSelectItem 中的文件
 */
class BottomActionClickListener(private val activity: FileDirSelectActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (AlbumDataManager.listSelectItem.isEmpty()) return
        val actionType = activity.intent.getStringExtra("actionType") ?: ""
        val currentSelectDirName = activity.intent.getStringExtra(FileDirSelectActivity.CURRENT_SELECT_DIR_NAME)
        SelectHideFileDialog(activity, false, actionType, currentSelectDirName, null) { targetFolder ->
            openDirectoryAndCloseOthers(activity, actionType, targetFolder)
        }.show()
    }
}
