// Stand-in for Unity's SCAR adapter common (an ad service, not rebuilt): the signals collector.
package c.j.a.a.a.p;

import android.content.Context;

public interface b_2 {
    void a(Context context, String[] interstitialUnits, String[] rewardedUnits, a listener);
}
