// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): nothing is fetched; the query
// callback.
package com.google.android.gms.ads.query;

public abstract class QueryInfoGenerationCallback {
    public void onSuccess(QueryInfo queryInfo) {
    }

    public void onFailure(String error) {
    }
}
