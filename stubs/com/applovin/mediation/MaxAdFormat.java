// Stand-in for AppLovin MAX (an ad service, not rebuilt): nothing is fetched; ad formats.
package com.applovin.mediation;

public enum MaxAdFormat {
    BANNER, MREC
}
