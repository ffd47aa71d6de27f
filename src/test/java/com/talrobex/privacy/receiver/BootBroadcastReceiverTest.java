package com.talrobex.privacy.receiver;

import static com.talrobex.privacy.ui.activity.FirstRunTest.PIN;
import static com.talrobex.privacy.ui.activity.FirstRunTest.firstRun;
import static com.talrobex.privacy.ui.activity.FirstRunTest.idle;
import static com.talrobex.privacy.ui.activity.FirstRunTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrobex.privacy.ui.activity.FirstRunTest;
import com.talrobex.privacy.ui.activity.MainActivity;
import com.talrobex.privacy.ui.activity.StartAppTransitionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Dialling "#" and the PIN opens the app and cancels the call; another number calls on and
 * opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {

    @Before
    public void freshProcess() {
        new FirstRunTest().freshProcess();
    }

    /** The dialler's outgoing call broadcast; returns the number the call goes on with. */
    private static String dial(String number) {
        final String[] callTo = new String[1];
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        callTo[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        idle();
        return callTo[0];
    }

    @Test
    public void dialledPinOpensTheApp() throws Exception {
        started(firstRun(PIN), MainActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        assertEquals("#2581", dial("#2581"));
        assertNull(shadowOf(app).getNextStartedActivity());

        assertNull(dial("#" + PIN));
        assertEquals(StartAppTransitionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
