/*
 * Carries out each Drive call synchronously through the Drive instance held by DriveManager,
 * skipping the request and returning null when none has been built. Listing follows page tokens to
 * the last page, uploads, created files and generated IDs target appDataFolder, and downloads
 * stream straight into a file or a caller's stream. Callers must be on a worker thread, which
 * TaskDriveClient provides by running these methods on its executors.
 */
package c.g.a.a;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.api.client.http.FileContent;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步方式使用drive中的部分常用API方法。
 */
public class BlockingDriveClient implements BlockingDriveApi {


    public static final String TAG = "CloudSyncManager/GDrive";

    @Nullable
    @Override
    public File createAppDataFile() throws IOException {
        // Creates a metadata-only text/plain file in appDataFolder with a fixed name and empty
        // appProperties, returning the File that Drive created.
        if (DriveManager.getInstance().getDrive() != null) {
            File file = new File();
            file.setParents(Collections.singletonList("appDataFolder"));
            file.setMimeType("text/plain");
            file.setAppProperties(new HashMap<>());
            file.setName("12av");
            return DriveManager.getInstance().getDrive().files().create(file).execute();
        }

        return null;
    }

    @Nullable
    @Override
    public FileList queryFiles(String name, String mimeType) throws IOException {
        if (DriveManager.getInstance().getDrive() != null) {
            // Searches the user's drive space, not appDataFolder, for an exact match on name and
            // MIME type, asking only for the listed file fields; a null value is joined into the
            // query as the text null.
            return DriveManager.getInstance().getDrive().files().list()
                    .setQ("name = '" + escapeQueryValue(name) + "' and mimeType ='" + escapeQueryValue(mimeType) + "'")
                    .setSpaces("drive")
                    .setFields("files(id, name,size,createdTime,modifiedTime,starred)")
                    .execute();
        }
        return null;
    }

    /**
     * 转义查询字符串中的反斜杠和单引号；null 原样返回
     */
    @Nullable
    private static String escapeQueryValue(@Nullable String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added before a quote would itself be doubled and the quote would end the literal.
        // Example: it's becomes it\'s, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public void deleteFile(String fileId) throws IOException {
        if (DriveManager.getInstance().getDrive() != null) {
            // Returns silently when no Drive instance exists; a failed delete throws IOException
            // from execute.
            DriveManager.getInstance().getDrive().files().delete(fileId).execute();
        }
    }

    @Nullable
    @Override
    public About getUsageStats(String fields) throws IOException {
        Log.e(TAG, "getUsageStats: fields = " + fields);
        if (DriveManager.getInstance().getDrive() != null) {
            // An empty or null fields value falls back to storageQuota, so by default only quota
            // figures come back.
            return DriveManager.getInstance().getDrive()
                    .about()
                    .get()
                    .setFields(TextUtils.isEmpty(fields) ? "storageQuota" : fields)
                    .execute();
        }

        return null;
    }

    @Nullable
    @Override
    public List<File> listFiles(@NonNull String spaces, @Nullable String fields) throws IOException {

        if (DriveManager.getInstance().getDrive() != null) {

            // Collects the files of every page; stays empty, not null, when Drive reports none.
            List<File> fileList = new ArrayList<>();

            String pageToken = null;

            // Fetches pages of up to 200 files until a response has no next page token. The null
            // token on the first pass asks for the first page. An empty or null fields value
            // requests every field with "*". A non-empty value that lacks nextPageToken gets it
            // added, so that later pages are still fetched.
            do {
                FileList result = DriveManager.getInstance().getDrive()
                        .files()
                        .list()
                        .setSpaces(spaces)
                        .setPageToken(pageToken)
                        .setPageSize(200)
                        .setFields(TextUtils.isEmpty(fields) ? "*"
                                : (fields.contains("nextPageToken") ? fields : "nextPageToken," + fields))
                        .execute();
                pageToken = result.getNextPageToken();

                if (result != null && result.getFiles() != null) {
                    fileList.addAll(result.getFiles());
                }

            } while (pageToken != null);

            return fileList;
        }
        return null;

    }

    @Nullable
    @Override
    public List<File> listAppDataFiles(@Nullable String fields) throws IOException {
        // Same paging as listFiles, limited to the app's appDataFolder space.
        return listFiles("appDataFolder", fields);
    }

