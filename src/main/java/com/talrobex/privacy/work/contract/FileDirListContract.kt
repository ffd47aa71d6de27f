/*
 * View callbacks reload folder data, optionally as a refresh, and apply a nullable sort choice;
 * the presenter side declares no methods.
 */
package com.talrobex.privacy.work.contract

import com.talrobex.privacy.base.BaseView
import com.talrobex.privacy.ui.activity.operation.dialog.SortFileDialog

class FileDirListContract {
    interface IView : BaseView {

        fun onLoadFolderData(isRefresh: Boolean)
        fun sortData(sortInfo: SortFileDialog.SortInfo?)

    }

    interface IPresenter {

    }
}
