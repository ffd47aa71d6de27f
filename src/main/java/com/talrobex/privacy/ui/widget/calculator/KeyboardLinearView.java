/*
 * Builds a calculator keypad as a vertical stack of rows from the grid of KeyItem entries that
 * KeyAdapter holds. setAdapter clears the layout and adds a divider on top. It then adds each row
 * with 1px vertical dividers between keys, and 1px horizontal dividers between rows. Rows and keys
 * all take weight 1, so every key gets an equal share of width and height. The adapter creates
 * each key view and forwards clicks and long clicks to one OnKeyItemListener. keyViews keeps the
 * created views so single keys can be enabled later.
 */
package com.talrobex.privacy.ui.widget.calculator;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talrobex.privacy.R;
import com.talrobex.privacy.model.keyboard.KeyItem;

/**
 * 计算器键盘容器，子Item的大小于键盘的按键数量相关
 */

public class KeyboardLinearView extends LinearLayout {
    private KeyAdapter adapter;
    /**
     * Indexed [row][col] like the adapter's grid. It is null until setAdapter has run, so
     * setKeyEnabled must come after it.
     */
    private View[][] keyViews;

    public KeyboardLinearView(Context context) {
        super(context);
        setUp(context);
    }

    public KeyboardLinearView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public KeyboardLinearView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp(context);
    }

    private View createHorizontalDivider() {
        View divider = new View(getContext());
        // The divider is 1px high and full width. Vertical dividers swap the two axes.
        divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_CBCBCB));
        return divider;
    }

    private View createVerticalDivider() {
        View divider = new View(getContext());
        divider.setLayoutParams(new LayoutParams(1, LayoutParams.MATCH_PARENT));
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_CBCBCB));
        return divider;
    }

    private void setUp(Context context) {
        setOrientation(VERTICAL);
    }

    public void setKeyEnabled(int row, int col, boolean enabled) {
        keyViews[row][col].setEnabled(enabled);
    }

    public void setAdapter(KeyAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();

        // Sized from the adapter before any view is created, so every grid cell has a slot.
        keyViews = new View[adapter.getRowCount()][adapter.getColumnCount()];

        addView(createHorizontalDivider());
        for (int row = 0; row < this.adapter.getRowCount(); row ++) {
            LinearLayout lineLayout = new LinearLayout(getContext());
            lineLayout.setOrientation(HORIZONTAL);
            // Zero height with weight 1 splits the parent's height evenly among rows, after the
            // 1px dividers.
            LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            lineParams.weight = 1;
            lineLayout.setLayoutParams(lineParams);

            for (int col = 0; col < this.adapter.getColumnCount(); col ++) {
                View keyView = this.adapter.createKeyView(row, col);
                keyViews[row][col] = keyView;
                lineLayout.addView(keyView);

                // Dividers go only between keys and between rows, never after the last one. A grid
                // of 3 rows by 4 columns gets 3 vertical dividers per row, and 2 horizontal
                // dividers between rows plus the top one.
                if (col < this.adapter.getColumnCount() - 1) {
                    lineLayout.addView(createVerticalDivider());
                }
            }
            addView(lineLayout);
            if (row < this.adapter.getRowCount() - 1) addView(createHorizontalDivider());
        }

        requestLayout();
    }

    public static class KeyAdapter {
        private Context context;
        private KeyItem[][] keys;
        private OnKeyItemListener listener;

        public KeyAdapter(KeyItem[][] keys, Context context) {
            this.keys = keys;
            this.context = context;
        }

        public int getColumnCount() {
            // The column count comes from the first row only. Every row must have at least that
            // many keys, and the grid must not be empty.
            return keys[0].length;
        }

        public int getRowCount() {
            return keys.length;
        }

        private View createImageKey(KeyItem item) {
            ImageButton keyView = new ImageButton(context);
            // Zero width with weight 1 shares the row width equally among the keys.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            keyView.setLayoutParams(params);
            keyView.setImageDrawable(ContextCompat.getDrawable(context, item.getLabelRes()));
            keyView.setBackgroundResource(item.getBackgroundRes());
            return keyView;
        }

        private View createTextKey(KeyItem item) {
            TextView key = new TextView(context);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            key.setLayoutParams(params); key.setText(item.getLabelRes());
            key.setEnabled(!item.isEnabled());
            key.setBackgroundResource(item.getBackgroundRes());
            key.setTextColor(item.getColors());
            key.setGravity(Gravity.CENTER);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            return key;
        }

        public void setOnKeyItemListener(OnKeyItemListener listener) {
            this.listener = listener;
        }

        View createKeyView(int row, int col) {
            final KeyItem item = keys[row][col];
            View keyView;

            // type 0 is a text key, anything else an image key
            if (item.getType() == 0) {
                keyView = createTextKey(item);
            } else {
                keyView = createImageKey(item);
            }
            // The listener is read at click time, so setOnKeyItemListener can be called after the
            // keys are built.
            keyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onKeyItemClick(v, item);
                    }
                }
            });

            keyView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        return listener.onKeyItemLongClick(v, item);
                    }
                    // Without a listener, the long click is reported as not handled.
                    return false;
                }
            });

            return keyView;
        }
    }

    public interface OnKeyItemListener {
        void onKeyItemClick(View v, KeyItem item);
        boolean onKeyItemLongClick(View v, KeyItem item);
    }
}
