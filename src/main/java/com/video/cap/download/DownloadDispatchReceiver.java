/*
 * Sends and receives a broadcast announcing a finished download with its DownloadHistory attached;
 * subclasses get the history through onDownloadComplete.
 */
package com.video.cap.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.video.cap.download.contentprovider.DownloadHistory;

public abstract class DownloadDispatchReceiver extends BroadcastReceiver {

    public static final String ACTION_DOWNLOAD_COMPLETE = "download_complete_item";
    private static final String EXTRA_HISTORY_ITEM = "history_item";

    public static void sendDownloadComplete(Context context, DownloadHistory history) {
        Intent intent = new Intent();
        intent.setAction(ACTION_DOWNLOAD_COMPLETE);
        // setPackage restricts delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_HISTORY_ITEM, history);

        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // Broadcasts with any other action are ignored.
        if (TextUtils.equals(intent.getAction(), ACTION_DOWNLOAD_COMPLETE)) {
            // This is null when the broadcast carries no history extra, which is why the parameter
            // below is @Nullable.
            DownloadHistory history = intent.getParcelableExtra(EXTRA_HISTORY_ITEM);

            onDownloadComplete(context, history);
        }
    }


    protected abstract void onDownloadComplete(Context context, @Nullable DownloadHistory history);

}
