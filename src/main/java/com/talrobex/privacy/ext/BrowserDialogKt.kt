/*
 * Makes a dialog's window screen-sized, transparent behind its content and dimmed to 0.7 behind
 * it; it does nothing if the dialog has no window.
 */
package com.talrobex.privacy.ext

import android.app.Dialog
import android.graphics.drawable.ColorDrawable

fun Dialog.setBrowserDialogCommonConfig() {
    val window = window
    if (window != null) {
        window.setBackgroundDrawable(ColorDrawable(0))
        val layoutParams = window.attributes
        layoutParams.width = window.context.resources.displayMetrics.widthPixels
        layoutParams.height = window.context.resources.displayMetrics.heightPixels
        // Writing the attributes back is what applies the new size.
        window.attributes = layoutParams
        window.setDimAmount(0.7f)
    }
}
