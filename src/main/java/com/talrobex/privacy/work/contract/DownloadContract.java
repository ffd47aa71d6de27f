/*
 * Splits a download-history screen in two. The view shows speed, pause, resume, retry and errors.
 * The presenter holds the histories, the selection, the grouping and the index lookups. Rows are
 * addressed in two ways: by flat position (getHistoryAt, indexOfHistory, indexOfFileName) and by
 * group and child (getGroupPosition, onItemAction). Both halves declare getDownloadingHistories.
 */
package com.talrobex.privacy.work.contract;

import android.util.Pair;

import com.talrobex.privacy.base.BaseView;
import com.talrobex.privacy.download.data.HistoryGroup;
import com.video.cap.download.contentprovider.DownloadHistory;

import java.util.List;

public interface DownloadContract {
    interface View extends BaseView {

        boolean isPendingOrRunningTask(DownloadHistory history);

        /**
         * speed and timeRemaining arrive as ready-made strings, so the view shows them without
         * formatting.
         */
        void onSpeedChange(String speed, String timeRemaining);

        void onDownloadPause(DownloadHistory history);

        void onDownloadResume(DownloadHistory history);

        void onDownloadRetry(DownloadHistory history);

        void onNotFoundDownloadFile(DownloadHistory history);

        void onRetryTimeOutOfMax(DownloadHistory history);

        void onItemClick(int position, DownloadHistory history);

        void gotoSettingFragment();

        void onDeleteComplete();

        int getCurrentMode();

        List<DownloadHistory> getDownloadingHistories();

        boolean isExpandGroup(int position);
    }

    interface Presenter{

        boolean isAnySelected();

        void deleteHistories(List<DownloadHistory> downloadHistoryList, boolean deleteOriginFile);

        void onItemAction(int groupPosition, int childPosition, int action, HistoryGroup group);

        List<DownloadHistory> getHistories();

        List<DownloadHistory> getSelectedHistories();

        /**
         * The pair holds a group index and a child index for the history, for the grouped list
         * built by groupHistories.
         */
        Pair<Integer, Integer> getGroupPosition(DownloadHistory history);

        DownloadHistory getHistoryAt(int position);

        List<DownloadHistory> getDownloadingHistories();

        int indexOfHistory(DownloadHistory history);

        int indexOfFileName(String fileName);

        /**
         * Progress update for the history whose full URL is fileName. Returns its row, or -1.
         */
        int updateProgress(String fileName, long currentLength);

        boolean isAllSelected();

        List<HistoryGroup> groupHistories(List<DownloadHistory> downloadHistoryList);

        /**
         * Returns an int, as updateProgress does. The declaration does not say what that int
         * means.
         */
        int updateDownloadStatus(DownloadHistory history);
    }
}
