// Replacement for the Qihoo 360 clear SDK: the junk cleaner. scan() looks through the device
// storage for junk on a worker thread and reports, for each category in turn, the junk found and
// the end of that category's task; clear() deletes the selected, not white-listed junk. The
// callbacks run on the Handler given with them. getStatus(): STATUS_SCANNING or STATUS_CLEARING
// while running.
package com.qihoo.cleandroid.sdk.i;

import android.os.Handler;

import com.qihoo.cleandroid.sdk.i.trashclear.TrashCategory;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashInfo;

import java.util.List;

public interface IClear {
    int STATUS_IDLE = 0;
    int STATUS_SCAN_FINISHED = 2;
    int STATUS_CLEAR_FINISHED = 3;
    int STATUS_SCANNING = 4;
    int STATUS_CLEARING = 5;

    interface ICallbackScan {
        void onStart();

        void onProgressUpdate(int progress, int max, String desc);

        void onFoundJunk(long totalSize, long clearableSize, TrashInfo junkInfo);

        void onFoundJunk(int groupType, long groupSize, long groupClearableSize, TrashInfo junkInfo);

        void onSingleTaskEnd(int groupType, long groupSize, long groupClearableSize);

        void onAllTaskEnd(boolean canceled);
    }

    interface ICallbackClear {
        void onStart();

        void onProgressUpdate(int progress, int max, TrashInfo clearingInfo);

        void onFinish(boolean canceled);
    }

    void registerCallback(ICallbackScan scanCallback, ICallbackClear clearCallback, Handler handler);

    void unregisterCallback(ICallbackScan scanCallback, ICallbackClear clearCallback);

    void setOption(String key, String value);

    void scan();

    void cancelScan();

    void clear();

    void cancelClear();

    int getStatus();

    boolean isScanFinished();

    List<TrashCategory> getCategoryList();

    List<TrashInfo> getClearList();

    void onCheckedChanged(TrashInfo info);

    void onCheckedChanged(TrashCategory category);

    void onWhitelistChanged(TrashInfo info);

    void destroy();
}
