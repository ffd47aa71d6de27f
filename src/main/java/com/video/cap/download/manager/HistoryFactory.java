/*
 * Builds an unsaved DownloadHistory from a request plus the file location, lengths and status the
 * caller supplies, and stamps it with the current time. The request key is split: the url without
 * its query goes on the record and the query goes into Content. Task fields are copied into
 * Content, and the TaskInfo extra, when present, supplies the web and thumbnail urls.
 */
package com.video.cap.download.manager;

import com.video.cap.common.util.MediaUtils;
import com.video.cap.download.contentprovider.Content;
import com.video.cap.download.contentprovider.DownloadHistory;
import com.video.cap.download.down.Downloader;

public class HistoryFactory {
  public static DownloadHistory createHistory(
      Downloader.DownloadRequest request,
      String path,
      String filename,
      long current,
      long total,
      int state) {
    DownloadHistory history = new DownloadHistory();
    history.setUpdateTime(System.currentTimeMillis());
    // 去掉url的参数再存到数据库
    history.setUrl(MediaUtils.stripQuery(request.getKey()));
    history.setStatus(state);
    Content content = new Content();
    content.setHeader(request.getHeaders());
    content.setCurrentLength(current);
    content.setTotalLength(total);
    content.setFilePath(path);
    content.setFileName(filename);
    // 设置url带的参数
    content.setUrlParams(MediaUtils.getQuery(request.getKey()));
    content.setTaskName(request.getTask().taskName);
    content.setQuality(request.getTask().quality);
    content.setTaskNameModified(request.getTask().taskNameModified);
    content.setTargetFileFolder(request.getTask().targetFolder);
    // 设置视频时长
    content.setDuration(request.getTask().duration);

    Downloader.TaskInfo info = request.getExtra();
    // The extra is optional; without it the web and thumbnail urls stay unset.
    if (info != null) {
      content.setWebUrl(info.getKey());
      content.setThumbUrl(info.getUrl());
    }
    history.setContent(content);
    return history;
  }
}
