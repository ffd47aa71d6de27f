package com.talrobex.privacy.presenter

import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.hidefile.BookMarkInfo
import com.talrobex.privacy.model.PlaceholderModel
import com.talrobex.privacy.ui.activity.browser.dialog.AddBookMarksDialog
import com.talrobex.privacy.view.BrowserAddBookMarksView

/**
 * The "add bookmark" row: opens AddBookMarksDialog and hands the saved bookmark on.
 */
class BrowserAddBookMarksPresenter(
    from: Int,
    view: BrowserAddBookMarksView,
    private val clickAddBookMarksListener: (bookMarksInfo: BookMarkInfo) -> Unit
) : BaseDataPresenter<BrowserAddBookMarksView, PlaceholderModel>(view) {

    override fun bind(model: PlaceholderModel) {
        view.setOnClickListener {
            AddBookMarksDialog(view.context) { clickAddBookMarksListener(it) }.show()
        }
    }
}
