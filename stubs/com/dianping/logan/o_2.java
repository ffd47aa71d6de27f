// Replacement for the Logan fork's SendLogRunnable: d_2.a(o_2) hands it the packed log file in
// a(File); the sender calls b() when done, which deletes that file.
package com.dianping.logan;

import java.io.File;

public abstract class o_2 implements Runnable {
    File file;

    public abstract void a(File file);

    public void b() {
        if (file != null) {
            file.delete();
        }
    }

    @Override
    public void run() {
        a(file);
    }
}
