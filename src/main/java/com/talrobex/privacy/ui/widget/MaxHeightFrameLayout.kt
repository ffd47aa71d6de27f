/*
 * Limits this FrameLayout's height to 180dp unless useUnlockSize is true, by swapping the height
 * spec before FrameLayout's own measurement runs.
 */
package com.talrobex.privacy.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import kotlin.math.roundToInt

/**
 * 最大高度平铺的控件
 */
class MaxHeightFrameLayout @JvmOverloads constructor(
    context: Context, set: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, set, defStyle) {

    /**
     * This is 180dp in pixels, so at density 2.0 it is 360px.
     */
    private var maxHeight: Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 180F, context.resources.displayMetrics
    )

    private var useUnlockSize = false

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (useUnlockSize) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // The parent's height spec is discarded, so even an exact height larger than the cap is
        // measured as at most the cap.
        super.onMeasure(
            widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                maxHeight.roundToInt(),
                MeasureSpec.AT_MOST
            )
        )
    }
}
