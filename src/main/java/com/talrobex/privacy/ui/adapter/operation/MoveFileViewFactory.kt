/*
 * Creates the MoveFileView for MoveFileModel rows in the move target list by delegating to
 * MoveFileView.create with the parent.
 */
package com.talrobex.privacy.ui.adapter.operation

import android.view.ViewGroup
import com.talrobex.privacy.baseadapter.BaseRecycleAdapter
import com.talrobex.privacy.view.MoveFileView

object MoveFileViewFactory : BaseRecycleAdapter.ViewCreator<MoveFileView> {
    override fun create(parent: ViewGroup): MoveFileView {
        return MoveFileView.create(parent)
    }
}
