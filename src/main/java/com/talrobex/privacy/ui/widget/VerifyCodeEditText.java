package com.talrobex.privacy.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Digit-only input for the 6-digit e-mail verification code. Once all digits are typed the code is
 * handed to the listener.
 */
public class VerifyCodeEditText extends AppCompatEditText {

    private static final int CODE_LENGTH = 6;

    public interface OnDoneActionListener {
        void onDoneAction(String code);
    }

    private OnDoneActionListener mListener;

    public VerifyCodeEditText(Context context) {
        this(context, null);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == CODE_LENGTH && mListener != null) {
                    mListener.onDoneAction(s.toString());
                }
            }
        });
    }

    public void setVerifyCodeActionListener(OnDoneActionListener listener) {
        mListener = listener;
    }

    public void resetInput() {
        setText("");
    }
}
