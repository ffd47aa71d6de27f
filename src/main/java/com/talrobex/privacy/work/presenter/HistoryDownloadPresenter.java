/*
 * Keeps the model behind the download history screen. It holds two groups, downloading at index 0
 * and downloaded at index 1. groupHistories builds them, and they are then updated in place as
 * progress, status changes and speed reports arrive. Rows in the downloading group are addressed
 * by their position plus one, as indexOfFileName and getHistoryAt show. Progress and status are
 * matched by full URL, but a finished item is moved by URL. Taps go through onItemAction to
 * opening a page, selection, playback, or pause, resume and retry, with a per-URL retry counter
 * and a Wi-Fi-only gate. handleIntent must run first, because it creates the speed tracker and
 * handler that the update, result and destroy methods use.
 */
package com.talrobex.privacy.work.presenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.talrobex.framework.utils.AdLogUtils;
import com.talrobex.framework.utils.FileExtensionUtils;
import com.talrobex.framework.utils.NetworkUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.hide.AppContextHolder;
import com.talrobex.hide.FileDatabase;
import com.talrobex.hide.dao.content.VideoDao;
import com.talrobex.hide.file.HideFile;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.download.data.HistoryGroup;
import com.talrobex.privacy.download.settings.DownloadSettings;
import com.talrobex.privacy.ui.activity.video.VideoPlayActivity;
import com.talrobex.privacy.ui.activity.video.playerproxy.VideoPlay;
import com.talrobex.privacy.util.FileNameHelper;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.function.FunctionRegistry;
import com.talrobex.privacy.work.browser.WeakHandler;
import com.talrobex.privacy.work.contract.DownloadContract;
import com.video.cap.common.Callback;
import com.video.cap.download.DownloadManager;
import com.video.cap.download.contentprovider.DownloadHistory;
import com.video.cap.download.history.db.SpeedTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 在线下载，下载历史
 */
public class HistoryDownloadPresenter extends BasePresenter<DownloadContract.View> implements DownloadContract.Presenter, Callback<List<SpeedTracker.Speed<String>>> {

    /**
     * Created in handleIntent; carries speed lists from onResult to the view.
     */
    private Handler handler;
    /**
     * Failed-retry count per full URL. It is cleared when progress arrives, when the item
     * finishes, and on destroy.
     */
    private final Map<String, Integer> retryCounts = new HashMap<>();
    /**
     * Several methods read index 0 directly and so rely on groupHistories having filled this list.
     */
    private final List<HistoryGroup> groups = new ArrayList<>();
    private SpeedTracker<String> speedMonitor;
    /**
     * Counts blocked attempts over the presenter's whole life; the shown code never resets it.
     */
    private int wifiOnlyBlockCount = 0;

    /**
     * Returns false and shows a toast when downloads are allowed on Wi-Fi only and Wi-Fi is not
     * connected. From the third blocked attempt on, for example a third tap while on mobile data,
     * each block also sends the view to the settings screen.
     */
    private boolean checkWifiOnly() {
        if (DownloadSettings.isDownloadOnlyWifi() && !NetworkUtils.isWifiConnected()) {
            wifiOnlyBlockCount++;
            ToastHelper.showToastAsync(getContext().getString(R.string.label_download_only_wifi));
            if (wifiOnlyBlockCount >= 3 && getView() != null) {
                getView().gotoSettingFragment();
            }
            return false;
        }
        return true;
    }

    @Override
    public int updateProgress(String fileName, long currentLength) {
        // The speed tracker is fed even when the row is not visible. Any progress clears the retry
        // count for that key, because the retry worked.
        speedMonitor.setBytes(fileName, currentLength);
        retryCounts.remove(fileName);
        int index = indexOfFileName(fileName);
        // Row data is only changed while the downloading group is expanded. The index is returned
        // either way, and is -1 when no row matches.
        if (index >= 0 && getView() != null && getView().isExpandGroup(0)) {
            DownloadHistory history = getHistoryAt(index);
            if (history != null) {
                // Status 2 marks the row as running once bytes arrive.
                history.setStatus(2);
                history.getContent().setCurrentLength(currentLength);
            }
        }
        return index;
    }

