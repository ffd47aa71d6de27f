// Stand-in for Unity's SCAR adapter common (an ad service, not rebuilt): the signals collector.
package com.unity3d.scar.adapter.common.signals;

import android.content.Context;

public interface ISignalsCollector {
    void getSCARSignals(Context context, String[] interstitialUnits, String[] rewardedUnits, ISignalCollectionListener listener);
}
