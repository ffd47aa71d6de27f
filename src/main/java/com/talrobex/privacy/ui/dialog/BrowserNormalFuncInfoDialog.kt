/*
 * Shows a non-cancelable dialog that explains the browser's normal functions. Its close icon and
 * confirm text each report a statistic with extra "1", then dismiss; BrowserSpecialFuncInfoDialog
 * sends the same event names with "2". Every dismissal goes through DismissListener, which shows
 * the browser drag area when the dialog was built with an Activity.
 */
package com.talrobex.privacy.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.talrobex.privacy.R
import com.talrobex.privacy.ext.setBrowserDialogCommonConfig as applyBrowserDialogConfig
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.work.browser.BrowserUserAssistantHelper

/**
 * 浏览器普通功能说明弹窗
 */
class BrowserNormalFuncInfoDialog(context: Context) : Dialog(context) {

    /**
     * Both buttons share one listener and are told apart by view id; a click from any other id is
     * ignored.
     */
    private val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.iv_normal_func_info_cancel -> {
                StatisticsReporter.getInstance()
                    .sendStatisticWithExtra(
                        "private_brower",
                        " function_intro_off",
                        "1",
                        false
                    )
                dismiss()
            }
            R.id.tv_normal_func_info_confirm -> {
                StatisticsReporter.getInstance()
                    .sendStatisticWithExtra(
                        "private_brower",
                        " function_intro_click",
                        "1",
                        false
                    )
                dismiss()
            }
        }
    }

    init {
        // The content view must be set before the findViewById calls below, because they search
        // this layout.
        setContentView(R.layout.dialog_browser_normal_func_info)
        setCanceledOnTouchOutside(false)
        // Back press and outside taps cannot close the dialog, so only the two buttons below
        // dismiss it.
        setCancelable(false)
        applyBrowserDialogConfig()
        window?.setWindowAnimations(R.style.DialogScaleAnimStyle)

        setOnDismissListener(DismissListener(context))


        val tvConfirm = findViewById<AppCompatTextView>(R.id.tv_normal_func_info_confirm)
        val ivCancel = findViewById<AppCompatImageView>(R.id.iv_normal_func_info_cancel)
        ivCancel.setOnClickListener(onClickListener)
        tvConfirm?.setOnClickListener(onClickListener)
    }

    /**
     * Keeps the construction context so it can reach the Activity. With a non-Activity context,
     * dismissing does nothing more.
     */
    private class DismissListener(private val context: Context) :
        DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            (context as? Activity)?.run {
                BrowserUserAssistantHelper.showDragArea(this)
            }
        }
    }

}
