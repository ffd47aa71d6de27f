// Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): nothing is fetched; a
// placeholder native ad.
package com.tradplus.ads.base.bean;

public class TPBaseAd {
}
