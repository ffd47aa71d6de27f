/*
 * A BrowserFragment subclass whose only addition is a TAG taken from its simple class name.
 */
package com.talrobex.privacy.ui.activity.browser.fragment

class BrowserFragmentForActivity : BrowserFragment() {
    companion object {
        val TAG = BrowserFragmentForActivity::class.java.simpleName
    }
}
