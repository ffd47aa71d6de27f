/*
 * Runs fingerprint authentication in a separate activity while it is resumed and reports the
 * outcome to LockFloatingManager. start launches it with a show flag. If show is false or
 * FingerprintAuthManager.getEnabled() is true, the activity finishes at once. Success finishes it
 * and suspends the floating view. Each failure updates the floating message, until the fourth
 * failure stops scanning and refreshes the view.
 */
package com.talrobex.privacy.lib.core.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.fingerprint.FingerprintAuthCallback;
import com.talrobex.privacy.lib.core.fingerprint.FingerprintAuthManager;
import com.talrobex.privacy.lib.lock.LockFloatingManager;
import com.talrobex.privacy.lib.lock.callback.LockResultCallback;

public class FingerprintActivity extends AppCompatActivity implements LockResultCallback{

    /**
     * Read from the extra in onCreate and again in onNewIntent.
     */
    private boolean mShow;
    public static final String KEY_SHOW = "key_show";

    public static void start(Context context, boolean show) {
        Intent intent = new Intent(context, FingerprintActivity.class);
        intent.putExtra(KEY_SHOW, show);
        // A new task is required because the context passed in need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra counts as true, so the activity stays open.
        mShow = getIntent().getBooleanExtra(KEY_SHOW, true);
        Log.d("AppLockManager", "isAuthCancel:" + FingerprintAuthManager.getInstance().getEnabled());
        if (!mShow || FingerprintAuthManager.getInstance().getEnabled()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopFingerprintAuth();
    }

    /**
     * The counter is never reset. Failures one to three show the message, and the fourth stops
     * authentication.
     */
    private static final int STOP_FINGER_PRINT_FAILURE_COUNT = 4;
    private int mFingerprintFailureCount;

    @Override
    public void onSuccess(int eventType, int factor) {
        // Only events with eventType 3 and factor 3 are handled; all other callbacks are ignored.
        if (eventType == 3 && factor == 3) {
            finish();
            LockFloatingManager.getInstance().notifyLockSuccess();
            LockFloatingManager.getInstance().suspendFloatingView(getApplicationContext());
        }
    }

    @Override
    public void onFailure(int eventType, int factor, String msg) {
        if (eventType == 3 && factor == 3) {
            mFingerprintFailureCount++;
            if (mFingerprintFailureCount >= STOP_FINGER_PRINT_FAILURE_COUNT) {
                stopFingerprintAuth();
                LockFloatingManager.getInstance().refreshFloatingView();
            } else {
                LockFloatingManager.getInstance().setFloatingMessage(msg);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With no intent to read a show flag from, the activity finishes.
        if (intent == null) {
            finish();
            return;
        }
        mShow = intent.getBooleanExtra(KEY_SHOW, true);
        if (!mShow) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopFingerprintAuth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startFingerprintAuth();
    }

    private void startFingerprintAuth() {
        // Uses the other-app fingerprint setting, not the vault setting.
        if (AppLockDataManager.getInstance().isFingerprintOpen()
                && FingerprintAuthManager.getInstance().isAvailable() && AppLockDataManager.getInstance().isOtherAppFingerprintOpen()) {
            // Cancelling first means a scan still running from an earlier resume is not left
            // alongside the new one.
            FingerprintAuthManager.getInstance().cancelAuthentication();
            FingerprintAuthManager.getInstance().authenticate(new FingerprintAuthCallback(this));
        }
    }

    private void stopFingerprintAuth() {
        if (AppLockDataManager.getInstance().isFingerprintOpen()
                && FingerprintAuthManager.getInstance().isAvailable()) {
            FingerprintAuthManager.getInstance().cancelAuthentication();
        }
    }
}
