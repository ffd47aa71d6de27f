/*
 * Declares the blocking Drive operations that BlockingDriveClient implements and TaskDriveClient
 * wraps in Tasks. Each method makes its network call on the calling thread and reports failures as
 * IOException, so callers must stay off the main thread. In BlockingDriveClient, the nullable
 * results are null when no Drive instance has been built.
 */
package c.g.a.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * 对Google Drive 提供的API 在上层的封装，阻塞模式，请外层手动确保在非主线程使用
 */
public interface BlockingDriveApi {

    /**
     * 代替官方的Api，创建Data文件
     */
    @WorkerThread
    @Nullable
    File createAppDataFile() throws IOException;

    /**
     * 搜索文件
     *
     * @param name     文件名
     * @param mimeType file type
     * @return fileList below areas
     */
    @WorkerThread
    @Nullable
    FileList queryFiles(String name, String mimeType) throws IOException;


    /**
     * Removes the file with this Drive ID; BlockingDriveClient returns without error when no Drive
     * instance exists.
     */
    @WorkerThread
    void deleteFile(String id) throws IOException;

    /**
     * Returns Drive account info limited to the fields mask; BlockingDriveClient falls back to
     * storageQuota when the mask is empty.
     */
    @WorkerThread
    @Nullable
    About getUsageStats(String fields) throws IOException;

    /**
     * 查询指定空间的所有文件
     */
    @WorkerThread
    @Nullable
    List<File> listFiles(@NonNull String spaces, @Nullable String fields) throws IOException;


    /**
     * 查询appDataFile
     */
    @WorkerThread
    @Nullable
    List<File> listAppDataFiles(@Nullable String fields) throws IOException;

    /**
     * Writes the file's content into the given stream, which the caller keeps owning and must
     * close.
     */
    @WorkerThread
    void downloadFileTo(@NonNull OutputStream os, @NonNull String id) throws IOException;

    /**
     * Writes the file's content into targetFile, creating or emptying it first.
     */
    @WorkerThread
    void downloadFile(@NonNull java.io.File targetFile, @NonNull String id) throws IOException;

    /**
     * Converts the Drive document to targetMimeType and writes the result to a local file.
     */
    @WorkerThread
    void exportFile(@NonNull java.io.File targetFile, @NonNull String id, @NonNull String targetMimeType) throws IOException;


    /**
     * 上传文件，并且添加特殊的标识AppProperties
     *
     * @param localFile          本地文件路径
     * @param id                 唯一ID, 非空时设为文件ID
     * @param appProperties      特殊标记
     * @param originalFileName   原始文件名称
     */
    @WorkerThread
    File uploadFile(@NonNull java.io.File localFile, String id, String originalFileName, @Nullable String mimeType, @Nullable Map<String, String> appProperties) throws IOException;


    /**
     * Sends the metadata in content as changes to file id and returns the updated file.
     */
    @WorkerThread
    @Nullable
    File updateFile(String id, File content) throws IOException;

    /**
     * 在appDataFolder 生成指定数量的id
     */
    @WorkerThread
    @Nullable
    List<String> generateIds(int amount) throws IOException;

}
