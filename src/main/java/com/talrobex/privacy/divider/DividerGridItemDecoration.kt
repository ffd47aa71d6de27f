package com.talrobex.privacy.divider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 用系统 listDivider 在网格（或列表）条目的右边和下边画分隔线
 */
class DividerGridItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val divider: Drawable? = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider)).run {
        val drawable = getDrawable(0)
        recycle()
        drawable
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val bottom = child.bottom + params.bottomMargin
            divider.setBounds(child.left - params.leftMargin, bottom, child.right + params.rightMargin + divider.intrinsicWidth, bottom + divider.intrinsicHeight)
            divider.draw(c)
            val right = child.right + params.rightMargin
            divider.setBounds(right, child.top - params.topMargin, right + divider.intrinsicWidth, bottom)
            divider.draw(c)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val position = parent.getChildAdapterPosition(view)
        // 最后一列不留右边的分隔线
        val right = if (spanCount > 1 && (position + 1) % spanCount == 0) 0 else divider.intrinsicWidth
        outRect.set(0, 0, right, divider.intrinsicHeight)
    }
}
