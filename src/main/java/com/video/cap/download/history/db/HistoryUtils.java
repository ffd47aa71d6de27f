/*
 * Static helpers over HistoryDao that use a row's url column as the lookup key, always matching
 * the url after MediaUtils.stripQuery removes its query string. Each lookup takes the first row
 * returned, which is the most recently updated one because the DAO sorts by update_time
 * descending. save uses that lookup to choose between update and insert.
 */
package com.video.cap.download.history.db;

import android.text.TextUtils;
import android.util.Pair;

import com.video.cap.common.util.MediaUtils;
import com.video.cap.download.contentprovider.DownloadHistory;

import java.util.List;

/**
 * 下载历史数据库操作的工具类.
 */
public class HistoryUtils {

    public static int deleteByUrl(HistoryDao dao, String url) {
        if (!TextUtils.isEmpty(url) && dao != null) {
            return dao.delete("url=?", new String[]{MediaUtils.stripQuery(url)});
        }
        return 0;
    }

    /**
     * Returns -1 when the url is empty, the dao is null or no row matches.
     */
    public static long getIdByUrl(HistoryDao dao, String url) {
        if (!TextUtils.isEmpty(url) && dao != null) {
            List<DownloadHistory> histories = dao.query("url=?", new String[]{MediaUtils.stripQuery(url)});
            if (histories != null && !histories.isEmpty()) return histories.get(0).getHistoryId();
        }
        return -1L;
    }

    /**
     * Requires a non-null dao, since no guard precedes the query; returns null when nothing
     * matches.
     */
    public static DownloadHistory findByUrl(HistoryDao dao, String url) {
        List<DownloadHistory> histories = dao.query("url=?", new String[]{MediaUtils.stripQuery(url)});
        if (histories != null && histories.size() > 0) {
            return histories.get(0);
        } else {
            return null;
        }
    }

    public static boolean existsByUrl(HistoryDao dao, String url) {
        if (!TextUtils.isEmpty(url) && dao != null) {
            List<DownloadHistory> histories = dao.query("url=?", new String[]{MediaUtils.stripQuery(url)});
            return histories.size() > 0;
        }
        return false;
    }

    /**
     * Looks up by the full url, copies the found row's id onto history so the update hits that
     * row, and otherwise inserts a new row.
     */
    public static void save(HistoryDao dao, DownloadHistory history) {
        DownloadHistory exist = findByUrl(dao, history.getFullUrl());
        if (exist != null) {
            updateWithId(dao, exist.getHistoryId(), history);
        } else {
            dao.insert(history);
        }
    }

    /**
     * Pair of (rows whose status is not 0, total rows); for example, statuses 0, 2 and 1 give (2,
     * 3).
     */
    public static Pair<Integer, Integer> getStatistics(HistoryDao dao) {
        int finished = 0;
        List<DownloadHistory> histories = getAll(dao);
        if (histories != null) {
            for (DownloadHistory history : histories) {
                if (history.getStatus() != 0) finished++;
            }
        }
        return new Pair<>(finished, histories.size());
    }

    public static void updateDetails(HistoryDao dao, String url, String fileName, String filePath) {
        DownloadHistory exist = findByUrl(dao, url);
        if (exist != null) {
            exist.getContent().setFileName(fileName);
            exist.getContent().setFilePath(filePath);
            dao.update(exist);
        }
    }

    /**
     * Changes the passed history by giving it historyId before the update.
     */
    public static int updateWithId(HistoryDao dao, long historyId, DownloadHistory history) {
        history.setHistoryId(historyId);
        return dao.update(history);
    }

    public static List<DownloadHistory> getAll(HistoryDao dao) {
        return dao.query(null, null);
    }

}
