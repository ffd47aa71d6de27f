// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): nothing is fetched; the media
// view of a native ad, a plain frame.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
