// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt; names
// as its callers use them): the crash handler.
package com.elrozo.virtual.client.core;

public interface c_2 {
    void a(Thread thread, Throwable e);

    void a(Throwable e);
}
