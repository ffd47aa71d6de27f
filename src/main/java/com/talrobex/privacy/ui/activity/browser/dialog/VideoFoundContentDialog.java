/*
 * Shows a bottom-anchored dialog with a sniffed video's title, thumbnail, duration, selectable
 * versions and target folder, and starts a download of the chosen version. updateData turns each
 * version with a URL into a VideoChooseGroup label. It then checks on a background thread which
 * URLs DownloadManager already holds, and back on the UI thread it marks those and sends
 * content-length requests for the rest. Each request's Call goes into mCalls so that onDestroy can
 * cancel it. The confirm button follows the checked label's downloaded flag. A confirm tap needs
 * write permission and enough free space before startToDownload hands the version, name and folder
 * to DownloadManager and closes the dialog.
 */
package com.talrobex.privacy.ui.activity.browser.dialog;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrobex.framework.utils.DirNameCache;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.network.ApiClient;
import com.talrobex.privacy.ui.activity.browser.view.VideoChooseGroup;
import com.talrobex.privacy.ui.activity.operation.dialog.SelectHideFileDialog;
import com.talrobex.privacy.ui.activity.operation.dialog.SpaceHideFileResultDialog;
import com.talrobex.privacy.ui.dialog.BaseDialog;
import com.talrobex.privacy.ui.widget.VideoMaskView;
import com.talrobex.privacy.util.FileNameHelper;
import com.talrobex.privacy.util.RequestPermissionsUtils;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.album.AlbumHelper;
import com.talrobex.privacy.util.stats.SpaceStorage;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.util.storage.StorageUtils;
import com.talrobex.privacy.work.function.FunctionRegistry;
import com.video.cap.analyzer.MediaLengthRequester;
import com.video.cap.download.DownloadManager;
import com.video.cap.hunter.entity.keep.Video;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class VideoFoundContentDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = "VideoFoundContentDialog";
    /**
     * Request code passed to requestWritePermissions and matched again in onPermissionResult.
     */
    private static final int CODE_REQUEST_READ_PERMISSION = 0x0;
    private final static String EXTRA_BOOLEAN_NEED_START_DOWNLOAD = "need_start_download_page";
    private final static String EXTRA_VIDEO_PAGE_URL = "video_page_url";
    /**
     * Bundle keys under which showVideoContent stores the video and page URL, read back in
     * onActivityCreated.
     */
    private final static String EXTRA_VIDEO_DATA = "video_data";

    private VideoChooseGroup mChooseGroup;
    private VideoMaskView mVideoIcon;
    private TextView mVideoName;
    private TextView mVideoSize;
    private ImageView mVideoEditName;
    private TextView mFolderName;
    private ImageView mArrowUp;
    private ImageView mArrowDown;
    private TextView mConfirm;

    /**
     * File-name-safe task name taken from the video title, replaced when the user renames in the
     * edit dialog.
     */
    private String mTaskName = "";
    /**
     * Absolute path of the destination folder: set to the default in initView, replaced by the
     * folder chooser, resolved to folder info when the download starts.
     */
    private String mTargetFolder;
    private ImageView mClose;

    private Video mVideoData;

    /**
     * Content-length requests still in flight, cancelled together in onDestroy.
     */
    private List<Call> mCalls = new ArrayList<>();

    @Override
    protected int getContentLayoutId() {
        return R.layout.video_found_content_dialog;
    }

    @Override
    protected void initView(View view) {
        mClose = view.findViewById(R.id.iv_close);
        mVideoIcon = view.findViewById(R.id.video_icon);
        mVideoName = view.findViewById(R.id.video_name);
        mVideoSize = view.findViewById(R.id.video_size);
        mVideoEditName = view.findViewById(R.id.edit_video_name);
        mFolderName = view.findViewById(R.id.folder_name);
        mArrowUp = view.findViewById(R.id.arrow_up);
        mArrowDown = view.findViewById(R.id.arrow_down);
        mChooseGroup = view.findViewById(R.id.video_list);
        mConfirm = view.findViewById(R.id.confirm);
        // Stays disabled until a checked label carries the downloaded flag.
        mConfirm.setEnabled(false);
        mConfirm.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mArrowDown.setOnClickListener(this);
        mArrowUp.setOnClickListener(this);
        mFolderName.setOnClickListener(this);
        mVideoEditName.setOnClickListener(this);
        mArrowUp.setVisibility(View.GONE);
        mArrowDown.setVisibility(View.GONE);

        // 默认文件夹
        String defaultFolderName = DirNameCache.getString("action_video", "Default");
        // The default folder is the cached name for action_video (falling back to "Default")
        // placed under the action_video directory.
        mTargetFolder = new File(SpaceStorage.INSTANCE.getActionDir("action_video", false), defaultFolderName).getAbsolutePath();
        mFolderName.setText(getString(R.string.label_video_folder_default, defaultFolderName));

        // Each selection change re-evaluates confirm: a null label or one without the downloaded
        // flag disables it.
        mChooseGroup.setChangedListener((position, label) -> {
            if (label != null && label.downloaded) {
                mConfirm.setEnabled(true);
                return;
            }
            mConfirm.setEnabled(false);
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Back press may close the dialog, but a touch outside it may not.
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);
        super.onActivityCreated(savedInstanceState);
        Window win = getDialog().getWindow();
        win.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        // Reading from the bundle lets updateData run once the views exist, even if
        // showVideoContent ran before they were created.
        mVideoData = getSafeBundle().getParcelable(EXTRA_VIDEO_DATA);
        String pageUrl = getSafeBundle().getString(EXTRA_VIDEO_PAGE_URL);
        updateData(mVideoData, pageUrl);
    }


    @Override
    public void onClick(View v) {
        // Independent ifs rather than else-if; a click matches at most one of these views.
        if (v == mClose) {
            dismiss();
            StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower", "sniff_down_click", "close", false);
        }
        if (v == mConfirm) {
            // 请求对外文件存储权限
            if (!RequestPermissionsUtils.requestWritePermissions(getActivity(), CODE_REQUEST_READ_PERMISSION, false)) {
                return;
            }
            VideoChooseGroup.VideoLabel label = mChooseGroup.getCheckLabel();
            if (label != null && !TextUtils.isEmpty(label.url) && label.downloaded) {
                // Too little free space shows the shortage dialog instead of downloading.
                if (hasEnoughDiskSize(label.size)) {
                    startToDownload();
                    StatisticsReporter.getInstance().sendStatisticWithExpands("private_brower", "sniff_down_click_download", new String[]{label.title, FileNameHelper.formatUrl(label.url)}, false);
                }
            }
        }
        if (v == mVideoEditName) {
            showEditDialog(TYPE_EDIT_RENAME);
            StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower", "sniff_down_click", "change_name", false);
        }
        if (v == mFolderName) {
            showFolderChooseDialog();
            StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower", "sniff_down_click", "select_folder", false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops callbacks for requests that are still running; the callback's isAdded
        // check covers any result that arrives anyway.
        for (Call call : mCalls) {
            if (call != null) {
                call.cancel();
            }
        }
        mCalls.clear();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Public and not an override, so it runs only when the host forwards the permission result to
     * it.
     */
    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If any result is not granted, it falls back to the permission prompt. An empty
        // grantResults array counts as granted.
        if(requestCode == CODE_REQUEST_READ_PERMISSION && !checkPermissions(grantResults) && getActivity() != null && !getActivity().isFinishing()) {
            RequestPermissionsUtils.openPermissionTipDialogAfterPermissionDeny(getActivity());
        }
    }

    private boolean checkPermissions(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Runs on a background thread; maps each label to whether DownloadManager reports its URL as
     * already downloaded.
     */
    private Map<VideoChooseGroup.VideoLabel, Boolean> checkVideoExitsOrDownload(List<VideoChooseGroup.VideoLabel> labels) {
        Map<VideoChooseGroup.VideoLabel, Boolean> map = new HashMap<>();
        for (VideoChooseGroup.VideoLabel label : labels) {
            boolean exist = DownloadManager.getInstance().isDownloaded(getContext(), label.url);
            map.put(label, exist);
        }
        return map;
    }


    /**
     * Measures free space on the parent of the video cache directory. Example: downloadSize 500 MB
     * with 200 MB free gives notEnough, lackSize 300 MB, the shortage dialog, and false.
     */
    private boolean hasEnoughDiskSize(long downloadSize) {
        File downloadFileCacheDir = SpaceStorage.INSTANCE.getVideoCacheDir();
        Logger.log(TAG, "download size" + SpaceStorage.INSTANCE.formatSize(downloadSize));
        long cacheDirSize = StorageUtils.getAvailableSize(downloadFileCacheDir.getParent());
        Logger.log(TAG, "cache dir size: " + SpaceStorage.INSTANCE.formatSize(cacheDirSize));
        // A size of 0 or below is treated as unknown, so the check passes.
        boolean notEnough = downloadSize > 0 && cacheDirSize < downloadSize;
        long lackSize = notEnough ? downloadSize - cacheDirSize : 0L;
        StringBuilder messageBuilder = new StringBuilder();
        // lackSize is positive only when notEnough, so the message is empty otherwise.
        if (lackSize > 0) {
            messageBuilder.append(SpaceStorage.INSTANCE.formatSize(lackSize));
        }
        if (notEnough) {
            showSpaceNotEnoughDialog(messageBuilder.toString(), lackSize);
            return false;
        }
        return true;
    }

    /**
     * 请求视频文件大小
     */
    private void requestVideoMetadata(Map<VideoChooseGroup.VideoLabel, Boolean> labels) {
        // URLs already downloaded get no request and are updated directly with size 0; every other
        // URL gets an asynchronous size request answered through VideoUrlCallback.
        for (Map.Entry<VideoChooseGroup.VideoLabel, Boolean> item : labels.entrySet()) {
            if (item.getValue()) {
                mChooseGroup.updateItemStatus(item.getKey().url, 0, true);
                VideoChooseGroup.VideoLabel label = mChooseGroup.getCheckLabel();
                // The update may change the checked label's state, so confirm is recomputed after
                // each one.
                mConfirm.setEnabled(label != null && label.downloaded);
            } else {
                Call call = MediaLengthRequester.getInstance().requestContentLength(ApiClient.getInstance().getTimeoutClient(), item.getKey().url, item.getKey().headers, new VideoUrlCallback(this));
                // Kept so onDestroy can cancel it if the dialog goes away first.
                mCalls.add(call);
            }
        }
    }

    /**
     * Holds the dialog weakly so a pending request does not keep a closed dialog alive; results
     * are dropped once the fragment is no longer added.
     */
    private static class VideoUrlCallback extends MediaLengthRequester.ValueHandler<Long> {

        private final WeakReference<VideoFoundContentDialog> dialogRef;

        VideoUrlCallback(VideoFoundContentDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        protected void notifyValue(String url, Long size) {
            VideoFoundContentDialog dialog = dialogRef.get();
            if (dialog != null && dialog.isAdded()) {
                // Writes the fetched size for the matching URL, then re-derives confirm because
                // the checked label may now be updated.
                dialog.mChooseGroup.updateItemStatus(url, size, false);
                VideoChooseGroup.VideoLabel label = dialog.mChooseGroup.getCheckLabel();
                dialog.mConfirm.setEnabled(label != null && label.downloaded);
                Logger.log(TAG, "retriever video url success" + " url: " + url);
            }
        }

        @Override
        protected void notifyError(String url, Exception e) {
            VideoFoundContentDialog dialog = dialogRef.get();
            if (dialog != null && dialog.isAdded()) {
                // On failure the URL is recorded with size 0, and the confirm state is left as it
                // was.
                dialog.mChooseGroup.updateItemStatus(url, 0, false);
                Logger.log(TAG, "retriever video url error " + e.getMessage() + "url: " + url);
            }
        }

    }

    /**
     * May run twice, from showVideoContent and from onActivityCreated; the null checks skip views
     * not yet inflated, and each run rebuilds the labels and sends new requests.
     */
    private void updateData(Video video, String videoPageUrl) {
        if (video == null) {
            return;
        }
        mTaskName = FileNameHelper.toValidFileName(video.getTitle());
        if (mVideoName != null) {
            mVideoName.setText(mTaskName);
        }
        if (mVideoIcon != null) {
            mVideoIcon.loadThumbnail(video.getCover());
            mVideoIcon.setDuration(FileNameHelper.formatDuration(video.getDuration()));
        }
        if (mChooseGroup != null) {
            List<VideoChooseGroup.VideoLabel> labels = new ArrayList<>();
            for (Video.Version v : video.getVersions()) {
                // Null versions and those with an empty URL are skipped; every label shares the
                // page URL as its note and the video's headers.
                if (v != null && !TextUtils.isEmpty(v.getUrl())) {
                    VideoChooseGroup.VideoLabel label = new VideoChooseGroup.VideoLabel();
                    label.title = v.getName();
                    label.url = v.getUrl();
                    label.note = videoPageUrl;
                    label.headers = video.getHeaders();
                    labels.add(label);
                }
            }
            mChooseGroup.setLabels(labels);
            // The download check runs off the UI thread; its result is applied on the UI thread
            // because requestVideoMetadata touches views.
            ThreadUtils.runInBackground(() -> {
                Map<VideoChooseGroup.VideoLabel, Boolean> exitStatusGroup = checkVideoExitsOrDownload(labels);
                ThreadUtils.runOnUiThread(() -> {
                    requestVideoMetadata(exitStatusGroup);
                });
            });
        }
    }

    /**
     * Selects rename texts in showEditDialog; any other type value gets the add-folder title and
     * hint.
     */
    private static final int TYPE_EDIT_RENAME = 0x1;

    private void showEditDialog(int type) {

        EditFileInputDialog dialog = new EditFileInputDialog();
        dialog.setConfirmListener((action, taskName) -> {
            // Only action 1 applies the entered name, to both the task name and its label.
            if (action == 1) {
                // 更新任务名
                mTaskName = taskName;
                mVideoName.setText(taskName);
            }
        });
        EditFileInputDialog.InputData input = new EditFileInputDialog.InputData();
        input.setType(type);
        if (type == TYPE_EDIT_RENAME) {
            input.setTitle(getString(R.string.title_rename));
            input.setHint(getString(R.string.hint_input_rename_folder));
        } else {
            input.setTitle(getString(R.string.add_folder));
            input.setHint(getString(R.string.new_folder_info));
        }
        dialog.setInputData(input);
        dialog.show(getFragmentManager(), "EditFileInputDialog");
    }

    private void showFolderChooseDialog() {
        // Opens the chooser preselected with the current folder's name.
        SelectHideFileDialog selectHideFileDialog = new SelectHideFileDialog(getContext(), false, "action_video", new File(mTargetFolder).getName(), null, null);
        selectHideFileDialog.setFolderChooseCallback(selectFolder -> {
            mTargetFolder = selectFolder;
            Logger.log(TAG, "the user choose video folder: " + mTargetFolder);
            // The label shows only the last path segment of the chosen folder.
            mFolderName.setText(getString(R.string.label_video_folder_default, new File(mTargetFolder).getName()));
        });
        selectHideFileDialog.show();
    }

    private void showSpaceNotEnoughDialog(String lackSize, long totalSize) {
        ToastHelper.showToastAsync(getContext().getString(R.string.space_deficiency));
        // 空间不足
        new SpaceHideFileResultDialog(getContext(), lackSize, "action_video", SpaceStorage.INSTANCE.formatSize(totalSize), false, null).show();
    }

    /**
     * 启动下载
     */
    private void startToDownload() {
        VideoChooseGroup.VideoLabel label = mChooseGroup.getCheckLabel();
        // Re-checks the selection, since it may have changed since the click handler validated it.
        if (mVideoData == null || label == null || TextUtils.isEmpty(label.url) || !label.downloaded) {
            return;
        }
        // Sends the URL, header text, page URL note, cover, formatted duration, task name,
        // resolved folder info and version title.
        DownloadManager.getInstance().startDownload(getContext(), true, label.url, label.getHeaderText(), label.note, mVideoData.getCover(), FileNameHelper.formatDuration(mVideoData.getDuration()), mTaskName, AlbumHelper.AlbumFolderHelper.getFolderInfo(getContext(), mTargetFolder), label.title);
        StatisticsReporter.getInstance().sendStatistic("downloader", "task_start", false);
        // After 500 ms it calls the registered add_download_main function and dismisses;
        // dismissAllowingStateLoss avoids failing if the host's state was saved during the delay.
        mConfirm.postDelayed(() -> {
            FunctionRegistry.getInstance().call("add_download_main", true);
            dismissAllowingStateLoss();
        }, 500);
    }

    public void setNeedStartDownloadPage(boolean needStart) {
        getSafeBundle().putBoolean(EXTRA_BOOLEAN_NEED_START_DOWNLOAD, needStart);
    }


    /**
     * Stores the data in the bundle first, so onActivityCreated can rebuild the view from it if
     * updateData runs before the views exist.
     */
    public void showVideoContent(String videoPageUrl, Video videoSourceData) {
        getSafeBundle().putParcelable(EXTRA_VIDEO_DATA, videoSourceData);
        getSafeBundle().putString(EXTRA_VIDEO_PAGE_URL, videoPageUrl);
        updateData(videoSourceData, videoPageUrl);
    }

    @Override
    protected float getWidthFactor() {
        // Width factor handed to BaseDialog, the same as in the other browser dialogs.
        return 0.9f;
    }

}
