/*
 * Connects the app's hidden-file storage to Google Drive sync through the CloudEntityStore
 * callbacks, using the local PrivacyItem table as a cache of what Drive holds. queryFiles rebuilds
 * that table from a Drive listing. partitionFiles then builds download work from rows whose local
 * file is missing, and upload work from local hidden files that are missing from Drive or smaller
 * there; each kind is split into four groups by media type. As transfers run, the markStarted,
 * markCompleted, markFailed and markCancelled callbacks write state codes back into the same rows.
 * A download's row is repointed at a pstemp_ temporary file, which the upload scan skips. Upload
 * rows are matched by local path (FilePath); download, update and removal rows are matched by
 * Drive id (FileId).
 */
package com.talrobex.privacy.cloud;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrobex.cloudbackup.CloudEntityStore;
import com.talrobex.cloudbackup.data.CloudEntity;
import com.talrobex.cloudbackup.data.CloudFile;
import com.talrobex.cloudbackup.data.SyncEntityGroups;
import com.talrobex.framework.utils.FileExtensionUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.framework.utils.function.ViewVisitor;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.framework.utils.permission.PermissionChecker;
import com.talrobex.hide.AppContextHolder;
import com.talrobex.hide.DocumentsUtils;
import com.talrobex.hide.FileDatabase;
import com.talrobex.hide.HideFilePaths;
import com.talrobex.hide.file.HideFile;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.bean.CloudFolderConfig;
import com.talrobex.privacy.database.AppDatabase;
import com.talrobex.privacy.gen.CloudSyncFileInfoDao;
import com.talrobex.privacy.hidefile.FileHideInfo;
import com.talrobex.privacy.hidefile.PrivacyItem;
import com.talrobex.privacy.util.FileNameHelper;
import com.talrobex.privacy.util.GoogleSignInHelper;
import com.talrobex.privacy.util.album.AlbumHelper;
import com.talrobex.privacy.util.stats.SpaceStorage;
import com.talrobex.privacy.util.storage.DirectoryHelper;
import com.talrobex.privacy.util.storage.StorageUtils;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleDriverFileProvider implements CloudEntityStore {
    /**
     * Used only by openOutputStream and markFailed; the other methods take their context from
     * PrivacySpaceApplication.context().
     */
    private Context context;
    private String joinPath(String dir, String name) {
        return dir + File.separator + name;
    }

    /**
     * Rejects any path that has a ".." segment after splitting on '/' or '\', so a folder/filename
     * pair read from Drive cannot climb out of the space root. For example, "Photos/../x" fails,
     * while "a..b/c" passes because no segment is exactly "..". A null path also fails.
     */
    private static boolean isContainedPath(String relativePath) {
        if (relativePath == null) {
            return false;
        }
        for (String part : relativePath.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }
    public GoogleDriverFileProvider(Context context) {
        this.context = context;
    }

    /**
     * Resolves a logical path to the real path of its HideFile, or to "" when SpaceStorage knows
     * no such file.
     */
    private static String getHiddenFileName(String displayName) {
        HideFile hideFile = SpaceStorage.findHideFile(displayName);
        return hideFile != null ? hideFile.getRealFilePath() : "";
    }

    /**
     * The result is stored as the "folder" chunked property. Later it is rejoined with "filename"
     * to form the cloud-side relative path that queryFiles and saveFileInfo keep in the row's
     * path.
     */
    private String addLdsSuffix(String path) {
        return FileNameHelper.getFolderPath(path, ".ldsPs");
    }

    /**
     * Decides whether a path falls inside the folders chosen for cloud backup. The media type
     * picks the config key, checked in the order video, audio, photo, doc. A path of none of these
     * types, or with no config entry for its type, is refused. An empty config map allows every
     * typed path. A checked group allows its whole type.
     */
    public static boolean isInUploadFolder(String path) {
        Map<String, CloudFolderConfig> configMap = PrivacySettings.getCloudBackUpAlbumMap();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String key = null;
        if (SpaceStorage.INSTANCE.isVideoFile(path)) {
            key = "action_video";
        } else if (SpaceStorage.INSTANCE.isAudioFile(path)) {
            key = "action_audios";
        } else if (SpaceStorage.INSTANCE.isPhotoFile(path)) {
            key = "action_photo";
        } else if (SpaceStorage.INSTANCE.isDocFile(path)) {
            key = "action_doc";
        }

        if (TextUtils.isEmpty(key) || key == null) {
            return false;
        }
        // Reading isEmpty here expects PrivacySettings to return a map, never null.
        if (configMap.isEmpty()) {
            return true;
        }
        CloudFolderConfig config = configMap.get(key);
        if (config == null) {
            return false;
        }
        if (config.isGroupChecked()) {
            return true;
        }
        boolean result = false;
        // Each folder name is tested under the type's action directory on internal storage. When a
        // secondary space root exists, it is also tested under that root's action directory. The
        // trailing separator keeps a folder from matching a sibling that starts with the same
        // name. For example, with folder "Trips", ".../Trips/a.jpg" matches but ".../Trips2/a.jpg"
        // does not.
        for (String folderName: config.getFolders()) {
            result = path.startsWith(new File(SpaceStorage.INSTANCE.getActionDir(key, false), folderName).getAbsolutePath() + File.separator);
            if (!result && !TextUtils.isEmpty(SpaceStorage.INSTANCE.getSpaceRoot())) {
                result = path.startsWith(new File(SpaceStorage.INSTANCE.getActionDir(key, true), folderName).getAbsolutePath() + File.separator);
            }
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * Looks up cache rows whose FilePath column matches the local path through a LIKE clause with
     * no wildcards added. It returns null instead of throwing when the query fails.
     */
    private List<PrivacyItem> queryFileInfoByPath(String path) {
        try {
            return AppDatabase.getInstance().getDaoSession()
                    .queryBuilder(PrivacyItem.class)
                    .where(CloudSyncFileInfoDao.Properties.FilePath.like(path))
                    .build()
                    .list();
        } catch (Exception ingore) {

        }
        return null;
    }

    /**
     * Same lookup on the RelativePath column, ordered by FileSize descending, so the first element
     * is the largest row with that relative path. It returns null if the query throws.
     */
    public static List<PrivacyItem> queryFileInfoByRelativePath(String relativePath) {
        try {
            return AppDatabase.getInstance().getDaoSession()
                    .queryBuilder(PrivacyItem.class)
                    .where(CloudSyncFileInfoDao.Properties.RelativePath.like(relativePath))
                    .orderDesc(CloudSyncFileInfoDao.Properties.FileSize)
                    .build()
                    .list();
        } catch (Exception ingore) {

        }
        return null;
    }

    @NonNull
    @Override
    public CloudEntity createEntity(@NonNull String filePath, String cloudPath) {
        CloudFile cloudFile = new CloudFile();
        List<PrivacyItem> fileInfos = queryFileInfoByPath(filePath);
        Logger.log("CloudSyncManager", "update file: " + filePath + "; size" + (fileInfos == null ? 0 : fileInfos.size()));
        if (fileInfos != null && fileInfos.size() > 0) {
            PrivacyItem fileInfo = fileInfos.get(0);
            cloudFile.fileId = fileInfo.getExtra();
            cloudFile.fileSize = fileInfo.getSize();
            // The row's hash column holds the mime type, as queryFiles and saveFileInfo store it.
            cloudFile.mimeType = fileInfo.getHash();
            cloudFile.originName = fileInfo.getDir();
            cloudFile.putChunkedValue("storage_id", fileInfo.getStatus());
            cloudFile.putChunkedValue("version", String.valueOf(fileInfo.getTag()));
        }
        cloudFile.filePath = cloudPath;
        cloudFile.realFilePath = getHiddenFileName(cloudPath);
        cloudFile.putChunkedValue("folder", addLdsSuffix(cloudPath), 25);
        cloudFile.putChunkedValue("filename", new File(cloudPath).getName());
        return new CloudEntity(2, getFileTypeCode(filePath), filePath, TextUtils.isEmpty(cloudFile.fileId) ? null : cloudFile);
    }

    @Override
    public int checkPermission(String filePath) {
        if (SpaceStorage.INSTANCE.isHidden(new File(filePath))
                && !TextUtils.isEmpty(SpaceStorage.INSTANCE.getSpaceRoot())) {
            return DocumentsUtils.INSTANCE.needsSdcardPermission(PrivacySpaceApplication.context()) ? -1 : 0;
        }
        if (PermissionChecker.isGranted()) {
            return 1;
        }
        return 2;
    }

    @Override
    public boolean reserveSpace(CloudEntity entity) {
        CloudFile cloudFile = entity.getFile();
        if (cloudFile == null){
            return true;
        }
        String tempFilePath = entity.getFile().tempFilePath;
        if (!TextUtils.isEmpty(tempFilePath) && SpaceStorage.INSTANCE.isHidden(new File(tempFilePath))) {
            long fileSize = entity.getFile().fileSize;
            return StorageUtils.getAvailableSize(SpaceStorage.INSTANCE.getSpaceRoot()) > fileSize;
        } else {
            long fileSize = entity.getFile().fileSize;
            return StorageUtils.getInternalAvailableSize() > fileSize;
        }
    }

    @NonNull
    @Override
    public CloudEntity remove(String filePath) {
        CloudFile cloudFile = new CloudFile();
        List<PrivacyItem> fileInfos = queryFileInfoByPath(filePath);
        Logger.log("CloudSyncManager", "查询到remove file: " + filePath + "; size: " + (fileInfos == null ? 0 : fileInfos.size()));
        if (fileInfos != null && fileInfos.size() > 0) {
            PrivacyItem fileInfo = fileInfos.get(0);
            cloudFile.fileId = fileInfo.getExtra();
            cloudFile.fileSize = fileInfo.getSize();
            cloudFile.mimeType = fileInfo.getHash();
            cloudFile.filePath = fileInfo.getName();
        }
        return new CloudEntity(3, getFileTypeCode(filePath), filePath, TextUtils.isEmpty(cloudFile.fileId) ? null : cloudFile);
    }

    /**
     * Scans local hidden files for uploads. A file is queued only when its real path exists and
     * contains "+", it is not a pstemp_ download in progress, it lies in a backup folder, and no
     * cache row with the same relative path is at least as large. Each entity is keyed by its
     * cloud-side folder/filename.
     */
    private SyncEntityGroups buildUploadData() {
        List<HideFile> appList = collectLocalHideFiles();
        SyncEntityGroups entityGroups = new SyncEntityGroups();
        Map<String, CloudEntity> videoMap = new HashMap<>();
        Map<String, CloudEntity> docMap = new HashMap<>();
        Map<String, CloudEntity> audioMap = new HashMap<>();
        Map<String, CloudEntity> photoMap = new HashMap<>();
        if (appList == null || appList.isEmpty()) {
            return entityGroups;
        }
        for (HideFile app : appList) {
            if (TextUtils.isEmpty(app.getLogicPath()) || TextUtils.isEmpty(app.getRealFilePath())) {
                continue;
            }
            File originFile = new File(app.getRealFilePath());
            if (!originFile.exists()) {
                continue;
            }
            // Files named pstemp_ are the temporary download targets that markStarted creates, so
            // uploading them would echo a download back to Drive.
            if (app.getRealFilePath().contains("+") && !originFile.getName().startsWith("pstemp_")) {
                if (!isInUploadFolder(app.getLogicPath())) {
                    Logger.log("CloudSyncManager","上传的文件不再可上传文件夹之内： " + app.getLogicPath());
                    continue;
                }
                List<PrivacyItem> fileInfos = queryFileInfoByRelativePath(FileNameHelper.getRelativePath(app.getLogicPath(), ".ldsPs"));
                PrivacyItem fileInfo = null;
                if (fileInfos != null && fileInfos.size() > 0) {
                    fileInfo = fileInfos.get(0);
                }
                // A row at least as large as the local file is treated as already uploaded. For
                // example, a 1,000-byte row against a 1,000-byte file skips the file, while
                // against a 1,200-byte file it queues an upload.
                if (fileInfo != null && fileInfo.getSize() >= originFile.length()) {
                    continue;
                }
                CloudFile file = new CloudFile();
                file.filePath = app.getLogicPath();
                file.realFilePath = app.getRealFilePath();
                file.mimeType = app.getMimeType();
                file.fileSize = originFile.length();
                // Reusing the cached Drive id lets the upload target the existing Drive file
                // instead of creating a second one.
                if (fileInfo != null) {
                    file.fileId = fileInfo.getExtra();
                }
                file.originName = FileNameHelper.getFileName(app.getOriginalPath());
                file.putChunkedValue("folder", addLdsSuffix(file.filePath), 25);
                file.putChunkedValue("filename", new File(file.filePath).getName());
                file.putChunkedValue("storage_id", SpaceStorage.INSTANCE.isHidden(new File(file.filePath)) ? "1" : "0");
                // The version property is always written as "24" for uploads built here and in
                // getEntity.
                file.putChunkedValue("version", String.valueOf(24));
                CloudEntity entity = new CloudEntity(0, getFileTypeCode(app.getLogicPath()), app.getLogicPath(), file);
                String cloudFilePath = joinPath(file.getChunkedValue("folder"), file.getChunkedValue("filename"));
                // Only the first entity per cloud path is kept. collectLocalHideFiles lists
                // FileHideInfo entries before FileDatabase entries, so the former win on a clash.
                // A file matching none of the four type checks is dropped.
                if (SpaceStorage.INSTANCE.isVideoFile(file.filePath)) {
                    if (!videoMap.containsKey(cloudFilePath)) {
                        videoMap.put(cloudFilePath, entity);
                    }
                } else if (SpaceStorage.INSTANCE.isAudioFile(file.filePath)) {
                    if (!audioMap.containsKey(cloudFilePath)) {
                        audioMap.put(cloudFilePath, entity);
                    }
                } else if (SpaceStorage.INSTANCE.isPhotoFile(file.filePath)) {
                    if (!photoMap.containsKey(cloudFilePath)) {
                        photoMap.put(cloudFilePath, entity);
                    }
                } else if (SpaceStorage.INSTANCE.isDocFile(file.filePath)) {
                    if (!docMap.containsKey(cloudFilePath)) {
                        docMap.put(cloudFilePath, entity);
                    }
                }
            }
        }

        // Documents go into the succeeded slot, photos into failed, audio into pending and videos
        // into skipped. The log line and buildDownloadData read the groups back with the same
        // mapping.
        entityGroups.setSucceeded(docMap.values());
        entityGroups.setFailed(photoMap.values());
        entityGroups.setPending(audioMap.values());
        entityGroups.setSkipped(videoMap.values());
        Logger.log("CloudSyncManager", "本次扫描到需要上传的文件数，image: " + entityGroups.getFailed().size() + ";videos：" + entityGroups.getSkipped().size() + ";audio: " + entityGroups.getPending().size() + ";doc: " + entityGroups.getSucceeded().size());
        return entityGroups;
    }

    @Override
    public void markCancelled(CloudEntity entity) {
        if(!GoogleSignInHelper.isDriveAuthorized()) {
            return;
        }
        if(entity.getEvent() == 0) {
            saveFileInfo(entity, 0, null);
        }
    }

    /**
     * Returns every cache row, or null if the query throws.
     */
    private List<PrivacyItem> queryAllFileInfo() {
        try {
            return AppDatabase.getInstance().getDaoSession()
                    .queryBuilder(PrivacyItem.class)
                    .list();
        } catch (Exception ingore) {

        }
        return null;
    }

    /**
     * Gathers candidate uploads from two sources. The first is FileHideInfo rows whose current
     * file exists, with real and logical path both set to that current path. The second is every
     * FileDatabase content type except RECYCLE, added unfiltered. buildUploadData later drops
     * entries with empty paths or missing files.
     */
    private static List<HideFile> collectLocalHideFiles() {
        List<HideFile> appList = new ArrayList<>();

        List<FileHideInfo> fileHideInfos = AlbumHelper.getFileHideInfoDao().queryBuilder().build().list();

        if (fileHideInfos != null) {
            for (FileHideInfo fileHideInfo : fileHideInfos) {
                if (!TextUtils.isEmpty(fileHideInfo.getCurrentFilePath())) {
                    if (new File(fileHideInfo.getCurrentFilePath()).exists()) {
                        HideFile app = new HideFile();
                        app.setDirectory(false);
                        app.setRealFilePath(fileHideInfo.getCurrentFilePath());
                        app.setLogicPath(fileHideInfo.getCurrentFilePath());
                        app.setMimeType(fileHideInfo.getDataMimeType());
                        app.setOriginalPath(fileHideInfo.getOriginalFilePath());
                        appList.add(app);
                    }
                }
            }
        }
        HideFile.FileType[] roots = HideFile.FileType.values();
        for(int index = 0; index < roots.length; index++) {
            if (roots[index] != HideFile.FileType.RECYCLE) {
                List<HideFile> fileList = FileDatabase.getDataBase(PrivacySpaceApplication.context()).getContentDao(roots[index]).getFilesSync();
                if (fileList !=null && !fileList.isEmpty()) {
                    appList.addAll(fileList);
                }
            }
        }
        return appList;
    }

    @NonNull
    @Override
    public CloudEntity getEntity(String filePath) {
        if (isInUploadFolder(filePath)) {
            HideFile hideFile = SpaceStorage.findHideFile(filePath);
            CloudFile cloudFile = new CloudFile();
            if (hideFile != null) {
                // The size is read from the real stored file, not from the logical path.
                cloudFile.fileSize = new File(hideFile.getRealFilePath()).length();
                cloudFile.mimeType = hideFile.getMimeType();
                cloudFile.filePath = filePath;
                cloudFile.realFilePath = hideFile.getRealFilePath();
                cloudFile.originName = FileNameHelper.getFileName(hideFile.getOriginalPath());
                cloudFile.putChunkedValue("folder", addLdsSuffix(filePath), 25);
                cloudFile.putChunkedValue("filename", new File(filePath).getName());
                cloudFile.putChunkedValue("storage_id", SpaceStorage.INSTANCE.isHidden(new File(filePath)) ? "1" : "0");
                cloudFile.putChunkedValue("version", String.valueOf(24));
                return new CloudEntity(0, getFileTypeCode(filePath), filePath, cloudFile);
            }
        } else {
            Logger.log("CloudSyncManager","上传的文件不再可上传文件夹之内： " + filePath);
        }

        return new CloudEntity(0, -1, filePath, null);
    }

    /**
     * Maps a path to its media type code: video 0, audio 1, doc 2, photo 3, otherwise -1. The
     * checks run in that order, so a path that passes several checks gets the first matching code.
     */
    public static int getFileTypeCode(String path) {
        if (SpaceStorage.INSTANCE.isVideoFile(path)) {
            return 0;
        } else if (SpaceStorage.INSTANCE.isAudioFile(path)) {
            return 1;
        } else if (SpaceStorage.INSTANCE.isPhotoFile(path)) {
            return 3;
        } else if (SpaceStorage.INSTANCE.isDocFile(path)) {
            return 2;
        }
        return -1;
    }


    @NonNull
    @Override
    public Pair<SyncEntityGroups, SyncEntityGroups> partitionFiles(@NonNull Map<String, com.google.api.services.drive.model.File> cloudFiles) {
        return new Pair<>(buildDownloadData(), buildUploadData());
    }

    /**
     * Orders Drive files by size ascending, treating a missing size as 0.
     */
    private static class FileSizeComparator implements Comparator<com.google.api.services.drive.model.File> {

        @Override
        public int compare(com.google.api.services.drive.model.File o1, com.google.api.services.drive.model.File o2) {
            long fileSize1 = o1.getSize() == null ? 0 : o1.getSize();
            long fileSize2 = o2.getSize() == null ? 0 : o2.getSize();
            return Long.compare(fileSize1, fileSize2);
        }
    }

    /**
     * Turns cache rows into download entities. A row qualifies when its local name is in a backup
     * folder, the file is missing, its decrypted path resolves but does not exist, and it carries
     * a Drive id. Maps are keyed by local name, so a later row with the same name replaces an
     * earlier one.
     */
    private SyncEntityGroups buildDownloadData() {
        SyncEntityGroups entityGroups = new SyncEntityGroups();
        List<PrivacyItem> queryFileInfo = queryAllFileInfo();
        Map<String, CloudEntity> videoMap = new HashMap<>();
        Map<String, CloudEntity> docMap = new HashMap<>();
        Map<String, CloudEntity> audioMap = new HashMap<>();
        Map<String, CloudEntity> photoMap = new HashMap<>();
        if (queryFileInfo == null || queryFileInfo.isEmpty()) {
            return entityGroups;
        }

        for (PrivacyItem app : queryFileInfo) {
            if (TextUtils.isEmpty(app.getName())) {
                continue;
            }

            if (!isInUploadFolder(app.getName())) {
                Logger.log("CloudSyncManager","下载的文件不再可下载文件夹之内： " + app.getName());
                continue;
            }

            // Here the row name is the absolute local path that queryFiles computed. An existing
            // file means nothing needs downloading.
            if (new File(app.getName()).exists()) {
                continue;
            }

            String decryptPath = HideFilePaths.buildRealPath(PrivacySpaceApplication.context(), app.getName());
            if (TextUtils.isEmpty(decryptPath)) {
                continue;
            }
            File decryptFile = new File(decryptPath);
            // A decrypted copy already on disk needs no download. If it lies in the hide folder,
            // it is registered with AppContextHolder so the app still tracks it.
            if (decryptFile.exists()) {
                if(HideFilePaths.INSTANCE.isInHideFolder(PrivacySpaceApplication.context(), decryptPath)) {
                    AppContextHolder.addRecord(decryptPath, app.getName(), SpaceStorage.detectFileType(app.getName()));
                }
                continue;
            }

            CloudFile cloudFile = new CloudFile();
            cloudFile.filePath = app.getName();
            cloudFile.realFilePath = decryptFile.getAbsolutePath();
            cloudFile.fileSize = app.getSize();
            cloudFile.mimeType = app.getHash();
            cloudFile.fileId = app.getExtra();

            if (TextUtils.isEmpty(cloudFile.fileId)) {
                continue;
            }
            CloudEntity entity = new CloudEntity(1, getFileTypeCode(app.getName()), app.getName(), cloudFile);

            if (SpaceStorage.INSTANCE.isVideoFile(app.getName())) {
                videoMap.put(app.getName(), entity);
            } else if (SpaceStorage.INSTANCE.isAudioFile(app.getName())) {
                audioMap.put(app.getName(), entity);
            } else if (SpaceStorage.INSTANCE.isPhotoFile(app.getName())) {
                photoMap.put(app.getName(), entity);
            } else if (SpaceStorage.INSTANCE.isDocFile(app.getName())) {
                docMap.put(app.getName(), entity);
            }
        }

        // 拆成四份下载
        entityGroups.setSucceeded(docMap.values());
        // Same slot mapping as the upload scan: docs, photos, audio and videos go into succeeded,
        // failed, pending and skipped.
        entityGroups.setFailed(photoMap.values());
        entityGroups.setPending(audioMap.values());
        entityGroups.setSkipped(videoMap.values());

        Logger.log("CloudSyncManager","本次扫描到需要下载的文件数，image: " + entityGroups.getFailed().size() + ";videos：" + entityGroups.getSkipped().size() + ";audio: " + entityGroups.getPending().size() + ";doc: " + entityGroups.getSucceeded().size());
        return entityGroups;
    }

    @Override
    public OutputStream openOutputStream(String path) throws Exception {
        File file = new File(path);
        String folder = file.getParent();
        DirectoryHelper.createDirs(context, folder);
        if(SpaceStorage.INSTANCE.isHidden(file) && !TextUtils.isEmpty(SpaceStorage.INSTANCE.getSpaceRoot())) {
            return DocumentsUtils.INSTANCE.getOutputStream(context, file);
        }

        return new FileOutputStream(file);
    }

    @Override
    public void markFailed(CloudEntity entity) {
        switch (entity.getEvent()){
            case 0:
                saveFileInfo(entity, 2, null);
                break;
            case 1:
                String tempFilePath = entity.getFile().tempFilePath;
                if (!TextUtils.isEmpty(tempFilePath)) {
                    File tempFile = new File(tempFilePath);
                    if (SpaceStorage.INSTANCE.isHidden(tempFile)
                            && !TextUtils.isEmpty(SpaceStorage.INSTANCE.getSpaceRoot())) {
                            DocumentsUtils.INSTANCE.deleteFile(context, tempFile);
                    } else {
                        tempFile.delete();
                    }
                }
                break;
        }
    }

    @Override
    public void markStarted(CloudEntity entity) {
        switch (entity.getEvent()){
            case 0:
                saveFileInfo(entity, 1, null);
                break;
            case 1:
                String decryptedPath = null;
                List<PrivacyItem> fileInfos = AppDatabase.getInstance().getDaoSession()
                        .queryBuilder(PrivacyItem.class)
                        .where(CloudSyncFileInfoDao.Properties.FileId.like(entity.getFile().fileId))
                        .list();
                // A row whose stored path has a ".." segment is skipped entirely, so no temp path
                // is assigned.
                if (fileInfos != null && !fileInfos.isEmpty() && isContainedPath(fileInfos.get(0).getPath())) {
                    PrivacyItem fileInfo = fileInfos.get(0);
                    // Internal storage is preferred when it has more free bytes than the file. The
                    // secondary space root is the next choice. If neither has room, the internal
                    // root is used anyway.
                    if (StorageUtils.getInternalAvailableSize() > fileInfo.getSize()) {
                        decryptedPath = SpaceStorage.INSTANCE.getRootPath() + File.separator + fileInfo.getPath();
                    } else if (!TextUtils.isEmpty(SpaceStorage.INSTANCE.getSpaceRoot())
                            && StorageUtils.getAvailableSize(SpaceStorage.INSTANCE.getSpaceRoot()) > fileInfo.getSize()) {
                        decryptedPath = SpaceStorage.INSTANCE.getRelativeRootPath() + File.separator + fileInfo.getPath();
                    }
                    if (TextUtils.isEmpty(decryptedPath)) {
                        decryptedPath = SpaceStorage.INSTANCE.getRootPath() + File.separator + fileInfo.getPath();
                    }
                    File realFile = new File(HideFilePaths.buildRealPath(PrivacySpaceApplication.context(), decryptedPath));
                    // getUniqueFile keeps an earlier temp file with the same name from being
                    // overwritten. For example, row path "X/a.jpg" on root R yields a name of R/X/
                    // plus the temp file's name.
                    File tempFile = FileExtensionUtils.getUniqueFile(new File(SpaceStorage.cloudPath, "pstemp_" + realFile.getName()));
                    entity.getFile().tempFilePath = tempFile.getAbsolutePath();
                    fileInfo.setName(new File(decryptedPath).getParent() + File.separator + tempFile.getName());
                    AppDatabase.getInstance().getDaoSession().update(fileInfo);
                }
                break;
        }
    }

    @Override
    public void markCompleted(CloudEntity entity, @Nullable com.google.api.services.drive.model.File cloudFile) {
        switch (entity.getEvent()){
            case 0:
                saveFileInfo(entity, 3, cloudFile);
                break;
            case 1:
                List<PrivacyItem> fileInfos = AppDatabase.getInstance().getDaoSession()
                        .queryBuilder(PrivacyItem.class)
                        .where(CloudSyncFileInfoDao.Properties.FileId.like(entity.getFile().fileId))
                        .list();
                if (fileInfos != null && !fileInfos.isEmpty()) {
                    PrivacyItem fileInfo = fileInfos.get(0);
                    File item = new File(entity.getFile().tempFilePath);
                    File hideFolder = new File(SpaceStorage.rootPath, "hide_v2");
                    // The target keeps the logical file name under hide_v2 in the root path, with
                    // psfile_ prepended unless already present.
                    File fileRealFile = new File(hideFolder.getAbsolutePath(), new File(entity.getFile().filePath).getName());
                    if (!fileRealFile.getName().startsWith("psfile_")) {
                        fileRealFile = FileExtensionUtils.addPrefix(fileRealFile);
                    }

                    // The row name still points at the pstemp_ file set in markStarted, so its
                    // parent folder name becomes the album. An empty parent falls back to
                    // "Default", and an undetected type falls back to PHOTO.
                    String albumPath = FileExtensionUtils.getParentName(fileInfo.getName());
                    HideFile.FileType fileType = SpaceStorage.detectFileType(fileInfo.getName());
                    String relatePath = HideFilePaths.INSTANCE.getTargetFilePath(PrivacySpaceApplication.context(), fileRealFile.getAbsolutePath(), fileRealFile.getName(), TextUtils.isEmpty(albumPath) ? "Default" : albumPath, fileType == null ? HideFile.FileType.PHOTO : fileType);
                    AlbumHelper.saveDownloadedFile(PrivacySpaceApplication.context(), entity, item, fileRealFile, relatePath, fileInfo.getDir());
                    // The row is updated only if the save produced the target file. It then stores
                    // the relative path and state 4, which buildDownloadData and queryFiles read
                    // back.
                    if (fileRealFile.exists()) {
                        fileInfo.setName(relatePath);  //此处name更新为 相对路径
                        fileInfo.setType(4);
                        AppDatabase.getInstance().getDaoSession().update(fileInfo);
                    }
                }
                break;
            case 2:
                List<PrivacyItem> updatedInfos = AppDatabase.getInstance().getDaoSession()
                        .queryBuilder(PrivacyItem.class)
                        .where(CloudSyncFileInfoDao.Properties.FileId.like(entity.getFile().fileId))
                        .list();
                // Skipped when Drive returned no file metadata. Without appProperties, only name
                // and original file name change.
                if (updatedInfos != null && !updatedInfos.isEmpty() && cloudFile != null) {
                    PrivacyItem updatedInfo = updatedInfos.get(0);
                    updatedInfo.setName(entity.getFile().filePath);
                    updatedInfo.setDir(cloudFile.getOriginalFilename());
                    Map<String, String> appProperties = cloudFile.getAppProperties();
                    if (appProperties != null) {
                        updatedInfo.setPath(joinPath(CloudFile.joinChunks("folder", appProperties), CloudFile.joinChunks("filename", appProperties)));
                        updatedInfo.setStatus(CloudFile.joinChunks("storage_id", appProperties));
                        updatedInfo.setTag(CloudFile.joinChunks("version", appProperties));
                    }
                    AppDatabase.getInstance().getDaoSession().update(updatedInfo);
                }
                break;
            case 3:
                List<PrivacyItem> fileInfoList = AppDatabase.getInstance().getDaoSession()
                        .queryBuilder(PrivacyItem.class)
                        .where(CloudSyncFileInfoDao.Properties.FileId.like(entity.getFile().fileId))
                        .list();

                if (fileInfoList != null && !fileInfoList.isEmpty()) {
                    AppDatabase.getInstance()
                            .getDaoSession()
                            .getCloudSyncFileInfoDao()
                            .deleteInTx(fileInfoList);
                }
                break;
        }
    }

    @Override
    public void queryFiles(List<com.google.api.services.drive.model.File> remoteFiles, ViewVisitor<Void, Void> completeVisitor) {
        Logger.log("CloudSyncManager", "查询文件列表size: " + (remoteFiles == null ? 0 : remoteFiles.size()));
        if (remoteFiles == null || remoteFiles.isEmpty()) {
            AppDatabase.getInstance().getDaoSession().deleteAll(PrivacyItem.class);
            completeVisitor.apply(null);
            return;
        }
        ThreadUtils.runInSingleThread(() -> {
            // Sorts the caller's list in place. Entries are processed smallest first, so when two
            // Drive files resolve to the same local path, the larger one wins in the
            // LinkedHashMap.
            Collections.sort(remoteFiles, new FileSizeComparator());
            synchronized (GoogleDriverFileProvider.this) {
                List<PrivacyItem> localCacheList = AppDatabase.getInstance().getDaoSession().queryBuilder(PrivacyItem.class).list();
                Map<String, PrivacyItem> localCacheMap = new HashMap<>();
                if (localCacheList != null) {
                    // Cache rows are indexed by Drive id (the extra column). A duplicate id keeps
                    // only the last row.
                    for (PrivacyItem file : localCacheList) {
                        localCacheMap.put(file.getExtra(), file);
                    }
                }
                List<PrivacyItem> result = new ArrayList<>();
                Map<String, PrivacyItem> localCacheResults = new LinkedHashMap<>();
                for (com.google.api.services.drive.model.File file : remoteFiles) {
                    PrivacyItem remoteItem = new PrivacyItem();
                    PrivacyItem localCacheItem = localCacheMap.get(file.getId());
                    // A matched cache row keeps its database id and state, and it is listed in
                    // result so the clean-up below does not delete it. This holds even when the
                    // remote entry is skipped further down.
                    if (localCacheItem != null) {
                        remoteItem.setId(localCacheItem.getId());
                        remoteItem.setType(localCacheItem.getType());
                        result.add(localCacheItem);
                    }
                    remoteItem.setSize(file.getSize() != null ? file.getSize() : 0);
                    remoteItem.setExtra(file.getId());
                    remoteItem.setHash(file.getMimeType());
                    remoteItem.setDir(file.getOriginalFilename());

                    Map<String, String> properties = file.getAppProperties();
                    // Remote files without appProperties, or whose folder/filename has a ".."
                    // segment, are not written to the table.
                    if (properties != null) {
                        remoteItem.setPath(joinPath(CloudFile.joinChunks("folder", properties), CloudFile.joinChunks("filename", properties)));
                        if (!isContainedPath(remoteItem.getPath())) {
                            continue;
                        }
                        remoteItem.setTag(CloudFile.joinChunks("version", properties));
                        remoteItem.setStatus(CloudFile.joinChunks("storage_id", properties));
                        File realFile = new File(SpaceStorage.INSTANCE.getRootPath(), remoteItem.getPath());
                        //查找根目录是否存在，不存在时再查找另一根目录
                        if (!realFile.exists() && !hasDecryptedCopy(realFile)) {
                            File otherRootFile = new File(SpaceStorage.INSTANCE.getRelativeRootPath(), remoteItem.getPath());
                            if (otherRootFile.exists() || hasDecryptedCopy(otherRootFile)) {
                                realFile = otherRootFile;
                            }
                        }
                        if (realFile.exists() || hasDecryptedCopy(realFile)) {
                            // An existing local copy marks the row as state 3. This happens when
                            // the row's state is 0, or when the local length equals the Drive
                            // size. For example, a cached state-2 row with 500 local bytes against
                            // 800 on Drive keeps state 2.
                            if (remoteItem.getType() == 0) {
                                remoteItem.setType(3);
                            } else if (realFile.length() == remoteItem.getSize()) {
                                remoteItem.setType(3);
                            }
                        }
                        remoteItem.setName(realFile.getAbsolutePath());
                        Logger.log("CloudSyncManager", "query file path: " + realFile.getAbsolutePath() + ";fileId: " + file.getId());
                        localCacheResults.put(realFile.getAbsolutePath(), remoteItem);
                    }
                }
                // Rows whose Drive id no longer appears in the listing are deleted before the
                // rebuilt rows are written with insert-or-replace.
                if (localCacheList != null) {
                    localCacheList.removeAll(result);
                    AppDatabase.getInstance().getDaoSession().getCloudSyncFileInfoDao().deleteInTx(localCacheList);
                }

                AppDatabase.getInstance().getDaoSession().getCloudSyncFileInfoDao().insertOrReplaceInTx(localCacheResults.values());
            }
            completeVisitor.apply(null);
        });
    }

    /**
     * Checks whether the decrypted counterpart of a stored file exists. It returns false when the
     * real path cannot be resolved.
     */
    private boolean hasDecryptedCopy(File encryptedFile) {
        String decryptedPath = HideFilePaths.buildRealPath(PrivacySpaceApplication.context(), encryptedFile.getAbsolutePath());
        return !TextUtils.isEmpty(decryptedPath) && new File(decryptedPath).exists();
    }


    /**
     * Upserts the cache row for an upload, matched by the entity's local path. The event argument
     * is the state written to the row (0 cancelled, 1 started, 2 failed, 3 completed), not the
     * entity's event. The row's size comes from the matching row unless Drive returned a file.
     * Without a Drive file, the entity's own fileId is kept when present.
     */
    private void saveFileInfo(CloudEntity entity, int event, @Nullable com.google.api.services.drive.model.File cloudFile) {
        List<PrivacyItem> fileInfos = AppDatabase.getInstance().getDaoSession()
                .queryBuilder(PrivacyItem.class)
                .where(CloudSyncFileInfoDao.Properties.FilePath.like(entity.getFile().filePath))
                .list();

        PrivacyItem localFile = new PrivacyItem();
        if (fileInfos != null && fileInfos.size() > 0) {
            // Reusing the row id makes insertOrReplace update the existing row instead of adding a
            // second row for the same path.
            localFile.setId(fileInfos.get(0).getId());
            localFile.setSize(fileInfos.get(0).getSize());
        }
        localFile.setType(event);
        if (cloudFile != null) {
            localFile.setExtra(cloudFile.getId());
            localFile.setSize(entity.getFile().fileSize);
        } else if(!TextUtils.isEmpty(entity.getFile().fileId)) {
            localFile.setExtra(entity.getFile().fileId);
        }
        localFile.setName(entity.getFile().filePath);
        localFile.setHash(entity.getFile().mimeType);
        localFile.setDir(entity.getFile().originName);
        localFile.setStatus(entity.getFile().getChunkedValue("storage_id"));
        // The stored path is the same folder/filename join that queryFiles builds from Drive
        // appProperties, so both sides resolve to the same relative path.
        localFile.setPath(joinPath(entity.getFile().getChunkedValue("folder"), entity.getFile().getChunkedValue("filename")));
        localFile.setTag(entity.getFile().getChunkedValue("version"));
        AppDatabase.getInstance().getDaoSession().insertOrReplace(localFile);
    }

}
