/*
 * Shows the lock-verification screen and supplies the shared behaviour of the concrete screen
 * named in the AppLockManager config. The static lock methods put the password type, the package
 * name and a follow-up Intent or PendingIntent into the launch intent. initBundle copies these
 * extras into fields, and onCreate uses them to add a pattern or number fragment. Fingerprint
 * authentication runs only between onResume and onPause. Sending LOCK_ACTIVITY_FINISH_ACTION
 * through dismiss closes any instance that registered its receiver.
 */
package com.talrobex.privacy.lib.core.ui.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrobex.privacy.lib.R;
import com.talrobex.privacy.lib.applock.param.AppLockParam;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.fingerprint.FingerprintAuthCallback;
import com.talrobex.privacy.lib.core.fingerprint.FingerprintAuthManager;
import com.talrobex.privacy.lib.core.ui.fragment.BaseLockFragment;
import com.talrobex.privacy.lib.core.ui.fragment.LockNumberFragment;
import com.talrobex.privacy.lib.core.ui.fragment.LockPatternFragment;
import com.talrobex.privacy.lib.util.AppNavigator;
import com.talrobex.privacy.lib.lock.AppLockManager;
import com.talrobex.privacy.lib.lock.callback.LockStatusCallback;
import com.talrobex.privacy.lib.opengl.ShatterAnimLayout;

public abstract class BaseLockVerifyActivity extends BaseLockActivity implements LockStatusCallback {

    /**
     * The action is sent through LocalBroadcastManager, so it reaches only receivers in this
     * process, and DismissReceiver matches it exactly.
     */
    public static final String LOCK_ACTIVITY_FINISH_ACTION = "com.talrobex.privacy.lib.core.ui.activity.finish";
    /**
     * Holds an int; initBundle treats only the value 2 as coming from a private message.
     */
    protected static final String KEY_FROM_PRIVATE_MSG = "key_from_private_msg";
    /**
     * Holds an int lock type, where 1 selects the pattern fragment and 2 selects the number
     * fragment.
     */
    protected static final String KEY_LOCK_PWD_TYPE = "key_lock_pwd_type";
    protected static final String KEY_NEXT_PAGE_INTENT = "key_next_page_intent";
    protected static final String KEY_APP_PKG_NAME = "key_app_pkg_name";
    protected static final String KEY_NEXT_PAGE_PENDING_INTENT = "key_next_page_pending_intent";

    /**
     * When true, Back finishes the screen without first sending the user home.
     */
    protected boolean mIsFromPrivateMessage = false;

    /**
     * Set on Back or the HOME key; this class only writes it.
     */
    protected boolean mClickedBack = false;

    /**
     * Stays null when the lock type is neither 1 nor 2.
     */
    private BaseLockFragment mFragment;
    /**
     * Never assigned in this class, and every use here is guarded by a null check.
     */
    protected ShatterAnimLayout mRootLayout;
    protected ImageView mIvFingerprint;
    protected ImageView mIvAppIcon;
    /**
     * Holds -1 when the launch intent carried no lock type.
     */
    protected int mLockType;
    protected Intent mNextPageIntent;
    protected PendingIntent mNextPagePendingIntent;
    protected String mLockAppPkgName;
    protected SurfaceView mSurfaceView;
    protected View mAdContainer;

