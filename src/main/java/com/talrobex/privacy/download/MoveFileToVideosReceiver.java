/*
 * Delivers move-complete broadcasts from MoveFileIntentService to a MoveFileCallback. register
 * listens for ACTION_MOVE_FILE_COMPLETE, and onReceive passes the VideoTag extra to the callback
 * if it still exists. The callback is held only weakly, so once it has been garbage-collected the
 * broadcast is ignored.
 */
package com.talrobex.privacy.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.talrobex.privacy.util.album.VideoTag;
import com.video.cap.common.util.Logger;
import com.video.cap.download.receiver.ReceiverLifecycle;

import java.lang.ref.WeakReference;

/**
 * 接收文件移动完成的广播
 */
public class MoveFileToVideosReceiver extends BroadcastReceiver implements ReceiverLifecycle {


    public static final String ACTION_MOVE_FILE_COMPLETE = "download_save_and_move_file";
    public static final String EXTRA_MOVE_FILES = "key_move_files";


    @Override
    public void register(Context context) {
        Logger.debug("VideoFileDownload", "register");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_MOVE_FILE_COMPLETE);
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, intentFilter);
        }
    }

    @Override
    public void unregister(Context context) {
        Logger.debug("VideoFileDownload", "unRegister");
        // Android throws IllegalArgumentException if this receiver is not currently registered, so
        // each call must pair with an earlier register.
        context.unregisterReceiver(this);
    }

    private final WeakReference<MoveFileCallback> callbackRef;

    public MoveFileToVideosReceiver(MoveFileCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("VideoFileDownload", "receive move file to video folder complete receiver: action: " + intent.getAction() + "_" + (callbackRef.get() == null));
        final MoveFileCallback callback = callbackRef.get();
        // The action is checked again even though the filter accepts only this one action.
        if (ACTION_MOVE_FILE_COMPLETE.equals(intent.getAction()) && callback != null) {
            final VideoTag dir = intent.getParcelableExtra(EXTRA_MOVE_FILES);
            callback.onFileMoved(dir);
        }
    }


    public interface MoveFileCallback {
        void onFileMoved(VideoTag video);
    }
}
