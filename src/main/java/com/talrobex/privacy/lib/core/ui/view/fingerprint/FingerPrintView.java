/*
 * Builds the fingerprint prompt block from an inflated layout and sets it up once, when the view
 * is constructed. When a skin name is set, the icon background and the status text color come from
 * the skin's ResourceHelper. Visibility then follows FingerprintAuthManager and the stored
 * setting: the whole block is hidden when fingerprint is unavailable, the hint shows when
 * fingerprint is available but not turned on, and the hint is hidden when it is already on.
 * Nothing re-reads these values later, so a settings change shows only in a newly built view.
 */
package com.talrobex.privacy.lib.core.ui.view.fingerprint;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrobex.privacy.lib.R;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.fingerprint.FingerprintAuthManager;
import com.talrobex.privacy.lib.resource.LockConfigManager;
import com.talrobex.privacy.lib.resource.ResourceHelper;

/**
 * Description: 系统指纹识别组件
 */
public class FingerPrintView extends FrameLayout {

    private ImageView iconView;
    private TextView statusText;
    private LinearLayout layout;

    public FingerPrintView(@NonNull Context context) {
        this(context, null);
    }

    public FingerPrintView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FingerPrintView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(@NonNull Context context) {
        // Inflating with this view as the root attaches the layout's children here and returns
        // this view, so the findViewById calls below search the inflated children.
        View v = LayoutInflater.from(context).inflate(R.layout.view_fingerprint_auth, this);

        iconView = v.findViewById(R.id.iv_fingerprint);
        statusText = v.findViewById(R.id.tv_fingerprint_status);
        layout = v.findViewById(R.id.layout_fingerprint);

        // An empty or null skin name skips all skin lookups and keeps the layout's own icon and
        // text color.
        String skin = LockConfigManager.getInstance().getSkinName();
        if (!TextUtils.isEmpty(skin)) {
            ResourceHelper helper = LockConfigManager.getInstance().getResourceHelper();
            //指纹图标背景
            Drawable patternBackground = helper.getDrawable("finger_print_icon_src");
            // If the skin has no such drawable, the icon keeps its default background; older API
            // levels need the deprecated setBackgroundDrawable.
            if (patternBackground != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    iconView.setBackground(patternBackground);
                } else {
                    iconView.setBackgroundDrawable(patternBackground);
                }
            }

            // The color is applied whenever a skin is set, with no fallback check, so the skin has
            // to define this color.
            int color = helper.getColor("finger_print_status_text_color");
            statusText.setTextColor(color);
        }

        FingerprintAuthManager manager = FingerprintAuthManager.getInstance();

        // The three branches are exclusive: an unavailable sensor wins over the stored setting.
        // INVISIBLE rather than GONE keeps the hint's space, so the icon does not move when the
        // hint is hidden.
        if (!manager.isAvailable()) {
            //不支持指纹直接不显示
            layout.setVisibility(GONE);
        } else if (!AppLockDataManager.getInstance().isFingerprintOpen()) {
            //没有开启指纹提示用户可以开启
            statusText.setVisibility(VISIBLE);
        } else {
            //已经开启了指纹则不显示提示
            statusText.setVisibility(INVISIBLE);
        }
    }

}
