package com.talrobex.privacy.lib.core.ui.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talrobex.privacy.lib.R;
import com.talrobex.privacy.lib.core.ui.fragment.BaseLockFragment;
import com.talrobex.privacy.lib.core.ui.fragment.LockNumberFragment;
import com.talrobex.privacy.lib.core.ui.fragment.LockPatternFragment;
import com.talrobex.privacy.lib.lock.AppLockManager;
import com.talrobex.privacy.lib.lock.callback.LockPasswordCallback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 创建锁的界面
 */
public abstract class BaseLockCreateActivity extends BaseLockActivity implements LockPasswordCallback, View.OnClickListener {

    /**
     * 第一次进入app，需要创建密码
     */
    public static final int OPERATION_FIRST_CREATE_FOR_FIRST_USE = 1;
    /**
     * 切换加锁类型时，需要重新创建密码
     */
    public static final int OPERATION_FIRST_CREATE_FOR_PWD_TYPE = 2;
    /**
     * 修改密码
     */
    public static final int OPERATION_CHANGE_PWD = 3;
    /**
     * 重置密码
     */
    public static final int OPERATION_RESET_PWD = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LockCreateAnnotation {

    }

    public static final String KEY_LOCK_PWD_TYPE = "key_lock_pwd_type";
    public static final String KEY_OPERATION_TYPE = "key_operation_type";
    public static final String KEY_LOCK_OHTER_APP = "key_lock_other_app";

    protected BaseLockFragment mFragment;

    // 提示信息文本
    protected TextView mTvPromptMsg;
    // 切换锁类型按钮
    protected TextView mTvSwitchLockType;

    // 锁类型
    protected int mLockType;
    // 当前操作类型
    protected int mOperationType;
    // 是否从锁定其他应用的流程跳转过来
    protected boolean mFromLockOtherApp;

    /**
     * Opens the create screen class set in the AppLockManager config and waits for a result under
     * requestCode; no from-other-app flag is sent, so initBundle reads it as false.
     */
    public static void start(Activity context, int lockType, int operation, int requestCode) {
        Intent intent = new Intent(context, AppLockManager.getInstance().getConfig().lockActivity.createActivityClass);
        intent.putExtra(KEY_LOCK_PWD_TYPE, lockType);
        intent.putExtra(KEY_OPERATION_TYPE, operation);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the same screen without waiting for a result, and also passes whether the flow came
     * from locking another app.
     */
    public static void start(Activity context, int lockType, int operation, boolean fromLockOtherApp) {
        Intent intent = new Intent(context, AppLockManager.getInstance().getConfig().lockActivity.createActivityClass);
        intent.putExtra(KEY_LOCK_PWD_TYPE, lockType);
        intent.putExtra(KEY_OPERATION_TYPE, operation);
        intent.putExtra(KEY_LOCK_OHTER_APP, fromLockOtherApp);
        context.startActivity(intent);
    }

    /**
     * 初始化参数
     */
    private void initBundle() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A missing extra becomes -1; initLockFragment then shows no fragment, and initView hides
        // the switch button.
        mLockType = intent.getIntExtra(KEY_LOCK_PWD_TYPE, -1);
        mOperationType = intent.getIntExtra(KEY_OPERATION_TYPE, -1);
        mFromLockOtherApp = intent.getBooleanExtra(KEY_LOCK_OHTER_APP, false);
    }

    /**
     * 创建Fragment
     */
    private void initLockFragment() {
        if (mLockType == -1) {
            return;
        }
        // A type other than 1 or 2 makes no fragment; on the first call mFragment is still null,
        // so the method stops.
        switch (mLockType) {
            case 1:
                mFragment = new LockPatternFragment();
                break;
            case 2:
                mFragment = new LockNumberFragment();
                break;
        }
        if (mFragment == null) {
            return;
        }
        // The new fragment gets status 1 and the skin flag before it is attached.
        mFragment.initLockStatus(1, supportSkin());
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // On a restart or a type switch a fragment already fills the container, so it is replaced;
        // on the first call one is added.
        if (fm.findFragmentById(R.id.container) != null) {
            transaction.replace(R.id.container, mFragment);
        } else {
            transaction.add(R.id.container, mFragment);
        }
        // commitAllowingStateLoss lets the swap run even after the activity's state has been
        // saved, at the cost of losing it if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    private void initView() {
        mTvPromptMsg = (TextView) findViewById(R.id.tv_prompt_msg);
        mTvSwitchLockType = (TextView) findViewById(R.id.tv_switch_lock_type);
        mTvSwitchLockType.setOnClickListener(this);
        // 只有状态是修改密码或者切换密码锁类型时隐藏按钮
        if (mOperationType != OPERATION_FIRST_CREATE_FOR_FIRST_USE && mOperationType != OPERATION_RESET_PWD) {
            // Any other operation, including -1 from a missing extra, also hides it.
            mTvSwitchLockType.setVisibility(View.GONE);
        }
    }

