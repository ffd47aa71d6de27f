// Stand-in for Adjust's AdjustAttribution (a service client, not rebuilt).
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
}
