/*
 * Wrapping row layout: children are placed left to right, with dp gaps between them, and start a
 * new row when the next one would not fit. onMeasure measures the children, sums the row heights
 * and removes every child that would start a row beyond maxLines. onLayout then positions the
 * remaining children with the same wrapping rule.
 */
package com.talrobex.privacy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FlexBoxLayout extends LinearLayout {

    /**
     * Used as the measured width whenever the width spec is not EXACTLY.
     */
    private int screenWidth;

    // 横向间隙
    private int horizontalSpace;

    // 纵向间隙
    private int verticalSpace;

    // 最大行数
    private int maxLines = 2;

    // 屏幕手机屏幕密度
    private float density;

    public FlexBoxLayout(Context context) {
        this(context, null);
    }

    public FlexBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds to the nearest pixel, e.g. 8 dp at density 2.75 gives 22.0 + 0.5 → 22.
     */
    private int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int lineHeight = 0;
        int nowLeft = getPaddingLeft();
        int nowTop = getPaddingTop();
        int childCount = getChildCount();

        View view;
        for (int i = 0; i < childCount; i++) {
            view = this.getChildAt(i);
            if (i > 0) {
                // lineHeight is the tallest child since the last wrap, taken from the previous
                // child before the wrap is decided.
                if (getChildAt(i - 1).getMeasuredHeight() > lineHeight) {
                    lineHeight = getChildAt(i - 1).getMeasuredHeight();
                }
                // 设置nowLeft的位置
                nowLeft += getChildAt(i - 1).getMeasuredWidth() + dpToPx(horizontalSpace);
                //如果剩余宽度不足够下一个宽度
                if (nowLeft + view.getMeasuredWidth() >= this.getWidth() - this.getPaddingRight() - this.getPaddingLeft()) {
                    nowLeft = getPaddingLeft();
                    nowTop = nowTop + lineHeight + dpToPx(verticalSpace);
                    lineHeight = 0;
                }
            }
            view.layout(nowLeft, nowTop,
                    nowLeft + view.getMeasuredWidth(), nowTop + view.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int childCount = this.getChildCount();
        int lineWidth = getPaddingLeft();
        int lineHeight = 0;
        int line = 0;
        int height = 0;
        // 超出最大行数时停下的子View下标
        int breakIndex = 0;
        // Example with 720 px available, no padding or gaps, 300 px children and maxLines 2:
        // children 0-1 fill row one, child 2 wraps at 900 ≥ 720, child 3 fits beside it, and child
        // 4 would open a third row, so breakIndex = 4.
        view:
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            //对每个子View进行测量
            this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams mlp = (MarginLayoutParams) child.getLayoutParams();
            // The first child never wraps, so breakIndex stays 0 only when nothing overflows.
            if (i > 0 && lineWidth + child.getMeasuredWidth() >= widthSize - getPaddingRight() - getPaddingLeft()) {
                line++;
                if (line >= maxLines) {
                    breakIndex = i;
                    break view;
                }
                lineWidth = getPaddingLeft();
                height = height + lineHeight + dpToPx(verticalSpace);
                lineHeight = 0;
            }
            // Row height includes the child's top and bottom margins.
            if (lineHeight < child.getMeasuredHeight() + mlp.topMargin + mlp.bottomMargin) {
                lineHeight = child.getMeasuredHeight() + mlp.topMargin + mlp.bottomMargin;
            }

            lineWidth += child.getMeasuredWidth() + dpToPx(horizontalSpace);
        }

        height = height + lineHeight;
        int finalWidth = widthMode == View.MeasureSpec.EXACTLY ? widthSize : screenWidth;
        int finalHeight = heightMode == View.MeasureSpec.EXACTLY ? heightSize : (height + this.getPaddingBottom() + this.getPaddingTop());

        this.setMeasuredDimension(finalWidth, finalHeight);

        // 超过最大行数的view要移除掉
        if (breakIndex > 0) {
            // Removing from the end keeps lower indexes valid; the views are taken out of the
            // layout, not hidden.
            for (int i = childCount - 1; i >= breakIndex; i--) {
                removeViewAt(i);
            }
        }
    }

    /**
     * The gap is given in dp and converted with dpToPx when used.
     */
    public void setHorizontalSpace(int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
    }

    public void setVerticalSpace(int verticalSpace) {
        this.verticalSpace = verticalSpace;
    }

    public void setMaxLines(int length) {
        // Values of 0 or below are ignored and the previous limit stays.
        if (length > 0) {
            this.maxLines = length;
        }
    }
}
