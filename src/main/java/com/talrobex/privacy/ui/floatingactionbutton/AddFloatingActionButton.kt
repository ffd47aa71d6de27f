package com.talrobex.privacy.ui.floatingactionbutton

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity

/**
 * The round "+" button that opens the add menu.
 */
class AddFloatingActionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FloatingActionButton(context, attrs) {

    init {
        gravity = Gravity.CENTER
        if (text.isNullOrEmpty()) text = "+"
    }
}
