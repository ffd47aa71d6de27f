/*
 * Draws a run of text at its paint's size multiplied by a fixed factor, in place of the normal
 * glyphs. Measuring and drawing both build the same scaled copy of the paint, so the width
 * reported to the layout matches the width that is drawn.
 */
package com.talrobex.privacy.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

public class ScaleSpan extends ReplacementSpan {

    private float scale;

    public ScaleSpan(float scale) {
        this.scale = scale;
    }

    private TextPaint createScaledPaint(Paint paint) {
        TextPaint scaledPaint = new TextPaint(paint);
        // The size is multiplied on a new TextPaint, so the caller's paint keeps its size. A
        // factor of 0.5 on 40px text gives 20px.
        scaledPaint.setTextSize(paint.getTextSize() * scale);
        return scaledPaint;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        CharSequence measurText = text.subSequence(start, end);
        TextPaint scaledPaint = createScaledPaint(paint);
        Paint.FontMetricsInt fontMetrics = scaledPaint.getFontMetricsInt();
        // The baseline moves up by (2y + ascent + descent) − (top + bottom) of the scaled font.
        // With y 40, top 0, bottom 50, ascent −20 and descent 5 that is 15, so the text is drawn
        // at 25.
        canvas.drawText(measurText.toString(), x, y - ((y + y + fontMetrics.descent + fontMetrics.ascent) - (bottom + top)), scaledPaint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        CharSequence measurText = text.subSequence(start, end);
        TextPaint scaledPaint = createScaledPaint(paint);
        // The width is truncated to whole pixels, and fm is never written here.
        return (int) scaledPaint.measureText(measurText.toString());
    }
}
