/*
 * Shows the calculator's result line and picks the largest font size that fits the measured box.
 * Every setText and every onMeasure runs getVariableTextSize, which grows the size from the
 * minimum in fixed steps until the text is too wide or too tall. The sizes come from styled
 * attributes. Without attributes, min and max stay 0 and the current size is kept. error() sets
 * the error flag, and only the two-argument setText clears it.
 */
package com.talrobex.privacy.ui.widget.calculator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.talrobex.privacy.R;
import com.talrobex.privacy.util.calc.ExpressionFormatter;

/**
 * 自动适应大小内容TextView，重写setText()使其自动调整字体大小
 */

public class InputTextView extends AppCompatTextView {
    /**
     * The sizes come from the InputTextView styleable and default to the current text size. The
     * step defaults to a third of the range: max 48 and min 24 give a step of 8.
     */
    private float mMaximumTextSize;
    private float mMinimumTextSize;
    private float mStepTextSize;
    private boolean error = false;

    private ResizingEditText.OnTextSizeChangeListener mOnTextSizeChangeListener;
    private final Paint mMeasurePaint = new TextPaint();
    /**
     * Stays at -1 until the first onMeasure, and while it does, getVariableTextSize keeps the
     * current size.
     */
    private int mWidthConstraint = -1;
    private int mHeightConstraint = -1;

    public InputTextView(Context context) {
        super(context);
        setUp(context, null);
    }

    public InputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context, attrs);
    }

    private void setUp(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.InputTextView, 0, 0);
            mMaximumTextSize = array.getDimension(R.styleable.InputTextView_maxTextSize, getTextSize());
            mMinimumTextSize = array.getDimension(R.styleable.InputTextView_minTextSize, getTextSize());
            mStepTextSize = array.getDimension(R.styleable.InputTextView_stepTextSize,
                    (mMaximumTextSize-mMinimumTextSize) / 3);
            array.recycle();

            setTextSize(TypedValue.COMPLEX_UNIT_PX, mMaximumTextSize);
            // The minimum height leaves room for 1.2 times the largest size plus vertical padding.
            setMinimumHeight((int)(mMaximumTextSize * 1.2) + getPaddingBottom() + getPaddingTop());
        }
    }

    public void error() {
        error = true;
        setText(R.string.txt_error);
        setTextColor(ContextCompat.getColor(getContext(), R.color.color_FD6725));
    }

    public boolean getIsError() {
        return error;
    }

    public float getVariableTextSize(String text) {
        if (mWidthConstraint < 0 || mMaximumTextSize <= mMinimumTextSize) {
            // Not measured, bail early.
            return getTextSize();
        }

        // The minimum size is assumed to fit without a check. Each loop step tests the next size
        // and returns the last one that fitted.
        float currLowerBoundVal = mMinimumTextSize;
        int numOfCaret = ExpressionFormatter.countChar(text, '^');

        float textSize = currLowerBoundVal;
        while (textSize < mMaximumTextSize) {
            // The size is clamped to the maximum, so with min 24, max 48 and step 10 the sizes
            // tried are 34, 44 and 48.
            textSize = Math.min(textSize + mStepTextSize, mMaximumTextSize);
            mMeasurePaint.setTextSize(textSize);

            if (mMeasurePaint.measureText(text) > mWidthConstraint ||
                    (textSize * numOfCaret / 2.0f + textSize) > mHeightConstraint) {
                return currLowerBoundVal;
            }
            else {
                currLowerBoundVal = textSize;
            }
        }

        // This line is reached only when every step fitted, so the result is the maximum size.
        return textSize;
    }

    protected void invalidateTextSize() {
        final float oldTextSize = getTextSize();
        final float newTextSize = getVariableTextSize(getText().toString());
        if (oldTextSize != newTextSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Taken from the measure spec minus padding, then used at once to size the text for this
        // pass.
        mWidthConstraint =
            MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        mHeightConstraint =
            MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        setTextSize(TypedValue.COMPLEX_UNIT_PX, getVariableTextSize(getText().toString()));
    }

    public void setText(CharSequence text, int color) {
        // The only place the error flag is cleared; plain setText calls keep it.
        error = false;
        setText(text);
        setTextColor(color);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        invalidateTextSize();
    }
}
