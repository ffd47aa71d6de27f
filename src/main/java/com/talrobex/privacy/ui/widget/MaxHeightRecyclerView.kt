package com.talrobex.privacy.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * A list that grows with its rows up to a maximum height, then scrolls, like MaxHeightFrameLayout.
 */
class MaxHeightRecyclerView @JvmOverloads constructor(
    context: Context, set: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, set, defStyle) {

    private val maxHeight: Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 180F, context.resources.displayMetrics
    )

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight.roundToInt(), MeasureSpec.AT_MOST))
    }
}
