/*
 * Shows the browser assistant drag area again for the given activity whenever the dialog it is
 * attached to is dismissed.
 */
package com.talrobex.privacy.ui.dialog

import android.app.Activity
import android.content.DialogInterface
import com.talrobex.privacy.work.browser.BrowserUserAssistantHelper

class ActivityDismissListener(val activity: Activity): DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        BrowserUserAssistantHelper.showDragArea(activity)
    }
}
