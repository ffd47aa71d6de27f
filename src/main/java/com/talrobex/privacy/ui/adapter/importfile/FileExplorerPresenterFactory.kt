/*
 * Supplies the presenter for LayoutElementModel rows: each call wraps the given FileExplorerView
 * in a new FileExplorerPresenter built from the view alone, with no click listener.
 */
package com.talrobex.privacy.ui.adapter.importfile

import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.baseadapter.BaseRecycleAdapter
import com.talrobex.privacy.model.LayoutElementModel
import com.talrobex.privacy.presenter.FileExplorerPresenter
import com.talrobex.privacy.view.FileExplorerView

object FileExplorerPresenterFactory : BaseRecycleAdapter.ItemHolderFactory<FileExplorerView, LayoutElementModel> {
    override fun create(view: FileExplorerView): BaseDataPresenter<FileExplorerView, LayoutElementModel> {
        return FileExplorerPresenter(view)
    }

}