    @Override
    public void exportFile(@NonNull java.io.File localFile, @NonNull String fileId, @NonNull String targetMimeType) throws IOException {
        // The stream is opened before the Drive check, so the target file is created or emptied
        // even when no export runs; try-with-resources closes it on success and on failure.
        try (OutputStream os = new FileOutputStream(localFile)) {

            if (DriveManager.getInstance().getDrive() != null) {
                // Drive export converts a Drive-native document to targetMimeType while streaming
                // it into os.
                DriveManager.getInstance().getDrive().files().export(fileId, targetMimeType).executeMediaAndDownloadTo(os);
            }
        }
    }

    @Override
    public void downloadFile(@NonNull java.io.File localFile, @NonNull String fileId) throws IOException {
        try (OutputStream os = new FileOutputStream(localFile)) {
            // Delegates to downloadFileTo, which leaves closing the stream to this try block.
            downloadFileTo(os, fileId);
        }
    }

    @Override
    public void downloadFileTo(@NonNull OutputStream outputStream, @NonNull String fileId) throws IOException {
        if (DriveManager.getInstance().getDrive() != null) {

            Drive.Files.Get get = DriveManager.getInstance().getDrive().files().get(fileId);

            // executeMediaAndDownloadTo fetches the file's content rather than its metadata and
            // copies it into the stream, which stays open for the caller.
            get.executeMediaAndDownloadTo(outputStream);
        }
    }


    @Override
    public File uploadFile(@NonNull java.io.File fileContent, String id, String originalFileName, @Nullable String mimeType, @Nullable Map<String, String> appProperties) throws IOException {
        // Metadata places the file in appDataFolder and names it after the local file;
        // originalFileName only fills the originalFilename field.
        File fileMetadata = new File()
                .setParents(Collections.singletonList("appDataFolder"))
                .setAppProperties(appProperties)
                .setMimeType(mimeType)
                .setOriginalFilename(originalFileName)
                .setName(fileContent.getName());


        // An empty or null id lets Drive assign one. A non-empty id, such as one from
        // generateIds, becomes the file ID.
        if (!TextUtils.isEmpty(id)) {
            fileMetadata.setId(id);
        }

        AbstractGoogleClientRequest request;

        // FileContent reads the bytes from the local file when the request executes.
        FileContent mediaContent = new FileContent(mimeType, fileContent);

        if (DriveManager.getInstance().getDrive() != null) {
            request =
                    DriveManager.getInstance().getDrive().files().create(fileMetadata, mediaContent);

            MediaHttpUploader uploader = request.getMediaHttpUploader();
            uploader.setDisableGZipContent(true);
            // 大于10MB的文件分块上传
            if (fileContent.length() > 10485760L) {
                // Files over 10485760 bytes (10 MiB) go up in 10 MiB chunks, a multiple of the
                // uploader's 256 KiB minimum; a 25 MiB file is sent as 10, 10 and 5 MiB.
                uploader.setChunkSize(chunkSizeFor(fileContent.length()));
            }

            // The raw request type returns Object, so the result is cast to Drive's File.
            return (File) request.execute();
        }

        return null;
    }

    @Nullable
    @Override
    public File updateFile(String id, File content) throws IOException {
        if (DriveManager.getInstance().getDrive() != null) {
            return DriveManager.getInstance().getDrive()
                    .files()
                    .update(id, content)
                    .setFields("id, name, size, appProperties, originalFilename, kind")
                    .execute();
        }
        return null;
    }

    private int chunkSizeFor(long contentSize) {
        // Gives the same 10485760-byte chunk size whatever contentSize is.
        return 10485760;
    }

    @Nullable
    @Override
    public List<String> generateIds(int amount) throws IOException {
        if (DriveManager.getInstance().getDrive() != null) {
            // IDs are generated for the appDataFolder space, so they fit uploadFile's id, which
            // also creates files there.
            return DriveManager.getInstance().getDrive()
                    .files()
                    .generateIds()
                    .setSpace("appDataFolder")
                    .setCount(amount)
                    .execute().getIds();
        }
        return null;
    }


}
