/*
 * Shows a bottom sheet of ascending ("top") and descending ("down") sort icons, and saves the
 * chosen sort per action type. Tapping an icon sets the flat selectIndex. updateUI turns that
 * index back into sortInfo and redraws the icons, then the tap sends a statistic, dismisses the
 * dialog and passes sortInfo to the callback. The companion object stores a SortInfo as JSON in
 * DirNameCache so callers can reopen the dialog with the last choice.
 */
package com.talrobex.privacy.ui.activity.operation.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.google.gson.Gson
import com.talrobex.framework.utils.DirNameCache
import com.talrobex.framework.utils.log.Logger
import com.talrobex.privacy.R
import com.talrobex.privacy.util.stats.StatisticsReporter

class SortFileDialog(
    context: Context,
    sortInfo: SortInfo?,
    val actionType: String,
    private val clickItemListener: (sortInfo: SortInfo) -> Unit
) : BaseCommonDialog(context) {
    /**
     * Rebuilt by updateUI from selectIndex, so it keeps the value passed in until some icon
     * matches the index.
     */
    private var sortInfo: SortInfo? = null

    // Top items use indices 0..2, down items use 3..5
    private var selectIndex = -1

    /**
     * sortType is the icon's position within its row, not the flat index: the second down icon is
     * SortInfo(DOWN, 1), while selectIndex is 4.
     */
    data class SortInfo(val sortModel: SortModel, val sortType: Int)

    enum class SortModel(val value: String) {
        TOP("top"), DOWN("down")
    }

    init {
        init(context, sortInfo)
    }

    private fun init(context: Context, sortInfo: SortInfo?) {
        setContentView(R.layout.item_bottom_sort)
        // Stretches the dialog across the screen width and pins it to the bottom. Back or an
        // outside tap closes it without calling clickItemListener.
        val lp = window!!.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp
        window!!.setGravity(Gravity.BOTTOM or Gravity.CENTER)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        this.sortInfo = sortInfo

        val downChildCount = findViewById<LinearLayout>(R.id.layoutDown).childCount
        for (sortIndex in 0 until downChildCount) {
            val imageView =
                findViewById<LinearLayout>(R.id.layoutDown).getChildAt(sortIndex).let { view ->
                    (view as RelativeLayout).getChildAt(0) as ImageView
                }
            imageView.setImageResource(R.drawable.icon_down_normal)
            imageView.setOnClickListener {
                // The redraw is skipped when the icon is already selected, because sortInfo
                // already matches it. The callback then receives sortInfo after updateUI has set
                // it.
                if (selectIndex != sortIndex + 3) {
                    selectIndex = sortIndex + 3
                    updateUI()
                }
                sendStatistics(this.sortInfo)
                dismiss()
                this.sortInfo?.apply {
                    clickItemListener.invoke(this)
                }
            }
        }

        val topChildCount = findViewById<LinearLayout>(R.id.layoutTop).childCount
        for (sortIndex in 0 until topChildCount) {
            val imageView =
                findViewById<LinearLayout>(R.id.layoutTop).getChildAt(sortIndex).let { view ->
                    (view as RelativeLayout).getChildAt(0) as ImageView
                }
            imageView.setImageResource(R.drawable.icon_top_normal)
            imageView.setOnClickListener {
                if (selectIndex != sortIndex) {
                    selectIndex = sortIndex
                    updateUI()
                }
                sendStatistics(this.sortInfo)
                dismiss()
                this.sortInfo?.apply {
                    clickItemListener.invoke(this)
                }
            }
        }
        // Maps the incoming choice to a flat index before the first redraw, e.g. SortInfo(DOWN, 2)
        // gives 5. A null sortInfo leaves -1, so nothing is highlighted.
        sortInfo?.apply {
            selectIndex = if (this.sortModel == SortModel.TOP) {
                this.sortType
            } else {
                this.sortType + 3
            }
        }
        updateUI()

    }

    /**
     * Resets every icon to its normal image and highlights only the one at selectIndex, writing
     * the matching SortInfo back. Top icons are matched against their position, down icons against
     * position + 3.
     */
    private fun updateUI() {
        val topChildCount = findViewById<LinearLayout>(R.id.layoutTop).childCount
        for (sortIndex in 0 until topChildCount) {
            val imageView =
                findViewById<LinearLayout>(R.id.layoutTop).getChildAt(sortIndex).let { view ->
                    (view as RelativeLayout).getChildAt(0) as ImageView
                }
            imageView.setImageResource(R.drawable.icon_top_normal)
            if (selectIndex == sortIndex) {
                sortInfo = SortInfo(SortModel.TOP, sortIndex)
                Logger.debug("SortInfo", sortInfo)
                imageView.setImageResource(R.drawable.icon_top_select)
            }
        }
        val downChildCount = findViewById<LinearLayout>(R.id.layoutDown).childCount
        for (sortIndex in 0 until downChildCount) {
            val imageView =
                findViewById<LinearLayout>(R.id.layoutDown).getChildAt(sortIndex).let { view ->
                    (view as RelativeLayout).getChildAt(0) as ImageView
                }
            imageView.setImageResource(R.drawable.icon_down_normal)
            if (selectIndex == sortIndex + 3) {
                sortInfo = SortInfo(SortModel.DOWN, sortIndex)
                Logger.debug("SortInfo", sortInfo)
                imageView.setImageResource(R.drawable.icon_down_select)
            }
        }
    }


    companion object {
        private const val sortInfoKey = "SortInfoType"

        /**
         * The key is actionType plus sortInfoKey when isCache is true, and otherwise plus the text
         * "null"; e.g. "video" gives "videoSortInfoType" or "videonull". With nothing stored, the
         * result is SortInfo(DOWN, 0).
         */
        fun loadSortInfo(actionType: String, isCache: Boolean = false): SortInfo? {
            val gson = DirNameCache.getString("$actionType${if (isCache) sortInfoKey else null}")
                ?.let { Gson().fromJson(it, SortInfo::class.java) }
            Logger.debug("${sortInfoKey}", "gson" + gson)
            return (gson ?: SortInfo(SortModel.DOWN, 0)).apply {
                Logger.debug("${sortInfoKey}", this)
            }
        }

        fun saveSortInfo(actionType: String, sortInfo: SortInfo, isCache: Boolean = false) {
            DirNameCache.putString("$actionType${if (isCache) sortInfoKey else null}", Gson().toJson(sortInfo))
        }
    }

    /**
     * Called after updateUI, so the label is built from a sortInfo and selectIndex that agree.
     */
    private fun sendStatistics(sortInfo: SortInfo?) {
        StatisticsReporter.getInstance().sendStatisticWithExpands(
            "space", "sort_pop_click",
            arrayOf(actionType, getStatisticExt(selectIndex, sortInfo)), false
        )
    }

    /**
     * TOP with index 1 gives "+name", and DOWN with index 5 gives "-size". A model paired with an
     * index from the other row's range gives an empty label.
     */
    private fun getStatisticExt(index: Int, sortInfo: SortInfo?): String {
        if (sortInfo == null) {
            return ""
        }
        var label = ""
        if (sortInfo.sortModel == SortModel.TOP) {
            when (index) {
                0 -> label += "+time"
                1 -> label += "+name"
                2 -> label += "+size"
            }
        } else {
            when (index) {
                3 -> label += "-time"
                4 -> label += "-name"
                5 -> label += "-size"
            }
        }
        return label
    }
}
