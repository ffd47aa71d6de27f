package com.talrobex.privacy.ui.adapter.operation

import android.view.ViewGroup
import com.talrobex.privacy.baseadapter.BaseRecycleAdapter
import com.talrobex.privacy.view.FileExplorerView

/**
 * Creates FileExplorerView rows for LayoutElementModel entries in the directory selection list by
 * delegating to FileExplorerView.create with the parent.
 */
object FileDirSelectExplorerViewFactory :BaseRecycleAdapter.ViewCreator<FileExplorerView> {
    override fun create(parent: ViewGroup): FileExplorerView {
       return FileExplorerView.create(parent)
    }
}
