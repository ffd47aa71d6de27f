/*
 * Wraps a Boolean lambda as a Callback that closes the loading dialog right after the lambda
 * returns.
 */
package com.talrobex.privacy.util.album

import com.talrobex.privacy.ui.activity.operation.dialog.DialogManager
import com.video.cap.common.Callback

class BooleanResultCallback(
    private val callback: (Boolean) -> Unit
): Callback<Boolean> {
    override fun onResult(result: Boolean) {
        callback(result)
        DialogManager.cancelDialogForLoading()
    }
}
