package com.talrobex.privacy.ui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that fits its picture and lets it be pinched, dragged, double-tapped and rotated.
 */
public class PhotoView extends ImageView {

    public interface ScaleActionListener {
        void onScaleAction();
    }

    private static final float MAX_SCALE = 4f;

    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private float rotation;
    private float scale = 1f;
    private ScaleActionListener scaleActionListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                boolean backToFit = factor <= 1f / scale;
                scale *= factor;
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                if (backToFit) {
                    scale = 1f;
                    userMatrix.reset();
                }
                applyMatrix();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (scaleActionListener != null) {
                    scaleActionListener.onScaleAction();
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float factor = scale > 1f ? 1f / scale : 2f;
                scale *= factor;
                userMatrix.postScale(factor, factor, e.getX(), e.getY());
                if (factor < 1f) {
                    scale = 1f;
                    userMatrix.reset();
                }
                applyMatrix();
                if (scaleActionListener != null) {
                    scaleActionListener.onScaleAction();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale <= 1f) {
                    return false;
                }
                userMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    public void setScaleActionListener(ScaleActionListener listener) {
        scaleActionListener = listener;
    }

    /** Back to the fitted picture, unrotated. */
    public void reset() {
        rotation = 0f;
        scale = 1f;
        userMatrix.reset();
        applyMatrix();
    }

    public void rotateBy(float degrees) {
        rotation = (rotation + degrees) % 360f;
        userMatrix.reset();
        scale = 1f;
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    // Fits the (rotated) picture into the view, then applies the user's zoom and drag.
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || w <= 0 || h <= 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        drawMatrix.reset();
        drawMatrix.postRotate(rotation, drawable.getIntrinsicWidth() / 2f, drawable.getIntrinsicHeight() / 2f);
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(bounds);
        drawMatrix.postConcat(fit(bounds, w, h));
        drawMatrix.postConcat(userMatrix);
        setImageMatrix(drawMatrix);
    }

    private static Matrix fit(RectF bounds, int w, int h) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(bounds, new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        return matrix;
    }
}
