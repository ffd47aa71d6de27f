package com.talrobex.privacy.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.talrobex.privacy.R

/**
 * Load-failure state of a list: tells that the page could not be loaded, and a tap retries.
 */
class LoadingStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        setText(R.string.browser_error_retry)
    }

    fun setRetryListener(onRetry: () -> Unit) {
        setOnClickListener { onRetry() }
    }
}
