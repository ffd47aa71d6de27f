// Replacement for the Qihoo 360 clear SDK: the registered clear module, which keeps the options
// the app sets.
package com.qihoo.cleandroid.sdk.i;

public interface IClearModule {
    void setOption(String key, String value);
}
