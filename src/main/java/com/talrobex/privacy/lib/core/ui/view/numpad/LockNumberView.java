package com.talrobex.privacy.lib.core.ui.view.numpad;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数字密码键盘：上方显示已输入位数，下方 1-9、清除、0、删除
 */
public class LockNumberView extends LinearLayout implements View.OnClickListener {

    public interface NumPadListener {
        void onNumberInput(int number);

        void onClear();

        void onDelete();
    }

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "C", "0", "⌫"};

    private NumPadListener listener;
    private boolean tactileFeedback;
    private final TextView inputView;
    private int inputCount;

    public LockNumberView(Context context) {
        this(context, null);
    }

    public LockNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inputView = new TextView(context);
        inputView.setGravity(Gravity.CENTER);
        inputView.setTextSize(28);
        addView(inputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            TextView key = new TextView(context);
            key.setText(KEYS[i]);
            key.setTag(KEYS[i]);
            key.setGravity(Gravity.CENTER);
            key.setTextSize(24);
            key.setOnClickListener(this);
            row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnNumPadListener(NumPadListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    @Override
    public void onClick(View v) {
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        String key = (String) v.getTag();
        if ("C".equals(key)) {
            clearInput();
            if (listener != null) {
                listener.onClear();
            }
        } else if ("⌫".equals(key)) {
            if (inputCount > 0) {
                inputCount--;
                showInput(Color.DKGRAY);
            }
            if (listener != null) {
                listener.onDelete();
            }
        } else {
            inputCount++;
            showInput(Color.DKGRAY);
            if (listener != null) {
                listener.onNumberInput(Integer.parseInt(key));
            }
        }
    }

    private void showInput(int color) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < inputCount; i++) {
            sb.append('●');
        }
        inputView.setTextColor(color);
        inputView.setText(sb);
    }

    public void showWrongState() {
        showInput(Color.RED);
    }

    public void clearInput() {
        inputCount = 0;
        showInput(Color.DKGRAY);
    }
}
