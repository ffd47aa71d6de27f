package com.talrobex.privacy.lib.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.talrobex.privacy.lib.R;
import com.talrobex.privacy.lib.applock.param.LockLimitConfig;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.ui.fragment.LockNumberFragment;
import com.talrobex.privacy.lib.core.ui.fragment.LockPatternFragment;
import com.talrobex.privacy.lib.core.ui.view.pattern.LockPatternView.PatternCell;
import com.talrobex.privacy.lib.lock.AppLockManager;
import com.talrobex.privacy.lib.util.PasswordCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * A pattern and a PIN are created on the lock create screen, stored encoded, and then
 * checked right and wrong on the lock verify screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LockPasswordTest {

    /** Hosts of the library's abstract screens, as the app's PrivacySpaceLock*Activity are. */
    public static class CreateScreen extends BaseLockCreateActivity {
        int successMode = -1;
        int failureMode = -1;

        @Override
        public void onSuccess(int mode, int type) {
            successMode = mode;
        }

        @Override
        public void onFailure(int reason, int mode, String errorMsg) {
            super.onFailure(reason, mode, errorMsg);
            failureMode = reason;
        }

        @Override
        public void setLockPassWordNumStatus(int type) {
        }

        @Override
        protected Drawable defaultBgDrawable() {
            return null;
        }

        @Override
        protected int defaultBgColor() {
            return 0;
        }

        @Override
        protected boolean supportSkin() {
            return false;
        }

        @Override
        protected int getPwdType() {
            return mLockType;
        }
    }

    public static class VerifyScreen extends BaseLockVerifyActivity {
        int successes;
        int failures;

        @Override
        public void onSuccess(int result, int mode) {
            successes++;
        }

        @Override
        public void onFailure(int result, int mode, String errorStr) {
            failures++;
        }

        @Override
        protected void showNativeAd() {
        }

        @Override
        protected void initPermissionTip() {
        }

        @Override
        protected void initHeader() {
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LockLimitConfig config = new LockLimitConfig();
        config.lockActivity = new LockActivityTargets(VerifyScreen.class, CreateScreen.class, null);
        AppLockManager.getInstance().init(app, config);
    }

    private CreateScreen create(int type) {
        Intent intent = new Intent(app, CreateScreen.class)
                .putExtra(BaseLockCreateActivity.KEY_LOCK_PWD_TYPE, type)
                .putExtra(BaseLockCreateActivity.KEY_OPERATION_TYPE, BaseLockCreateActivity.OPERATION_FIRST_CREATE_FOR_FIRST_USE);
        return Robolectric.buildActivity(CreateScreen.class, intent).setup().get();
    }

    private VerifyScreen verify(int type) {
        Intent intent = new Intent(app, VerifyScreen.class).putExtra(BaseLockVerifyActivity.KEY_LOCK_PWD_TYPE, type);
        return Robolectric.buildActivity(VerifyScreen.class, intent).setup().get();
    }

    private static List<PatternCell> cells(int... indexes) {
        PatternCell[] c = new PatternCell[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            c[i] = new PatternCell(indexes[i] / 3, indexes[i] % 3);
        }
        return Arrays.asList(c);
    }

    private static String stored(Context context, String key) {
        return context.getSharedPreferences("lock_config", Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void patternIsCreatedStoredEncodedAndChecked() {
        CreateScreen screen = create(1);
        LockPatternFragment fragment = (LockPatternFragment) screen.mFragment;

        fragment.onPatternDetected(cells(0, 1));
        assertEquals(1, fragment.getLockStatus());
        assertEquals(screen.getString(R.string.draw_at_least_four_dots), screen.mTvPromptMsg.getText().toString());

        fragment.onPatternDetected(cells(0, 1, 2, 5, 8));
        assertEquals(2, fragment.getLockStatus());
        fragment.onPatternDetected(cells(0, 3, 6, 7));
        assertEquals(2, screen.failureMode);
        assertTrue(AppLockDataManager.getInstance().getPatternPwd() == null
                || AppLockDataManager.getInstance().getPatternPwd().isEmpty());

        fragment.onPatternDetected(cells(0, 1, 2, 5, 8));
        assertEquals(2, screen.successMode);
        String saved = stored(app, "key_pattern_pwd");
        assertEquals(PasswordCodec.encodePattern(cells(0, 1, 2, 5, 8)), saved);
        assertFalse(saved.contains("01258"));

        VerifyScreen lock = verify(1);
        LockPatternFragment verifier = (LockPatternFragment) lock.getFragmentManager().findFragmentById(R.id.container);
        verifier.onPatternDetected(cells(0, 1, 2, 5, 7));
        assertEquals(1, lock.failures);
        assertEquals(0, lock.successes);
        verifier.onPatternDetected(cells(0, 1, 2, 5, 8));
        assertEquals(1, lock.successes);
    }

    @Test
    public void pinIsCreatedStoredEncodedAndChecked() {
        CreateScreen screen = create(2);
        LockNumberFragment fragment = (LockNumberFragment) screen.mFragment;
        for (int round = 0; round < 2; round++) {
            for (int d : new int[]{1, 9, 7, 3}) {
                fragment.onNumberInput(d);
            }
        }
        assertEquals(2, screen.successMode);
        String saved = stored(app, "key_number_pwd");
        assertEquals(PasswordCodec.encode(Arrays.asList(1, 9, 7, 3)), saved);
        assertNotEquals("1973", saved);

        VerifyScreen lock = verify(2);
        LockNumberFragment verifier = (LockNumberFragment) lock.getFragmentManager().findFragmentById(R.id.container);
        for (int d : new int[]{1, 9, 7, 4}) {
            verifier.onNumberInput(d);
        }
        assertEquals(1, lock.failures);
        for (int d : new int[]{1, 9, 7, 3}) {
            verifier.onNumberInput(d);
        }
        assertEquals(1, lock.successes);
    }
}
