/*
 * Declares the control surface for downloads: task limit, pausing, resuming from a stored record,
 * deleting by key and id, download directory, callback registration and a membership check by key.
 */
package com.video.cap.download.manager;

import com.video.cap.download.DownloadCallback;
import com.video.cap.download.contentprovider.DownloadHistory;

public interface DownloadController {
  void setMaxTaskCount(int count);

  void delete(String key, long id);

  void pause(String key);

  void pauseAll();

  void resume(DownloadHistory history);

  void setDownloadDir(String downloadDir);

  void addListener(DownloadCallback downloadCallback);

  void removeListener(DownloadCallback downloadCallback);

  boolean contains(String key);
}
