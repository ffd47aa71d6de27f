/*
 * Runs each BlockingDriveClient call on a background executor and hands back a Task for its
 * result. Transfers, deletes and updates go to a multi-threaded network pool; queries, listings,
 * and without a token the usage and ID calls, go to one thread that runs them in order. With no
 * CancellationTokenSource, Tasks.call turns the return value or thrown exception into the task's
 * outcome; with one, a TaskCompletionSource tied to the token is completed by hand.
 */
package c.g.a.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 使用私有线程池来处理任务。
 */
public class TaskDriveClient implements TaskDriveApi {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    //可用的线程数减一， 至少2个，最大不超过4个
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    /**
     * With 8 processors this is 17.
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    //将网络IO放到专门的线程池去执行
    private final Executor networkExecutor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAX_POOL_SIZE, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy()
    );

    /**
     * One worker thread, so reads submitted here run strictly one after another in submission
     * order; a slow listing delays every later query.
     */
    private final Executor singleExecutor = Executors.newSingleThreadExecutor();

    /**
     * Blocking client that makes the actual Drive calls; DriveManager passes it in once through
     * the constructor.
     */
    private BlockingDriveClient mBlockingDriveClient;

    public TaskDriveClient(BlockingDriveClient blockingDriveClient) {
        mBlockingDriveClient = blockingDriveClient;
    }

    @Nullable
    @Override
    public Task<File> createAppDataFileAsync() {
        // No cancellation path: the task ends only with the created file, null when no Drive
        // exists, or the thrown error.
        return Tasks.call(networkExecutor, () -> mBlockingDriveClient.createAppDataFile());
    }

    @Override
    public Task<Void> deleteFileAsync(String id, @Nullable CancellationTokenSource cancellationTokenSource) {
        if (cancellationTokenSource == null) {
            // Tasks.call runs the callable on the pool and fails the task with whatever it throws;
            // returning null completes the Void task.
            return Tasks.call(networkExecutor, () -> {
                mBlockingDriveClient.deleteFile(id);
                return null;
            });
        } else {
            // The task is cancelled as soon as the token is, even while the delete is still
            // running; the delete itself is not interrupted.
            TaskCompletionSource<Void> source = new TaskCompletionSource<>(cancellationTokenSource.getToken());

            networkExecutor.execute(() -> {
                try {
                    mBlockingDriveClient.deleteFile(id);
                    // trySet is used because the task may already be cancelled; the call then
                    // returns false instead of throwing, and the result is dropped.
                    source.trySetResult(null);
                } catch (Exception e) {
                    // Catching Exception, not just IOException, makes runtime errors fail the task
                    // too instead of leaving it pending.
                    source.trySetException(e);
                }
            });

            return source.getTask();

        }
    }

    @Nullable
    @Override
    public Task<About> getUsageStatsAsync(String fields, @Nullable CancellationTokenSource cancellationTokenSource) {
        if (cancellationTokenSource == null) {
            // Without a token this runs on the single thread, behind any queued listing; with one
            // it runs on the network pool.
            return Tasks.call(singleExecutor, () -> mBlockingDriveClient.getUsageStats(fields));
        } else {
            TaskCompletionSource<About> taskCompletionSource = new TaskCompletionSource<>(cancellationTokenSource.getToken());
            networkExecutor.execute(() -> {
                try {

                    // A null About, from a missing Drive instance, still counts as success.
                    taskCompletionSource.trySetResult(mBlockingDriveClient.getUsageStats(fields));

                } catch (Exception e) {
                    taskCompletionSource.trySetException(e);
                }
            });

            return taskCompletionSource.getTask();

        }
    }

