package com.unity3d.scar.adapter.v2000.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import c.j.a.a.a.b_2;
import c.j.a.a.a.p.a;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignalCollector implements c.j.a.a.a.p.b_2 {
    private static SignalStore signalStore;
    private static Map<String, String> signalMap;

    public SignalCollector(SignalStore signalStore) {
        // The store is a static field, so each new instance replaces the store that every instance
        // and SignalTask read.
        SignalCollector.signalStore = signalStore;
    }

    @Override
    public void a(Context context, String[] inters, String[] videos, a signals) {
        b_2 collector = new b_2();

        // 获取插屏信号
        for (String unit : inters) {
            // collector.a() runs once per unit before that unit's request starts, and each
            // callback later calls collector.b().
            collector.a();
            requestQueryInfo(context, unit, AdFormat.INTERSTITIAL, collector);
        }

        // 获取激励信号
        for (String unit : videos) {
            collector.a();
            requestQueryInfo(context, unit, AdFormat.REWARDED, collector);
        }

        // SignalTask is handed over only after every request has been started.
        collector.a(new SignalTask(signals));
    }

    private void requestQueryInfo(Context context, String unit, AdFormat format, b_2 collector) {
        AdRequest request = new AdRequest.Builder().build();
        QuerySignal signal = new QuerySignal(unit);
        QuerySignalCallback callback = new QuerySignalCallback(signal, collector);
        signalStore.putInfo(unit, signal);
        QueryInfo.generate(context, format, request, callback);
    }

    private class SignalTask implements Runnable {
        private a listener;

        public SignalTask(a listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Rebuilt on each run. Every stored unit gets an entry, with a null value when its
            // query failed, so the map is empty only when the store is empty.
            signalMap = new HashMap<>();
            String sign = null;
            for (Map.Entry<String, QuerySignal> signal : signalStore.getInfos().entrySet()) {
                QuerySignal value = signal.getValue();
                signalMap.put(value.getHost(), value.getQuery());
                String temp = value.getSignal();
                // sign ends up holding the error text of the last failed unit in map iteration
                // order.
                if (temp != null) {
                    sign = value.getSignal();
                }
            }

            if (signalMap.size() > 0) {
                // 信号获取成功
                JSONObject jObj = new JSONObject(signalMap);
                listener.onSignalsCollected(jObj.toString());
            } else {
                // 信号获取失败
                if (sign == null) {
                    listener.onSignalsCollected("");
                } else {
                    listener.onSignalsCollectionFailed(sign);
                }
            }
        }
    }
}
