/*
 * Fills a new Task from separate values. fullUrl becomes the download url, pageUrl becomes the web
 * url, and the remaining values go into the fields of matching names.
 */
package com.video.cap.download.manager;

import com.video.cap.download.data.Task;

public class TaskBuilder {

  public static Task buildTask(
          String fullUrl,
          String pageUrl,
          String header,
          String thumbUrl,
          String taskName,
          String targetFolder,
          String duration,
          String quality,
          boolean isModified) {
    Task task = new Task();
    task.url = fullUrl;
    task.webUrl = pageUrl;
    task.duration = duration;
    task.targetFolder = targetFolder;
    task.header = header;
    task.taskName = taskName;
    task.thumbUrl = thumbUrl;

    task.taskNameModified = isModified;
    task.quality = quality;
    return task;
  }
}
