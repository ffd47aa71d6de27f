/*
 * On each click, asks FunctionRegistry to call the function registered as add_download_main and
 * ignores the clicked view.
 */
package com.talrobex.privacy.ui.activity.browser.fragment

import android.view.View
import com.talrobex.privacy.work.function.FunctionRegistry

object DownloadClickListener : View.OnClickListener {
    override fun onClick(it: View) {
        FunctionRegistry.getInstance().call("add_download_main")
    }
}
