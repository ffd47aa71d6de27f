// Stand-in for AppLovin MAX (an ad service, not rebuilt): nothing is fetched; an error.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
