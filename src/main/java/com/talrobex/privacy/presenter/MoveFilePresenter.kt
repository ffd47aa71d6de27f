package com.talrobex.privacy.presenter

import android.widget.ImageView
import android.widget.TextView
import com.talrobex.privacy.R
import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.ext.setInvisible
import com.talrobex.privacy.ext.setVisible
import com.talrobex.privacy.model.MoveFileModel
import com.talrobex.privacy.view.MoveFileView
import java.io.File

/**
 * 目标文件夹的一行：单选，选中项记在共享的 selectModelList 里。
 * isSelectDir 为 true（选择导入目录）时再次点击已选中项不会取消选择。
 */
class MoveFilePresenter(
    view: MoveFileView,
    private val isSelectDir: Boolean,
    private val selectModelList: MutableList<MoveFileModel>,
    private val clickItemListener: (File) -> Unit
) : BaseDataPresenter<MoveFileView, MoveFileModel>(view) {

    override fun bind(model: MoveFileModel) {
        model.checked = selectModelList.contains(model)
        view.findViewById<TextView>(R.id.textViewName).text = model.label ?: model.file.name
        if (model.checked) {
            view.findViewById<ImageView>(R.id.imageViewSelect).setVisible()
        } else {
            view.findViewById<ImageView>(R.id.imageViewSelect).setInvisible()
        }
        view.setOnClickListener {
            val selected = selectModelList.contains(model)
            selectModelList.clear()
            if (!selected || isSelectDir) {
                selectModelList.add(model)
            }
            clickItemListener(model.file)
        }
    }
}
