/*
 * Moves a finished download into its target folder on IntentService's worker thread and reports
 * the outcome by broadcast. startMove packs the folder, source path and DownloadHistory into the
 * intent, and onHandleIntent unpacks them for moveFile. moveFile performs the move, updates the
 * history's path and name on success and asks the media scanner about the source path. Then, on
 * the main thread, it broadcasts a VideoTag limited to this app's package, which
 * MoveFileToVideosReceiver picks up.
 */
package com.talrobex.privacy.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.framework.utils.log.LogUtils;
import com.talrobex.hide.file.HideFile;
import com.talrobex.privacy.util.album.AlbumHelper;
import com.talrobex.privacy.util.album.VideoTag;
import com.video.cap.download.contentprovider.DownloadHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 移动下载完成的文件到标签目录，通知媒体库后广播移动结果
 */
public class MoveFileIntentService extends IntentService {

    private static final String EXTRA_IS_SELECT = "isSelect";
    private static final String EXTRA_FILE_PATH = "file_path";
    private static final String EXTRA_DOWNLOAD_HISTORY = "download_history";
    private static final String EXTRA_MOVE_TAG_DIR_PATH = "move_tag_dir_path";


    public MoveFileIntentService() {
        // IntentService uses this name for its worker thread, here an empty one.
        this("");
    }

    public MoveFileIntentService(String name) {
        super(name);
    }

    private void moveFile(String tagDirPath, boolean isSelect, String originFilePath, DownloadHistory mDownloadHistory) {


        // 源文件路径为空
        if (TextUtils.isEmpty(originFilePath)) {
            LogUtils.log("SelectHideFileDialog", new Object[]{"origin file path is empty"});
            // Returning here sends no broadcast, so a waiting DownloadCallbacks never receives a
            // result for this history.
            return;
        }
        HideFile originFile = AlbumHelper.AlbumFolderHelper.getHideFile(originFilePath);

        // The task name from the history goes to moveToDir along with the source and the target
        // folder; a null or missing result counts as failure below.
        File files = AlbumHelper.AlbumFolderHelper.moveToDir(this, originFile.getPath(), tagDirPath, mDownloadHistory.getContent().getTaskName());
        // 移动成功
        boolean countSuccess = false;


        List<String> paths = new ArrayList<>();
        List<String> mediaTypes = new ArrayList<>();
        VideoTag videoTag = null;
        if (files != null && files.exists()) {
            countSuccess = true;
            try {
                // The history is updated in place before it is wrapped, so the broadcast carries
                // the new folder and file name; any exception from these calls is caught and
                // ignored.
                mDownloadHistory.getContent().setFilePath(files.getParent());
                mDownloadHistory.getContent().setFileName(files.getName());
                videoTag = new VideoTag(files.getAbsolutePath(), mDownloadHistory);

            } catch (Exception e) {
            }
        } else {
            // On failure the tag still carries the history, with an empty path, so the receiver is
            // told about the failed move too.
            videoTag = new VideoTag("", mDownloadHistory);
        }
        // The media scanner gets the source path and its type, not the new location.
        paths.add(originFile.getPath());
        mediaTypes.add(originFile.getMimeType());
        LogUtils.log("SelectHideFileDialog", new Object[]{"count success" + (countSuccess ? 1 : 0)});
        // A separate local is needed because the lambda can only capture effectively final
        // variables.
        VideoTag finalVideoTag = videoTag;
        ThreadUtils.runOnMainThread(() -> {
            // 更新通知媒体库
            MediaScannerConnection.scanFile(this, paths.toArray(new String[paths.size()]), mediaTypes.toArray(new String[mediaTypes.size()]), null);
            Intent intent = new Intent();
            if (files != null) {
                LogUtils.log("SelectHideFileDialog", new Object[]{"files path " + (files.getAbsolutePath())});
            }
            intent.setAction(MoveFileToVideosReceiver.ACTION_MOVE_FILE_COMPLETE);
            // Setting the package keeps the broadcast within this app.
            intent.setPackage(getPackageName());
            intent.putExtra(MoveFileToVideosReceiver.EXTRA_MOVE_FILES, finalVideoTag);
            sendBroadcast(intent);
        });


    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        boolean isSelect = intent.getBooleanExtra(EXTRA_IS_SELECT, false);
        String tagDirPath = intent.getStringExtra(EXTRA_MOVE_TAG_DIR_PATH);
        String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
        DownloadHistory mDownloadHistory = intent.getParcelableExtra(EXTRA_DOWNLOAD_HISTORY);
        moveFile(tagDirPath, isSelect, filePath, mDownloadHistory);
    }


    public static void startMove(Context context, String actionType, String tagDirPath, String filePath, DownloadHistory downloadHistory) {
        Intent intent = new Intent(context, MoveFileIntentService.class);
        intent.putExtra(EXTRA_MOVE_TAG_DIR_PATH, tagDirPath);
        intent.putExtra(EXTRA_IS_SELECT, true);
        intent.putExtra("actionType", actionType);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        intent.putExtra(EXTRA_DOWNLOAD_HISTORY, downloadHistory);
        LogUtils.log("SelectHideFileDialog", new Object[]{"start service _ intent load data"});
        context.startService(intent);

    }
}
