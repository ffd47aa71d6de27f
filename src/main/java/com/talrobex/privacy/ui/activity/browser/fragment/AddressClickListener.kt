/*
 * Sends one statistic event, private_brower with name brower_click_address and a false flag, on
 * every click of the view it is attached to.
 */
package com.talrobex.privacy.ui.activity.browser.fragment

import android.view.View
import com.talrobex.privacy.util.stats.StatisticsReporter

object AddressClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        StatisticsReporter.getInstance()
            .sendStatistic("private_brower", "brower_click_address", false)

    }
}
