/*
 * Caps this LinearLayout's height at half the display height plus its vertical padding. It
 * measures normally first, and measures again with a bounded height spec only when the first
 * result is too tall.
 */
package com.talrobex.privacy.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

//父布局高度最大为半屏
class HalfScreenHeightLinerLayout : LinearLayout {
    constructor(context: Context, attributeSet: AttributeSet) : super(
        context,
        attributeSet
    )

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measuredHeight = measuredHeight
        // With a 2000px display and 20px top and bottom padding, this gives 1000 + 40 = 1040px.
        val maxHeight = (context.resources.displayMetrics.heightPixels shr 1) + paddingTop + paddingBottom
        if (measuredHeight > maxHeight) {
            // The width spec is reused unchanged, and only the height becomes AT_MOST the cap.
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            )
        }
    }
}
