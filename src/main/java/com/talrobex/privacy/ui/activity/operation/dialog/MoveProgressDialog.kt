package com.talrobex.privacy.ui.activity.operation.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.talrobex.privacy.R
import com.talrobex.privacy.util.hideFileCancelMessage
import com.talrobex.privacy.util.hideFileSucceedWithDialogFlag

/**
 * 文件操作结束后的结果框：count 个文件进了 dirName；isIntercept 时说明 totalCount 中有文件没有处理。
 * 确认按钮关闭对话框后回调 confirmListener。
 */
class MoveProgressDialog(
    context: Context,
    actionType: String,
    dirName: String,
    isSelect: Boolean,
    isIntercept: Boolean,
    isCancel: Boolean,
    count: Int,
    totalCount: Int,
    private val confirmListener: () -> Unit
) : BaseCommonDialog(context) {

    init {
        setContentView(R.layout.item_hide_file_result)
        window!!.attributes = window!!.attributes.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        window!!.setGravity(Gravity.CENTER)
        setCancelable(isCancel)
        setCanceledOnTouchOutside(isCancel)
        findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.icon_copy_success)
        findViewById<TextView>(R.id.textView).text = if (isIntercept) {
            hideFileCancelMessage(context, totalCount, totalCount - count)
        } else {
            hideFileSucceedWithDialogFlag(context, dirName, count, isSelect)
        }
        findViewById<TextView>(R.id.textConfirm).setOnClickListener {
            dismiss()
            confirmListener()
        }
    }
}
