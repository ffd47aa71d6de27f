/*
 * Shows a centered notice that hiding files failed for lack of space. Whether isCache is set
 * decides both the message and the statistic sent. The dialog cannot be cancelled, so its confirm
 * button is the user's way out: it dismisses the dialog and then runs the optional callback.
 */
package com.talrobex.privacy.ui.activity.operation.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.talrobex.privacy.R
import com.talrobex.privacy.util.hideFileSpaceCacheMessage
import com.talrobex.privacy.util.insufficientSpaceHideMessage
import com.talrobex.privacy.util.stats.StatisticsReporter

class SpaceHideFileResultDialog(
    context: Context,
    spaceTip: String,
    actionType: String,
    spaceSize: String,
    isCache: Boolean = false,
    private val clickItemListener: (() -> Unit)?
) : BaseCommonDialog(context) {
    private var mConfirmListener: View.OnClickListener? = null

    init {
        init(context, spaceTip, actionType, spaceSize, isCache)
    }

    private fun init(
        context: Context,
        spaceTip: String,
        actionType: String,
        spaceSize: String,
        isCache: Boolean
    ) {
        setContentView(R.layout.item_hide_file_result)

        val lp = window!!.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp
        window!!.setGravity(Gravity.CENTER or Gravity.CENTER)
        // Back and outside taps are both ignored, so the user must press confirm, which is where
        // clickItemListener is run.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.icon_hide_image_fail)
        // With isCache, the cache-space message goes with the space_tools event; otherwise, the
        // insufficient-space message goes with the space_import event. Both events carry
        // actionType and spaceTip.
        if (isCache) {
            findViewById<TextView>(R.id.textView).text =
                hideFileSpaceCacheMessage(context, spaceSize)
            StatisticsReporter.getInstance()
                .sendStatisticWithExpands(
                    "space_tools",
                    "tools_cache_space_tips",
                    arrayOf(actionType, spaceTip), false
                )
        } else {
            findViewById<TextView>(R.id.textView).text =
                insufficientSpaceHideMessage(context, spaceSize)
            StatisticsReporter.getInstance()
                .sendStatisticWithExpands(
                    "space_import",
                    "import_move_space_tips",
                    arrayOf(actionType, spaceTip), false
                )
        }

        // Dismissing first means the callback runs once the dialog is closed. A null listener only
        // closes it.
        findViewById<TextView>(R.id.textConfirm).setOnClickListener {
            dismiss()
            clickItemListener?.invoke()
        }

    }
}
