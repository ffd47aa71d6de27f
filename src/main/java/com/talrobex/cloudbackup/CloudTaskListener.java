/*
 * Defines the callbacks for a cloud task's start, error and completion, plus ListenerBroadcaster,
 * which forwards each callback to every registered listener. The broadcaster logs the event on the
 * calling thread, then runs the fan-out at once on the main thread or hands it to
 * ThreadUtils.runOnMainThread from any other thread. Listeners are kept in a copy-on-write list,
 * so they can be added or removed while a dispatch is running.
 */
package com.talrobex.cloudbackup;

import android.os.Looper;

import com.talrobex.cloudbackup.data.CloudEntity;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.framework.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @Describe 请求任务执行监听接口
 */

public interface CloudTaskListener {
    /**
     * 开始
     * @param entity 开始的任务实体
     */
    void onStart(CloudEntity entity);
    
    /**
     * 错误
     * @param errorCode 错误码
     * @param entity 错误的任务实体
     * @param e 错误时候的异常
     */
    void onError(int errorCode, CloudEntity entity, Exception e);
    
    /**
     * 完成
     * @param entity 完成的任务实体
     */
    void onComplete(CloudEntity entity);
    
    
    /**
     * 将回调分发给所有注册的监听器，非主线程时切到主线程分发
     */
    class ListenerBroadcaster implements CloudTaskListener {
        
        /**
         * Copy-on-write, so the for-each loops below walk a snapshot; a listener that adds or
         * removes listeners from inside its callback does not break the loop in progress.
         */
        private List<CloudTaskListener> listeners = new CopyOnWriteArrayList<>();
        
        /**
         * Ignores null and any listener already registered (checked with equals), so a listener is
         * called at most once per event.
         */
        void addListener(CloudTaskListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
        
        void removeListener(CloudTaskListener listener) {
            this.listeners.remove(listener);
        }
        
        @Override
        public void onStart(CloudEntity entity) {
            if (entity != null) {
                Logger.log("CloudSyncManager", " 任务请求开始： " + entity.toString());
            }
            // The runnable captures entity as it is now; a listener list changed before the posted
            // runnable runs is seen in its new state.
            Runnable r = () -> {
                for (CloudTaskListener listener : listeners) {
                    listener.onStart(entity);
                }
            };
            // On the main looper the listeners run before this method returns; on any other thread
            // the call returns first and they run later.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                ThreadUtils.runOnMainThread(r);
            } else {
                r.run();
            }
        }
        
        @Override
        public void onError(int errorCode, CloudEntity entity, Exception e) {
            // Unlike onStart and onComplete, this logs even when entity is null, printing "null"
            // in its place.
            Logger.log("CloudSyncManager", "任务请求错误：key: " + (entity != null ? entity.toString() : "null") + " ;" +
                    "error code: " + errorCode);
            Runnable r = () -> {
                for (CloudTaskListener listener : listeners) {
                    listener.onError(errorCode, entity, e);
                }
            };
            if (Looper.getMainLooper() != Looper.myLooper()) {
                ThreadUtils.runOnMainThread(r);
            } else {
                r.run();
            }
        }
        
        @Override
        public void onComplete(CloudEntity entity) {
            if (entity != null) {
                Logger.log("CloudSyncManager", " 任务请求完成： " + entity.toString());
            }
            Runnable r = () -> {
                for (CloudTaskListener listener : listeners) {
                    listener.onComplete(entity);
                }
            };
            if (Looper.getMainLooper() != Looper.myLooper()) {
                ThreadUtils.runOnMainThread(r);
            } else {
                r.run();
            }
        }
    }
}
