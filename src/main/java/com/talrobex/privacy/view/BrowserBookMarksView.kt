package com.talrobex.privacy.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.talrobex.privacy.R
import com.talrobex.privacy.baseadapter.BaseItemView

/**
 * Row view of the browser's home lists, inflated from R.layout.item_browser_bookmarks.
 */
class BrowserBookMarksView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), BaseItemView {
    companion object {
        fun create(parent: ViewGroup): BrowserBookMarksView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_browser_bookmarks, parent, false) as BrowserBookMarksView
    }
}
