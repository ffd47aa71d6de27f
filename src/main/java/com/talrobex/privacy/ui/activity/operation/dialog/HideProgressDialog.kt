/*
 * Shows a centered dialog with a moved/total count and a checkbox. The first confirm tap locks the
 * checkbox, swaps the progress bar to its animated drawable, relabels the button as cancel and
 * blocks back-dismissal. After 500 ms it reports the checkbox state to the caller. Later taps take
 * the cancel path: they set SpaceStorage.isInitialized, disable the checkbox and send a cancel
 * statistic. Callers refresh the count through updateUI.
 */
package com.talrobex.privacy.ui.activity.operation.dialog

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.talrobex.privacy.R
import com.talrobex.privacy.ext.setGone
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.util.stats.StatisticsReporter
import kotlinx.android.synthetic.main.dialog_common_progress_count.*

class HideProgressDialog(context: Context, isTakePhoto: Boolean = false, type: String, total: Int, isExtrSd: Boolean, private val clickItemListener: (Boolean) -> Unit) : BaseCommonDialog(context) {

    // Becomes true on the first confirm tap; from then on, taps on viewSelect are ignored.
    var isClickConfirm: Boolean = false
    private var selected = true
    // Sent as the extra on every statistic this dialog reports.
    var actionType: String = type

    init {
        init(context, total, isTakePhoto, isExtrSd)
    }

    // Sets both drawables so the bar uses the same image whether or not it is indeterminate;
    // stopRefresh does the same with the static icon.
    private fun startRefresh() {
        pbLoad.indeterminateDrawable = context.resources.getDrawable(R.drawable.drawable_common_progress_count)
        pbLoad.progressDrawable = context.resources.getDrawable(R.drawable.drawable_common_progress_count)
    }

    private fun stopRefresh() {
        pbLoad.indeterminateDrawable = context.resources.getDrawable(R.drawable.icon_progress_count)
        pbLoad.progressDrawable = context.resources.getDrawable(R.drawable.icon_progress_count)
    }

    private fun updateSelectStatus() {
        if (selected) imageViewSelect.setImageResource(R.drawable.icon_progress_select)
        else imageViewSelect.setImageResource(R.drawable.icon_move_normal)
    }

    private fun init(context: Context, total: Int, isTakePhoto: Boolean, isExtrSd: Boolean) {
        setContentView(R.layout.dialog_common_progress_count)

        window!!.attributes = window!!.attributes.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        window!!.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // External SD starts unchecked, but the user can still toggle it before confirming.
        if (isExtrSd) selected = false
        textConfirm.setOnClickListener {
            isClickConfirm = true
            startRefresh()
            textConfirm.text = context.resources.getString(R.string.cancel)
            setCancelable(false)
            // Replaces this listener, so the caller callback is scheduled only once and every
            // later tap is a cancel.
            textConfirm.setOnClickListener {
                SpaceStorage.isInitialized = true
                viewSelect.isEnabled = false
                StatisticsReporter.getInstance().sendStatisticWithExtra("space_import", "import_moving_cancel", actionType, false)
            }
            // Reads selected when the delay ends, which matches the value at the tap because
            // toggling is already locked.
            textConfirm.postDelayed({
                clickItemListener(selected)
            }, 500)
        }
        if (isTakePhoto) layoutGroup.setGone()
        viewSelect.setOnClickListener {
            if (isClickConfirm) return@setOnClickListener
            selected = !selected
            StatisticsReporter.getInstance().sendStatisticWithExpands("space_import", "import_move_start_click", arrayOf(actionType, if (selected) "check_on" else "check_off"), false)
            updateSelectStatus()
        }
        stopRefresh()
        updateSelectStatus()
        updateUI(0, total)
    }

    // The coloured span runs from the first place count's digits appear in the formatted text to
    // its end. For example, with count 3 it starts at the first "3". Those digits must appear in
    // the text, because indexOf returns -1 otherwise and setSpan rejects a negative start.
    fun updateUI(count: Int, total: Int) {
        val string = context.resources.getString(R.string.move_to_vault, count.toString(), total.toString())
        val countStart = string.indexOf(count.toString())
        val styledText = SpannableString(string)
        styledText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), countStart, string.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        textView.text = styledText
    }
}
