/*
 * Holds one shared progress dialog and shows or dismisses dialogs only when their context is a
 * BaseActivity that is not finishing. showCommonProgressDialog creates or reuses the shared dialog
 * and shows it. cancelDialogForLoading cancels it on the main thread and drops the reference, so
 * the next show builds a new dialog.
 */
package com.talrobex.privacy.ui.activity.operation.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.privacy.base.BaseActivity
import com.talrobex.privacy.ui.dialog.CommonProgressDialog

/**
 * 弹窗管理器
 */
object DialogManager {

    /**
     * A single shared progress dialog. It keeps the Context it was first built with until
     * cancelDialog clears it or its owner activity is finishing, and later calls reuse it.
     */
    private var progressDialog: CommonProgressDialog? = null


    /**
     * Cancels and clears the dialog in one step; when no dialog is held, it does nothing.
     */
    fun cancelDialog() {
        progressDialog?.let {
            it.cancel()
            progressDialog = null
        }
    }

    /**
     * It can be called from a worker thread, such as a service callback: off the main thread, the
     * cancel is posted to the main thread instead of running inline.
     */
    fun cancelDialogForLoading() {
        if (ThreadUtils.isMainThread()) {
            cancelDialog()
        } else {
            ThreadUtils.postToMainThread { cancelDialog() }
        }
    }


    /**
     * show进度提示框
     */
    fun showCommonProgressDialog(context: Context?): Dialog? {
        if (null != context) {
            val owner = progressDialog?.ownerActivity
            // A new dialog is built when none exists or when its owner activity is finishing or
            // destroyed. A dialog first built from a non-Activity context has no owner, so it is
            // reused for later contexts too.
            if (progressDialog == null || (owner != null && (owner.isFinishing || owner.isDestroyed))) {
                progressDialog = CommonProgressDialog(context, true)
                (context as? Activity)?.let { progressDialog?.setOwnerActivity(it) }
            }
            showDialogLoading(context)
        }
        return progressDialog
    }

    private fun showDialogLoading(context: Context) {

        // For any context that is not a BaseActivity, the dialog is still created but never shown.
        if (context is BaseActivity<*>) {
            if (!context.isFinishing) {
                progressDialog?.show()
            }
        }
    }

    /**
     * 安全的显示对话框
     */
    fun safetyShowDialog(windowContext: Context, dialog: Dialog?) {
        if (windowContext is BaseActivity<*>) {
            if (!windowContext.isFinishing && dialog != null) {
                dialog.show()
            }
        }
    }

    /**
     * 安全销毁dialog
     */
    fun safetyDismissDialog(windowContext: Context, dialog: Dialog?) {
        if (windowContext is BaseActivity<*>) {
            if (!windowContext.isFinishing && dialog != null) {
                dialog.dismiss()
            }
        }
    }
}
