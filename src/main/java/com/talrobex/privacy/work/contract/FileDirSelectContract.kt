/*
 * The presenter loads data for a path and an action type. The view gets the loaded list, which may
 * be null, and progress as an index out of a size. It also gets the position of a moved file.
 */
package com.talrobex.privacy.work.contract

import com.talrobex.privacy.base.BaseView
import com.talrobex.privacy.util.storage.LayoutElementParcelable
import java.util.ArrayList

class FileDirSelectContract {
    interface IView : BaseView {
        fun moveFileSucceed(position: Int)
        fun actionProgress(index: Int, size: Int)
        fun loadFileSucceed(fullFiles: ArrayList<LayoutElementParcelable>?)
    }

    interface IPresenter {
        /**
         * currentPath may be null, while actionType must not be.
         */
        fun loadData(currentPath: String?, actionType: String)
    }
}
