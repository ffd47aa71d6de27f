/*
 * Declares hooks for handling an incoming Intent and for teardown.
 */
package com.video.cap.download.manager;

import android.content.Intent;

public interface LifecycleHandler {
  void handleIntent(Intent intent);

  void onDestroy();
}
