package com.talrobex.privacy.ui.floatingactionbutton

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

/**
 * A floating action with an icon and its title beside it, as FloatButtonDialog lists them.
 */
open class FloatingActionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    var title: String?
        get() = text?.toString()
        set(value) {
            text = value
        }

    init {
        gravity = Gravity.CENTER_VERTICAL
        compoundDrawablePadding = (12 * resources.displayMetrics.density).toInt()
        isClickable = true
    }

    fun setIcon(resId: Int) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0)
    }
}
