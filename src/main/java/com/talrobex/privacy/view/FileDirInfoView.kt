package com.talrobex.privacy.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.talrobex.privacy.R
import com.talrobex.privacy.baseadapter.BaseItemView

/**
 * List row view made by its view creator for the row's parent.
 */
class FileDirInfoView(context: Context) : FrameLayout(context), BaseItemView {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_file_dir_info, this, true)
    }

    companion object {
        fun create(parent: ViewGroup): FileDirInfoView = FileDirInfoView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
