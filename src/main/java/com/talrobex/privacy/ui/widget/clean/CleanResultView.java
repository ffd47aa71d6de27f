/*
 * Hosts the clean-result list in a vertical RecyclerView and reveals it with a combined slide and
 * fade. The caller records which clean produced the result through setResultType, and the static
 * getAdSceneFromResultType turns that type into the ad scene key for the page.
 * showWithTranslationAnim keeps one AnimationSet in a field and replaces any set that is already
 * running, and onDetachedFromWindow cancels it. mIsResultAnimProgressing lets subclasses tell
 * whether the reveal is still under way.
 */
package com.talrobex.privacy.ui.widget.clean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.ads.AdConstants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 描述： 清理结果页面View
 */
public class CleanResultView extends RecyclerView {


    /**
     * Milliseconds that the progress flag stays set after each reveal starts.
     */
    private static final int SHOW_CLEAN_RESULT_TRANSLATION_ANIM_DURATION = 1500;
    public static final int RESULT_ITEM_TYPE_AD = 1;
    public static final int RESULT_ITEM_TYPE_FUNCTION_RECOMMEND = 2;
    public static final int RESULT_ITEM_TYPE_APP_RECOMMEND = 3;
    /**
     * Kept apart from the 1 to 3 content item types, so a header never shares a type value with
     * them.
     */
    public static final int RESULT_ITEM_TYPE_HEADER = 2457;

    /**
     * Clean types stored through setResultType and mapped to ad scenes by
     * getAdSceneFromResultType.
     */
    public static final int TRASH_CLEAR_TYPE = 1;
    public static final int MEMORY_CLEAR_TYPE = 2;
    public static final int PRIVATE_MSG_CLEAN_ALL_TYPE = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultItemType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ClearType {
    }

     /**
     * @return 清理结果页面广告位统一
     */
    public static String getAdSceneFromResultType(int resultType) {
        // Each clean type maps to its own native ad scene; for example MEMORY_CLEAR_TYPE (2)
        // yields the boost-result scene. Any other value, including the default 0 of a resultType
        // that was never set, falls through and returns null, so callers must handle a missing
        // scene.
        switch (resultType) {
            case TRASH_CLEAR_TYPE:
                return AdConstants.AdScene.sceneCleanResultNative;
            case MEMORY_CLEAR_TYPE:
                return AdConstants.AdScene.sceneBoostResultNative;
            case PRIVATE_MSG_CLEAN_ALL_TYPE:
                return AdConstants.AdScene.sceneMsgBoxNative;
        }
        return null;
    }

    private AnimationSet mAnimationSet;
    /**
     * Set when a reveal starts and cleared by a posted timer, not by the animation listener; it is
     * protected so subclasses can read it.
     */
    protected boolean mIsResultAnimProgressing = false;
    private int resultType;

    public CleanResultView (Context context) {
        this(context, null);
    }

    public CleanResultView (Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanResultView (Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The vertical LinearLayoutManager is installed here, so callers only need to supply an
        // adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
        setFocusable(true);
        setClickable(true);
    }

    public int getResultType () {
        return resultType;
    }


    @Override
    protected void onAnimationEnd () {
        super.onAnimationEnd();
    }

    @Override
    protected void onDetachedFromWindow () {
        super.onDetachedFromWindow();
        // Stops a reveal that is still running when the view leaves the window.
        if (mAnimationSet != null && mAnimationSet.hasStarted())
            mAnimationSet.cancel();
    }

    public void setResultType (int resultType) {
        this.resultType = resultType;
    }

    /**
     * duration is the animation length in milliseconds, and distance is the starting Y offset in
     * pixels, which slides back to 0. The view also fades from 0.2 to full alpha.
     */
    public void showWithTranslationAnim (long duration, long distance, BaseAnimationListener listener) {
        // Only one reveal runs at a time: a set that has already started is cancelled before it is
        // replaced.
        if (mAnimationSet != null && mAnimationSet.hasStarted()) {
            mAnimationSet.cancel();
        }
        mAnimationSet = null;
        // Passing true makes the set share its DecelerateInterpolator with both the slide and the
        // fade, so they slow down together; setDuration on the set also applies to both children.
        mAnimationSet = new AnimationSet(true); //建立动画集
        mAnimationSet.setInterpolator(new DecelerateInterpolator());
        // For example, distance 300 starts the content 300 px below its laid-out position and
        // slides it up to 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                distance, 0);// Y轴滑动
        mAnimationSet.setDuration(duration);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
        //透明度 0.2~1渐变
        if (listener != null) {
            mAnimationSet.setAnimationListener(listener);
        }
        mAnimationSet.addAnimation(alphaAnimation);
        mAnimationSet.addAnimation(translateAnimation);
        mIsResultAnimProgressing = true;
        startAnimation(mAnimationSet);
        // Callers may invoke this on a hidden view; it is made visible here once the animation is
        // attached.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        // The progress flag is cleared on a fixed 1500 ms timer, not when the animation ends. With
        // duration = 3000, the flag turns false at 1500 ms while the slide is only half done.
        postDelayed(new Runnable() {
            @Override
            public void run () {
                mIsResultAnimProgressing = false;
            }
        }, SHOW_CLEAN_RESULT_TRANSLATION_ANIM_DURATION);
    }


}
