/*
 * Turns a download Task into a name string.
 */
package com.video.cap.download.task.naming;

import com.video.cap.download.data.Task;

/**
 * 下载任务命名格式化器.
 */
public interface TaskNameFormatter {

    int MAX_NAME_LENGTH = 50;

    String formatName(Task task);

}