    @Override
    public List<HistoryGroup> groupHistories(List<DownloadHistory> histories) {
        List<DownloadHistory> downloading = new ArrayList<>();
        List<DownloadHistory> ready = new ArrayList<>();
        // Status 0 goes to the downloaded group and every other status to the downloading group. A
        // status 6 item that the view no longer reports as pending or running is changed to 3
        // before it is grouped.
        if (histories != null && !histories.isEmpty()) {
            for (DownloadHistory history : histories) {
                if (history.getStatus() == 0) {
                    ready.add(history);
                } else {
                    if (history.getStatus() == 6 && !getView().isPendingOrRunningTask(history)) {
                        history.setStatus(3);
                    }
                    downloading.add(history);
                }
            }
            // The caller's list is emptied after its items have been moved into the groups.
            histories.clear();
        }
        StatisticsReporter.getInstance().sendStatisticWithExpands("downloader", "list_show", new String[]{String.valueOf(downloading.size()), String.valueOf(ready.size())}, false);
        // The groups are rebuilt on each call, so earlier groups are replaced rather than appended
        // to.
        groups.clear();
        groups.add(new HistoryGroup(1, getContext().getString(R.string.label_downloading), downloading));
        groups.add(new HistoryGroup(0, getContext().getString(R.string.label_downloaded), ready));
        return groups;
    }

    @Override
    public int updateDownloadStatus(DownloadHistory history) {
        if (history == null) return -1;
        // Each status update restarts the speed tracker's timer before the row is looked up.
        speedMonitor.startTimer();
        int index = indexOfFileName(history.getFullUrl());
        if (index >= 0 && getView() != null && getView().isExpandGroup(0)) {
            DownloadHistory child = getHistoryAt(index);
            if (child != null) {
                child.setStatus(history.getStatus());
            }
            // A refresh event with no payload is posted only when a row was found and its group is
            // expanded.
            LiveEventBus.get("key_download_refresh").post(null);
        }
        return index;
    }

    /**
     * Counts this attempt and allows it while the count stays below three. The first and second
     * calls for a URL return true; the third and later calls return false until the count is
     * cleared.
     */
    private boolean shouldRetry(DownloadHistory history) {
        Integer retryCount = retryCounts.get(history.getFullUrl());
        retryCount = retryCount != null ? retryCount + 1 : 1;
        retryCounts.put(history.getFullUrl(), retryCount);
        return retryCount >= 3 ? false : true;
    }

    @Override
    public Pair<Integer, Integer> getGroupPosition(DownloadHistory history) {
        // Only statuses 0, 3 and 1 change the groups. Only status 0 can return a position; every
        // other path returns null.
        if (groups.isEmpty()) return null;
        if (history.getStatus() == 0) {
            return removeHistory(history);
        } else if (history.getStatus() == 3) {
            syncHistory(history);
        } else if (history.getStatus() == 1) {
            updateStatus(history);
        }
        return null;
    }

    private Pair<Integer, Integer> removeHistory(DownloadHistory history) {
        // A finished item leaves speed tracking and retry counting.
        speedMonitor.stopTracking(history.getFullUrl());
        retryCounts.remove(history.getFullUrl());
        if (groups.size() >= 2) {
            // The history is inserted at the front of the downloaded group before its match is
            // searched for in the downloading group, so it is added there even when no match is
            // found.
            groups.get(1).addChild(0, history);
        } else {
            return null;
        }
        List<DownloadHistory> histories = groups.get(0).getItems();
        if (histories == null) return null;
        int index = 0;
        Iterator<DownloadHistory> iterator = histories.iterator();
        while (iterator.hasNext()) {
            DownloadHistory child = iterator.next();
            if (!TextUtils.isEmpty(history.getUrl()) && history.getUrl().equals(child.getUrl())) {
                // The selection flag from the downloading group is copied to the downloaded group
                // under the same URL, before the row and its selection are removed.
                groups.get(1).putItem(history.getUrl(), groups.get(0).containsItem(history.getUrl()));
                iterator.remove();
                groups.get(0).removeSelection(child.getUrl());
                // The first value is the removed row's one-based position; the second is the
                // remaining row count plus three. With three rows and a match on the first, the
                // result is (1, 5).
                return new Pair<>(index + 1, groups.get(0).getItems().size() + 3);
            }
            index++;
        }
        return null;
    }