    /**
     * Closes every verify screen whose init added a fragment, because the receiver is registered
     * only then.
     */
    public static void dismiss(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LOCK_ACTIVITY_FINISH_ACTION));
    }

    /**
     * Used for packages other than "com.talrobex.privacy": the screen is started through a
     * PendingIntent, and a plain startActivity is the fallback if it is cancelled. No
     * private-message flag is passed, so Back always returns to the home screen.
     */
    public static void lock(Context context, AppLockParam param) {
        // The target is the configured subclass, not this abstract class.
        Intent intent = new Intent(context, AppLockManager.getInstance().getConfig().lockActivity.verifyActivityClass);
        intent.putExtra(KEY_LOCK_PWD_TYPE, param.pwdType);
        intent.putExtra(KEY_NEXT_PAGE_INTENT, param.nextPageIntent);
        intent.putExtra(KEY_APP_PKG_NAME, param.lockAppPkgName);
        // For the package "com.talrobex.privacy" the intent is started directly with
        // FLAG_ACTIVITY_NEW_TASK and no PendingIntent.
        if (!"com.talrobex.privacy".equals(param.lockAppPkgName)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent
            // for this component, with its extras replaced by the latest call's.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                // If the PendingIntent was cancelled, the same intent is started directly instead.
                context.startActivity(intent);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Passes lockPageFrom and a PendingIntent instead of a next-page Intent, and adds no NEW_TASK
     * flag. The screen opens in the caller's task, and its result returns to the caller under
     * requestCode.
     */
    public static void lock(Activity activity, AppLockParam param, int requestCode) {
        Intent intent = new Intent(activity, AppLockManager.getInstance().getConfig().lockActivity.verifyActivityClass);
        intent.putExtra(KEY_LOCK_PWD_TYPE, param.pwdType);
        intent.putExtra(KEY_APP_PKG_NAME, param.lockAppPkgName);
        intent.putExtra(KEY_FROM_PRIVATE_MSG, param.lockPageFrom);
        intent.putExtra(KEY_NEXT_PAGE_PENDING_INTENT, param.pendingIntent);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getPwdType() {
        return mLockType;
    }


    @Override
    public void onBackPressed() {
        // Opening home before finishing makes the user land on the home screen rather than on the
        // activity beneath.
        if (!mIsFromPrivateMessage) {
            AppNavigator.goHome(this);
        }
        mClickedBack = true;
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init, which reads mLockType to choose the fragment.
        initBundle();
        setContentView(R.layout.activity_lock_verify);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lays content out under the status bar and requests dark status-bar icons.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        setBackground();

        initHeader();

        initPermissionTip();
        init();

        showNativeAd();
    }

    /**
     * Picks the vault setting or the other-app setting. Here isOwnPackage returns false, so the
     * other-app setting is used unless a subclass overrides it.
     */
    private boolean canFingerprintAuth() {
        if (isOwnPackage()) {
            return AppLockDataManager.getInstance().isVaultFingerprintOpen();
        } else {
            return AppLockDataManager.getInstance().isOtherAppFingerprintOpen();
        }
    }

    protected boolean isOwnPackage() {
        return false;
    }

    protected abstract void showNativeAd();

    protected abstract void initPermissionTip();

    protected abstract void initHeader();

    /**
     * Example: a lock type of 2 adds a LockNumberFragment. A lock type of -1, or any value other
     * than 1 or 2, returns before the dismiss receiver is registered.
     */
    private void init() {
        // -1: no lock type given
        if (mLockType == -1) {
            return;
        }
        switch (mLockType) {
            case 1:
                mFragment = new LockPatternFragment();
                break;
                case 2:
                    mFragment = new LockNumberFragment();
                    break;
            default:
                break;
        }
        if (null != mFragment) {
            // Passes status 3 and the skin flag, which is false unless a subclass overrides
            // supportSkin.
            mFragment.initLockStatus(3, supportSkin());
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.container, mFragment);
            // Allowing state loss keeps the commit from throwing if the state has already been
            // saved.
            transaction.commitAllowingStateLoss();
        } else {
            return;
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(mDismissReceiver, new IntentFilter(LOCK_ACTIVITY_FINISH_ACTION));
    }

    @Override
    protected boolean supportSkin() {
        return false;
    }

    @Override
    protected int defaultBgColor() {
        return 0;
    }

    @Override
    @Nullable
    protected Drawable defaultBgDrawable() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs when init returned early without registering the receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDismissReceiver);
        if (mRootLayout != null) {
            // Stopping and releasing the shatter layout frees its animation along with the screen.
            mRootLayout.stop();
            mRootLayout.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            mClickedBack = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopFingerprintAuth in onPause, so a scan is requested only while the screen
        // is in the foreground.
        startFingerprintAuth();
        if (mRootLayout != null) {
            mRootLayout.resumeAnim();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets initBundle read the new extras. init does not run
        // again, so the existing fragment stays in place.
        this.setIntent(intent);
        initBundle();
    }

    private void initBundle() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A missing extra reads as 0, which gives false.
        mIsFromPrivateMessage = 2 == intent.getIntExtra(KEY_FROM_PRIVATE_MSG, 0);
        mLockType = intent.getIntExtra(KEY_LOCK_PWD_TYPE, -1);
        mNextPageIntent = intent.getParcelableExtra(KEY_NEXT_PAGE_INTENT);
        mNextPagePendingIntent = intent.getParcelableExtra(KEY_NEXT_PAGE_PENDING_INTENT);
        mLockAppPkgName = intent.getStringExtra(KEY_APP_PKG_NAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopFingerprintAuth();
        if (mRootLayout != null) {
            mRootLayout.pauseAnim();
        }
    }

    /**
     * All three checks must pass: the global fingerprint switch, hardware availability, and the
     * vault or other-app setting.
     */
    protected void startFingerprintAuth() {
        if (AppLockDataManager.getInstance().isFingerprintOpen()
                && FingerprintAuthManager.getInstance().isAvailable() && canFingerprintAuth()) {
            FingerprintAuthManager.getInstance().authenticate(new FingerprintAuthCallback(this));
        }
    }

    /**
     * Skips the per-scope setting, so a scan is cancelled even when that setting is off.
     */
    protected void stopFingerprintAuth() {
        if (AppLockDataManager.getInstance().isFingerprintOpen()
                && FingerprintAuthManager.getInstance().isAvailable()) {
            FingerprintAuthManager.getInstance().cancelAuthentication();
        }
    }

    /**
     * LockStatusCallback events are ignored here; subclasses may override them.
     */
    @Override
    public void onCreateStatusChange(int type) {

    }

    @Override
    public void onInputPwdStart() {

    }

    public class DismissReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (LOCK_ACTIVITY_FINISH_ACTION.equals(intent.getAction())) {
                finish();
            }
        }
    }

    /**
     * Created with the instance, so it already exists when init registers it and when onDestroy
     * unregisters it.
     */
    private DismissReceiver mDismissReceiver = new DismissReceiver();
}
