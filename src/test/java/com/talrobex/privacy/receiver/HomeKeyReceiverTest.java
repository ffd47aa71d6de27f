package com.talrobex.privacy.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.talrobex.privacy.work.browser.EventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeKeyReceiverTest {

    @Test
    public void homeKeyReachesTheScreensListeningUntilTheyStop() {
        List<String> reasons = new ArrayList<>();
        EventDispatcher.HomeKeyListener listener = new EventDispatcher.HomeKeyListener() {
            @Override
            protected void onEvent(String reason) {
                reasons.add(reason);
            }
        };
        EventDispatcher.getInstance().addObserver(listener);
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        new HomeKeyReceiver().onReceive(RuntimeEnvironment.getApplication(), home);
        new HomeKeyReceiver().onReceive(RuntimeEnvironment.getApplication(), home);
        EventDispatcher.getInstance().deleteObserver(listener);
        new HomeKeyReceiver().onReceive(RuntimeEnvironment.getApplication(), home);

        assertEquals(List.of("homekey", "homekey"), reasons);
    }
}