    @Override
    public void onResult(final List<SpeedTracker.Speed<String>> speeds) {
        // The speed list goes through the handler rather than to the view on the calling thread.
        Message msg = handler.obtainMessage(MessageHandler.MSG_SPEED_UPDATE);
        msg.obj = speeds;
        handler.sendMessage(msg);
    }

    @Override
    public DownloadHistory getHistoryAt(int position) {
        HistoryGroup group = groups.get(0);
        if (group != null && group.getItems() != null) {
            // Positions are one-based: position 1 returns the first item, while 0 or anything past
            // the end returns null.
            position = position - 1;
            if (position >= 0 && position < group.getItems().size()) {
                return group.getItems().get(position);
            }
        }
        return null;
    }

    private void updateStatus(DownloadHistory history) {
        for (int i = 0; i < groups.get(0).getChildCount(); i++) {
            DownloadHistory child = groups.get(0).getChild(i);
            // Stops at the first child whose full URL matches; children with an empty full URL
            // never match.
            if (!TextUtils.isEmpty(child.getFullUrl()) && child.getFullUrl().equals(history.getFullUrl())) {
                child.setStatus(history.getStatus());
                return;
            }
        }
    }

    private void syncHistory(DownloadHistory history) {
        HistoryGroup group = groups.get(0);
        for (int i = 0; i < group.getChildCount(); i++) {
            DownloadHistory child = group.getChild(i);
            if (!TextUtils.isEmpty(history.getFullUrl()) && history.getFullUrl().equals(child.getFullUrl())) {
                // Unlike updateStatus, this refreshes every matching child, not only the first.
                child.copyFrom(history);
            }
        }
    }

    @Override
    public int indexOfHistory(DownloadHistory history) {
        if (history == null) return -1;
        // Delegates to updateDownloadStatus, so a lookup also restarts the speed timer, copies the
        // status into the row and may post a refresh.
        return updateDownloadStatus(history);
    }

