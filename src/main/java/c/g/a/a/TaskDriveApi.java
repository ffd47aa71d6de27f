/*
 * Declares the asynchronous form of each BlockingDriveApi operation, returning a Play services
 * Task. Each method except createAppDataFileAsync takes an optional CancellationTokenSource: null
 * gives a task that ends only with the call's result or error, while a source lets the caller
 * cancel the task early. Listeners attached to the task report the outcome.
 */
package c.g.a.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 *  对Google Drive 提供的API 在上层的封装，使用Task执行
 */
public interface TaskDriveApi {


    /**
     * Takes no cancellation source, so the task cannot be cancelled.
     */
    @Nullable
    Task<File> createAppDataFileAsync();

    /**
     * 搜索文件
     *
     * @param name     文件名
     * @param mimeType file type
     * @return fileList below areas
     */
    @Nullable
    Task<FileList> queryFilesAsync(String name, String mimeType, @Nullable CancellationTokenSource cancellationTokenSource);


    /**
     * The task completes with a null result once the delete has run.
     */
    Task<Void> deleteFileAsync(String id, @Nullable CancellationTokenSource cancellationTokenSource);


    @Nullable
    Task<About> getUsageStatsAsync(String fields, @Nullable CancellationTokenSource cancellationTokenSource);

    /**
     * 查询指定空间的所有文件
     */
    @Nullable
    Task<List<File>> listFilesAsync(@NonNull String spaces, @Nullable String fields, @Nullable CancellationTokenSource cancellationTokenSource);

    /**
     * 查询appDataFile
     */
    @Nullable
    Task<List<File>> listAppDataFilesAsync(@Nullable String fields, @Nullable CancellationTokenSource cancellationTokenSource);


    /**
     * The caller owns os and must keep it open until the task ends.
     */
    Task<Void> downloadFileToAsync(@NonNull OutputStream os, @NonNull String id,  @Nullable CancellationTokenSource cancellationTokenSource);

    /**
     * targetFile is created or emptied before the content is written.
     */
    Task<Void> downloadFileAsync(@NonNull java.io.File targetFile, @NonNull String id, @Nullable CancellationTokenSource cancellationTokenSource);

    Task<Void> exportFileAsync(@NonNull java.io.File targetFile, @NonNull String id, @NonNull String targetMimeType, @Nullable CancellationTokenSource cancellationTokenSource);


    /**
     * 上传文件，并且添加特殊的标识AppProperties
     *
     * @param localFile        本地文件路径
     * @param id               唯一ID, 非空时设为文件ID
     * @param appProperties    特殊标记
     */
    Task<File> uploadFileAsync(@NonNull java.io.File localFile,
                               String id,
                               String originalFileName,
                               @Nullable String mimeType,
                              @Nullable Map<String, String> appProperties,
                               @Nullable CancellationTokenSource cancellationTokenSource
    );


    /**
     * Cancelling ends the task but not a request already sent.
     */
    @Nullable
    Task<File> updateFileAsync(String id, File content, @Nullable CancellationTokenSource cancellationTokenSource);

    /**
     * 在appDataFolder 生成指定数量的id
     */

    @Nullable
    Task<List<String>> generateIdsAsync(int amount, @Nullable CancellationTokenSource cancellationTokenSource);


}