    /**
     * 根据创建状态（首次输入/再次确认）更新提示文本
     */
    private void updatePromptMsg(int mode) {
        // Mode 1 shows the first-entry prompt and offers switching to the other type; mode 2 shows
        // the confirm prompt and makes the button a reset for the same type. In both cases the
        // mode is passed on to setLockPassWordNumStatus.
        switch (mode) {
            case 1:
                switch (mLockType) {
                    case 1:
                        mTvPromptMsg.setText(getString(R.string.draw_a_new_unlock_pattern));
                        updateSwitchButtonText(getString(R.string.switch_number_password));
                        break;
                    case 2:
                        mTvPromptMsg.setText(getString(R.string.enter_a_new_number_pwd));
                        updateSwitchButtonText(getString(R.string.switch_pattern_password));
                        break;
                }
                setLockPassWordNumStatus(1);
                break;
            case 2:
                switch (mLockType) {
                    case 1:
                        mTvPromptMsg.setText(getString(R.string.draw_the_pattern_again_to_confirm));
                        updateSwitchButtonText(getString(R.string.reset_pattern_password));
                        break;
                    case 2:
                        mTvPromptMsg.setText(getString(R.string.enter_number_again_to_confirm));
                        updateSwitchButtonText(getString(R.string.reset_number_password));
                        break;
                }
                setLockPassWordNumStatus(2);
                break;
        }
    }

    /**
     * 切换密码锁类型，只有第一次创建密码或者重置密码才有此按钮
     */
    private void updateSwitchButtonText(String text) {
        // For the other operations initView has already hidden the button, so its text is left as
        // it was.
        if (mOperationType == OPERATION_FIRST_CREATE_FOR_FIRST_USE ||
                mOperationType == OPERATION_RESET_PWD) {
            mTvSwitchLockType.setText(text);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before setBackground because setBackground looks up root_layout.
        // The intent is read before initView and initLockFragment because both depend on the
        // operation and lock type.
        setContentView(R.layout.activity_lock_create);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Content is drawn behind the status bar, and dark status bar icons are requested; the
            // light-status-bar flag has an effect only from API 23.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        }
        setBackground();
        initBundle();
        initView();
        initLockFragment();
    }

    @Override
    public void onBackPressed() {
        // In the confirm step (status 2) Back builds a new fragment so entry starts over; in any
        // other state the screen closes.
        if (mFragment != null && mFragment.getLockStatus() == 2) {
            initLockFragment();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_switch_lock_type) {
            // In the confirm step the button restarts entry with the same type, matching its reset
            // text; otherwise it switches type 1 to 2 or 2 to 1 and builds a new fragment.
            if (mFragment.getLockStatus() == 2) {
                initLockFragment();
            } else {
                switch (mLockType) {
                    case 1:
                        mLockType = 2;
                        initLockFragment();
                        break;
                    case 2:
                        mLockType = 1;
                        initLockFragment();
                        break;
                }
            }
        }
    }

    @Override
    public void onCreateStatusChange(int mode) {
        updatePromptMsg(mode);
    }

    @Override
    public void onInputPwdStart() {
        // Only the pattern type shows the hint to release the finger once drawing is done.
        if (mLockType == 1) {
            mTvPromptMsg.setText(getString(R.string.release_finger_when_done));
        }
    }

    @Override
    public void onFailure(int reason, int mode, String errorMsg) {
        // Reasons 1 and 2 both show errorMsg as given; any other reason leaves the prompt
        // unchanged, and mode is not read.
        switch (reason) {
            case 1:
                mTvPromptMsg.setText(errorMsg);
                break;
            case 2:
                mTvPromptMsg.setText(errorMsg);
                break;
        }
    }
}
