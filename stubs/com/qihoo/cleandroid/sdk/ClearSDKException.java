// Replacement for the Qihoo 360 clear SDK (not served): thrown when the clear module is not set.
package com.qihoo.cleandroid.sdk;

public class ClearSDKException extends Exception {
    public ClearSDKException(String message) {
        super(message);
    }
}
