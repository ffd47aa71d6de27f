/*
 * Creates the view for AlbumInfo rows in the import list by passing the parent ViewGroup straight
 * to ImportFileView.create.
 */
package com.talrobex.privacy.ui.adapter.importfile

import android.view.ViewGroup
import com.talrobex.privacy.adaptermvp.importfile.ImportFileView
import com.talrobex.privacy.baseadapter.BaseRecycleAdapter

object ImportFileViewFactory : BaseRecycleAdapter.ViewCreator<ImportFileView> {
    override fun create(parent: ViewGroup): ImportFileView {
        return ImportFileView.create(parent)
    }
}
