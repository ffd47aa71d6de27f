/*
 * Offers one lazily created, process-wide entry point to the host analyzer. A Config from
 * Config.Builder must be set before getAnalyzer, which builds one DefaultHostAnalyzer from it and
 * returns that same object afterwards. DefaultHostAnalyzer wires a HostResolver, a ScriptLoader
 * and an AnalyzerDispatcher around one shared CacheProvider. Each public call wraps its arguments
 * in a TaskMessage, so results arrive later on the main thread.
 */
package com.video.cap.analyzer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.video.cap.cache.CacheProvider;
import com.video.cap.cache.DefaultCacheProvider;
import com.video.cap.cache.disk.DiskStore;
import com.video.cap.cache.disk.FileDiskStore;
import com.video.cap.cache.memory.LruMemoryCache;
import com.video.cap.cache.memory.MemoryCache;
import com.video.cap.common.Callback;

/**
 * 网页视频检测管理类
 */
public class HostAnalyzerManager {
    public static final String TAG = "HostAnalyzerManager";
    private static HostAnalyzerManager instance;
    private Config config;
    private HostAnalyzer analyzer;

    private HostAnalyzerManager() {
    }

    /**
     * 获取单例
     *
     * @return HostAnalyzerManager
     */
    public static HostAnalyzerManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (HostAnalyzerManager.class) {
                if (instance == null) {
                    instance = new HostAnalyzerManager();
                }
            }
        }
        return instance;
    }

    /**
     * 接入方自己设置Config
     *
     * @param config 配置
     */
    public void setConfig(Config config) {
        // Only matters while no analyzer exists yet; an analyzer already built keeps the old
        // Config.
        this.config = config;
    }

    /**
     * Synchronized so that concurrent first calls create only one DefaultHostAnalyzer.
     */
    public synchronized HostAnalyzer getAnalyzer() {
        if (config == null) {
            throw new IllegalArgumentException("you must call config()");
        }
        if (analyzer == null) {
            analyzer = new DefaultHostAnalyzer(config);
        }
        return analyzer;
    }

    public static class DefaultHostAnalyzer implements HostAnalyzer {
        private AnalyzerDispatcher dispatcher;
        private HostResolver hostResolver;
        private ScriptLoader scriptLoader;
        private Context context;

        public DefaultHostAnalyzer(Config config) {
            this.context=config.context;
            DiskStore diskStore;
            if (config.diskStore == null) {
                diskStore = new FileDiskStore();
            } else {
                diskStore = config.diskStore;
            }
            MemoryCache memoryCache;
            if (config.memoryCache == null) {
                memoryCache = new LruMemoryCache();
            } else {
                memoryCache = config.memoryCache;
            }

            // The same CacheProvider goes to ScriptLoader, which checks it before downloading, and
            // to the dispatcher, which reads script text from it for analyzeWithListener.
            CacheProvider cacheProvider = new DefaultCacheProvider(diskStore, memoryCache, config.infoProvider);
            this.hostResolver=new HostResolver(config.infoProvider);
            // infoProvider, downloader and scriptCacheDir get no defaults. An empty scriptCacheDir
            // makes every download return early without a callback.
            this.scriptLoader=new ScriptLoader(config.infoProvider,cacheProvider,config.downloader,config.scriptCacheDir);
            dispatcher=new AnalyzerDispatcher(hostResolver,scriptLoader,cacheProvider);
        }

        @Override
        public void release() {
            // Stops the worker thread, but the manager keeps returning this same analyzer.
            dispatcher.shutdown();
        }

        @Override
        public void analyze(String url, AnalyzeCallback callback) {
            // There is no empty-url check here. HostResolver.analyze turns an empty url into a
            // null CheckResult, which still reaches the callback.
            Pair<String, AnalyzeCallback> taskPayload=new Pair<>(url,callback);
            TaskMessage<Pair<String,AnalyzeCallback>> taskMessage=new TaskMessage<>();
            taskMessage.type=TaskMessage.TYPE_RESULT_CALLBACK;
            taskMessage.payload=taskPayload;
            dispatcher.dispatch(taskMessage);
        }

        @Override
        public void analyzeWithListener(String url, AnalyzeListener analyzeListener) {
            if (analyzeListener != null) {
                // onStart runs synchronously on the caller's thread, before anything is
                // dispatched.
                analyzeListener.onStart();
            }
            if(TextUtils.isEmpty(url)){
                if (analyzeListener != null) {
                    // An empty url completes at once, on the caller's thread, with a null script
                    // and no worker involvement.
                    analyzeListener.onComplete(url,null);
                }
                return;
            }
            TaskMessage<Pair<String,AnalyzeListener>> taskMessage=new TaskMessage<>();
            Pair<String, AnalyzeListener> taskPayload=new Pair<>(url,analyzeListener);

            taskMessage.type=TaskMessage.TYPE_LISTENER_CALLBACK;
            taskMessage.payload=taskPayload;
            dispatcher.dispatch(taskMessage);

        }

        @Override
        public void fetchScript(String url, Callback<String> callback) {
            // Unlike analyzeWithListener, an empty url returns here without ever calling the
            // callback.
            if(TextUtils.isEmpty(url))return;
            TaskMessage<Pair<String, Callback<String>>> taskMessage=new TaskMessage<>();
            Pair<String, Callback<String>> taskPayload=new Pair<>(url,callback);
            taskMessage.type=TaskMessage.TYPE_STRING_CALLBACK;
            taskMessage.payload=taskPayload;
            dispatcher.dispatch(taskMessage);
        }

        @Override
        public void clearCache() {
            // Clears only HostResolver's host and rule maps; script text held by the CacheProvider
            // is left in place.
            hostResolver.clear();
        }
    }

    public static class Config {
        private Context context;
        private MemoryCache memoryCache;
        private DiskStore diskStore;
        private ScriptInfoProvider infoProvider;
        private ScriptDownloader downloader;
        private String scriptCacheDir;
        /**
         * Only reachable through Builder.build, which copies every field as set, nulls included.
         */
        private Config(Builder builder) {
            this.scriptCacheDir = builder.scriptCacheDir;
            this.context = builder.context;
            this.infoProvider = builder.infoProvider;
            this.downloader = builder.downloader;
            this.diskStore = builder.diskStore;
            this.memoryCache = builder.memoryCache;
        }

        public static class Builder {
            private Context context;
            private MemoryCache memoryCache;
            private DiskStore diskStore;
            private ScriptInfoProvider infoProvider;
            private ScriptDownloader downloader;
            private String scriptCacheDir;

            public Builder setScriptCacheDir(String scriptCacheDir) {
                this.scriptCacheDir = scriptCacheDir;
                return this;
            }

            public Builder setContext(Context context) {
                // Stores the application context; a null argument throws NullPointerException
                // here.
                this.context = context.getApplicationContext();
                return this;
            }

            public Builder setInfoProvider(ScriptInfoProvider infoProvider) {
                this.infoProvider = infoProvider;
                return this;
            }

            public Builder setDownloader(ScriptDownloader downloader) {
                this.downloader = downloader;
                return this;
            }

            public Builder setMemoryCache(MemoryCache memoryCache) {
                this.memoryCache = memoryCache;
                return this;
            }

            public Builder setDiskStore(DiskStore diskStore) {
                this.diskStore = diskStore;
                return this;
            }

            /**
             * No fields are checked. Only diskStore and memoryCache get defaults, in
             * DefaultHostAnalyzer.
             */
            public Config build() {
                return new Config(this);
            }
        }
    }
}
