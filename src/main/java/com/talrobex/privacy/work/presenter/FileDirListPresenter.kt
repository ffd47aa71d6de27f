package com.talrobex.privacy.work.presenter

import android.app.Activity
import androidx.appcompat.widget.PopupMenu
import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.hide.AppContextHolder
import com.talrobex.privacy.R
import com.talrobex.privacy.base.BasePresenter
import com.talrobex.privacy.hider.dialog.HiderAddFolderDialog
import com.talrobex.privacy.model.FileDirtModel
import com.talrobex.privacy.ui.activity.operation.dialog.DialogManager
import com.talrobex.privacy.ui.activity.operation.dialog.SortFileDialog
import com.talrobex.privacy.ui.dialog.CommonPromptDialog
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.work.contract.FileDirListContract

/**
 * 隐私空间文件夹列表：重命名、删除、排序文件夹，导入或还原结束后重新加载。
 */
class FileDirListPresenter(private val actionType: String) : BasePresenter<FileDirListContract.IView>(), FileDirListContract.IPresenter {

    /**
     * 重命名文件夹，改名由 HiderAddFolderDialog 完成
     */
    fun showItemMenu(model: FileDirtModel, actionType: String, popMenu: PopupMenu) {
        popMenu.dismiss()
        val context = context ?: return
        var dialog: HiderAddFolderDialog? = null
        dialog = HiderAddFolderDialog.Builder(context)
            .setFolderKey(actionType)
            .setOriginalName(model.folderName)
            .setTitle(context.getString(R.string.hint_input_rename_folder))
            .setCancelListener { _, _ -> dialog?.dismiss() }
            .setRenameCallback {
                dialog?.dismiss()
                view?.onLoadFolderData(true)
            }
            .build()
        DialogManager.safetyShowDialog(context, dialog)
    }

    /**
     * 确认后删除文件夹及其中的文件
     */
    fun showItemMoreMenu(model: FileDirtModel, actionType: String, popMenu: PopupMenu) {
        popMenu.dismiss()
        val context = context as? Activity ?: return
        val dialog = CommonPromptDialog.Builder(context)
            .setMessage(context.getString(R.string.delete_dialog_desc))
            .setCancelButton(context.getString(R.string.cancel)) { d, _ -> d.dismiss() }
            .setConfirmButton(context.getString(R.string.confirm)) { d, _ ->
                d.dismiss()
                ThreadUtils.runOnBackground {
                    AppContextHolder.HidePathUtils.operator.deleteAlbum(model.folderPath, SpaceStorage.toHideFileType(actionType))
                    ThreadUtils.runOnMainThread { view?.onLoadFolderData(true) }
                }
            }
            .create()
        DialogManager.safetyShowDialog(context, dialog)
    }

    fun sortFolders(actionType: String, sortInfo: SortFileDialog.SortInfo?) {
        val context = context ?: return
        DialogManager.safetyShowDialog(context, SortFileDialog(context, sortInfo, actionType) { info ->
            SortFileDialog.saveSortInfo(actionType, info, true)
            view?.sortData(info)
        })
    }

    fun onImportFinished() {
        view?.onLoadFolderData(true)
    }

    fun onRestoreFinished() {
        view?.onLoadFolderData(true)
    }
}
