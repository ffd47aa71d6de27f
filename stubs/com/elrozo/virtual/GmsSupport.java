// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt; names
// as its callers use them): Google apps and services kept out of the engine.
package com.elrozo.virtual;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GmsSupport {
    public static final Set<String> GOOGLE_APP = new HashSet<>(Arrays.asList("com.android.vending", "com.google.android.play.games"));
    public static final Set<String> GOOGLE_SERVICE = new HashSet<>(Arrays.asList("com.google.android.gms", "com.google.android.gsf"));
}
