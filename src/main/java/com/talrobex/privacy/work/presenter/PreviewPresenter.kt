/*
 * Presenter for the preview screen. It rotates the shown image by 90 degrees and reports the
 * rotation as a statistic. It also builds the bottom action bar through BottomUIPresenter.
 */
package com.talrobex.privacy.work.presenter

import android.view.View
import com.talrobex.hide.file.HideFile
import com.talrobex.hide.media.isVideo
import com.talrobex.privacy.base.BasePresenter
import com.talrobex.privacy.gen.FileHideInfoDao
import com.talrobex.privacy.ui.activity.operation.BaseUiView
import com.talrobex.privacy.ui.activity.operation.BottomUIPresenter
import com.talrobex.privacy.ui.widget.photoview.PhotoView
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.work.contract.PreviewContract

class PreviewPresenter : BasePresenter<PreviewContract.IView>(), PreviewContract.IPresenter {
    /**
     * 旋转图片
     */
    fun rotateImage(targetView: View, position: Int, itemList: List<HideFile>) {
        //旋转图片的操作
        (targetView as? PhotoView)?.rotateBy(90f)
        // itemList[position] is read even when targetView is not a PhotoView, so position must
        // always be a valid index. A video item reports preview_video_click and any other item
        // reports preview_img_click.
        val source = if (itemList[position].isVideo()) {
            "preview_video_click"
        } else {
            "preview_img_click"
        }
        // The rotate event is sent on every call, whether or not a rotation took place.
        StatisticsReporter.getInstance().sendStatisticWithExtra("space_tools", source, "rotate", false)
    }

    /**
     *  根据Action显示底部操作栏
     */
    fun initBottomView(layoutBottom: View, actionType: String, selectItemInfoList: MutableList<HideFile>, fileHideInfoDao: FileHideInfoDao, uiView: BaseUiView) {
        // Unlike BaseOperationImageHidePresenter, there is no recycle branch here, so every action
        // type goes to BottomUIPresenter. The arguments are reordered to match its signature.
        BottomUIPresenter.initBottomView(context, actionType, uiView, layoutBottom, selectItemInfoList, fileHideInfoDao)
    }
}
