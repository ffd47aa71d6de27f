/*
 * Shows a centered dialog that confirms deletion of hidden files and then runs the delete. On
 * confirm it closes itself, shows the shared progress dialog, registers a one-shot listener with
 * ListenerManager and then starts OperationIntentService with the file list. When the listener
 * sees the "deleteFileTag" completion, it toasts success, clears AlbumDataManager's data,
 * unregisters itself, closes both dialogs and passes trash mode, the finished count and the
 * selection flag to the caller.
 */
package com.talrobex.privacy.ui.activity.operation.dialog

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.R
import com.talrobex.privacy.ui.activity.importfile.AlbumDataManager
import com.talrobex.privacy.ui.activity.operation.service.ListenerManager
import com.talrobex.privacy.ui.activity.operation.service.ListenerManager.UnHideFileListener
import com.talrobex.privacy.ui.activity.operation.service.OperationIntentService
import com.talrobex.privacy.util.ToastHelper
import com.talrobex.privacy.util.stats.StatisticsReporter
import kotlinx.android.synthetic.main.item_center_delete.*

class DeleteRecycleFileDialog(context: Context, val actionType: String, fileHideInfoList: List<HideFile>, private val clickItemListener: (Boolean, Int, Boolean) -> Unit) : BaseCommonDialog(context) {

    // Nothing in this class changes it, so every delete passes isSelect as true.
    private var selected = true

    init {
        init(context, fileHideInfoList)
    }

    // One extra is sent as a single value and two or more as an expands array; with no arguments
    // nothing is sent.
    private fun sendClickStatistics(vararg exs: String) {
        if (exs.size == 1) StatisticsReporter.getInstance().sendStatisticWithExtra("space_tools", "tools_delete_click", exs[0], false)
        else if (exs.size > 1) StatisticsReporter.getInstance().sendStatisticWithExpands("space_tools", "tools_delete_click", exs, false)
    }

    private fun init(context: Context, fileHideInfoList: List<HideFile>) {
        // Must run before textCancel and textConfirm are touched, since those view references
        // resolve against this content.
        setContentView(R.layout.item_center_delete)
        window!!.attributes = window!!.attributes.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        window!!.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        textCancel.setOnClickListener {
            dismiss()
        }
        // Only the first file's logic path decides trash mode, matched case-insensitively; the list must
        // be non-empty or this index throws.
        val isInTrash = fileHideInfoList[0].logicPath.contains("recycle", true)
        // The confirm dialog is dismissed before the progress dialog is shown, so only the
        // progress dialog stays on screen during the delete.
        textConfirm.setOnClickListener {
            dismiss()
            showCommonProgressDialog()
            startDeleteOperation(context, isInTrash, fileHideInfoList, selected)
        }
    }

    /**************** 删除点操作线 **********************************************************************/
    private fun startDeleteOperation(context: Context, isInTrash: Boolean, list: List<HideFile>, isSelect: Boolean) {
        // Declared first as a nullable var so the object below can refer to itself and unregister
        // once it is done.
        var listener: UnHideFileListener? = null
        listener = object : UnHideFileListener {

            override fun onTaskStarted(tag: String) = Unit

            override fun onProgress(tag: String, total: Int, progress: Int) = Unit

            override fun onUnHideFile(tag: String, total: Int) {
                // Completions from other operations share ListenerManager, so any other tag is
                // ignored and this dialog stays open.
                if (tag != "deleteFileTag") {
                    return
                }
                ToastHelper.showToastAsync(context.resources.getString(R.string.delete_file_success))
                AlbumDataManager.clearData()
                // By the time a completion arrives, listener has been assigned, so this block
                // runs.
                listener?.let {
                    ListenerManager.unRegisterListener(it)
                    dismissCommonProgressDialog()
                    dismiss()
                    // The caller is notified last, after the listener is removed and both dialogs
                    // are gone.
                    clickItemListener(isInTrash, total, isSelect)
                }
            }
        }
        listener.let {
            ListenerManager.registerListener(it)
        }
        // The service starts only after registration.
        OperationIntentService.startDeleteFile(context, actionType, isSelect, isInTrash, list)
    }
}