    @Override
    public int indexOfFileName(String fileName) {
        if (!groups.isEmpty()) {
            HistoryGroup group = groups.get(0);
            if (group.getItems() != null) {
                int index = 0;
                Iterator<DownloadHistory> itr = group.getItems().iterator();
                while (itr.hasNext()) {
                    DownloadHistory history = itr.next();
                    // Returns one more than the zero-based index, so the second item yields 2.
                    // equals is called on fileName, so it must not be null.
                    if (fileName.equals(history.getFullUrl())) return index + 1;
                    ++index;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean isAnySelected() {
        if (groups.isEmpty()) return false;
        int selectedCount = 0;
        for (HistoryGroup group : groups) {
            // Selection is counted across both groups.
            selectedCount += group.countSelected();
        }
        return selectedCount > 0 ? true : false;
    }

    @Override
    public boolean isAllSelected() {
        if (groups.isEmpty()) return false;
        int count = 0;
        int itemCount = 0;
        for (HistoryGroup group : groups) {
            count += group.countSelected();
            itemCount += group.getChildCount();
        }
        // With groups present but no children at all, 0 equals 0 and this returns true.
        return count == itemCount;
    }

    public boolean isAllEmpty() {
        if (groups.isEmpty()) return true;
        int count = 0;
        for (HistoryGroup group : groups) {
            count += group.getChildCount();
        }
        // True when the groups are not built yet, or when both hold no children.
        return count > 0 ? false : true;
    }

    @Override
    public List<DownloadHistory> getHistories() {
        List<DownloadHistory> histories = new ArrayList<>();
        for (HistoryGroup group : groups) {
            List<DownloadHistory> sources = group.getItems();
            if (sources != null) {
                int i = 0;
                Iterator<DownloadHistory> itr = sources.iterator();
                while (itr.hasNext()) {
                    itr.next();
                    // The iterator only bounds the loop. Items are read by index through getChild
                    // and kept when the group's item set holds their URL.
                    DownloadHistory value = group.getChild(i++);
                    if (group.containsItem(value.getUrl())) {
                        histories.add(value);
                    }
                }
            }
        }
        return histories;
    }

    @Override
    public List<DownloadHistory> getSelectedHistories() {
        List<DownloadHistory> histories = new ArrayList<>();
        if (!groups.isEmpty()) {
            HistoryGroup group = groups.get(0);
            // Walks the downloading group from last to first, so the result comes out in reverse
            // order. It keeps every row whose status is neither 2 nor 1, without looking at
            // selection.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                DownloadHistory child = group.getChild(i);
                if (child.getStatus() == 2 || child.getStatus() == 1)
                    continue;
                histories.add(child);
            }
        }
        return histories;
    }

    @Override
    public List<DownloadHistory> getDownloadingHistories() {
        List<DownloadHistory> histories = new ArrayList<>();
        if (!groups.isEmpty()) {
            HistoryGroup group = groups.get(0);
            for (int i = 0; i < group.getChildCount(); i++) {
                DownloadHistory history = group.getChild(i);
                // Statuses 6, 2 and 4 count as downloading here.
                if (history.getStatus() == 6 || history.getStatus() == 2 || history.getStatus() == 4) {
                    histories.add(history);
                }
            }
        }
        return histories;
    }

    @Override
    public void deleteHistories(final List<DownloadHistory> histories, final boolean deleteOriginFile) {
        // An empty list returns at once, so onDeleteComplete is not called for it.
        if (histories.isEmpty()) return;
        ThreadUtils.runInBackground(() -> {
            ArrayList<HideFile> hideFiles = new ArrayList<>();
            Iterator<DownloadHistory> itr = histories.iterator();
            while (itr.hasNext()) {
                DownloadHistory history = itr.next();
                // Files are only touched for histories that the download manager reports as
                // deleted.
                if (DownloadManager.getInstance().deleteHistory(getContext(), history.getUrl()) > 0) {
                    // Finished items are hidden when deleteOriginFile is set. Otherwise their
                    // local file is deleted. A finished file already moved into a vault album
                    // stays there, or goes with its vault row.
                    VideoDao vault = FileDatabase.getInstance(getContext()).videoDao();
                    // hidden tells whether the vault database already has a record for this local
                    // path.
                    boolean hidden = vault.getTargetFile(history.getLocalPath(), false) != null;
                    if (history.getStatus() == 0 && deleteOriginFile) {
                        if (!hidden) addToHideList(hideFiles, history);
                    } else {
                        FileExtensionUtils.deleteFile(new File(history.getLocalPath()));
                        if (hidden) vault.deleteFile(history.getLocalPath());
                    }

                }
            }
            // The view is told once, on the UI thread, after the whole list has been processed.
            ThreadUtils.runOnUiThread(() -> {
                if (getView() == null) return;
                getView().onDeleteComplete();
            });
        });
    }

    /**
     * 添加已隐藏的集合
     */
    private void addToHideList(ArrayList<HideFile> hideFiles, DownloadHistory history) {
        // Nothing is hidden once the view is gone.
        if (getView() == null) return;
        // The list is cleared on every call, so each hide call carries only this one file.
        hideFiles.clear();
        String path = history.getLocalPath();
        HideFile hideFile = AppContextHolder.HidePathUtils.createHideFile(HideFile.FileType.VIDEO, path);
        if (hideFile != null) {
            hideFiles.add(hideFile);
            AppContextHolder.HidePathUtils.hide(hideFiles, true);
        }
    }

    @Override
    public void onItemAction(int groupPosition, int childPosition, int action, HistoryGroup group) {
        if (group == null) return;
        if (getView() == null || null == getContext()) return;
        DownloadHistory history = group.getChild(childPosition);
        if (history == null) return;
        // Action 3 opens the item's web page and logs which group the item was in; 1 only shows a
        // toast; 2 does nothing; 0 is a tap on the row.
        if (action == 3) {
            FunctionRegistry.getInstance().call("replace_browser_operation_fragment", history.getContent().getWebUrl());
            if (history.getStatus() == 0) {
                StatisticsReporter.getInstance().sendStatisticWithExtra("downloader", "list_downloaded_click", "go_page", false);
            } else {
                StatisticsReporter.getInstance().sendStatisticWithExtra("downloader", "list_downloading_click", "go_page", false);
            }
        } else if (action == 1) {
            ToastHelper.showToastAsync(getContext().getString(R.string.message_video_is_downloading));
        } else if (action == 2) {
        } else if (action == 0) {
            // In mode 0 a tap adds the item's URL to the group's item set and reports the click to
            // the view, instead of opening anything.
            if (getView().getCurrentMode() == 0) {
                group.addItem(history.getUrl());
                if (getView() != null) {
                    getView().onItemClick(groupPosition, history);
                }
                return;
            }
            // A finished item is played if its file still exists; otherwise the view is told the
            // file is missing.
            if (history.getStatus() == 0) {
                File file = new File(group.getChild(childPosition).getLocalPath());
                if (!file.exists()) {
                    getView().onNotFoundDownloadFile(history);
                    return;
                }
                StatisticsReporter.getInstance().sendStatisticWithExtra("downloader", "list_downloaded_click", "open", false);
                StatisticsReporter.getInstance().sendStatisticWithExtra("player", "player_open", "downloader", false);
                playVideo(group, childPosition);
                return;
            }
            // Any other status goes to pause, retry or resume handling.
            handleDownloadAction(group, history, childPosition);

        }
    }

    /**
     * Builds a playlist from every child in the group whose file exists and starts playback at the
     * tapped item's place in that list. With children A (missing), B and C and a tap on C, the
     * list is B, C and playIndex is 1.
     */
    private void playVideo(HistoryGroup group, int childPosition) {
        ArrayList<VideoPlay.Video> videos = new ArrayList<>();
        DownloadHistory playedHis = group.getChild(childPosition);
        String playedPath = playedHis.getLocalPath();
        int playIndex = 0;

        int playListSize = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            String path = group.getChild(i).getLocalPath();
            AdLogUtils.Logger.log("VideoPlay", "file is exits: " + new File(path).exists() + "; path: " + path);
            if (!new File(path).exists()) {
                continue;
            }
            if (path.equals(playedPath)) {
                // playIndex counts only existing files, so it is a position in videos, not the
                // child position.
                playIndex = playListSize;
            }
            VideoPlay.Video video = new VideoPlay.Video();
            video.setTitle(group.getChild(i).getContent().getTaskName());
            video.setUrl("file://" + path);
            videos.add(video);
            playListSize++;
        }
        // If no file exists, nothing is started.
        if (videos.isEmpty()) return;
        VideoPlayActivity.start(getContext(), videos, playIndex);
    }

    private void handleDownloadAction(HistoryGroup group, DownloadHistory history, int childPosition) {
        if (getView() == null) return;
        // An item with status 2 or 6 that the view still reports as pending or running is paused;
        // a status 2 or 6 item the view does not report falls through to resume.
        if ((history.getStatus() == 2 || history.getStatus() == 6) && getView().isPendingOrRunningTask(history)) {
            getView().onDownloadPause(history);
            return;
        }
        if (history.getStatus() == 1) {
            // The Wi-Fi check runs before shouldRetry, so a blocked attempt does not count toward
            // the retry limit.
            if (!checkWifiOnly()) {
                return;
            }
            if (shouldRetry(history)) {
                getView().onDownloadRetry(history);
            } else {
                getView().onRetryTimeOutOfMax(history);
            }
        } else {
            if (!checkWifiOnly()) {
                return;
            }
            getView().onDownloadResume(history);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // The tracker reports back through onResult, and the handler delivers those reports to the
        // view. Both must exist before any progress or status update arrives.
        speedMonitor = new SpeedTracker<>(this);
        handler = new MessageHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops speed tracking, drops retry counts and discards pending speed messages, so none
        // reach the view after destroy.
        speedMonitor.reset();
        retryCounts.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Message handler for speed monitor
     */
    private static class MessageHandler extends WeakHandler<HistoryDownloadPresenter> {

        private static final int MSG_SPEED_UPDATE = 1;

        public MessageHandler(HistoryDownloadPresenter presenter) {
            super(presenter);
        }

        @Override
        protected void onMessage(HistoryDownloadPresenter presenter, Message msg) {
            // Messages are ignored once the view is gone; each speed is formatted and sent to the
            // view under its key.
            if (msg.what == MSG_SPEED_UPDATE && presenter.getView() != null) {
                List<SpeedTracker.Speed<String>> speedList = (List<SpeedTracker.Speed<String>>) msg.obj;
                if (speedList == null) return;
                for (SpeedTracker.Speed<String> speed : speedList) {
                    presenter.getView().onSpeedChange(speed.getKey(), FileNameHelper.formatSpeed(speed.getSpeed()));
                }
            }
        }
    }
}
