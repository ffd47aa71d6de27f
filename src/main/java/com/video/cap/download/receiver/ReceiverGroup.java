/*
 * Holds the receivers currently registered against a context and registers or unregisters them
 * together.
 */
package com.video.cap.download.receiver;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ReceiverGroup {

    private final List<ReceiverLifecycle> receivers = new ArrayList<>();

    public void registerAll(Context context, List<ReceiverLifecycle> receivers) {
        // Receivers from an earlier call are unregistered before being dropped.
        unregisterAll(context);
        if (receivers != null && !receivers.isEmpty()) {
            this.receivers.addAll(receivers);
            // Takes over the entries by emptying the caller's list, so the caller must pass a
            // mutable list it no longer needs.
            receivers.clear();
        }
        for (ReceiverLifecycle receiver : this.receivers) receiver.register(context);
    }

    public void unregisterAll(Context context) {
        if (!receivers.isEmpty()) {
            for (ReceiverLifecycle receiver : receivers) {
                receiver.unregister(context);
            }
        }
        // Clearing after unregistering makes a second unregisterAll call do nothing.
        receivers.clear();
    }

}
