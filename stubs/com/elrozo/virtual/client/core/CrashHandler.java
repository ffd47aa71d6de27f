// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt; names
// as its callers use them): the crash handler.
package com.elrozo.virtual.client.core;

public interface CrashHandler {
    void handleUncaughtException(Thread thread, Throwable e);

    void handleException(Throwable e);
}