    @Nullable
    @Override
    public Task<FileList> queryFilesAsync(String name, String mimeType, @Nullable CancellationTokenSource cancellationTokenSource) {
        if (cancellationTokenSource == null) {
            // Shares the single thread with the listings and, without a token, the usage and ID
            // calls, so it waits for any of them already queued.
            return Tasks.call(singleExecutor, () -> mBlockingDriveClient.queryFiles(name, mimeType));
        } else {
            TaskCompletionSource<FileList> taskCompletionSource = new TaskCompletionSource<>(cancellationTokenSource.getToken());
            singleExecutor.execute(() -> {
                try {
                    FileList fileList = mBlockingDriveClient.queryFiles(name, mimeType);
                    // A null FileList means no Drive instance and is passed on as a successful
                    // null result.
                    taskCompletionSource.trySetResult(fileList);
                } catch (Exception e) {
                    taskCompletionSource.trySetException(e);
                }
            });
            return taskCompletionSource.getTask();
        }
    }


    @Nullable
    @Override
    public Task<List<File>> listFilesAsync(@NonNull String spaces, @Nullable String fields, @Nullable CancellationTokenSource cancellationTokenSource) {
        if (cancellationTokenSource == null) {
            // A full paged listing holds the single thread until its last page arrives.
            return Tasks.call(singleExecutor, () -> mBlockingDriveClient.listFiles(spaces, fields));
        } else {
            TaskCompletionSource<List<File>> taskCompletionSource = new TaskCompletionSource<>(cancellationTokenSource.getToken());
            singleExecutor.execute(() -> {
                try {
                    List<File> fileList = mBlockingDriveClient.listFiles(spaces, fields);
                    taskCompletionSource.trySetResult(fileList);
                } catch (Exception e) {
                    taskCompletionSource.trySetException(e);
                }
            });
            return taskCompletionSource.getTask();
        }
    }

    @Nullable
    @Override
    public Task<List<File>> listAppDataFilesAsync(@Nullable String fields, @Nullable CancellationTokenSource cancellationTokenSource) {
        if (cancellationTokenSource == null) {
            // Same as listFilesAsync with the appDataFolder space.
            return Tasks.call(singleExecutor, () -> mBlockingDriveClient.listAppDataFiles(fields));
        } else {
            TaskCompletionSource<List<File>> taskCompletionSource = new TaskCompletionSource<>(cancellationTokenSource.getToken());
            singleExecutor.execute(() -> {
                try {
                    List<File> fileList = mBlockingDriveClient.listAppDataFiles(fields);
                    taskCompletionSource.trySetResult(fileList);
                } catch (Exception e) {
                    taskCompletionSource.trySetException(e);
                }
            });
            return taskCompletionSource.getTask();
        }
    }

    @Override
    public Task<Void> exportFileAsync(@NonNull java.io.File targetFile, @NonNull String id, @NonNull String targetMimeType, @Nullable CancellationTokenSource cancellationTokenSource) {
        if (cancellationTokenSource == null) {
            // The export runs on a network pool thread, so several exports or downloads can be in
            // flight at once.
            return Tasks.call(networkExecutor, () -> {
                mBlockingDriveClient.exportFile(targetFile, id, targetMimeType);
                return null;
            });
        } else {
            TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>(cancellationTokenSource.getToken());
            networkExecutor.execute(() -> {
                try {
                    mBlockingDriveClient.exportFile(targetFile, id, targetMimeType);
                    taskCompletionSource.trySetResult(null);
                } catch (Exception e) {
                    taskCompletionSource.trySetException(e);
                }
            });
            return taskCompletionSource.getTask();
        }
    }

    @Override
    public Task<Void> downloadFileAsync(@NonNull java.io.File targetFile, @NonNull String id, @Nullable CancellationTokenSource cancellationTokenSource) {

        if (cancellationTokenSource == null) {
            return Tasks.call(networkExecutor, () -> {
                mBlockingDriveClient.downloadFile(targetFile, id);
                return null;
            });
        } else {
            TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>(cancellationTokenSource.getToken());
            networkExecutor.execute(() -> {
                try {
                    // A failure here, such as the target file not opening, fails the task unless
                    // it was already cancelled.
                    mBlockingDriveClient.downloadFile(targetFile, id);
                    taskCompletionSource.trySetResult(null);
                } catch (Exception e) {
                    taskCompletionSource.trySetException(e);
                }
            });
            return taskCompletionSource.getTask();
        }
    }

