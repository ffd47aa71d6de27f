package com.talrobex.privacy.lib.opengl;

/**
 * 解锁碎裂动画的开始与结束回调
 */
public interface ShatterAnimListener {
    void onAnimStart();

    void onAnimFinish();
}
