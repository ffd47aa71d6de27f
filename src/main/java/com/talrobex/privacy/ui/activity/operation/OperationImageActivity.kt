package com.talrobex.privacy.ui.activity.operation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.R
import com.talrobex.privacy.base.BaseActivity
import com.talrobex.privacy.ui.activity.operation.dialog.DialogManager
import com.talrobex.privacy.ui.activity.operation.dialog.SelectHideFileDialog
import com.talrobex.privacy.ui.adapter.operation.OperationAdapter
import com.talrobex.privacy.util.openDirectoryAndCloseOthers
import com.talrobex.privacy.work.contract.EmptyContract
import com.talrobex.privacy.work.presenter.EmptyPresenter

/**
 * 相册内容页：列出相册里未隐藏的图片或视频，选中后选择目标文件夹隐藏
 */
class OperationImageActivity : BaseActivity<EmptyPresenter>(), EmptyContract.View {
    companion object {
        private const val DISPLAY_NAME = "displayName"
        private const val CURRENT_SELECT_DIR_NAME = "currentSelectDirName"

        // 相册的文件列表比 Intent 能带的大，由这里交给页面
        private var albumItems: List<HideFile> = emptyList()

        fun start(context: Context, itemList: ArrayList<HideFile>, displayName: String, actionType: String, requestCode: Int, currentSelectDirName: String? = null) {
            albumItems = itemList
            val intent = Intent(context, OperationImageActivity::class.java)
            intent.putExtra(DISPLAY_NAME, displayName)
            intent.putExtra("actionType", actionType)
            intent.putExtra(CURRENT_SELECT_DIR_NAME, currentSelectDirName)
            if (context is Activity) {
                context.startActivityForResult(intent, requestCode)
            }
        }
    }

    private val actionType by lazy { intent.getStringExtra("actionType") ?: "" }
    private var adapter: OperationAdapter? = null

    override fun createPresenter(): EmptyPresenter = EmptyPresenter()

    override fun getLayoutId(): Int = R.layout.activity_operation_image

    override fun initView() {
        initToolbar(intent.getStringExtra(DISPLAY_NAME) ?: "")
        val adapter = OperationAdapter(false, actionType) { _, _, _ -> updateHideButton() }
        this.adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setData(albumItems)
        findViewById<TextView>(R.id.textViewHide).setOnClickListener {
            val selected = adapter.selectItemInfoList
            if (selected.isEmpty()) return@setOnClickListener
            DialogManager.safetyShowDialog(this, SelectHideFileDialog(this, false, actionType,
                intent.getStringExtra(CURRENT_SELECT_DIR_NAME), ArrayList(selected)) {
                openDirectoryAndCloseOthers(this, actionType, it)
            })
        }
        updateHideButton()
    }

    private fun updateHideButton() {
        val count = adapter?.selectItemInfoList?.size ?: 0
        findViewById<TextView>(R.id.textViewHide).isEnabled = count > 0
        findViewById<TextView>(R.id.textViewHide).text = String.format("%s(%s)", getString(R.string.hide_count), count)
    }
}
