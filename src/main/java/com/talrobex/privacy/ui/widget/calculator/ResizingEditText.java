package com.talrobex.privacy.ui.widget.calculator;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 文字超出宽度时缩小字号的输入框
 */
public class ResizingEditText extends AppCompatEditText {

    public interface OnTextSizeChangeListener {
        void onTextSizeChanged(TextView textView, float oldSize);
    }

    private float maximumTextSize;
    private OnTextSizeChangeListener onTextSizeChangeListener;

    public ResizingEditText(Context context) {
        this(context, null);
    }

    public ResizingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        maximumTextSize = getTextSize();
    }

    public void setOnTextSizeChangeListener(OnTextSizeChangeListener listener) {
        onTextSizeChangeListener = listener;
    }

    /**
     * 输入框中的表达式文本
     */
    public String getCleanText() {
        return getText() == null ? "" : getText().toString();
    }

    /**
     * 在光标处插入文本
     */
    public void insert(String text) {
        int start = Math.max(getSelectionStart(), 0);
        getEditableText().insert(start, text);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0 || maximumTextSize <= 0) {
            return;
        }
        float oldSize = getTextSize();
        float size = maximumTextSize;
        getPaint().setTextSize(size);
        while (size > maximumTextSize / 3 && getPaint().measureText(text.toString()) > width) {
            size -= 2;
            getPaint().setTextSize(size);
        }
        getPaint().setTextSize(oldSize);
        if (size != oldSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            if (onTextSizeChangeListener != null) {
                onTextSizeChangeListener.onTextSizeChanged(this, oldSize);
            }
        }
    }
}
