/*
 * Gathers query-info signals for interstitial and rewarded ad units and reports them as one JSON
 * string. getSCARSignals registers a QuerySignal for each unit in the SignalStore, under its unit
 * id, before that unit's request runs. Each callback writes its outcome into that QuerySignal and
 * leaves the DispatchGroup. SignalTask, handed to the group once every request has started, turns
 * the stored entries into a map of unit id to query string.
 */
package com.unity3d.scar.adapter.v2000.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import com.unity3d.scar.adapter.common.DispatchGroup;
import com.unity3d.scar.adapter.common.signals.ISignalCollectionListener;
import com.unity3d.scar.adapter.common.signals.ISignalsCollector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignalCollector implements ISignalsCollector {
    /**
     * Static, so every SignalCollector uses the store passed to the most recent constructor call.
     * Nothing here removes entries, so units from earlier calls are read again by SignalTask.
     */
    private static SignalStore signalStore;
    private static Map<String, String> signalMap;

    public SignalCollector(SignalStore signalStore) {
        SignalCollector.signalStore = signalStore;
    }

    @Override
    public void getSCARSignals(Context context, String[] inters, String[] videos, ISignalCollectionListener listener) {
        DispatchGroup collector = new DispatchGroup();

        // 获取插屏信号
        for (String unit : inters) {
            // collector.enter() runs once per unit before that unit's request starts, and each
            // callback later calls collector.leave().
            collector.enter();
            requestQueryInfo(context, unit, AdFormat.INTERSTITIAL, collector);
        }

        // 获取激励信号
        for (String unit : videos) {
            collector.enter();
            requestQueryInfo(context, unit, AdFormat.REWARDED, collector);
        }

        collector.notify(new SignalTask(listener));
    }

    private void requestQueryInfo(Context context, String unit, AdFormat format, DispatchGroup collector) {
        AdRequest request = new AdRequest.Builder().build();
        QuerySignal signal = new QuerySignal(unit);
        QuerySignalCallback callback = new QuerySignalCallback(signal, collector);
        // Stored before generate() so the callback always finds its QuerySignal registered. A unit
        // id listed twice, for example in both inters and videos, gets two enter() calls but only
        // one store entry: the later, REWARDED one.
        signalStore.putInfo(unit, signal);
        QueryInfo.generate(context, format, request, callback);
    }

    private class SignalTask implements Runnable {
        private ISignalCollectionListener listener;

        public SignalTask(ISignalCollectionListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Rebuilt on every run. A unit whose request failed still gets a key, with a null
            // query value.
            signalMap = new HashMap<>();
            String lastError = null;
            for (Map.Entry<String, QuerySignal> entry : signalStore.getInfos().entrySet()) {
                QuerySignal value = entry.getValue();
                signalMap.put(value.getHost(), value.getQuery());
                String error = value.getSignal();
                // lastError ends up holding the error text of the last failed unit in map
                // iteration order.
                if (error != null) {
                    lastError = value.getSignal();
                }
            }

            if (signalMap.size() > 0) {
                // 信号获取成功
                JSONObject json = new JSONObject(signalMap);
                listener.onSignalsCollected(json.toString());
            } else {
                // 信号获取失败
                if (lastError == null) {
                    // With no stored units, lastError stays null and the listener receives an
                    // empty string instead of a failure.
                    listener.onSignalsCollected("");
                } else {
                    listener.onSignalsCollectionFailed(lastError);
                }
            }
        }
    }
}
