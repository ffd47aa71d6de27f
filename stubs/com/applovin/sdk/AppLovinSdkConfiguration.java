// Stand-in for AppLovin MAX (an ad service, not rebuilt): nothing is fetched; the SDK's
// configuration holds nothing.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
