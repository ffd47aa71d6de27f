/*
 * Turns a Task into a downloader request that targets one fixed directory. createRequest keys the
 * request by the task's url, names the file through the formatter, and attaches the listener and
 * the task itself. The thumbnail and page urls travel in a TaskInfo extra, as url and key
 * respectively, and HistoryFactory later reads them back as the thumbnail and web urls.
 */
package com.video.cap.download.manager;

import androidx.annotation.NonNull;

import com.video.cap.common.util.Logger;
import com.video.cap.download.data.Task;
import com.video.cap.download.down.Downloader;
import com.video.cap.download.task.naming.TaskNameFormatter;

import java.io.File;

public class DownloadTaskFactory {
  private static final String TAG = "VideoFileDownload";

  private TaskNameFormatter pathResolver;
  /**
   * Fixed for the life of this instance; to change the directory, the owner builds a new factory.
   */
  private File directory;

  public DownloadTaskFactory(TaskNameFormatter resolver, String downloadDir) {
    pathResolver = resolver;
    directory = new File(downloadDir);
  }

  public File getDirectory() {
    return directory;
  }

  @NonNull
  public Downloader.DownloadRequest createRequest(
      @NonNull Task task, Downloader.DownloadListener2 listener) {
    Downloader.DownloadRequest request = new Downloader.DownloadRequest();
    request.setKey(task.url);
    request.setHeaders(task.header);
    request.setFileSize(15000);
    request.setFileName(pathResolver.formatName(task));
    request.setDir(directory);
    request.setListener(listener);
    Logger.debug(TAG, "the temp file will be saved as name： " + request.getFilePath());
    Downloader.TaskInfo info = new Downloader.TaskInfo();
    info.setUrl(task.thumbUrl);
    info.setKey(task.webUrl);
    request.setExtra(info);
    request.setTask(task);
    return request;
  }
}
