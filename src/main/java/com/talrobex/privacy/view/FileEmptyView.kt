package com.talrobex.privacy.view

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.talrobex.privacy.baseadapter.BaseItemView

/**
 * List row view made by its view creator for the row's parent.
 */
class FileEmptyView(context: Context) : FrameLayout(context), BaseItemView {
    companion object {
        fun create(parent: ViewGroup): FileEmptyView = FileEmptyView(parent.context)
    }
}
