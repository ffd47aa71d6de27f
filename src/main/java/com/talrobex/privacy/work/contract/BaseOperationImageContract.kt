/*
 * Declares the two sides of a screen that lists HideFile entries. The presenter takes a file
 * action for a path, or a file operation given the title view, layout, list and DAO. It reports
 * back through IView with a loaded list and a refresh flag, progress text, single-choice adapter
 * updates and sort choices.
 */
package com.talrobex.privacy.work.contract

import android.view.View
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.base.BaseView
import com.talrobex.privacy.gen.FileHideInfoDao
import com.talrobex.privacy.ui.activity.operation.BaseUiView
import com.talrobex.privacy.ui.activity.operation.dialog.SortFileDialog

class BaseOperationImageContract {

    interface IView : BaseView {
        fun loadLocalFileSuccess(list: MutableList<HideFile>?, isRefresh: Boolean)
        fun updateUi(process: String?)
        fun updateAdapterSingleChoice()
        fun sortData(sortInfo: SortFileDialog.SortInfo?)
    }

    interface IPresenter {
        fun onFileAction(path: String, action: String, needRefresh: Boolean)
        fun onFileOperation(
            dialogTitleView: View, path: String, layoutUi: BaseUiView, fileList: MutableList<HideFile>,
            dao: FileHideInfoDao
        )
    }

}
