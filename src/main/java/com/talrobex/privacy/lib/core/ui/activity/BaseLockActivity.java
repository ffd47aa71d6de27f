package com.talrobex.privacy.lib.core.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talrobex.privacy.lib.R;
import com.talrobex.privacy.lib.resource.LockConfigManager;
import com.talrobex.privacy.lib.resource.ResourceHelper;
import com.talrobex.privacy.lib.util.ChannelChecker;

public abstract class BaseLockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置锁界面的页面背景：
     * 支持皮肤且当前锁类型的校验通过时使用皮肤背景（没有皮肤图片则用皮肤背景色），
     * 否则使用默认的背景资源，默认背景资源不存在时使用默认的背景色
     */
    protected void setBackground() {
        Window window = getWindow();
        if (window == null) {
            // With no window, or no root_layout before setContentView, it returns and sets
            // nothing.
            return;
        }
        View rootLayout = findViewById(R.id.root_layout);
        if (rootLayout == null) {
            return;
        }

        String skinName = LockConfigManager.getInstance().getSkinName();
        // The skin is used only when it is supported and the stored skin is valid for the
        // current type, where 1 is pattern and 2 is number.
        boolean validNumberPwd = getPwdType() == 2 && ChannelChecker.isNumberSkin(skinName);
        // For example, with a number lock the skin is used only if isNumberSkin accepts the stored
        // name; a pattern skin on a number lock falls back to the default.
        boolean validPatternPwd = getPwdType() == 1 && ChannelChecker.isPatternSkin(skinName);

        // In the default branch the drawable wins, and defaultBgColor is used only when the
        // drawable is null.
        if (!supportSkin() || (!validNumberPwd && !validPatternPwd)) {
            Drawable defaultBg = defaultBgDrawable();
            if (defaultBg != null) {
                // View.setBackground exists from API 16; older releases use setBackgroundDrawable,
                // which does the same.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    rootLayout.setBackground(defaultBg);
                } else {
                    rootLayout.setBackgroundDrawable(defaultBg);
                }
            } else {
                rootLayout.setBackgroundColor(defaultBgColor());
            }
        } else {
            ResourceHelper resourceHelper = LockConfigManager.getInstance().getResourceHelper();
            // The skin branch looks up the drawable "lock_verify_background" in the skin resources
            // and falls back to the color "color_lock_verify_background".
            Drawable skinDrawable = resourceHelper.getDrawable("lock_verify_background");
            if (null != skinDrawable) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    rootLayout.setBackground(skinDrawable);
                } else {
                    rootLayout.setBackgroundDrawable(skinDrawable);
                }
            } else {
                rootLayout.setBackgroundColor(resourceHelper.getColor("color_lock_verify_background"));
            }
        }
    }

    /**
     * Returning null makes setBackground use defaultBgColor instead.
     */
    @Nullable
    protected abstract Drawable defaultBgDrawable();

    @ColorInt
    protected abstract int defaultBgColor();

    protected abstract boolean supportSkin();

    protected abstract int getPwdType();

}
