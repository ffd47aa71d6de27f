// Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): nothing is fetched; a
// placeholder ad's info: no source, no eCPM.
package com.tradplus.ads.base.bean;

public class TPAdInfo {
    public String adSourceName = "placeholder";
    public String ecpm = "0";
}
