/*
 * Shows a rating dialog where a star bar picks one of three satisfaction levels, and each level
 * sets a Lottie face, a description, the submit label and the texts of the feedback tag chips. On
 * first layout a scripted finger animation sweeps across the locked rating bar and then sets it to
 * five stars, which reveals the tag group and a popup hint on the first chip. The chosen level and
 * the chips the user toggles are shared state, and the submit handler reads them to report a
 * statistics event before calling the caller's listener. Dismissing the dialog cancels the pending
 * hint, drops cached animations and bumps a local counter unless a submittable level was chosen.
 */
package com.talrobex.privacy.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.google.android.flexbox.FlexboxLayout;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.widget.ratingbar.LucidRatingBar;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.privacy.util.stats.StatisticsReporter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Callers must pass a non-null context; the dialog inflates and wires all views in its
 * constructor, so the setters can be called right away.
 */
public class FiveStarDialog extends Dialog {

    /**
     * Holds the toggled tags in the order they were clicked. This order is the order of the ids in
     * the statistics string.
     */
    private final ArrayList<FeedbackTag> selectedTags = new ArrayList<>();
    /**
     * Maps an asset path to its parsed Lottie composition, so that switching back to a level does
     * not parse the JSON again. It is cleared on dismiss.
     */
    private final HashMap<String, LottieComposition> lottieCache = new HashMap<>(4);

    private LucidRatingBar ratingBar;
    private LottieAnimationView smileyView;
    private FlexboxLayout tagLayout;
    private ConstraintLayout rootLayout;
    private TextView submitButton;
    private TextView cancelButton;
    private TextView descView;
    private AppCompatImageView closeButton;
    private AppCompatImageView guideFinger;

    /**
     * Stays null until the rating bar first reports a rating that falls in some level's range.
     */
    private SatisfactionLevel satisfaction;

    private enum FeedbackTag {
        FULL_FUNCTION(1, R.string.five_star_message_full_functioning),
        INTERACT_EASILY(2, R.string.five_star_message_interact_easily),
        BEAUTIFUL_INTERFACE(3, R.string.five_star_message_beautiful_interface),
        SMOOTH_PAGE(4, R.string.five_star_message_smooth_page),
        LOSS_OF_FUNCTION(5, R.string.five_star_message_loss_of_function),
        DIFFICULT_TO_USE(6, R.string.five_star_message_difficult_to_use),
        NOT_BEAUTIFUL_ENOUGH(7, R.string.five_star_message_not_beautiful_enough),
        PAGE_FREEZES(8, R.string.five_star_message_page_freezes);

        /**
         * Numeric id sent in the statistics payload, not the chip's view id.
         */
        private final int tagId;

        @StringRes
        private final int tagResId;

        FeedbackTag(int tagId, @StringRes int tagResId) {
            this.tagId = tagId;
            this.tagResId = tagResId;
        }
    }

    private enum SatisfactionLevel {
        /**
         * The ranges are inclusive and cover ratings 1–2, 3–4 and 5 or more, so a rating of 0
         * matches no level. AWESOME is the only level with isSubmit true. The two lower levels
         * share the same four negative tags.
         */
        AWESOME(5, Integer.MAX_VALUE, "satisfaction/awesome.json", R.string.five_star_super_satisfied, true, FeedbackTag.FULL_FUNCTION, FeedbackTag.INTERACT_EASILY, FeedbackTag.BEAUTIFUL_INTERFACE, FeedbackTag.SMOOTH_PAGE),
        JUST_SO_SO(3, 4, "satisfaction/soso.json", R.string.five_star_just_so_so, false, FeedbackTag.LOSS_OF_FUNCTION, FeedbackTag.DIFFICULT_TO_USE, FeedbackTag.NOT_BEAUTIFUL_ENOUGH, FeedbackTag.PAGE_FREEZES),
        TERRIBLE(1, 2, "satisfaction/terrible.json", R.string.five_star_very_dissatisfied, false, FeedbackTag.LOSS_OF_FUNCTION, FeedbackTag.DIFFICULT_TO_USE, FeedbackTag.NOT_BEAUTIFUL_ENOUGH, FeedbackTag.PAGE_FREEZES);

        private final float startRating;
        private final float endRating;
        private final String lottiePath;
        private final FeedbackTag[] tags;
        private final int descResId;
        private final boolean isSubmit;

