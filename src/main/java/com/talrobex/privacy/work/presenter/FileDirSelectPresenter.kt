/*
 * Presenter that asks FileListLoader for the entries under currentPath for an action type, then
 * forwards the resulting list to the view through the loader's callback.
 */
package com.talrobex.privacy.work.presenter

import com.talrobex.framework.utils.AdLogUtils.Logger
import com.talrobex.privacy.base.BasePresenter
import com.talrobex.privacy.util.storage.FileListLoader
import com.talrobex.privacy.util.storage.FileType
import com.talrobex.privacy.util.storage.LayoutElementParcelable
import com.talrobex.privacy.work.contract.FileDirSelectContract
import java.util.ArrayList

class FileDirSelectPresenter : BasePresenter<FileDirSelectContract.IView>(), FileDirSelectContract.IPresenter {
    override fun loadData(currentPath: String?, actionType: String) {
        Logger.log("SelectHideFileDialog", actionType)
        // If the view is detached, the loader gets a null context. FileType.FILE and both false
        // flags are the same on every call.
        val loader = FileListLoader(view?.context, actionType, currentPath, FileType.FILE, false, false, object : FileListLoader.FileLoadCallback {
            override fun loadFileSucceed(list: ArrayList<LayoutElementParcelable>) {
                view?.loadFileSucceed(list)
            }
        })
        // Results reach the view only through the callback, which checks the view for null again.
        loader.load()

    }
}
