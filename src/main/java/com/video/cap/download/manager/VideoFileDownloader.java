/*
 * Coordinates video downloads. startTask checks the stored history on a background thread; enqueue
 * then builds a request and a record and persists the record. With no network, or on non-WiFi when
 * the config is ready, enqueue reports at once; otherwise it hands the request to a blocking queue
 * and to the tracked-task registry. The queue calls back onTask, which submits the request to the
 * downloader, and the downloader then reports onStart, onProgress and onEvent back to this object.
 * The registry, keyed by url, is shared by these callbacks and by pause, delete and resume, and
 * each stage is forwarded to the broadcaster and the status notifier.
 */
package com.video.cap.download.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.video.cap.download.DownloadCallback;
import com.video.cap.download.DownloadHistoryRecorder;
import com.video.cap.download.DownloadNotifier;
import com.video.cap.download.contentprovider.Content;
import com.video.cap.download.contentprovider.DownloadHistory;
import com.video.cap.download.data.DownloadInfo;
import com.video.cap.download.data.Task;
import com.video.cap.download.down.AriaFileDownload;
import com.video.cap.download.down.BlockingTaskQueue;
import com.video.cap.download.down.Downloader;
import com.video.cap.download.down.TaskQueue;
import com.video.cap.download.history.cache.HistoryCache;
import com.video.cap.download.history.db.HistoryDao;
import com.video.cap.download.history.db.HistoryUtils;
import com.video.cap.download.task.naming.TaskNameFormatter;
import com.video.cap.common.util.ConnectivityUtils;
import com.video.cap.common.util.FileUtil;
import com.video.cap.common.util.Logger;
import com.video.cap.common.util.MediaUtils;
import com.video.cap.common.util.ThreadUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 视频下载器：管理下载队列、下载记录以及下载监听器。
 */