        SatisfactionLevel(float startRating, float endRating, String lottiePath, @StringRes int descResId, boolean isSubmit, FeedbackTag... tags) {
            this.startRating = startRating;
            this.endRating = endRating;
            this.lottiePath = lottiePath;
            this.tags = tags;
            this.descResId = descResId;
            this.isSubmit = isSubmit;
        }
    }

    public FiveStarDialog(Context context, String title) {
        super(context, R.style.Dialog);
        // This must be assigned before initViews(), because initViews() reads it to fill or hide
        // the title.
        titleText = title;
        initViews();
    }

    private final String titleText;

    private void initViews() {
        setContentView(R.layout.dialog_five_star);
        setCanceledOnTouchOutside(false);

        rootLayout = findViewById(R.id.cl_five_star_root);
        closeButton = findViewById(R.id.iv_five_star_close);
        guideFinger = findViewById(R.id.iv_five_star_guide_finger);
        TextView title = findViewById(R.id.tv_five_star_title);
        submitButton = findViewById(R.id.btn_five_star_submit);
        cancelButton = findViewById(R.id.btn_five_star_cancel);
        descView = findViewById(R.id.tv_five_star_desc);
        smileyView = findViewById(R.id.lottie_five_star_smiley);
        ratingBar = findViewById(R.id.rb_five_star);
        tagLayout = findViewById(R.id.five_star_message_layout);

        // A null or empty title hides the title view, so the content below moves up instead of
        // leaving a blank line.
        if(TextUtils.isEmpty(titleText)){
            title.setVisibility(View.GONE);
        } else {
            title.setText(titleText);
        }

        // Every chip shares one handler. A chip does nothing until applySatisfaction() gives it a
        // FeedbackTag as its view tag.
        for (int i = 0, count = tagLayout.getChildCount(); i < count; i++) {
            tagLayout.getChildAt(i).setOnClickListener(this::onTagClicked);
        }
        ratingBar.setListener(new LucidRatingBar.Callback() {
            @Override
            public void onTouchDown() {
                showTagGroup();
            }

            @Override
            public void onRatingChanged(int rating) {
                // Levels are checked in declaration order and the first inclusive match wins. For
                // example, a rating of 4 fails AWESOME (4 < 5) and matches JUST_SO_SO (3..4).
                for (SatisfactionLevel satisfactionLevel : SatisfactionLevel.values()) {
                    if (rating < satisfactionLevel.startRating || rating > satisfactionLevel.endRating) {
                        continue;
                    }
                    applySatisfaction(satisfactionLevel);
                    break;
                }
            }
        });

        setOnDismissListener(dialogInterface -> {
            // This removes the hint runnable in case it was posted but has not run yet, so no
            // popup is shown after the dialog is gone.
            tagLayout.removeCallbacks(showGuideRunnable);
            lottieCache.clear();

            //未选中可提交的满意度时记录一次
            if(satisfaction == null ||  !satisfaction.isSubmit){
                com.talrobex.privacy.work.appconfig.PrivacySettings.incrementLocalMaxUntreatedCount();
            }

        });

        // guide finger
        guideFinger.post(this::playGuideAnimation);
    }

    private void showTagGroup() {
        Group group = findViewById(R.id.group_five_star);
        // The visibility check makes this run only once. Both the guide's end and every touch-down
        // call it, and without the check the bottom padding would shrink by 14dp again on each
        // call.
        if (group.getVisibility() == View.VISIBLE) {
            return;
        }
        rootLayout.setPadding(rootLayout.getPaddingLeft(), rootLayout.getPaddingTop(), rootLayout.getPaddingRight(), rootLayout.getPaddingBottom() - DensityUtils.dp2px(getContext(), 14.0F));
        group.setVisibility(View.VISIBLE);
        // The hint is posted so the group's chips have been laid out before their window position
        // is read.
        tagLayout.post(showGuideRunnable);
    }

