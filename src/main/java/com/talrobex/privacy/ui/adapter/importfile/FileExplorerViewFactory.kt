/*
 * Builds the row view for file explorer entries by passing the parent ViewGroup straight to
 * FileExplorerView.create, keeping no state.
 */
package com.talrobex.privacy.ui.adapter.importfile

import android.view.ViewGroup
import com.talrobex.privacy.baseadapter.BaseRecycleAdapter
import com.talrobex.privacy.view.FileExplorerView

object FileExplorerViewFactory : BaseRecycleAdapter.ViewCreator<FileExplorerView> {
    override fun create(parent: ViewGroup): FileExplorerView {
        return FileExplorerView.create(parent)
    }
}
