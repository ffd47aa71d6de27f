/*
 * Draws a horizontal storage bar as three filled layers: a full background, a first segment, and a
 * second segment on top, each starting at the left edge. setRatios sets both segment lengths as
 * fractions of the bar width and redraws. From Lollipop on, rounded rectangles are drawn straight
 * from the ratios; older versions draw the square Rects built in setRatios.
 */
package com.talrobex.privacy.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

import com.talrobex.privacy.R;

public class CloudStorageUsageView extends View {

    /**
     * Fractions of barWidth; both are 0 until setRatios is called, so only the background shows.
     */
    private float firstRatio;
    private float secondRatio;
    private int barWidth;
    private int barHeight;
    private int cornerRadius;
    private Rect firstRect, secondRect, fullRect;
    private Paint backgroundPaint, firstPaint, secondPaint;

    public CloudStorageUsageView(Context context) {
        this(context, null);
    }

    public CloudStorageUsageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudStorageUsageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width is the screen width minus the margin on both sides, not the view's measured
        // width, e.g. 1080 - 2 × 48 = 984 px.
        barWidth = dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.cloud_backup_usage_bar_margin) * 2;
        barHeight = getResources().getDimensionPixelSize(R.dimen.cloud_backup_usage_bar_height);
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.cloud_backup_usage_bar_radius);

        fullRect = new Rect(0, 0, barWidth, barHeight);
        firstRect = new Rect(0, 0, 0, 0);
        secondRect = new Rect(0, 0, 0, 0);
    }

    private void initPaints(Context context) {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.parseColor("#45B267"));

        firstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        firstPaint.setStyle(Paint.Style.FILL);
        firstPaint.setColor(Color.parseColor("#FFD859"));

        secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondPaint.setStyle(Paint.Style.FILL);
        secondPaint.setColor(Color.parseColor("#4C5CF3"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0 以上 直接用圆角
            canvas.drawRoundRect(0, 0, barWidth, barHeight, cornerRadius, cornerRadius, backgroundPaint);
            // Later layers cover earlier ones: with first 0.7 and second 0.3, the bar shows the
            // second color up to 30%, the first up to 70%, then background.
            canvas.drawRoundRect(0, 0, barWidth * firstRatio, barHeight, cornerRadius, cornerRadius, firstPaint);
            canvas.drawRoundRect(0, 0, barWidth * secondRatio, barHeight, cornerRadius, cornerRadius, secondPaint);
        } else {
            // 低版本用直角替代
            canvas.drawRect(fullRect, backgroundPaint);
            canvas.drawRect(firstRect, firstPaint);
            canvas.drawRect(secondRect, secondPaint);
        }
    }

    public void setRatios(float firstRatio, float secondRatio) {
        this.secondRatio = secondRatio;
        this.firstRatio = firstRatio;
        fullRect = new Rect(0, 0, barWidth, barHeight);
        // Casting truncates, e.g. 984 × 0.5 = 492 but 984 × 0.333 = 327.7 becomes 327.
        firstRect = new Rect(0, 0, (int) (barWidth * this.firstRatio), barHeight);
        secondRect = new Rect(0, 0, (int) (barWidth * this.secondRatio), barHeight);
        // invalidate schedules onDraw with the new values.
        invalidate();
    }
}
