package com.talrobex.privacy.adaptermvp.operationimage

import android.widget.ImageView
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.R
import com.talrobex.privacy.ext.setInvisible
import com.talrobex.privacy.ext.setVisible
import com.talrobex.privacy.view.OperationImageView

/**
 * 相册里未隐藏的图片/视频：点击切换选中，选中时显示勾选图标
 */
class PlainImagePresenter(
    view: OperationImageView,
    private val selectItemInfoList: MutableList<HideFile>,
    clickItemListener: (isLongClick: Boolean, hideFile: HideFile, isAdd: Boolean) -> Unit
) : OperationImageBasePresenter(view, selectItemInfoList, clickItemListener) {

    override fun setSelectStatus(hideFile: HideFile) {
        if (selectItemInfoList.contains(hideFile)) {
            view.findViewById<ImageView>(R.id.imageViewSelect).setImageResource(R.drawable.icon_select)
            view.findViewById<ImageView>(R.id.imageViewSelect).setVisible()
        } else {
            view.findViewById<ImageView>(R.id.imageViewSelect).setInvisible()
        }
    }

    override fun setOnClickEvent(hideFile: HideFile) {
        view.setOnClickListener {
            onClickItem(hideFile, false, false)
        }
    }
}
