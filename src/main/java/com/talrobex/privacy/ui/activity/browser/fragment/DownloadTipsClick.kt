/*
 * A function object that, each time it is invoked, simulates a tap on the DownloadVideoTips view
 * with id downloadTips in the given activity.
 */
package com.talrobex.privacy.ui.activity.browser.fragment

import androidx.fragment.app.FragmentActivity
import com.talrobex.privacy.R
import com.talrobex.privacy.ui.activity.browser.view.DownloadVideoTips

class DownloadTipsClick(val mActivity: FragmentActivity) : () -> Unit {
    override fun invoke() {
        mActivity.findViewById<DownloadVideoTips>(R.id.downloadTips).performClick()
    }
}
