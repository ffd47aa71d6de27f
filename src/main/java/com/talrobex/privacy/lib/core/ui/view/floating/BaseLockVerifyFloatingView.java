/*
 * Provides the shared lock screen that hosts either a number pad or a pattern grid over a
 * shattering background; subclasses supply the header, extras, content, colors and menu listener.
 * createView builds the configured subclass by reflection and then runs a fixed setup order,
 * because later steps read the package name and lock type set by earlier ones. A LockVerifier
 * receives all pad and pattern input and calls back into this view while it is attached. onFailure
 * marks the input as wrong and clears it after the configured delay. The back key dismisses the
 * view and goes home, and a repeating runnable keeps key focus on the view.
 */
package com.talrobex.privacy.lib.core.ui.view.floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.talrobex.privacy.lib.R;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.fingerprint.FingerprintAuthManager;
import com.talrobex.privacy.lib.core.ui.view.numpad.LockNumberView;
import com.talrobex.privacy.lib.core.ui.view.pattern.LockPatternView;
import com.talrobex.privacy.lib.lock.AppLockManager;
import com.talrobex.privacy.lib.lock.LockFloatingManager;
import com.talrobex.privacy.lib.lock.callback.LockResultCallback;
import com.talrobex.privacy.lib.opengl.ShatterAnimLayout;
import com.talrobex.privacy.lib.opengl.ShatterAnimListener;
import com.talrobex.privacy.lib.resource.LockConfigManager;
import com.talrobex.privacy.lib.resource.ResourceHelper;
import com.talrobex.privacy.lib.util.AppNavigator;
import com.talrobex.privacy.lib.util.ChannelChecker;

import java.lang.reflect.Constructor;

/**
 * Description: 九宫格和密码组件的整合自定义View
 */
public abstract class BaseLockVerifyFloatingView extends FrameLayout implements View.OnKeyListener, LockResultCallback, ShatterAnimListener {
    /**
     * Created in initLayout and registered as the listener of whichever input view is added; it
     * holds a reference back to this view only between attach and detach.
     */
    private LockVerifier verifier;

    /**
     * Only one of numberView and patternView is created in setupLockView, chosen by lockPwdType;
     * the other stays null.
     */
    private LockNumberView numberView;

    private LockPatternView patternView;

    /**
     * 包名
     */
    protected String appPkgName;

    //按下返回键或者home键标识
    protected boolean handled;

    /**
     * Root of the inflated layout; it carries the background and runs the shatter animation, with
     * this view as its default animation listener.
     */
    protected ShatterAnimLayout shatterLayout;

    protected View adContainer;

    protected ImageView appIconView;

    protected ImageView fingerprintIcon;

    /**
     * 2 selects the number pad and 1 the pattern grid; any other value adds no input view and uses
     * the developer background.
     */
    private int lockPwdType;

    public BaseLockVerifyFloatingView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * createView reaches this through the single-Context constructor, so inflation and verifier
     * creation happen before the package name and lock type are set.
     */
    public BaseLockVerifyFloatingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    /**
     * Null or empty package names count as not-for-app, as does the one fixed package string, so
     * those cases use the vault fingerprint setting.
     */
    private boolean isForApp() {
        return !TextUtils.isEmpty(appPkgName) && !TextUtils.equals(appPkgName, "com.talrobex.privacy");
    }

