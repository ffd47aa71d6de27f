package com.talrobex.privacy.ui.activity.operation.dialog

import android.app.Dialog
import android.content.Context
import com.talrobex.framework.utils.log.Logger
import com.talrobex.privacy.R

/**
 * Base for the app's dialogs. DialogManager acts on windowContext only when it is an unfinished
 * Activity; for any other context nothing is shown.
 */
open class BaseCommonDialog(val windowContext: Context) :
    Dialog(windowContext, R.style.select_app_dialog) {

    fun dismissCommonProgressDialog() {
        DialogManager.cancelDialogForLoading()
    }

    fun showCommonProgressDialog() {
        DialogManager.showCommonProgressDialog(windowContext)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Logger.log("BaseCommonDialog", "onBackPressed")
    }

    fun safetyShowDialog(dialog: Dialog?) {
        DialogManager.safetyShowDialog(windowContext, dialog)
    }
}
