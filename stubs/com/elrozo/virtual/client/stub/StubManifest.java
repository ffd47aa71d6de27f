// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt; names
// as its callers use them): stub constants.
package com.elrozo.virtual.client.stub;

public class StubManifest {
    /** Package of the 32-bit plugin apk. */
    public static String PACKAGE_NAME_32BIT = "com.talrobex.privacy.arm32";
}
