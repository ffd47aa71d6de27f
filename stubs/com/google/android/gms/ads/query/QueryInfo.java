// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): nothing is fetched; query
// generation reports a placeholder query.
package com.google.android.gms.ads.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.Placeholder;

public class QueryInfo {
    private final String query;

    QueryInfo(String query) {
        this.query = query;
    }

    public static void generate(Context context, AdFormat format, AdRequest request, QueryInfoGenerationCallback callback) {
        Placeholder.post(() -> callback.onSuccess(new QueryInfo("placeholder:" + format)));
    }

    public String getQuery() {
        return query;
    }
}
