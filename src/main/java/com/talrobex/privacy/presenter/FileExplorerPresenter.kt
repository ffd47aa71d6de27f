/*
 * Binds one row of a file explorer list. The row shows the element's title, or its name when the
 * title is null. A click either hands the element to the optional listener when the model is
 * enabled, or opens FileDirSelectActivity at the element's path with the model's action type.
 */
package com.talrobex.privacy.presenter

import android.app.Activity
import android.widget.TextView
import com.talrobex.privacy.R
import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.model.LayoutElementModel
import com.talrobex.privacy.ui.activity.importfile.FileDirSelectActivity
import com.talrobex.privacy.util.storage.LayoutElementParcelable
import com.talrobex.privacy.view.FileExplorerView

class FileExplorerPresenter(
    view: FileExplorerView,
    private val clickItemAddListener: ((file: LayoutElementParcelable?) -> Unit)? = null
) : BaseDataPresenter<FileExplorerView, LayoutElementModel>(view) {

    override fun bind(model: LayoutElementModel) {
        // When element is null the title text is left as it was.
        model.element?.also { te ->
            view.findViewById<TextView>(R.id.textViewTitle).text = te.title ?: te.name
        }
        view.setOnClickListener {
            if (model.enabled) {
                clickItemAddListener?.invoke(model.element)
            } else {
                // The cast needs the view to have been inflated with an Activity context, or a
                // ClassCastException is thrown on click.
                FileDirSelectActivity.start(
                    view.context as Activity,
                    model.element?.path,
                    model.actionType
                )
            }

        }
    }
}
