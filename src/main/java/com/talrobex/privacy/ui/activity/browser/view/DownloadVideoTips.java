/*
 * A dismissible tip bar whose check icon switches between an enabled and a disabled image, and
 * which shakes sideways when it is switched on. The close icon first calls any registered close
 * listener and then hides the whole bar. The shake animator is created once, reused, and cancelled
 * when the view leaves the window.
 */
package com.talrobex.privacy.ui.activity.browser.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talrobex.privacy.R;

public class DownloadVideoTips extends LinearLayout {
    public TextView tipsView;
    private ImageView closeIcon;
    private ImageView checkIcon;
    private boolean checked = false;
    private View.OnClickListener closeListener;
    private ObjectAnimator animator;

    public DownloadVideoTips(Context context) {
        this(context, null);
    }

    public DownloadVideoTips(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.download_tips_layout, this, true);
        tipsView = findViewById(R.id.tips);
        checkIcon = findViewById(R.id.videoChecked);
        closeIcon = findViewById(R.id.iv_close);
        // The listener runs before the bar is hidden, so it still sees the view as visible.
        closeIcon.setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onClick(v);
            }
            setVisibility(GONE);

        });
        // Only the text line starts hidden; the bar itself and its icons stay shown.
        tipsView.setVisibility(GONE);
    }


    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            checkIcon.setImageResource(R.drawable.ic_download_video_enable);
        } else {
            checkIcon.setImageResource(R.drawable.ic_download_video_disable);
        }
        // Only switching on shakes the bar; switching off just swaps the icon.
        if (checked) {
            shake();
        }
    }

    private void shake() {
        if (animator == null) {
            // Slides right to 60 px, left to -60 px and back to rest; one repeat means two passes,
            // about 600 ms in total.
            animator = ObjectAnimator.ofFloat(this, "translationX", 0f, 60f, -60f, 0f);
            animator.setDuration(300);
            animator.setRepeatCount(1);
        }
        // Cancelling first makes a repeated setChecked(true) restart the shake from rest instead
        // of stacking it.
        if (animator.isRunning()) {
            animator.cancel();
        }
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnCloseListener(OnClickListener onCloseListener) {
        this.closeListener = onCloseListener;
    }
}
