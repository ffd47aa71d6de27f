/*
 * Shows up to seven trash categories as rows in a container, then fades them out one at a time,
 * bottom row first, every 500 ms, and reports each row's size as it fades. Call showCategories
 * first, which builds the rows and keeps the list, then startReveal, which posts revealTask; each
 * run fades one row and schedules the next. stopAnimation drops the listener and sets the stop
 * flag, so the task stops at its next run and callbacks from a fade in progress go nowhere.
 */
package com.talrobex.privacy.ui.animation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.helper.clean.TrashIconMapper;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashCategory;
import com.qihoo.cleandroid.sdk.utils.FormatUtils;

import java.util.List;

/**
 * 逐个淹没动画展示
 */
public class TrashResultAnimator {
    /**
     * Used both as the gap between fades and as the length of each fade, so each fade ends as the
     * next one begins.
     */
    private static final int ITEM_DELAY_MS = 500;
    private static final int MAX_ITEMS = 7;

    private Context context;
    private List<TrashCategory> categories;
    // 动画监听器
    private ScanAnimationListener listener;
    private LinearLayout container;
    /**
     * Counts the fades started; 0 stands for the bottom row.
     */
    private int revealIndex;
    private boolean stopped;

    private final Runnable revealTask = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                return;
            }
            // Stops after seven fades or once every row has faded; with 3 rows the task runs for
            // 0, 1 and 2 and returns at 3.
            if (revealIndex >= TrashResultAnimator.MAX_ITEMS || revealIndex >= container.getChildCount()) {
                return;
            }
            animateItemOut(revealIndex);
            revealIndex++;
            container.postDelayed(revealTask, TrashResultAnimator.ITEM_DELAY_MS);
        }

    };

    public long getTotalAnimationDuration() {
        // One 500 ms slot per row plus one more, so 5 rows give (5 + 1) * 500 = 3000 ms.
        return (container.getChildCount() + 1) * ITEM_DELAY_MS;
    }

    public void stopAnimation() {
        listener = null;
        stopped = true;
    }

    public int getItemCount() {
        return container.getChildCount();
    }

    public void showCategories(Context context, LinearLayout container, List<TrashCategory> categories) {
        this.context = context;
        this.categories = categories;
        this.container = container;
        // Clears rows from any earlier call so only this list is shown.
        container.removeAllViews();
        for (TrashCategory category : categories) {
            addCategoryView(category);
            // The check comes after each add, so the loop ends right after the seventh row; 10
            // categories give rows for the first 7.
            if (this.container.getChildCount() >= MAX_ITEMS) {
                break;
            }
        }
    }

    private boolean addCategoryView(TrashCategory category) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_trash_clear_scan_end_anima_group, container, false);
        TextView textView = itemView.findViewById(R.id.tv_title);
        ImageView iconView = itemView.findViewById(R.id.left_icon);
        TextView sizeView = itemView.findViewById(R.id.tv_all_size);
        textView.setText(category.desc);
        try {
            // Any exception while looking up or setting the icon is caught, so the row is still
            // added without this icon.
            iconView.setImageResource(TrashIconMapper.iconMap.get(category.type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sizeView.setText(FormatUtils.formatTrashSize(category.selectedSize));
        container.addView(itemView);
        return true;
    }

    public void startReveal(ScanAnimationListener listener) {
        this.listener = listener;
        // Posting means the first fade runs on a later loop pass, not inside this call.
        container.post(revealTask);
    }

    private void animateItemOut(final int index) {
        final int lastIndex = container.getChildCount() - 1;
        // Counts from the bottom: with 4 rows, index 0 fades child 3 and index 1 fades child 2.
        final View child = container.getChildAt(lastIndex - index);
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        animationSet.addAnimation(alphaAnimation);
        // 插值时回调当前项的大小进度
        animationSet.setInterpolator(new AccelerateInterpolator(2f) {
            @Override
            public float getInterpolation(float input) {
                // Reports the category's selectedSize scaled by the fade fraction. finished is
                // true only at input == 1 for the last row faded.
                float progress = categories.get(lastIndex - index).selectedSize * input;
                if (null != listener) {
                    listener.onProgress(progress, index == lastIndex && input == 1);
                }
                // Returns input unchanged, so the fade is linear even though the base class is
                // AccelerateInterpolator.
                return input;
            }
        });
        animationSet.setDuration(ITEM_DELAY_MS);
        // fillAfter holds the row at alpha 0 until onAnimationEnd sets it to GONE.
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE takes the faded row out of the layout.
                child.setVisibility(View.GONE);
                // Only the top row's fade (index equal to lastIndex) reports the end of the whole
                // sequence.
                if (null != listener && index == lastIndex) {
                    listener.onAnimationFinished();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        child.startAnimation(animationSet);
    }

    /**
     * onProgress is called on each animation frame with the current row's size times the fade
     * fraction, so the value rises from 0 to that row's size and starts again at 0 for each row.
     */
    public interface ScanAnimationListener {
        void onProgress(float storage, boolean finished);

        void onAnimationFinished();
    }
}
