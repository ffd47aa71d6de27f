/*
 * Empty presenter that binds BrowserMainContract's view and presenter types to BasePresenter.
 */
package com.talrobex.privacy.work.presenter

import com.talrobex.privacy.base.BasePresenter
import com.talrobex.privacy.work.contract.BrowserMainContract

class OperationImportPresenter : BasePresenter<BrowserMainContract.BrowserMainView>(), BrowserMainContract.BrowserMainPresenter {
}
