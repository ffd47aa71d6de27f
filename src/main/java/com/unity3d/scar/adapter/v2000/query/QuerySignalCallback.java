package com.unity3d.scar.adapter.v2000.query;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import c.j.a.a.a.b_2;

/**
 * Records the outcome of one request on its QuerySignal, then calls collector.b() whether it
 * succeeded or failed.
 */
public class QuerySignalCallback extends QueryInfoGenerationCallback {
    private b_2 collector;
    private QuerySignal signal;

    public QuerySignalCallback(QuerySignal signal, b_2 collector) {
        this.collector = collector;
        this.signal = signal;
    }

    @Override
    public void onFailure(String error) {
        signal.setSignal(error);
        collector.b();
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        signal.setQueryInfo(queryInfo);
        collector.b();
    }
}
