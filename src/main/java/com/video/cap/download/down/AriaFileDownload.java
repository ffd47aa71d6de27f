/*
 * Runs HTTP downloads through the Aria library and reports their life cycle to one
 * DownloadListener2 per request. The constructor initialises Aria and registers this object, after
 * which Aria calls the annotated on* methods through the generated proxy. submit creates an Aria
 * task and stores a TaskHolder under the request key; pause, resume, cancel and the status queries
 * look that holder up to reach the Aria task id. Callbacks find the holder by the task's key and
 * pass on event codes: 0 for complete, 1 for fail, 3 for stop and 5 for cancel. Keys without a
 * holder are ignored.
 */
package com.video.cap.download.down;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsNormalTarget;
import com.arialyy.aria.core.common.HttpOption;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.target.HttpBuilderTarget;
import com.arialyy.aria.core.task.DownloadTask;
import com.video.cap.common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AriaFileDownload implements Downloader {
    /**
     * Maps a request key to its task id, listener and request. No method here removes entries, so
     * a finished key keeps its holder and a later submit of that key can find it.
     */
    private Map<String, TaskHolder> taskMap = new HashMap<>();
    /**
     * Cannot be unset once set; every later target this object loads calls ignoreCheckPermissions
     * before it acts.
     */
    private boolean ignorePermissions = false;

    public AriaFileDownload(Context context) {
        // register makes Aria deliver the annotated callbacks of this object.
        Aria.init(context);
        Aria.download(this).register();
    }

    @Override
    public void cancelTask(long key, boolean reallyDelete) {
        // Looks the task up by its numeric Aria id rather than by the request key, and passes the
        // flag straight to Aria's cancel. An unknown id gives a null target, and the call does
        // nothing.
        AbsNormalTarget target = Aria.download(this).load(key);
        if (target != null) {
            if (ignorePermissions) {
                target.ignoreCheckPermissions();
            }
            target.cancel(reallyDelete);
        }
    }

    @Override
    public void setIgnorePermissions() {
        this.ignorePermissions = true;
    }

    @Override
    public void resume(String key) {
        // A key never submitted here has no holder, so the call does nothing.
        TaskHolder holder = taskMap.get(key);
        if (holder != null) {
            AbsNormalTarget target = Aria.download(this).load(holder.taskId);
            if (target != null) {
                if (ignorePermissions) {
                    target.ignoreCheckPermissions();
                }
                target.resume();
            }
        }
    }

    @Override
    public void cancel(String key) {
        // Unlike cancelTask, this always passes true to Aria's cancel.
        TaskHolder holder = taskMap.get(key);
        if (holder != null) {
            AbsNormalTarget target = Aria.download(this).load(holder.taskId);
            if (target != null) {
                if (ignorePermissions) {
                    target.ignoreCheckPermissions();
                }
                target.cancel(true);
            }
        }
    }

    @Override
    public void cancelAll() {
        // Passes false to Aria's removeAllTask and does not touch taskMap.
        Aria.download(this).removeAllTask(false);
    }

    @Override
    public boolean isStopped(String key) {
        TaskHolder holder = taskMap.get(key);
        if (holder != null) {
            // A key with no holder returns false, so an unknown key reads as not stopped.
            return !Aria.download(this).load(holder.taskId).isRunning();
        }
        return false;
    }

    @Download.onTaskResume
    protected void onResume(DownloadTask task) {
        onStart(task);
    }

    @Download.onTaskStart
    protected void onStart(DownloadTask task) {
        // onPre, onResume and Aria's own start all arrive here, so a listener can see onStart more
        // than once for one task.
        TaskHolder holder = taskMap.get(task.getKey());
        if (holder != null) {
            if (holder.listener != null) {
                holder.listener.onStart(task.getKey(), holder.taskId, task.getFileSize());
            }
        }
    }

    @Download.onTaskStop
    protected void onStop(DownloadTask task) {
        TaskHolder holder = taskMap.get(task.getKey());
        if (holder != null) {
            if (holder.listener != null) {
                // Code 3 marks a stop, which is what pause triggers; the message is empty.
                holder.listener.onEvent(task.getKey(), holder.taskId, Uri.parse(task.getFilePath()), holder.request, task.getCurrentProgress(), task.getFileSize(), 3, "");
            }
        }
    }

    @Override
    public void pause(String key) {
        TaskHolder holder = taskMap.get(key);
        if (holder != null) {
            // stop pauses the Aria task, and the stop callback later reports code 3 through
            // onStop.
            AbsNormalTarget target = Aria.download(this).load(holder.taskId);
            if (target != null) {
                if (ignorePermissions) {
                    target.ignoreCheckPermissions();
                }
                target.stop();
            }
        }
    }

    @Download.onTaskCancel
    protected void onCancel(DownloadTask task) {
        TaskHolder holder = taskMap.get(task.getKey());
        if (holder != null) {
            if (holder.listener != null) {
                holder.listener.onEvent(task.getKey(), holder.taskId, Uri.parse(task.getFilePath()), holder.request, task.getCurrentProgress(), task.getFileSize(), 5, "");
            }
        }
    }

    @Download.onPre
    protected void onPre(DownloadTask task) {
        onStart(task);
    }

    @Override
    public void resumeAll() {
        // Aria resumes its tasks all at once; a task without a holder here still runs, but its
        // callbacks reach no listener.
        Aria.download(this).resumeAllTask();
    }

    @Override
    public void submit(DownloadRequest request) {
        // A task this downloader already created (a paused one) is resumed by its Aria id;
        // creating it again would make Aria drop its partial blocks but keep their offsets.
        TaskHolder created = taskMap.get(request.getKey());
        if (created != null && exists(request.getKey())) {
            // The new listener and request replace the stored ones, so later callbacks reach the
            // current caller.
            created.listener = request.getListener();
            created.request = request;
            resume(request.getKey());
            return;
        }
        // A null dir skips both the directory setup and the explicit file path, leaving Aria to
        // pick where to write.
        File dir = request.getDir();
        HttpOption option = new HttpOption();
        // headers is a JSON object string: for {"x": "y", "a": "b"} this adds header x with y and
        // header a with b. optString turns non-string values into text. A parse error is only
        // printed, and the download goes ahead without the headers.
        if (!TextUtils.isEmpty(request.getHeaders())) {
            try {
                Logger.debug(TAG, "have headers: " + request.getHeaders());
                JSONObject object = new JSONObject(request.getHeaders());
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = object.optString(key);
                    option.addHeader(key, value);
                    Logger.debug(TAG, "add headers(" + key + "," + value + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The request key is passed to Aria's load as the download address, and it becomes the key
        // the callbacks report back.
        HttpBuilderTarget target = Aria.download(this).load(request.getKey()).option(option);
        if (ignorePermissions) {
            target.ignoreCheckPermissions();
        }
        if (dir != null) {
            // A path that exists as a plain file, or a failed mkdirs, is only logged; submit
            // carries on either way.
            if (dir.exists() && !dir.isDirectory()) {
                Log.d(TAG, "download cache directory is wrong, is not directory: " + dir.getAbsolutePath());
            } else if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Log.d(TAG, "download cache directory create error: " + dir.getAbsolutePath());
                }
            }
        }
        if (!TextUtils.isEmpty(request.getFileName()) && dir != null) {
            File file = new File(dir, request.getFileName());
            // An empty file is created up front if it is missing. An IOException is only printed,
            // and the path is still set.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            target.setFilePath(file.getAbsolutePath());
        }
        TaskHolder holder = new TaskHolder();
        long taskid = target.create();
        // When a listener is present, a negative id is reported as code 1 with ariaId 0 (the new
        // holder's default), and nothing is stored.
        if (taskid < 0 && request.getListener() != null) {
            request.getListener().onEvent(request.getKey(), holder.taskId, null, request, 0, 0, 1, "task id is valid: " + taskid);
            return;
        }
        holder.taskId = taskid;
        holder.listener = request.getListener();
        holder.request = request;
        // A later submit of the same key, made when Aria no longer has the task, replaces this
        // holder.
        taskMap.put(request.getKey(), holder);
    }

    @Download.onTaskComplete
    protected void onComplete(DownloadTask task) {
        TaskHolder holder = taskMap.get(task.getKey());
        if (holder != null) {
            if (holder.listener != null) {
                // Code 0 marks completion; progress and size are read from the Aria task.
                holder.listener.onEvent(task.getKey(), holder.taskId, Uri.parse(task.getFilePath()), holder.request, task.getCurrentProgress(), task.getFileSize(), 0, "");
            }
        }
    }

    @Override
    public boolean exists(String key) {
        // Asks Aria rather than taskMap, so a key can exist in Aria without a holder here.
        return Aria.download(this).taskExists(key);
    }

    @Download.onTaskRunning
    protected void onRunning(DownloadTask task) {
        TaskHolder holder = taskMap.get(task.getKey());
        if (holder != null) {
            if (holder.listener != null) {
                // Progress events carry no Aria id, unlike onStart and onEvent.
                holder.listener.onProgress(task.getKey(), task.getCurrentProgress(), task.getFileSize());
            }
        }
    }

    @Download.onTaskFail
    protected void onFail(DownloadTask task, Exception e) {
        // A null task is dropped; a null exception gives code 1 with an empty message.
        if (task == null) return;
        TaskHolder holder = taskMap.get(task.getKey());
        if (holder != null) {
            if (holder.listener != null) {
                holder.listener.onEvent(task.getKey(), holder.taskId, Uri.parse(task.getFilePath()), holder.request, task.getCurrentProgress(), task.getFileSize(), 1, e != null ? e.getMessage(): "");
            }
        }
    }

    @Override
    public boolean isRunning(String key, long taskId) {
        TaskHolder holder = taskMap.get(key);
        if (holder != null) {
            // The stored id wins over the passed ariaId, which is used only for keys never
            // submitted here.
            return Aria.download(this).load(holder.taskId).isRunning();
        }
        return Aria.download(this).load(taskId).isRunning();
    }

    @Override
    public void pauseExcept(int count) {
        // Keeps at most count tasks running by pausing from the front of Aria's running list. With
        // 5 running and count 2, indexes 0 to 2 are paused and 3 and 4 keep going. A negative
        // count, or a count at or above the running total, does nothing.
        if (count < 0) return;
        List<DownloadEntity> entities = Aria.download(this).getDRunningTask();
        if (entities == null || entities.isEmpty()) return;
        int maxCount = entities.size();
        if (count >= maxCount) return;
        for (int i = 0; i < maxCount - count; i++) {
            // pause acts only on keys that have a holder, so tasks this object did not submit are
            // passed over and more than count may keep running.
            pause(entities.get(i).getKey());
        }
    }

    /**
     * Links one request to its Aria task. The listener and request are swapped in when a paused
     * task is submitted again.
     */
    private static class TaskHolder {
        private long taskId;
        private DownloadListener2 listener;
        private DownloadRequest request;
    }
}
