package com.unity3d.scar.adapter.v2000.query;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import com.unity3d.scar.adapter.common.DispatchGroup;

/**
 * Records the outcome of one request on its QuerySignal, then calls collector.leave() whether it
 * succeeded or failed.
 */
public class QuerySignalCallback extends QueryInfoGenerationCallback {
    private DispatchGroup collector;
    private QuerySignal signal;

    public QuerySignalCallback(QuerySignal signal, DispatchGroup collector) {
        this.collector = collector;
        this.signal = signal;
    }

    @Override
    public void onFailure(String error) {
        signal.setSignal(error);
        collector.leave();
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        signal.setQueryInfo(queryInfo);
        collector.leave();
    }
}