    @Override
    public Task<Void> downloadFileToAsync(@NonNull OutputStream os, @NonNull String id, @Nullable CancellationTokenSource cancellationTokenSource) {
        if (cancellationTokenSource == null) {
            // The stream is written from a pool thread; the caller must not close or use it until
            // the task ends.
            return Tasks.call(networkExecutor, () -> {
                mBlockingDriveClient.downloadFileTo(os, id);
                return null;
            });
        } else {
            TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>(cancellationTokenSource.getToken());
            networkExecutor.execute(() -> {
                try {
                    mBlockingDriveClient.downloadFileTo(os, id);
                    taskCompletionSource.trySetResult(null);
                } catch (Exception e) {
                    taskCompletionSource.trySetException(e);
                }
            });
            return taskCompletionSource.getTask();
        }
    }

    @Override
    public Task<File> uploadFileAsync(java.io.File localFile, String id, String originalFileName, String mimeType, Map<String, String> appProperties, @Nullable CancellationTokenSource cancellationTokenSource) {

        if (cancellationTokenSource == null) {
            // Uploads go to the network pool, so several can run at once up to the core thread
            // count.
            return Tasks.call(networkExecutor, () -> mBlockingDriveClient.uploadFile(localFile, id, originalFileName, mimeType, appProperties));
        } else {
            TaskCompletionSource<File> taskCompletionSource = new TaskCompletionSource<>(cancellationTokenSource.getToken());
            networkExecutor.execute(() -> {
                try {
                    File file = mBlockingDriveClient.uploadFile(localFile, id, originalFileName, mimeType, appProperties);
                    // A null file here means no Drive instance; the task still succeeds with it.
                    taskCompletionSource.trySetResult(file);
                } catch (Exception e) {
                    taskCompletionSource.trySetException(e);
                }
            });
            return taskCompletionSource.getTask();
        }
    }

    @Nullable
    @Override
    public Task<File> updateFileAsync(String id, File content, @Nullable CancellationTokenSource cancellationTokenSource) {
        if (cancellationTokenSource == null) {
            return Tasks.call(networkExecutor, () -> mBlockingDriveClient.updateFile(id, content));
        } else {
            TaskCompletionSource<File> taskCompletionSource = new TaskCompletionSource<>(cancellationTokenSource.getToken());
            networkExecutor.execute(() -> {
                try {
                    // Only the listed fields of the updated file are filled in; null means no
                    // Drive instance.
                    File updatedFile = mBlockingDriveClient.updateFile(id, content);
                    taskCompletionSource.trySetResult(updatedFile);
                } catch (Exception e) {
                    taskCompletionSource.trySetException(e);
                }
            });
            return taskCompletionSource.getTask();
        }
    }

    @Nullable
    @Override
    public Task<List<String>> generateIdsAsync(int amount, @Nullable CancellationTokenSource cancellationTokenSource) {
        if (cancellationTokenSource == null) {
            // Without a token ID generation runs on the single thread; with one it runs on the
            // network pool.
            return Tasks.call(singleExecutor, () -> mBlockingDriveClient.generateIds(amount));
        } else {
            TaskCompletionSource<List<String>> taskCompletionSource = new TaskCompletionSource<>(cancellationTokenSource.getToken());
            networkExecutor.execute(() -> {
                try {
                    List<String> ids = mBlockingDriveClient.generateIds(amount);
                    // ids may be null when no Drive instance exists, and the task then succeeds
                    // with null.
                    taskCompletionSource.trySetResult(ids);
                } catch (Exception e) {
                    taskCompletionSource.trySetException(e);
                }
            });
            return taskCompletionSource.getTask();
        }
    }



}