public class VideoFileDownloader
    implements Downloader.DownloadListener2, TaskQueue.Callback<Downloader.DownloadRequest>,
        LifecycleHandler, DownloadController {

  private static final String TAG = "VideoFileDownload";

  private Context context;
  /**
   * Read again in enqueue for the non-WiFi check, and for the priority when the queue has to be
   * rebuilt.
   */
  private DownloadInfo config;
  /**
   * Replaced as a whole by setDownloadDir, so requests built afterwards use the new directory.
   */
  private DownloadTaskFactory taskFactory;
  private DownloadNotifier notifier;
  /**
   * Shared with every task factory; startTask also uses it to find the file to delete when a
   * recreated task has no history.
   */
  private TaskNameFormatter resolver;

  /**
   * 队列
   */
  private TaskQueue<Downloader.DownloadRequest> engine;

  private Downloader downloader;
  /**
   * 监听器列表
   */
  private ListenerBroadcaster listeners = new ListenerBroadcaster();
  /**
   * Tasks accepted into the queue, keyed by task url. Entries are added in enqueue and removed by
   * onEvent, delete, pauseAll and a recreating startTask; onDestroy clears them all.
   */
  private HistoryCache taskRegistry;
  /**
   * Urls for which resume has begun but enqueue has not yet run. It covers the gap while startTask
   * works on a background thread and the registry has no entry yet.
   */
  private final Set<String> pendingResumes = Collections.synchronizedSet(new HashSet<String>());
  /**
   * Optional. When set, it receives onStart and decides in onEvent whether completion is
   * broadcast; onDestroy clears it.
   */
  private DownloadStartListener listener;

  /**
   * The queue hands requests back through onTask, and every request built here reports to
   * this object as its listener.
   */
  public VideoFileDownloader(
      Context context, DownloadInfo info, HistoryCache historyCache) {
    this.context = context;
    this.config = info;
    // The queue gets this object as its callback, so dequeued requests arrive in onTask.
    engine = new BlockingTaskQueue<>(info.priority, this);
    this.resolver = info.taskNameFormatter;
    this.taskRegistry = historyCache;
    taskFactory = new DownloadTaskFactory(resolver, info.cacheDir);
    notifier = info.notifier;
    downloader = new AriaFileDownload(this.context);
    if (!info.enabled) {
      downloader.setIgnorePermissions();
    }
  }

  public ListenerBroadcaster getListeners() {
    return listeners;
  }

  public HistoryCache getTaskRegistry() {
    return taskRegistry;
  }

  /**
   * True while any task is tracked: from enqueue until onEvent, delete or pauseAll removes it.
   */
  public boolean hasTasks() {
    return taskRegistry.size() > 0;
  }

  @Override
  public void handleIntent(Intent intent) {}

  /**
   * Drops the task from the registry before cancelling, so a later onEvent for the same url finds
   * no record and returns without writing history or notifying.
   */
  @Override
  public void delete(String key, long id) {
    Logger.debug(TAG, "receive cancel task: " + key);
    taskRegistry.remove(key);
    downloader.cancelTask(id, true);
  }

  /**
   * Callbacks are cleared first. The queue is then cancelled and nulled, and only enqueue rebuilds
   * it. Downloads are cancelled only if the registry still tracks any.
   */
  @Override
  public void onDestroy() {
    listeners.clear();
    engine.cancel();
    engine = null;
    if (taskRegistry.size() > 0) {
      downloader.cancelAll();
    }
    taskRegistry.clear();
    listener = null;
  }

  /**
   * 任务进度
   *
   * @param url Task url
   * @param current current task size
   * @param total file size
   */
  @Override
  public void onProgress(String url, long current, long total) {
    Logger.debug(
        TAG, "the download task is in progress: current: " + current + "url: " + url);
    // Progress goes only to the broadcaster; the stored record and the status notifier are not
    // updated here.
    listeners.notifyProgress(url, current, total);
  }

  /**
   * Passes the url straight to the downloader. The registry entry stays, so the url still counts
   * for hasTasks and contains.
   */
  @Override
  public void pause(String key) {
    Logger.debug(TAG, "receive pause task: " + key);
    downloader.pause(key);
  }

  /**
   * Skips null, urls already in the registry and urls whose resume is still pending, so resuming
   * the same record twice never queues two downloads.
   */
  @Override
  public void resume(final DownloadHistory history) {
    if (history == null) {
      return;
    }
    // 下载已存在
    if (!pendingResumes.add(history.getFullUrl())) {
      return;
    }
    if (taskRegistry.contains(history.getFullUrl())) {
      pendingResumes.remove(history.getFullUrl());
      return;
    }
    Content content = history.getContent();
    final Task task =
        TaskBuilder.buildTask(
            history.getFullUrl(),
            content.getWebUrl(),
            content.getHeader(),
            content.getThumbUrl(),
            content.getTaskName(),
            content.getTargetFileFolder(),
            content.getDuration(),
            content.getQuality(),
            content.isTaskNameModified());

    // With recreate false and checked true, startTask enqueues whether or not a stored record
    // exists, and enqueue clears the pending mark added above.
    startTask(context, task, false, true);
    // The notifier status depends only on the record's stored status: 4 maps to 0, and anything
    // else maps to 2.
    if (history.getStatus() == 4) {
      notifier.onStatusChanged(
          0,
          new String[]{history.getContent().getWebUrl()},
          false);

    } else {
      notifier.onStatusChanged(
          2,
          new String[]{history.getContent().getWebUrl()},
          false);
    }
  }

  public void setStartListener(DownloadStartListener startListener) {
    listener = startListener;
  }

  @Override
  public void setDownloadDir(String downloadDir) {
    taskFactory = new DownloadTaskFactory(resolver, downloadDir);
  }

  /**
   * Looks up the history on a background thread and, after a 200 ms post, enqueues the task when
   * the flags allow. With recreate and an existing record, the record is untracked, its task
   * cancelled, its row deleted and its file removed. With recreate and no record, the file the
   * formatter would name in the current directory is deleted instead. Without recreate, a task
   * with no record always starts, and a task with a record starts only when checked is true.
   */
  public void startTask(
      Context context, final Task task, boolean recreate, boolean checked) {
    final HistoryDao dao = HistoryDao.getInstance(context);
    // 下载任务
    ThreadUtil.runAsync(
        () -> {
          // 检测文件是否存在
          DownloadHistory history = HistoryUtils.findByUrl(dao, task.url);
          boolean startDownload = false;
          Logger.debug(TAG, "is exits history: " + (history == null));
          if (recreate) {
            if (history != null) {
              taskRegistry.remove(task.url);
              downloader.cancelTask(history.getContent().getTaskId(), true);
              HistoryUtils.deleteByUrl(dao, task.url);
              FileUtil.deleteFile(new File(history.getLocalPath()));
              notifier.onStatusChanged(
                  1,
                  new String[]{task.webUrl},
                  false);
            } else {
              FileUtil.deleteFile(new File(taskFactory.getDirectory(), resolver.formatName(task)));
            }
            startDownload = true;

          } else {
            if (history == null) {
              startDownload = true;
            } else {
              if (checked) {
                startDownload = true;
              }
            }
          }
          final boolean finalStartDownload = startDownload;
          ThreadUtil.postDelayed(
              () -> {
                if (finalStartDownload) {
                  enqueue(task);
                }
              },
              200);
        },
        true);
  }

  @Override
  public void addListener(DownloadCallback downloadCallback) {
    listeners.addListener(downloadCallback);
  }

  /**
   * Every call first writes a record built with status 4 and zero lengths, so the task is stored
   * even when it is not queued. With no network, the record is marked 1 and reported complete, and
   * the notifier gets 4. On non-WiFi with the config ready, the task is reported complete without
   * queueing. Otherwise it is queued, tracked and announced as pre-start. Both network branches
   * send notifier status 5.
   */
  public void enqueue(final Task task) {
    Downloader.DownloadRequest request = taskFactory.createRequest(task, this);
    DownloadHistory history =
        buildHistory(
            request,
            request.getDir().getAbsolutePath(),
            request.getFileName(),
            0,
            0,
            4);
    DownloadHistoryRecorder.getInstance(context).enqueueHistory(history, null);
    // 没有网络的情况不执行下载任务
    if (!ConnectivityUtils.isNetworkAvailable(context)) {
      history.setStatus(1);
      listeners.notifyComplete(history);
      // 通知通知栏
      notifier.onStatusChanged(
          4,
          new String[]{history.getContent().getWebUrl()},
          false);

    } else {
      if (!ConnectivityUtils.isWifi(context) && config.isReady()) {
        // 非WiFi网络下不入队，直接通知监听器
        listeners.notifyComplete(history);
      } else {
        // 新缓存进去
        if (engine == null) {
          engine = new BlockingTaskQueue<>(config.priority, this);
        }
        engine.add(new TaskQueue.QueueItem<>(TaskQueue.QueueItem.TYPE_ADD, request));
        // 记录新提交到队列里面的任务
        taskRegistry.put(task.url, history);
        // 准备开始下载
        listeners.notifyPreStart(history);
      }
      // 通知通知栏
      notifier.onStatusChanged(
          5,
          new String[]{history.getContent().getWebUrl()},
          false);
    }
    // Cleared here rather than in resume, so a second resume of the same url is refused until the
    // task has reached this point.
    pendingResumes.remove(task.url);
  }

  private DownloadHistory buildHistory(
      Downloader.DownloadRequest request,
      String path,
      final String filename,
      long current,
      long total,
      int state) {
    return HistoryFactory.createHistory(request, path, filename, current, total, state);
  }

  /**
   * Applies one limit both to the queue size and to the downloader's pauseExcept.
   */
  @Override
  public void setMaxTaskCount(int count) {
    engine.setMaxSize(count);
    downloader.pauseExcept(count);
  }

  /**
   * Called by the queue for each dequeued request. The request goes to the downloader, and its
   * registry record, found by request key, is marked 6. Pre-start is then broadcast, with null
   * when the key is untracked.
   */
  @Override
  public void onTask(Downloader.DownloadRequest request) {
    if (request == null) {
      return;
    }
    Logger.debug(TAG, "download service receive task and enqueue : " + request.getKey());
    downloader.submit(request);

    // 记录提交的任务
    DownloadHistory history = taskRegistry.get(request.getKey());
    if (history != null) {
      history.setStatus(6);
    }
    listeners.notifyPreStart(history);
  }

  /**
   * 开始下载任务，更新下载记录
   *
   * @param url url
   * @param id download task id
   * @param length download task size
   */
  @Override
  public void onStart(String url, long id, long length) {
    // The record is updated in place with the downloader's id and length and written again.
    // pauseAll later queries the downloader with this stored task id.
    DownloadHistory history = taskRegistry.get(url);
    if (history != null) {
      notifier.onStatusChanged(
          0,
          new String[]{history.getContent().getWebUrl()},
          false);
      history.setStatus(6);
      history.getContent().setTotalLength(length);
      history.getContent().setTaskId(id);
      DownloadHistoryRecorder.getInstance(context).enqueueHistory(history, null);
      notifier.onStatusChanged(
          6, new String[]{history.getContent().getWebUrl()},
          false);
    }
    // Listeners are notified even when the url is untracked; in that case they receive null.
    listeners.notifyStart(history);
    Logger.debug(TAG, "the download task is start running: " + url);
    if (listener != null) {
      listener.onStart(history);
    }
  }

  /**
   * 下载结束，更新结束结果
   *
   * @param url url
   * @param id download task id
   * @param fileUri file path
   * @param task task detail
   * @param current current downloaded file size
   * @param total total file size
   * @param status task status
   * @param msg message
   */
  @Override
  public void onEvent(
      String url,
      long id,
      Uri fileUri,
      Downloader.DownloadRequest task,
      long current,
      long total,
      int status,
      String msg) {
    Logger.debug(
        TAG,
        "the download task is complete, current: "
            + current
            + "; total: "
            + total
            + "; status: "
            + status
            + ",url: "
            + url);

    // The queue's onComplete runs for every event, including urls no longer tracked, such as after
    // delete.
    if (engine != null) {
      engine.onComplete();
    }
    // remove both reads and untracks the record; an untracked url ends here with nothing written
    // or broadcast.
    DownloadHistory taskRecord = taskRegistry.remove(url);
    if (taskRecord == null) {
      return;
    }

    String path;
    String filename;
    // The file location reported by the downloader takes precedence; without it, the directory and
    // name the request was built with are used.
    if (fileUri != null) {
      path = MediaUtils.getParentPath(fileUri);
      filename = MediaUtils.getFileName(fileUri.toString());
    } else {
      path = task.getDir().getAbsolutePath();
      filename = task.getFileName();
    }
    // A fresh record is built from the request instead of updating the tracked one; only the
    // duration is copied over from the tracked record.
    final DownloadHistory history =
        buildHistory(task, path, filename, current, total, status);
    history.getContent().setTaskId(id);
    // 更新一下时长
    if (taskRecord != null) {
      history.getContent().setDuration(taskRecord.getContent().getDuration());
    }
    // Completion is broadcast from the recorder's callback rather than here. The start listener,
    // if set, can suppress it through shouldNotifyComplete, called with restart false.
    DownloadHistoryRecorder.getInstance(context)
        .enqueueHistory(
            history,
            savedHistory -> {
              boolean notify = true;
              if (listener != null) {
                notify = listener.shouldNotifyComplete(history, false);
              }
              // 通知下载完成
              if (notify) {
                listeners.notifyComplete(history);
              }
            });
  }

  /**
   * Clears waiting requests from the queue, then walks the tracked records. A record the
   * downloader is not running, judged by url and task id, is untracked, marked 3 and reported
   * complete. Every record, running or not, then gets a pause call.
   */
  @Override
  public void pauseAll() {
    if (engine != null) {
      engine.clear();
    }
    Logger.debug(TAG, "receive pause all task: " + taskRegistry.getAll());
    // 处理没有来得及获取任务长创建任务的情况
    for (DownloadHistory history : taskRegistry.getAll()) {
      if (!downloader.isRunning(history.getFullUrl(), history.getContent().getTaskId())) {
        taskRegistry.remove(history.getFullUrl());
        history.setStatus(3);
        listeners.notifyComplete(history);
      }
      pause(history.getFullUrl());
    }
  }

  @Override
  public void removeListener(DownloadCallback downloadCallback) {
    listeners.removeListener(downloadCallback);
  }

  @Override
  public boolean contains(String key) {
    // Checks only the in-memory registry, so a url whose resume is pending but not yet enqueued is
    // reported as absent.
    return taskRegistry.contains(key);
  }
}
