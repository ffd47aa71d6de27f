/*
 * Centered result dialog with a fixed failure icon and the main_file_space message, closed only
 * through its confirm button.
 */
package com.talrobex.privacy.ui.activity.operation.dialog

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.talrobex.privacy.R

class SpaceMainResultDialog(context: Context) : BaseCommonDialog(context) {

    init {
        setupViews(context)
    }

    private fun setupViews(context: Context) {
        setContentView(R.layout.item_hide_file_result)

        val window = window!!
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        window.setGravity(Gravity.CENTER)
        // Taps outside the dialog and the back key are both disabled, so textConfirm is the only
        // way to close it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.icon_hide_image_fail)
        findViewById<TextView>(R.id.textView).run {
            text = context.resources.getString(R.string.main_file_space)
        }
        findViewById<TextView>(R.id.textConfirm).setOnClickListener {
            dismiss()
        }

    }

}