    @Nullable
    public static BaseLockVerifyFloatingView createView(Context context, int pwdType, String pkg) {
        // getConstructor finds only public constructors, so the configured class needs a public
        // (Context) constructor; any reflection failure is printed and null is returned.
        Class<? extends BaseLockVerifyFloatingView> viewClass = AppLockManager.getInstance().getConfig().lockActivity.floatingViewClass;
        BaseLockVerifyFloatingView view = null;
        try {
            Constructor<? extends BaseLockVerifyFloatingView> constructor = viewClass.getConstructor(Context.class);
            view = constructor.newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (view == null) {
            return null;
        }

        // The order matters: the lock type must be set before refreshBackground and setupLockView
        // read it, and the package name before initViews, whose fingerprint check calls isForApp.
        view.setAppPkgName(pkg);
        view.setLockPwdType(pwdType);
        view.refreshBackground();
        view.initViews(context);
        view.setupLockView(context);
        view.initContent(context);

        return view;
    }

    /**
     * Looks up the shared header views before calling the subclass hooks, so initHeader and
     * initExtras can use appIconView, adContainer and fingerprintIcon.
     */
    private void initViews(Context context) {
        View moreIcon = findViewById(R.id.iv_more);
        fingerprintIcon = findViewById(R.id.iv_fingerprint);

        //是否需要展示指纹按钮
        if (!shouldUseFingerprint()) {
            fingerprintIcon.setVisibility(GONE);
        }

        appIconView = findViewById(R.id.iv_app_icon);
        adContainer = findViewById(R.id.ad_container);

        initHeader();
        initExtras();

        moreIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClick(v);
            }
        });
    }

    /**
     * Subclasses may override this; by default the menu is shown through LockFloatingManager with
     * the subclass's listener.
     */
    protected void onMenuClick(View v) {
        LockFloatingManager.getInstance().showMenu(getContext(), getItemClickListener());
    }

    /**
     * header layout related.
     */
    protected abstract void initHeader();

    protected abstract void initExtras();

    /**
     * A skin is used only when it matches the lock type. For example, lockPwdType 2 with a skin
     * that ChannelChecker accepts as a number skin takes the skin branch, while lockPwdType 1 with
     * that same skin fails both checks and falls back to the developer's drawable or color.
     */
    public void refreshBackground() {
        String skin = LockConfigManager.getInstance().getSkinName();

        boolean isValidNumberSkin = lockPwdType == 2 && ChannelChecker.isNumberSkin(skin);
        boolean isValidPatternSkin = lockPwdType == 1 && ChannelChecker.isPatternSkin(skin);

        //没有匹配当前锁类型的皮肤时，使用自定义背景
        if (!isValidNumberSkin && !isValidPatternSkin) {
            //开发者自定义背景色或者背景图
            Drawable background = getBackgroundDrawable();
            // A null custom drawable falls back to the subclass's plain color.
            if (background != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    shatterLayout.setBackground(background);
                } else {
                    shatterLayout.setBackgroundDrawable(background);
                }
            } else {
                //设置默认背景色
                shatterLayout.setBackgroundColor(getBackgroundColor());
            }
        } else {
            ResourceHelper helper = LockConfigManager.getInstance().getResourceHelper();
            //背景图
            Drawable background = helper.getDrawable("lock_verify_background");
            if (background != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    shatterLayout.setBackground(background);
                } else {
                    shatterLayout.setBackgroundDrawable(background);
                }
            } else {
                // The skin color is used only when the skin has no background drawable.
                int backgroundColor = helper.getColor("color_lock_verify_background");
                //设置背景色
                shatterLayout.setBackgroundColor(backgroundColor);
            }
        }
    }

    @ColorInt
    protected abstract int getBackgroundColor();

    protected abstract Drawable getBackgroundDrawable();

    /**
     * Being focusable in touch mode, with this as the key listener, lets the back key reach onKey;
     * focusRunnable later reclaims focus if it is lost.
     */
    protected void initLayout(Context context) {
        setFocusableInTouchMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requestFocus();
        }
        setOnKeyListener(this);

        verifier = new LockVerifier();

        View view = LayoutInflater.from(context).inflate(R.layout.activity_lock_verify, this);
        shatterLayout = view.findViewById(R.id.root_layout);
        shatterLayout.setShatterAnimListener(this);
    }

    protected abstract void initContent(Context context);

    /**
     * Resets the verifier's stored digits and the pad display together, so that the next digits
     * start a fresh attempt; onFailure posts it after a delay.
     */
    private Runnable clearNumberRunnable = new Runnable() {
        @Override
        public void run() {
            verifier.onClear();
            numberView.clearInput();
        }
    };

    private Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    /**
     * 弹出菜单项的点击事件
     */
    protected abstract PopupMenuView.MenuListener getItemClickListener();

    public void startShatter() {
        if (shatterLayout != null) {
            shatterLayout.startShatter();
        }
    }

    /**
     * Setting a transparent color replaces any background drawable set by refreshBackground.
     */
    public void resetBackground() {
        if (shatterLayout != null) {
            shatterLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * 根据锁屏类型添加九宫格或数字密码组件。
     */
    public void setupLockView(@NonNull Context context) {
        // The number pad is inflated without a parent, so root layout attributes in its XML are
        // not applied and the container supplies default parameters in addView.
        FrameLayout container = findViewById(R.id.container);
        if (2 == lockPwdType) {
            numberView = (LockNumberView) LayoutInflater.from(context).inflate(R.layout.view_lock_number_skin, null);
            numberView.setOnNumPadListener(verifier);
            // The vibration and invisible-pattern preferences are read only once here, when the
            // input view is built.
            numberView.setTactileFeedbackEnabled(AppLockDataManager.getInstance().isVibration());

            container.addView(numberView);
        } else if (1 == lockPwdType) {
            patternView = new LockPatternView(context, true);
            patternView.setOnPatternListener(verifier);
            patternView.setTactileFeedbackEnabled(AppLockDataManager.getInstance().isVibration());
            patternView.setInvisiblePatterns(AppLockDataManager.getInstance().isInvisiblePatterns());

            container.addView(patternView);
        }
    }

    /**
     * onFailure in this class ignores lockType 3, so here the call has an effect only if a
     * subclass overrides onFailure; the icon is then hidden.
     */
    public void hideFingerprintIcon() {
        onFailure(3, 3, "");
        fingerprintIcon.setVisibility(GONE);
    }

    /**
     * Shows the error icon and restores the normal icon after 1000 ms through a Handler on the
     * calling thread's looper.
     */
    public void showFingerprintError(String errorMsg) {
        onFailure(3, 3, errorMsg);
        fingerprintIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_fingerprint_verify_error, null));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fingerprintIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_fingerprint_verify, null));
            }
        }, 1000);
    }

    /**
     * Binding the verifier here makes pad and pattern results reach this view; posting
     * focusRunnable starts its self-repeating focus check.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shatterLayout != null) {
            shatterLayout.resumeAnim();
        }

        if (verifier != null) {
            verifier.attach(this);
        }

        post(focusRunnable);
    }

    /**
     * The animation is paused before release. detach drops the verifier's references, and removing
     * focusRunnable stops the loop that would otherwise keep reposting itself.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (shatterLayout != null) {
            shatterLayout.pauseAnim();
            shatterLayout.release();
        }

        if (verifier != null) {
            verifier.detach();
        }

        removeCallbacks(focusRunnable);
    }

    /**
     * Lock type 2 affects only the number pad and 1 only the pattern grid. Removing any pending
     * clear before posting a new one means repeated failures restart the delay from the latest
     * failure instead of clearing early.
     */
    @Override
    public void onFailure(int mode, int lockType, String msg) {
        if (2 == lockType) {
            numberView.showWrongState();
            numberView.removeCallbacks(clearNumberRunnable);
            numberView.postDelayed(clearNumberRunnable, AppLockManager.getInstance().getConfig().delayMillis);
        } else if (1 == lockType) {
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            patternView.removeCallbacks(clearPatternRunnable);
            patternView.postDelayed(clearPatternRunnable, AppLockManager.getInstance().getConfig().delayMillis);
        }
    }

    /**
     * handled is reset on every key event. Back is consumed after dismissing and going home, while
     * home only sets the flag and returns false so the event continues.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LockFloatingManager.getInstance().dismissFloatingView(getContext());
            //跳转到Home界面
            AppNavigator.goHome(getContext());
            handled = true;
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            handled = true;
        }
        return false;
    }

    /**
     * Runs every 3000 ms while attached. Clearing the ad container's focus and then requesting
     * focus again keeps key events, including back, going to onKey.
     */
    private final Runnable focusRunnable = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            // 广告容器可见时清除其焦点
            if (adContainer != null && adContainer.getVisibility() == VISIBLE) {
                adContainer.clearFocus();
            }
            // 未获取焦点时重新请求焦点
            if (isAttachedToWindow() && !hasFocus()) {
                requestFocus();
            }
            postDelayed(focusRunnable, 3000);
        }
    };

    public void setAppPkgName(String pkgName) {
        this.appPkgName = pkgName;
    }

    public void setLockPwdType(int pwdType) {
        this.lockPwdType = pwdType;
    }

    /**
     * A null listener is ignored, and a non-null one replaces this view as the shatter listener
     * set in initLayout.
     */
    public void setShatterAnimListener(ShatterAnimListener listener) {
        if (shatterLayout != null && listener != null) {
            shatterLayout.setShatterAnimListener(listener);
        }
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    /**
     * 是否需要使用指纹
     */
    private boolean shouldUseFingerprint() {
        // An unavailable sensor disables the icon whatever the stored settings say; otherwise the
        // app-lock or vault setting decides, chosen by isForApp.
        FingerprintAuthManager manager = FingerprintAuthManager.getInstance();
        if (!manager.isAvailable()) {
            return false;
        }
        if (isForApp()) {
            return AppLockDataManager.getInstance().isOtherAppFingerprintOpen();
        } else {
            return AppLockDataManager.getInstance().isVaultFingerprintOpen();
        }
    }
}
