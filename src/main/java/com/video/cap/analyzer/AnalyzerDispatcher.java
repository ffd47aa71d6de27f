/*
 * Runs analyzer work on a dedicated HandlerThread and delivers each result on the main thread.
 * dispatch maps a TaskMessage type to a message code and posts it to workerHandler. The worker
 * resolves the page host, then loads a script, reads a cached script, or checks whitelist rules.
 * It posts the result together with the caller's callback to mainHandler, which invokes it.
 */
package com.video.cap.analyzer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.video.cap.cache.CacheProvider;
import com.video.cap.model.CheckResult;
import com.video.cap.common.Callback;
import com.video.cap.common.util.MediaUtils;

public class AnalyzerDispatcher {
    private final HandlerThread thread;
    private final Handler workerHandler;
    private final Handler mainHandler;
    /**
     * The codes are reused by both queues. On the worker, obj is a TaskMessage; on the main
     * thread, obj is a Pair whose layout depends on the code. The casts must match the sending
     * side.
     */
    private static final int MSG_STRING_RESULT=0x01;
    private static final int MSG_ANALYZE_RESULT=0x02;
    private static final int MSG_COMPLETE=0x03;
    private HostResolver hostResolver;
    private ScriptLoader scriptLoader;
    private CacheProvider cache;
    public AnalyzerDispatcher(HostResolver hostResolver,ScriptLoader scriptLoader,CacheProvider cacheProvider){
        this.scriptLoader=scriptLoader;
        this.hostResolver=hostResolver;
        this.cache=cacheProvider;
        thread = new HandlerThread("web_video_analyzer");
        // Started before the Handler is built because getLooper() returns null for a thread that
        // is not running.
        thread.start();
        // This anonymous Handler reads mainHandler, which is assigned further down. No message can
        // reach it before dispatch is called on the finished object.
        workerHandler =new Handler(thread.getLooper()){
            //此处调用Loader获取脚本和分析
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case MSG_STRING_RESULT:
                        TaskMessage<Pair<String,com.video.cap.common.Callback<String>>> scriptTask=(TaskMessage<Pair<String,com.video.cap.common.Callback<String>>>) msg.obj;
                        String url=scriptTask.payload.first;
                        String host=MediaUtils.getHost(url);
                        // Maps the page host to the host that has script info, for example a
                        // subdomain to a parent domain, before loading.
                        String resolvedHost = hostResolver.resolve(host);
                        scriptLoader.load(scriptTask.payload.first, resolvedHost, new ScriptLoadCallback() {
                            @Override
                            public void onLoaded(String url) {
                                // A null callback still triggers the load, but no result message
                                // is posted.
                                if(scriptTask.payload.second!=null){
                                    Message mainMessage = mainHandler.obtainMessage(MSG_STRING_RESULT);
                                    Pair<String, com.video.cap.common.Callback<String>> resultPayload=new Pair<>(url,scriptTask.payload.second);
                                    mainMessage.obj=resultPayload;
                                    mainHandler.sendMessage(mainMessage);
                                }
                            }
                        });
                       
                        break;
                    case MSG_COMPLETE:
                        TaskMessage<Pair<String,AnalyzeListener>> listenerTask=(TaskMessage<Pair<String,AnalyzeListener>>) msg.obj;
                        String pageUrl=listenerTask.payload.first;
                        String useThisHost=MediaUtils.getHost(pageUrl);
                        String hostToMatch=hostResolver.resolve(useThisHost);
                        // No load is started here. The listener gets whatever the cache currently
                        // holds for the resolved host, which AnalyzeListener allows to be null.
                        String script=cache.getCache().get(hostToMatch);
                        Message completeMessage = mainHandler.obtainMessage(MSG_COMPLETE);
                        // The original (url, listener) pair is nested as first, so the main side
                        // reads first.first for the url and first.second for the listener.
                        completeMessage.obj=new Pair<>(listenerTask.payload,script);
                        mainHandler.sendMessage(completeMessage);
                        break;
                    case MSG_ANALYZE_RESULT:
                        TaskMessage<Pair<String,AnalyzeCallback>> analyzeTask = (TaskMessage<Pair<String, AnalyzeCallback>>) msg.obj;
                        String analyzeUrl=analyzeTask.payload.first;
                        // Returns null for an empty url; that null is still delivered to a
                        // non-null callback.
                        CheckResult result = hostResolver.analyze(analyzeUrl);
                        if(analyzeTask.payload.second!=null){
                            Message mainMessage = mainHandler.obtainMessage(MSG_ANALYZE_RESULT);
                            Pair<CheckResult, AnalyzeCallback> resultPayload=new Pair<>(result,analyzeTask.payload.second);
                            mainMessage.obj=resultPayload;
                            mainHandler.sendMessage(mainMessage);
                        }
                        break;
                }
            }
        };
        mainHandler=new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                switch (msg.what){
                    case MSG_STRING_RESULT:
                        Pair<String, com.video.cap.common.Callback<String>> strCallbackPair=(Pair<String, com.video.cap.common.Callback<String>>) msg.obj;
                        if (strCallbackPair.second != null) {
                            strCallbackPair.second.onResult(strCallbackPair.first);
                        }
                        break;
                    case MSG_ANALYZE_RESULT:
                        Pair<CheckResult, AnalyzeCallback> analyzeCallbackPair=(Pair<CheckResult, AnalyzeCallback>) msg.obj;
                        if (analyzeCallbackPair.second != null) {
                            analyzeCallbackPair.second.onResult(analyzeCallbackPair.first);
                        }
                        break;
                    case MSG_COMPLETE:
                        Pair<Pair<String,AnalyzeListener>,String> analyzeListenerInfo=(Pair<Pair<String,AnalyzeListener>,String>) msg.obj;
                        // Completion is always posted from the worker, so the null-listener check
                        // happens only here.
                        if (analyzeListenerInfo.first.second != null) {
                            analyzeListenerInfo.first.second.onComplete(analyzeListenerInfo.first.first,analyzeListenerInfo.second);
                        }

                        break;
                }
            }
        };
    }
    public <T> void dispatch(TaskMessage<T> taskMessage){
        // Null tasks, and types other than the three TYPE_ constants, are dropped without any
        // callback.
        if(taskMessage==null)return;
        if(taskMessage.type==TaskMessage.TYPE_STRING_CALLBACK){
            Message msg = workerHandler.obtainMessage(MSG_STRING_RESULT);
            msg.obj=taskMessage;
            workerHandler.sendMessage(msg);
        }else if(taskMessage.type==TaskMessage.TYPE_RESULT_CALLBACK){
            Message msg = workerHandler.obtainMessage(MSG_ANALYZE_RESULT);
            msg.obj=taskMessage;
            workerHandler.sendMessage(msg);
        }else if(taskMessage.type==TaskMessage.TYPE_LISTENER_CALLBACK){
            Message msg = workerHandler.obtainMessage(MSG_COMPLETE);
            msg.obj=taskMessage;
            workerHandler.sendMessage(msg);
        }

    }

    public void shutdown(){
        // Quitting the looper discards messages still queued on the worker. Clearing mainHandler
        // also drops results already posted, so their callbacks never run.
        thread.quit();
        workerHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
    }

}
