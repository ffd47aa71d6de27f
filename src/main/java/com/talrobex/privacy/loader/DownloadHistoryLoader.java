package com.talrobex.privacy.loader;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.video.cap.download.DownloadManager;
import com.video.cap.download.contentprovider.DownloadHistory;

import java.util.List;

/**
 * Loads every download history row off the main thread for the downloads screen.
 */
public class DownloadHistoryLoader extends AsyncTaskLoader<List<DownloadHistory>> {

    public DownloadHistoryLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Nullable
    @Override
    public List<DownloadHistory> loadInBackground() {
        return DownloadManager.getInstance().getAllHistory(getContext());
    }
}
