/*
 * Creates the AddFileView used for AddFolderModel rows in the move target list, passing the parent
 * ViewGroup straight through.
 */
package com.talrobex.privacy.ui.adapter.operation

import android.view.ViewGroup
import com.talrobex.privacy.baseadapter.BaseRecycleAdapter
import com.talrobex.privacy.view.AddFileView

object AddFileViewFactory : BaseRecycleAdapter.ViewCreator<AddFileView> {
    override fun create(parent: ViewGroup): AddFileView {
        return AddFileView.create(parent)
    }
}
