/*
 * Bottom-sheet dialog that confirms deleting a list of hidden files, then hands the work to
 * OperationIntentService and waits for its completion callback. Construction builds the layout and
 * wires the buttons. Confirm dismisses the sheet, shows the shared progress dialog and an
 * interstitial ad, registers a one-shot listener and starts the service. When that listener sees
 * its own tag, it shows a toast, clears album data, unregisters itself, closes the progress dialog
 * and reports the outcome through clickItemListener. Each user action is also sent to statistics.
 */
package com.talrobex.privacy.ui.activity.operation.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.R
import com.talrobex.privacy.ads.AdConstants
import com.talrobex.privacy.ads.AdManager
import com.talrobex.privacy.ext.setGone
import com.talrobex.privacy.ui.activity.importfile.AlbumDataManager
import com.talrobex.privacy.ui.activity.operation.service.ListenerManager
import com.talrobex.privacy.ui.activity.operation.service.OperationIntentService
import com.talrobex.privacy.util.ToastHelper
import com.talrobex.privacy.util.stats.StatisticsReporter

class DeleteFileDialog(
    context: Context,
    val actionType: String,
    fileHideInfoList: List<HideFile>,
    private val clickItemListener: (Boolean, Int, Boolean) -> Unit
) :
    BaseCommonDialog(context) {
    /**
     * Whether the checkbox is checked. It starts true and is passed both to the service and to
     * clickItemListener as isSelect. Each tap on viewSelect flips it and swaps the icon and the
     * description text to match.
     */
    private var selected = true

    init {
        setupViews(context, fileHideInfoList)
    }

    /**
     * Back presses are reported as "cancel", the same label the cancel button sends.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        sendClickStatistics("cancel")
    }

    /**
     * A single label goes out through sendStatisticWithExtra and several go through
     * sendStatisticWithExpands; calling with no labels sends nothing.
     */
    private fun sendClickStatistics(vararg ss: String) {
        if (ss.size == 1) {
            StatisticsReporter.getInstance()
                .sendStatisticWithExtra(
                    "space_tools",
                    "tools_delete_click", ss[0],
                    false
                )
        } else if (ss.size > 1) {
            StatisticsReporter.getInstance().sendStatisticWithExpands(
                "space_tools",
                "tools_delete_click",
                ss,
                false
            )

        }
    }

    private fun setupViews(context: Context, fileHideInfoList: List<HideFile>) {
        setContentView(R.layout.item_bottom_delete)

        // Full width, wrap-content height and bottom gravity make the dialog sit as a sheet along
        // the bottom edge of the screen.
        val window = window!!
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        findViewById<TextView>(R.id.textCancel).setOnClickListener {
            dismiss()
            sendClickStatistics("cancel")
        }


        // Only the first file's logic path decides trash mode, and an empty list throws here. In trash
        // mode the checkbox is hidden, so selected stays true.
        var isRecycle = fileHideInfoList[0].logicPath.contains("recycle", true)
        if (isRecycle) {
            findViewById<Group>(R.id.layoutGroup).setGone()
            findViewById<View>(R.id.viewSelect).setGone()
        }

        findViewById<View>(R.id.viewSelect).setOnClickListener {
            selected = !selected
            if (selected) {
                sendClickStatistics("check_on")
                findViewById<ImageView>(R.id.imageViewSelect).setImageResource(R.drawable.icon_move_select)
                findViewById<TextView>(R.id.textViewDes).run {
                    text = context.resources.getString(R.string.delete_dialog_desc)
                }
            } else {
                sendClickStatistics("check_off")
                findViewById<ImageView>(R.id.imageViewSelect).setImageResource(R.drawable.icon_move_normal)
                findViewById<TextView>(R.id.textViewDes).run {
                    text = context.resources.getString(R.string.delete_dialog_waring_desc)
                }
            }
        }

        // The sheet closes before the progress dialog appears, and the progress dialog stays up
        // until onUnHideFile closes it.
        findViewById<TextView>(R.id.textConfirm).setOnClickListener {
            dismiss()
            showCommonProgressDialog()
            AdManager.getInstance().showInsertAd(
                context,
                AdConstants.AdScene.sceneOperateFileInsert
            )
            startIntentService(context, isRecycle, fileHideInfoList, selected)
            sendClickStatistics("confirm")
        }

    }

    private fun startIntentService(
        context: Context,
        isInTrash: Boolean,
        list: List<HideFile>,
        isSelect: Boolean
    ) {
        // Only onUnHideFile acts; start and progress events are ignored.
        val listener = object : ListenerManager.UnHideFileListener {
            override fun onTaskStarted(tag: String) {

            }

            override fun onUnHideFile(tag: String, successCount: Int) {
                // Results with any other tag are ignored, and in that case this listener stays
                // registered.
                if (tag != "deleteFileTag") {
                    return
                }
                // 执行完毕后，toast
                ToastHelper.showToastAsync(context.resources.getString(R.string.delete_file_success))
                AlbumDataManager.clearData()
                // Unregistering inside the callback makes this listener handle only one delete
                // run.
                ListenerManager.unRegisterListener(this)
                dismissCommonProgressDialog()
                dismiss()
                clickItemListener.invoke(isInTrash, successCount, isSelect)
            }

            override fun onProgress(tag: String, successCount: Int, failCount: Int) {

            }
        }
        // The listener is registered before the service is started, so it is already in place for
        // the first callback.
        ListenerManager.registerListener(listener)

        OperationIntentService.startDeleteFile(context, actionType, isSelect, isInTrash, list)
    }

}
