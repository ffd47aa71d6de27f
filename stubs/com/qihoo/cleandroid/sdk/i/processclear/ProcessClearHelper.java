// Replacement for the Qihoo 360 clear SDK's process cleaner: scan() lists the running processes
// of other apps through ActivityManager, with their memory; clear() kills those apps' background
// processes. Both run on a worker thread; the callbacks run on the main thread.
package com.qihoo.cleandroid.sdk.i.processclear;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.cleandroid.sdk.ResultSummaryInfo;
import com.qihoo.cleandroid.sdk.utils.SystemUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProcessClearHelper {
    private static final int RESULT_OK = 0;
    private static final int RESULT_CANCELED = 1;

    private final Context context;
    private final ActivityManager am;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ICallbackScan2 scanCallback;
    private ICallbackClear clearCallback;
    private volatile List<AppPackageInfo> result = new ArrayList<>();
    private volatile boolean scanFinished = true;
    private volatile boolean clearFinished = true;
    private volatile boolean canceled;

    public ProcessClearHelper(Context context) {
        this.context = context.getApplicationContext();
        this.am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public void setCallback(ICallbackScan2 scanCallback, ICallbackClear clearCallback) {
        this.scanCallback = scanCallback;
        this.clearCallback = clearCallback;
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    public void scan() {
        scanFinished = false;
        canceled = false;
        new Thread(() -> {
            post(() -> { if (scanCallback != null) scanCallback.onStart(); });
            Map<String, AppPackageInfo> apps = new LinkedHashMap<>();
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            int max = processes == null ? 0 : processes.size();
            long total = 0;
            for (int i = 0; i < max && !canceled; i++) {
                ActivityManager.RunningAppProcessInfo process = processes.get(i);
                final int progress = i + 1;
                post(() -> { if (scanCallback != null) scanCallback.onProgressUpdate(progress, max); });
                if (process.pkgList == null) {
                    continue;
                }
                long memory = processMemory(process.pid);
                for (String pkg : process.pkgList) {
                    if (pkg.equals(context.getPackageName())) {
                        continue;
                    }
                    AppPackageInfo info = apps.get(pkg);
                    if (info == null) {
                        info = new AppPackageInfo();
                        info.packageName = pkg;
                        info.appName = SystemUtils.getAppName(pkg, context.getPackageManager());
                        apps.put(pkg, info);
                    }
                    info.usedMemory += memory;
                    total += memory;
                    final AppPackageInfo found = info;
                    final long count = apps.size();
                    final long size = total;
                    post(() -> { if (scanCallback != null) scanCallback.onFoundJunk(count, size, found); });
                }
            }
            result = new ArrayList<>(apps.values());
            scanFinished = true;
            final int code = canceled ? RESULT_CANCELED : RESULT_OK;
            post(() -> { if (scanCallback != null) scanCallback.onFinished(code); });
        }, "process-scan").start();
    }

    private long processMemory(int pid) {
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{pid});
        return infos == null || infos.length == 0 || infos[0] == null ? 0 : infos[0].getTotalPss() * 1024L;
    }

    public void cancelScan() {
        if (!scanFinished) {
            canceled = true;
        }
    }

    public void clear() {
        clearFinished = false;
        canceled = false;
        final List<AppPackageInfo> apps = result;
        new Thread(() -> {
            post(() -> { if (clearCallback != null) clearCallback.onStart(); });
            for (int i = 0; i < apps.size() && !canceled; i++) {
                String pkg = apps.get(i).packageName;
                am.killBackgroundProcesses(pkg);
                final int progress = i + 1;
                post(() -> { if (clearCallback != null) clearCallback.onProgress(progress, apps.size(), pkg, 0); });
            }
            clearFinished = true;
            final int code = canceled ? RESULT_CANCELED : RESULT_OK;
            post(() -> { if (clearCallback != null) clearCallback.onFinished(code); });
        }, "process-clear").start();
    }

    public void cancelClear() {
        if (!clearFinished) {
            canceled = true;
        }
    }

    public boolean isScanFinished() {
        return scanFinished;
    }

    public boolean isClearFinished() {
        return clearFinished;
    }

    public List<AppPackageInfo> getScanResultList() {
        return result;
    }

    public ResultSummaryInfo getResultSummaryInfo() {
        ResultSummaryInfo info = new ResultSummaryInfo();
        for (AppPackageInfo app : result) {
            info.count++;
            info.size += app.usedMemory;
        }
        info.selectedCount = info.count;
        info.selectedSize = info.size;
        return info;
    }

    public void destroy() {
        canceled = true;
        scanCallback = null;
        clearCallback = null;
    }
}
