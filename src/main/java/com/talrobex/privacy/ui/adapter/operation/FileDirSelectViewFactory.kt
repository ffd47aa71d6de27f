package com.talrobex.privacy.ui.adapter.operation

import android.view.ViewGroup
import com.talrobex.privacy.baseadapter.BaseRecycleAdapter
import com.talrobex.privacy.view.FileDirSelectView

/**
 * Creates the FileDirSelectView for each FileDirSelectModel row, passing the parent ViewGroup
 * straight to FileDirSelectView.create without keeping state.
 */
object FileDirSelectViewFactory : BaseRecycleAdapter.ViewCreator<FileDirSelectView> {
    override fun create(parent: ViewGroup): FileDirSelectView {
        return FileDirSelectView.create(parent)
    }
}
