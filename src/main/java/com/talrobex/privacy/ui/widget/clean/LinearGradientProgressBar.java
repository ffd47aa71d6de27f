/*
 * Draws a horizontal progress bar as two flat rectangles: a full-size background and, over it, a
 * bar whose width is progress divided by maxProgress times the view width. setProgress stores the
 * value and redraws, and onDraw rebuilds the cached size, bounds and background paint only on the
 * first draw or after a resize.
 */
package com.talrobex.privacy.ui.widget.clean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LinearGradientProgressBar extends View {
    private float viewWidth;
    private float viewHeight;
    private int maxProgress = 100;
    private int progress = 0;
    private int bgColor = Color.parseColor("#00000000");
    private int progressColor = Color.parseColor("#91A0C2");
    private RectF bounds;
    private Paint bgPaint;
    private Paint progressPaint = new Paint();

    public LinearGradientProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(progressColor);
    }

    private boolean initialized;
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size, bounds and the background paint are captured on the first draw and again
        // whenever the view has been resized since the last draw.
        if(!initialized || viewWidth != getWidth() || viewHeight != getHeight()) {
            initialized = true;
            viewWidth = getWidth();
            viewHeight = getHeight();
            bounds = new RectF(
                    0,
                    0,
                    viewWidth,
                    viewHeight
            );
            bgPaint = new Paint();
            bgPaint.setColor(bgColor);
        }
        canvas.drawRect(bounds,bgPaint);
        // The bar width scales progress by the cached width; for example progress 30 of 100 on a
        // 200 px view fills 60 px from the left edge.
        canvas.drawRect(new RectF(
                0,
                0,
                (float) progress * viewWidth / maxProgress,
                viewHeight
                ),
                progressPaint);
    }

    /**
     * The new maximum takes effect at the next draw; this method does not call invalidate.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        // Values above maxProgress are ignored and the previous value stays; a value equal to the
        // maximum is accepted and fills the whole width.
        if(progress <= maxProgress) {
            this.progress = progress;
            invalidate();
        }
    }
}
