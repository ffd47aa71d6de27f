/*
 * Keeps a list of DownloadCallback listeners and fans download events out to them. Registration is
 * deduplicated by the callback's getId, so at most one listener per id is stored, and removal also
 * matches by id. Each notify method loops over a copy of the list, so listeners added or removed
 * during delivery do not disturb the loop. Each notify method also catches RemoteException per
 * listener, so one failing callback does not stop the rest.
 */
package com.video.cap.download.manager;

import android.os.RemoteException;

import com.video.cap.download.DownloadCallback;
import com.video.cap.download.contentprovider.DownloadHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListenerBroadcaster {
  private List<DownloadCallback> listeners = Collections.synchronizedList(new ArrayList<>());

  /**
   * If getId itself throws, the listener is not added.
   */
  public void addListener(DownloadCallback downloadCallback) {
    try {
      final long id = downloadCallback.getId();
      for (DownloadCallback callback : listeners) {
        if (callback.getId() == id) {
          // 找到了是不会添加新的监听器
          return;
        }
      }
      listeners.add(downloadCallback);

    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /**
   * Removes the stored callback that has the same id, which need not be the same object as the
   * argument.
   */
  public void removeListener(DownloadCallback downloadCallback) {
    try {
      final long id = downloadCallback.getId();
      for (DownloadCallback callback : listeners) {
        if (callback.getId() == id) {
          listeners.remove(callback);
          return;
        }
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  public void notifyStart(DownloadHistory history) {
    for (DownloadCallback listener : new ArrayList<>(listeners)) {
      try {
        listener.onStart(history);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  public void notifyProgress(String url, long current, long total) {
    for (DownloadCallback listener : new ArrayList<>(listeners)) {
      try {
        listener.onProgress(url, current, total);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  public void notifyPreStart(DownloadHistory history) {
    for (DownloadCallback listener : new ArrayList<>(listeners)) {
      try {
        listener.onPreStart(history);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  public void notifyComplete(DownloadHistory history) {
    for (DownloadCallback listener : new ArrayList<>(listeners)) {
      try {
        listener.onComplete(history);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  public void clear() {
    listeners.clear();
  }

}
