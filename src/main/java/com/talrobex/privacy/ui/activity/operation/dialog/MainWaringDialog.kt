/*
 * Bottom-sheet prompt that offers to open DisguiseActivity. Confirm dismisses the prompt, opens
 * that screen and records a click event, while cancel or a tap outside only dismisses it.
 */
package com.talrobex.privacy.ui.activity.operation.dialog

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.talrobex.privacy.R
import com.talrobex.privacy.ui.activity.DisguiseActivity
import com.talrobex.privacy.util.stats.StatisticsReporter

class MainWaringDialog(context: Context) : BaseCommonDialog(context) {

    companion object {}

    init {
        setupViews(context)
    }

    private fun setupViews(context: Context) {
        setContentView(R.layout.item_bottom_main_waring)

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
        }

        findViewById<TextView>(R.id.textConfirm).setOnClickListener {
            dismiss()
            DisguiseActivity.gotoDisguiseActivity(context)
            StatisticsReporter.getInstance()
                .sendStatistic("main", "exit_guide_disguise_click", false
                )
        }
        // The show event is sent from the constructor, so one is recorded for each dialog built,
        // whether or not show() is later called.
        StatisticsReporter.getInstance().sendStatistic("main",
            "exit_guide_disguise_show",
            false
        )

    }

}