    private final Runnable showGuideRunnable = new Runnable() {

        @Override
        public void run() {
            // The popup needs a live window token, so the hint is skipped if the hosting activity
            // is finishing or destroyed.
            if (getContext() == null) {
                return;
            }
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
            }
            if (tagLayout.getChildCount() == 0) {
                return;
            }
            View tag = tagLayout.getChildAt(0);
            int[] location = new int[2];
            tag.getLocationInWindow(location);
            int guideSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getContext().getResources().getDisplayMetrics());
            PopupWindow popupWindow = new PopupWindow(guideSize, guideSize);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImageView guideView = new ImageView(getContext());
            guideView.setImageResource(R.drawable.five_star_guide_finger);
            guideView.setLayoutParams(new ViewGroup.LayoutParams(guideSize, guideSize));
            popupWindow.setContentView(guideView);
            // The finger is placed at 4/5 of the first chip's width and half its height. For
            // example, a chip at x=100 that is 150px wide puts the finger at x=220.
            popupWindow.showAtLocation(tag, Gravity.NO_GRAVITY,
                    location[0] + tag.getWidth() * 4 / 5,
                    location[1] + tag.getHeight() / 2);
            Interpolator interpolator = new LinearInterpolator();
            // CycleInterpolator(0.5) runs half a sine wave, so the scale goes from 1 down to 0.7
            // and back to 1 in 500 ms. After that the finger fades out in 200 ms and the popup is
            // dismissed.
            guideView.animate()
                    .scaleX(0.7f)
                    .scaleY(0.7f)
                    .setDuration(500)
                    .setStartDelay(200)
                    .setInterpolator(new CycleInterpolator(0.5F))
                    .withLayer()
                    .withEndAction(() -> guideView.animate()
                            .alpha(0)
                            .setDuration(200)
                            .setInterpolator(interpolator)
                            .withEndAction(popupWindow::dismiss)
                            .start())
                    .start();
        }
    };

    /**
     * An empty selection returns the literal text "null". Otherwise the ids are joined with commas
     * in click order, so selecting SMOOTH_PAGE and then FULL_FUNCTION gives "4,1".
     */
    private String buildSelectedTagIds() {
        if (selectedTags.isEmpty()) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0, count = selectedTags.size(); i < count; i++) {
            FeedbackTag selectedTag = selectedTags.get(i);
            sb.append(selectedTag.tagId);
            if(i != (count-1)) sb.append(",");
        }
        return sb.toString();
    }

    public void setSubmitListener(View.OnClickListener listener) {
        // Taps are ignored until a level is chosen. After that the status shows whether the level
        // was a submit level or a self-feedback level, and the stats are sent before the caller's
        // listener runs.
        submitButton.setOnClickListener(v -> {
            if (satisfaction == null) {
                return;
            }
            String status = satisfaction.isSubmit ? "feedback_submit" : "self-feedback";
            StatisticsReporter.getInstance().sendStatisticWithExpands("rate", "rate_satisfied_click", new String[]{status, buildSelectedTagIds()}, false);
            listener.onClick(v);
        });
    }

    public void setCloseListener(View.OnClickListener listener) {
        // The close icon and the cancel button share one listener, so the caller cannot tell them
        // apart by handler.
        closeButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    private void onTagClicked(View tag) {
        // A chip that has not been given a tag yet is ignored.
        if (tag.getTag() == null) {
            return;
        }
        FeedbackTag feedbackTag = (FeedbackTag) tag.getTag();
        // The selected state is read before it is flipped, so the list and the chip's visual state
        // stay in step.
        if (tag.isSelected()) {
            selectedTags.remove(feedbackTag);
        } else {
            selectedTags.add(feedbackTag);
        }
        tag.setSelected(!tag.isSelected());
    }

    private void applySatisfaction(SatisfactionLevel satisfactionLevel) {
        // Choosing the same level again does nothing, so dragging within the 3–4 range does not
        // restart the face animation.
        if (satisfaction == satisfactionLevel) {
            return;
        }
        // The chips are reset only on the first choice or when isSubmit changes. Moving between
        // JUST_SO_SO and TERRIBLE keeps the current selections, because those two levels share the
        // same tags.
        boolean shouldInitTag = satisfaction == null || satisfactionLevel.isSubmit != satisfaction.isSubmit;
        satisfaction = satisfactionLevel;

        LottieComposition composition = lottieCache.get(satisfactionLevel.lottiePath);
        if (composition == null) {
            // The asset is parsed on the calling thread. If it fails, getValue() is null, the face
            // is left as it was, and the text updates still run.
            composition = LottieCompositionFactory.fromAssetSync(getContext(), satisfactionLevel.lottiePath).getValue();
        }
        if (composition != null) {
            if (!lottieCache.containsKey(satisfactionLevel.lottiePath)) {
                lottieCache.put(satisfactionLevel.lottiePath, composition);
            }
            smileyView.setComposition(composition);
            smileyView.playAnimation();
        }

        descView.setText(getContext().getString(satisfactionLevel.descResId));
        submitButton.setText(getContext().getString(satisfactionLevel.isSubmit ? R.string.feedback_send : R.string.feedback));

        if (!shouldInitTag) {
            return;
        }

        // This assumes the layout has at least as many AppCompatTextView children as the level has
        // tags (four). Chips are matched to tags by index.
        int size = satisfactionLevel.tags.length;
        selectedTags.clear();
        for (int i = 0; i < size; i++) {
            AppCompatTextView tagView = (AppCompatTextView) tagLayout.getChildAt(i);
            tagView.setSelected(false);
            tagView.setTag(satisfactionLevel.tags[i]);
            tagView.setText(getContext().getString(satisfactionLevel.tags[i].tagResId));
        }
    }

    private void playGuideAnimation() {
        AnimatorSet guideAnimationSet = new AnimatorSet();

        Interpolator interpolator = new AccelerateDecelerateInterpolator();

        // The bar is locked so the user cannot change the rating while the scripted sweep drives
        // it.
        ratingBar.setMutable(false);

        guideFinger.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        ValueAnimator appearanceAnimator = ValueAnimator.ofFloat(0, 1).setDuration(200);
        appearanceAnimator.addUpdateListener(animation -> guideFinger.setAlpha((Float) animation.getAnimatedValue()));

        // The finger moves to one third of the first star's width, and updateRating() makes the
        // bar follow the finger during the move.
        ValueAnimator moveToStartAnimator = ValueAnimator
                .ofFloat(guideFinger.getLeft(), ratingBar.getStartX() + ratingBar.getItemRealWidth() / 3.0F)
                .setDuration(200);
        moveToStartAnimator.addUpdateListener(animation -> {
            float position = (float) animation.getAnimatedValue();
            guideFinger.setTranslationX(position);
            ratingBar.updateRating(position, false);
        });

        ValueAnimator tapAnimator = ValueAnimator.ofFloat(1, 0.8f).setDuration(150);
        tapAnimator.addUpdateListener(animation -> {
            float scale = (float) animation.getAnimatedValue();
            guideFinger.setScaleX(scale);
            guideFinger.setScaleY(scale);
        });

        ValueAnimator moveToEndAnimator = ValueAnimator
                .ofFloat(ratingBar.getStartX() + ratingBar.getItemRealWidth() / 3.0F, ratingBar.getStartX() + ratingBar.getWholeWidth())
                .setDuration(600);
        moveToEndAnimator.addUpdateListener(animation -> {
            float position = (float) animation.getAnimatedValue();
            guideFinger.setTranslationX(position);
            ratingBar.updateRating(position, false);
        });
        // Both ending and cancelling unlock the bar and set it to five stars. A cancel skips the
        // shrink and fade of the finger.
        moveToEndAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hideGuideAnimation(interpolator);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ratingBar.setMutable(true);
                ratingBar.setRating(5, true);
                showTagGroup();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        appearanceAnimator.setInterpolator(interpolator);
        moveToStartAnimator.setInterpolator(interpolator);
        tapAnimator.setInterpolator(interpolator);
        moveToEndAnimator.setInterpolator(interpolator);

        // Timeline: fade-in and the move to start both run from 0 to 200 ms. The tap press runs
        // from 200 to 350 ms. The sweep starts halfway through the press, at 275 ms, and ends at
        // 875 ms.
        guideAnimationSet.play(appearanceAnimator).with(moveToStartAnimator);
        guideAnimationSet.play(tapAnimator).after(appearanceAnimator.getDuration());
        guideAnimationSet.play(moveToEndAnimator).after(appearanceAnimator.getDuration() + tapAnimator.getDuration() / 2);

        guideAnimationSet.start();
    }

    /**
     * The scale-back takes 180 ms, and the unlock and five-star rating happen when it ends.
     */
    private void hideGuideAnimation(Interpolator interpolator) {
        guideFinger.animate()
                .scaleX(1)
                .scaleY(1)
                .setDuration(180)
                .setInterpolator(interpolator)
                .withEndAction(() -> {
                    ratingBar.setMutable(true);
                    ratingBar.setRating(5, true);
                    showTagGroup();
                })
                .start();
        // The fade starts 180 ms later, just as the scale-back ends. The hardware layer set in
        // playGuideAnimation() is released only after the finger is invisible.
        guideFinger.animate()
                .alpha(0)
                .setDuration(200)
                .setInterpolator(interpolator)
                .setStartDelay(180)
                .withEndAction(() -> guideFinger.setLayerType(View.LAYER_TYPE_NONE, null))
                .start();
    }

}
