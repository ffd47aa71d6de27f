/*
 * Presenter for the hidden-file operation screen. onFileAction loads the hidden files for a folder
 * and action type on a worker thread, then hands the list to the view on the main thread.
 * onFileOperation sets up the bottom action bar. In both methods the action type decides the path:
 * the RECYCLE file type uses its own loader, and actionTypes[5] uses its own bottom-bar builder.
 */
package com.talrobex.privacy.work.presenter

import android.view.View
import com.talrobex.framework.utils.AdLogUtils.Logger
import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.hide.HidePathUtils
import com.talrobex.hide.HideFilePaths
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.base.BasePresenter
import com.talrobex.privacy.gen.FileHideInfoDao
import com.talrobex.privacy.ui.activity.operation.BaseUiView
import com.talrobex.privacy.ui.activity.operation.BottomRecycleUIPresenter
import com.talrobex.privacy.ui.activity.operation.BottomUIPresenter
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.work.contract.BaseOperationImageContract

/**
 * 操作图片界面的预览列表
 */
open class BaseOperationImageHidePresenter : BasePresenter<BaseOperationImageContract.IView>(), BaseOperationImageContract.IPresenter {


    /**
     * 加载Recyler数据
     */
    override fun onFileAction(folderPath: String, actionType: String, isUpdate: Boolean) {
        // An empty path ends the call at once, so no loading happens and the view gets no
        // callback.
        if (folderPath.isEmpty()) {
            return
        }
        val type = SpaceStorage.toHideFileType(actionType)
        // The list is built entirely on the worker thread and is passed to the view only after it
        // is complete.
        ThreadUtils.runOnWorker {
            val data: MutableList<HideFile> = ArrayList<HideFile>()

            // Recycle files are loaded without using folderPath. Every other type is filtered by
            // the name that HideFilePaths.getFileName takes from folderPath.
            if (type == HideFile.FileType.RECYCLE) {
                data.addAll(HidePathUtils.loadRecycleFiles(true))
            } else {
                data.addAll(HidePathUtils.loadFiles(type, HideFilePaths.getFileName(folderPath), true))
            }
            //在主线程回调loadLocalFileSuccess方法
            ThreadUtils.runOnMain {
                // The view may have detached before loading ends, in which case the callback is
                // skipped. isUpdate is passed through unchanged.
                view?.loadLocalFileSuccess(data, isUpdate)
            }
        }
    }

    /**
     * 设置底部的操作逻辑
     */
    override fun onFileOperation(layoutBottom: View, actionType: String, uiView: BaseUiView, selectItemInfoList: MutableList<HideFile>, fileHideInfoDao: FileHideInfoDao) {
        Logger.log("MediaList", "--initBottomView---" + (actionType == SpaceStorage.actionTypes[5]))
        // Only index 5 of SpaceStorage.actionTypes goes to BottomRecycleUIPresenter. Every other
        // action type goes to BottomUIPresenter with the same arguments.
        if (actionType == SpaceStorage.actionTypes[5]) {
            BottomRecycleUIPresenter.initBottomView(context, actionType, uiView, layoutBottom, selectItemInfoList, fileHideInfoDao)
        } else {
            BottomUIPresenter.initBottomView(context, actionType, uiView, layoutBottom, selectItemInfoList, fileHideInfoDao)
        }
    }
}
