/*
 * The view is told the list position of a moved file; the presenter declares nothing.
 */
package com.talrobex.privacy.work.contract

import com.talrobex.privacy.base.BaseView

class OperationImageContract {
    interface IView : BaseView {
        fun moveFileSucceed(position: Int)
    }
    interface IPresenter
}
