package com.talrobex.privacy.ui.activity;

import static com.talrobex.privacy.ui.activity.FirstRunTest.firstRun;
import static com.talrobex.privacy.ui.activity.FirstRunTest.idle;
import static com.talrobex.privacy.ui.activity.FirstRunTest.nextStarted;
import static com.talrobex.privacy.ui.activity.FirstRunTest.open;
import static com.talrobex.privacy.ui.activity.FirstRunTest.startAgain;
import static com.talrobex.privacy.ui.activity.FirstRunTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * With the calculator disguise on, a start shows CalculatorActivity; the PIN typed on its keys
 * and "=" opens MainActivity, a wrong PIN does not; a sum goes into the history with its result.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorUnlockTest {

    @Before
    public void freshProcess() {
        new FirstRunTest().freshProcess();
    }

    private static View key(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = key(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void typeOnKeys(Activity calculator, String keys) {
        View keyboard = calculator.findViewById(R.id.key_board_rv);
        for (char k : keys.toCharArray()) {
            key(keyboard, String.valueOf(k)).performClick();
            idle();
        }
    }

    private static String historyResult(Activity calculator, String expression) {
        ViewGroup history = calculator.findViewById(R.id.input_container);
        for (int i = 0; i < history.getChildCount(); i++) {
            View row = history.getChildAt(i);
            if (expression.equals(((TextView) row.findViewById(R.id.tv_input)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.tv_output)).getText().toString();
            }
        }
        return null;
    }

    /** The disguise switched on with the keys typed on its set-up screen, then a start: the calculator. */
    private static CalculatorActivity disguisedStart(String setupKeys) throws Exception {
        started(firstRun(FirstRunTest.PIN), MainActivity.class);
        // the disguise is switched on as DisguiseActivity does it: the calculator checks the PIN
        CalculatorActivity guide = open(CalculatorActivity.class, new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class)
                .putExtra(CalculatorActivity.CALCULATOR_FROM, CalculatorActivity.CALCULATOR_FROM_GUIDE));
        typeOnKeys(guide, setupKeys);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(guide.isFinishing());
        assertTrue(PrivacySettings.getEnableDisguise());

        SplashActivity splash = startAgain();
        Intent calculatorIntent = nextStarted(splash);
        assertEquals(CalculatorActivity.class.getName(), calculatorIntent.getComponent().getClassName());
        return open(CalculatorActivity.class, calculatorIntent);
    }

    @Test
    public void pinAndEqualsOpenTheVault() throws Exception {
        CalculatorActivity calculator = disguisedStart(FirstRunTest.PIN + "=");

        typeOnKeys(calculator, "12+30=");
        typeOnKeys(calculator, "2581=");
        assertNull(nextStarted(calculator));
        assertFalse(calculator.isFinishing());
        // the sum went into the history with its result
        assertEquals("=42", historyResult(calculator, "12+30"));

        typeOnKeys(calculator, FirstRunTest.PIN + "=");
        assertTrue(started(calculator, MainActivity.class));
        assertTrue(calculator.isFinishing());
    }

    @Test
    public void clearThenPinOpensTheVault() throws Exception {
        // a digit typed by mistake and cleared with C, on the set-up screen and on the calculator
        CalculatorActivity calculator = disguisedStart("5C" + FirstRunTest.PIN + "=");
        typeOnKeys(calculator, "5C" + FirstRunTest.PIN + "=");
        assertTrue(started(calculator, MainActivity.class));
    }

    @Test
    public void pinTypedAcrossARotationOpensTheVault() throws Exception {
        Intent intent = disguisedStart(FirstRunTest.PIN + "=").getIntent();
        ActivityController<CalculatorActivity> controller = Robolectric.buildActivity(CalculatorActivity.class, intent).setup();
        idle();
        typeOnKeys(controller.get(), FirstRunTest.PIN.substring(0, 2));
        // the screen turns half way through the PIN
        controller.recreate();
        idle();
        typeOnKeys(controller.get(), FirstRunTest.PIN.substring(2) + "=");
        assertTrue(started(controller.get(), MainActivity.class));
    }
}
