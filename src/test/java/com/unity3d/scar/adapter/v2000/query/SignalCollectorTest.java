package com.unity3d.scar.adapter.v2000.query;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.scar.adapter.common.signals.ISignalCollectionListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignalCollectorTest {

    @Test
    public void collectsOneSignalPerUnitAfterAllQueriesReturn() throws Exception {
        String[] result = new String[1];
        new SignalCollector(new SignalStore()).getSCARSignals(RuntimeEnvironment.getApplication(),
                new String[]{"inter-1", "inter-2"}, new String[]{"video-1"}, new ISignalCollectionListener() {
                    @Override
                    public void onSignalsCollected(String signals) {
                        result[0] = signals;
                    }

                    @Override
                    public void onSignalsCollectionFailed(String error) {
                        result[0] = "failed " + error;
                    }
                });
        assertEquals(null, result[0]);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject signals = new JSONObject(result[0]);
        assertEquals(3, signals.length());
        assertEquals(signals.getString("inter-1"), signals.getString("inter-2"));
    }
}
