package com.video.cap.download.manager;

import com.video.cap.download.contentprovider.DownloadHistory;

/** Download监听器 */
public interface DownloadStartListener {
  /**
   * 下载开始
   *
   * @param history 记录
   */
  void onStart(DownloadHistory history);

  /**
   * 是否需要通知下载完成
   *
   * @param history 下载记录
   * @param restart 标志位
   * @return 结果
   */
  boolean shouldNotifyComplete(DownloadHistory history, boolean restart);
}
