/*
 * Holds the outcome of one query-info request. host is the constructor argument (the ad unit id in
 * SignalCollector). signal receives the error text on failure. queryInfo receives the result on
 * success.
 */
package com.unity3d.scar.adapter.v2000.query;

import com.google.android.gms.ads.query.QueryInfo;

public class QuerySignal {
    private String host;
    private String signal;
    private QueryInfo queryInfo;

    public QuerySignal(String host) {
        this.host = host;
    }

    public String getSignal() {
        return signal;
    }

    public String getHost() {
        return host;
    }

    public QueryInfo getQueryInfo() {
        return queryInfo;
    }

    /**
     * Returns null until a successful QueryInfo has been set.
     */
    public String getQuery() {
        if (queryInfo != null) {
            return queryInfo.getQuery();
        }
        return null;
    }

    public void setQueryInfo(QueryInfo queryInfo) {
        this.queryInfo = queryInfo;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }
}
