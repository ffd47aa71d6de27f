/*
 * Connects FileItemModel data to a FileDetailInfoView through BaseDataPresenter; the optional
 * clickItemListener takes the model as its argument and defaults to null.
 */
package com.talrobex.privacy.presenter

import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.model.FileItemModel
import com.talrobex.privacy.view.FileDetailInfoView

class FileDetailInfoPresenter(view: FileDetailInfoView, private val clickItemListener: ((FileItemModel) -> Unit)? = null) : BaseDataPresenter<FileDetailInfoView, FileItemModel>(view) {


    override fun bind(model: FileItemModel) {
    }
}
