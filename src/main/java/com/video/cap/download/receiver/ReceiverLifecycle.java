/*
 * Pairs registering and unregistering an object against a given Context.
 */
package com.video.cap.download.receiver;

import android.content.Context;

public interface ReceiverLifecycle {

    void register(Context context);

    void unregister(Context context);

}
