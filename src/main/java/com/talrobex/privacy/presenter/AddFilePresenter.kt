/*
 * Binds an AddFolderModel row: its addFolder text goes into textViewName, and a tap anywhere on
 * the row calls clickItemListener, which receives no model.
 */
package com.talrobex.privacy.presenter

import android.widget.TextView
import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.model.AddFolderModel
import com.talrobex.privacy.view.AddFileView

class AddFilePresenter(view: AddFileView, actionType: String, private val clickItemListener: () -> Unit) : BaseDataPresenter<AddFileView, AddFolderModel>(view) {

    override fun bind(model: AddFolderModel) {
        view.findViewById<TextView>(com.talrobex.privacy.R.id.textViewName).text = model.addFolder

        view.setOnClickListener {
          clickItemListener()
        }
    }

}
