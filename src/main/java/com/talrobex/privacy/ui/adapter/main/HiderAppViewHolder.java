/*
 * Holds the views of one hidden-app tile and runs its spinning progress image. startCloneAnim
 * shows loadImage and spins it without end, and stopCloneAnim clears the animation and hides it
 * again. The adapter sets the delete badge and isLongClick directly.
 */
package com.talrobex.privacy.ui.adapter.main;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;

public class HiderAppViewHolder extends RecyclerView.ViewHolder {

    //应用logo
    public final ImageView icon;
    //应用名称
    public final TextView tvTitle;
    //卸载按钮
    public final ImageView delete;
    //正在隐藏动画
    public final ImageView loadImage;
    //隐藏标识
    public final ImageView appHideStatus;
    //隐藏标识布局
    public final View appHideStatusLayout;

    /**
     * Set by the adapter: true while this tile shows its delete badge, and reset to false on each
     * bind.
     */
    public boolean isLongClick;


    public HiderAppViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
        tvTitle = itemView.findViewById(R.id.title);
        delete = itemView.findViewById(R.id.iv_sub_icon);
        loadImage = itemView.findViewById(R.id.iv_circle);
        appHideStatus = itemView.findViewById(R.id.iv_hide_icon);
        appHideStatusLayout = itemView.findViewById(R.id.app_hide_status_layout);
    }

    public void startCloneAnim() {
        //设置为可见
        loadImage.setVisibility(View.VISIBLE);
        // A fresh animation is built for each start, so no state carries over from a stopped one.
        Animation rotateAnimation = createRotateAnimation();
        loadImage.startAnimation(rotateAnimation);
    }

    public void stopCloneAnim() {
        loadImage.clearAnimation();
        loadImage.setVisibility(View.GONE);
    }

    @NonNull
    private Animation createRotateAnimation() {
        // Rotates a full turn about the view's center (0.5 of its width and height), one turn per
        // 1000 ms at constant speed, restarting forever until clearAnimation.
        Animation rotateAnimation = new RotateAnimation(0f, 360f
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000L);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        return rotateAnimation;
    }
}
