/*
 * Holds two process-wide mutable flags; ToggleEventCallback writes scriptChecked.
 */
package com.talrobex.privacy.ui.activity.browser.fragment

object FragmentFlags {
    var hunterChecked = false

    var scriptChecked = false
}
