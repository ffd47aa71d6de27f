package com.talrobex.privacy.work.contract

import com.talrobex.privacy.base.BaseView
import com.talrobex.privacy.util.storage.LayoutElementParcelable
import java.util.ArrayList

class FileDirSelectContract {
    interface IView : BaseView {
        fun moveFileSucceed(position: Int)
        /**
         * Progress is reported as index out of size; fullFiles below may be null.
         */
        fun actionProgress(index: Int, size: Int)
        fun loadFileSucceed(fullFiles: ArrayList<LayoutElementParcelable>?)
    }

    interface IPresenter {
        /**
         * path may be null, while folderPath must not be.
         */
        fun moveFile(path: String?, folderPath: String)
    }
}
