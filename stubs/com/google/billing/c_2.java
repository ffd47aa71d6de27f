// Stand-in for the vendor billing wrapper's config interface (a billing service, not rebuilt;
// names as its callers use them).
package com.google.billing;

import java.util.List;

public interface c_2 {
    /** Public key. */
    String a();

    /** In-app skus. */
    List<String> b();

    /** Subscription skus. */
    List<String> c();
}
