// Replacement for the Logan fork's SendLogRunnable: Logan.send(..) hands it the packed log file
// in sendLog(File); the sender calls finish() when done, which deletes that file.
package com.dianping.logan;

import java.io.File;

public abstract class SendLogRunnable implements Runnable {
    File file;

    public abstract void sendLog(File file);

    public void finish() {
        if (file != null) {
            file.delete();
        }
    }

    @Override
    public void run() {
        sendLog(file);
    }
}
