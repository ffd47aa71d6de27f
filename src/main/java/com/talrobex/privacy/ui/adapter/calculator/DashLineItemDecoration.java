/*
 * Draws a dashed horizontal line under each item of a RecyclerView. getItemOffsets reserves
 * `height` pixels below every child, and onDraw strokes a dashed path at the top of that gap for
 * each visible child, clipped to the parent's padding when clipToPadding is on. The single Paint
 * is shared by all lines and gets a new DashPathEffect for each child.
 */
package com.talrobex.privacy.ui.adapter.calculator;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

public class DashLineItemDecoration extends RecyclerView.ItemDecoration {
    private Paint mPaint = new Paint();
    /**
     * Gap in pixels left below every item; the dash is drawn at its top edge.
     */
    private int height;

    public DashLineItemDecoration(@ColorInt int color, int height) {
        this.height = height;
        mPaint.setColor(color);
        // STROKE makes drawPath draw the line itself; with the default stroke width the line is a
        // hairline.
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //每个Item的间距，这里有偏移，底部留出空间画虚线，left开始位置是item到parent的距离
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Saved so the clipRect below does not affect later drawing on the same canvas; restored
        // after the loop.
        canvas.save();

        int left;
        int right;

        //判断是否开启被padding属性，如果开启，需要考虑到间距
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            //获取item左起点到view左起点的距离
            left = 0;
            //获取item右起点到view左起点的距离
            right = parent.getWidth();
        }
        //循环遍历全部Item，绘制对应item的视图控件
        int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            View child = parent.getChildAt(i);
            Path path = new Path();
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            //获取item距离view底部距离
            float top = child.getBottom() + layoutParams.bottomMargin;
            path.moveTo(left, top);
            path.lineTo(right, top);
            // 15 px dash, 15 px space, repeated; phase 5 starts 5 px into the pattern, so the
            // first dash is 10 px long. For example, with left = 0 the dashes cover 0–10, 25–40,
            // 55–70 and so on.
            DashPathEffect effect = new DashPathEffect(new float[]{15, 15, 15, 15}, 5);
            mPaint.setPathEffect(effect);
            canvas.drawPath(path, mPaint);
        }
        canvas.restore();
    }
}
