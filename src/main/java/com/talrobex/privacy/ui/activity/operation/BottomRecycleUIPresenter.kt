/*
 * Wires the two buttons of the recycle bin's bottom bar: the left one opens a restore dialog and
 * the right one a delete dialog, each for the currently selected files. Both handlers ignore rapid
 * repeat taps, refuse an empty selection with a toast, log a statistic, then show their dialog.
 * The selection list is shared by reference and read at click time, so later changes to it are
 * seen.
 */
package com.talrobex.privacy.ui.activity.operation

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.R
import com.talrobex.privacy.gen.FileHideInfoDao
import com.talrobex.privacy.ui.activity.operation.dialog.DeleteRecycleFileDialog
import com.talrobex.privacy.ui.activity.operation.dialog.UnHideFileDialog
import com.talrobex.privacy.util.ClickDebouncer
import com.talrobex.privacy.util.ToastHelper
import com.talrobex.privacy.util.stats.StatisticsReporter

object BottomRecycleUIPresenter {


    /**
     * Tags passed to updateUi so the view can tell which operation finished.
     */
    const val UN_HIDE_FILE_TAG = "unHideFileTag"
    const val MOVE_FILE_DIR_TAG = "moveFileDirTag"
    const val DELETE_FILE_TAG = "deleteFileTag"


    fun  initBottomView(context: Context?, actionType: String, view: BaseUiView, layoutBottom: View, selectItemInfoList: MutableList<HideFile>, fileHideInfoDao: FileHideInfoDao) {
        layoutBottom.findViewById<RelativeLayout>(R.id.imageLeft).setOnClickListener {
            if (ClickDebouncer.isFrequentClick()) return@setOnClickListener
            // Returns true when nothing is selected, so true means stop here.
            if (checkDataNotNull(selectItemInfoList, layoutBottom)) return@setOnClickListener
            // The count is read at tap time, e.g. three selected files log "restore" and "3".
            StatisticsReporter.getInstance().sendStatisticWithExpands("space",
                    "recycle_list_select_click", arrayOf("restore", "" + selectItemInfoList.size), false)
            // The dialog takes two callbacks: the first refreshes the view with the unhide tag,
            // the trailing one reports a confirm click.
            val unHideFileDialog = UnHideFileDialog(layoutBottom.context,
                    actionType, true,
                    selectItemInfoList,
                    {
                        view.updateUi(UN_HIDE_FILE_TAG)
                    }
            ) {
                view.confirmClick()
            }
            StatisticsReporter.getInstance().sendStatistic("space",
                    "tools_unhide_show", false)
            unHideFileDialog.show()
        }
        layoutBottom.findViewById<RelativeLayout>(R.id.imageRight).setOnClickListener {
            if (ClickDebouncer.isFrequentClick()) return@setOnClickListener
            if (checkDataNotNull(selectItemInfoList, layoutBottom)) return@setOnClickListener
            StatisticsReporter.getInstance().sendStatisticWithExpands("space",
                    "recycle_list_select_click", arrayOf("del", "" + selectItemInfoList.size), false)
            // Its callback ignores all three arguments and refreshes the view without a tag.
            val deleteRecycleFileDialog = DeleteRecycleFileDialog(layoutBottom.context,
                    actionType,
                    selectItemInfoList
            ) { _, _, _ ->
                view.updateUi()
            }
            StatisticsReporter.getInstance().sendStatistic("space",
                    "tools_move_show", false)
            deleteRecycleFileDialog.show()
        }
    }

    /**
     * Shows the go_wrong toast only for an empty list.
     */
    private fun checkDataNotNull(fileHideInfoList: MutableList<HideFile>, layoutBottom: View): Boolean {
        if (fileHideInfoList.isEmpty()) {
            ToastHelper.showToastAsync(layoutBottom.context
                    .resources.getString(R.string.go_wrong))
            return true
        }
        return false
    }

}
