package com.talrobex.privacy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrobex.privacy.R;

/**
 * The video screen-size choices: 0 adapt, 1 full, 2 16:9, 3 4:3. A click picks one and tells the
 * listener.
 */
public class ScreenChooseView extends LinearLayout {
    private static final int[] LABELS = {R.string.screen_size_adapt, R.string.screen_size_full,
            R.string.screen_size_16_9, R.string.screen_size_4_3};
    private static final int[] IMAGES = {R.drawable.icon_screen_adapt, R.drawable.icon_screen_full,
            R.drawable.icon_screen_16_9, R.drawable.icon_screen_4_3};

    public interface ChooseSizeListener {
        void onChooseSize(int type);
    }

    private ChooseSizeListener mListener;
    private int mCurrentType;

    public ScreenChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; i < LABELS.length; i++) {
            TextView item = new TextView(context);
            item.setText(LABELS[i]);
            final int type = i;
            item.setOnClickListener(v -> {
                mCurrentType = type;
                if (mListener != null) {
                    mListener.onChooseSize(type);
                }
            });
            addView(item);
        }
    }

    public void setChooseSizeListener(ChooseSizeListener listener) {
        mListener = listener;
    }

    public int getCurrentScreenImage() {
        return IMAGES[mCurrentType];
    }
}
