/*
 * A registry function that copies its first argument into FragmentFlags.scriptChecked when at
 * least one argument is passed.
 */
package com.talrobex.privacy.ui.activity.browser.fragment

import com.talrobex.privacy.work.function.FunctionRegistry

class ToggleEventCallback(name: String?) : FunctionRegistry.Function(name) {

    override fun execute(name: String?, vararg objs: Any?) {
        if (!objs.isNullOrEmpty()) {
            (objs[0] as Boolean).let { FragmentFlags.scriptChecked = it }
        }
    }

}
