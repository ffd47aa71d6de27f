/*
 * Presenter that toggles select-all on an OperationAdapter and keeps the select menu icon in step
 * with the adapter's isAllSelect flag.
 */
package com.talrobex.privacy.work.presenter

import android.view.Menu
import android.view.MenuItem
import com.talrobex.privacy.R
import com.talrobex.privacy.base.BasePresenter
import com.talrobex.privacy.ui.adapter.operation.OperationAdapter
import com.talrobex.privacy.work.contract.OperationImageContract

/**
 * 操作列表的选择全部的presenter
 */
class OperationSelectPresenter : BasePresenter<OperationImageContract.IView>(), OperationImageContract.IPresenter {
    /**
     * action的全选按钮的切换
     */
    fun toggleSelectAll(item: MenuItem, adapter: OperationAdapter?) {
        // A null adapter changes nothing, not even the icon. The selection is always cleared
        // first, so deselecting leaves it empty and selecting refills it with every item in data.
        adapter?.run {
            selectItemInfoList.clear()
            if (isAllSelect) {
                notifyDataSetChanged()
                isAllSelect = false
                item.setIcon(R.drawable.icon_select_all)
            } else {
                selectItemInfoList.addAll(data)
                notifyDataSetChanged()
                isAllSelect = true
                item.setIcon(R.drawable.icon_select)
            }

        }
    }

    /**
     * Sets the icon from the adapter's current flag. A missing adapter shows the select-all icon,
     * the same as a partial selection.
     */
    fun updateSelectIcon(menu: Menu?, adapter: OperationAdapter?) {
        if (adapter != null && adapter.isAllSelect) {
            menu?.findItem(R.id.action_select)?.setIcon(R.drawable.icon_select)
        } else {
            menu?.findItem(R.id.action_select)?.setIcon(R.drawable.icon_select_all)
        }
    }
}
