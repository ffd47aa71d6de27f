// Replacement for the Qihoo 360 clear SDK's junk cleaner (IClear). It walks the external storage:
// Android/data/<package>/cache folders are app caches; elsewhere .tmp/.temp/.log files are temp
// and log junk, .apk files leftover installers, and folders holding no file empty folders.
// Everything found starts selected, except leftover .apk files (reported as found, cleared only
// when the app selects them: TrashClearActivity shows their found size, not a clearable one) and
// what is white-listed.
package clear.sdk.module.impl;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.cleandroid.sdk.i.IClear;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashCategory;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashInfo;
import com.qihoo.cleandroid.sdk.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrashClearImpl implements IClear {
    /** task order; 33 and 323 are tasks with nothing filed under them */
    private static final int[] TASKS = {TrashCategory.TEMP_AND_LOG, TrashCategory.EMPTY_FOLDER,
            TrashCategory.APP_CACHE, 323, 33, TrashCategory.APK};
    private static final int MAX_DEPTH = 12;

    private static class Listener {
        final ICallbackScan scan;
        final ICallbackClear clear;
        final Handler handler;

        Listener(ICallbackScan scan, ICallbackClear clear, Handler handler) {
            this.scan = scan;
            this.clear = clear;
            this.handler = handler;
        }
    }

    private final Context context;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> whitelist = new HashSet<>();
    private final Map<String, String> options = new LinkedHashMap<>();
    private volatile List<TrashCategory> categories = new ArrayList<>();
    private volatile int status = STATUS_IDLE;
    private volatile boolean canceled;

    public TrashClearImpl(Context context) {
        this.context = context;
    }

    @Override
    public void registerCallback(ICallbackScan scanCallback, ICallbackClear clearCallback, Handler handler) {
        listeners.add(new Listener(scanCallback, clearCallback,
                handler != null ? handler : new Handler(Looper.getMainLooper())));
    }

    @Override
    public void unregisterCallback(ICallbackScan scanCallback, ICallbackClear clearCallback) {
        for (Listener l : listeners) {
            if (l.scan == scanCallback && l.clear == clearCallback) {
                listeners.remove(l);
            }
        }
    }

    @Override
    public void setOption(String key, String value) {
        options.put(key, value);
    }

    private interface Event {
        void send(Listener l);
    }

    private void post(Event event) {
        for (Listener l : listeners) {
            l.handler.post(() -> event.send(l));
        }
    }

    @Override
    public synchronized void scan() {
        if (status == STATUS_SCANNING || status == STATUS_CLEARING) {
            return;
        }
        status = STATUS_SCANNING;
        canceled = false;
        new Thread(this::doScan, "trash-scan").start();
    }

    private void doScan() {
        post(l -> { if (l.scan != null) l.scan.onStart(); });
        Map<Integer, TrashCategory> found = new LinkedHashMap<>();
        for (int type : TASKS) {
            found.put(type, new TrashCategory(type, categoryName(type)));
        }
        File root = Environment.getExternalStorageDirectory();
        File[] top = root.listFiles();
        int max = top == null ? 0 : top.length;
        for (int i = 0; i < max && !canceled; i++) {
            File f = top[i];
            final int progress = i + 1;
            final String desc = f.getAbsolutePath();
            post(l -> { if (l.scan != null) l.scan.onProgressUpdate(progress, max, desc); });
            if (f.isDirectory() && f.getName().equals("Android")) {
                scanAppCaches(new File(f, "data"), found.get(TrashCategory.APP_CACHE));
            } else {
                walk(f, 0, found);
            }
        }
        List<TrashCategory> result = new ArrayList<>();
        long total = 0;
        long clearable = 0;
        for (int type : TASKS) {
            if (canceled) {
                break;
            }
            TrashCategory category = found.get(type);
            category.update();
            for (TrashInfo info : category.trashInfoList) {
                total += info.size;
                if (info.isSelected) {
                    clearable += info.size;
                }
                final long totalSoFar = total;
                final long clearableSoFar = clearable;
                post(l -> {
                    if (l.scan != null) {
                        l.scan.onFoundJunk(totalSoFar, clearableSoFar, info);
                        l.scan.onFoundJunk(type, category.size, category.selectedSize, info);
                    }
                });
            }
            post(l -> { if (l.scan != null) l.scan.onSingleTaskEnd(type, category.size, category.selectedSize); });
            if (!category.trashInfoList.isEmpty()) {
                result.add(category);
            }
        }
        categories = result;
        status = STATUS_SCAN_FINISHED;
        final boolean wasCanceled = canceled;
        post(l -> { if (l.scan != null) l.scan.onAllTaskEnd(wasCanceled); });
    }

    private void scanAppCaches(File dataDir, TrashCategory category) {
        File[] packages = dataDir.listFiles();
        if (packages == null) {
            return;
        }
        for (File pkg : packages) {
            File cache = new File(pkg, "cache");
            long size = sizeOf(cache);
            if (size > 0) {
                TrashInfo info = add(category, cache, size);
                info.packageName = pkg.getName();
                info.desc = SystemUtils.getAppName(pkg.getName(), context.getPackageManager());
            }
        }
    }

    /** returns whether the folder holds no file */
    private boolean walk(File file, int depth, Map<Integer, TrashCategory> found) {
        if (canceled) {
            return false;
        }
        if (file.isFile()) {
            String name = file.getName().toLowerCase(Locale.US);
            if (name.endsWith(".apk")) {
                add(found.get(TrashCategory.APK), file, file.length());
            } else if (name.endsWith(".tmp") || name.endsWith(".temp") || name.endsWith(".log")) {
                add(found.get(TrashCategory.TEMP_AND_LOG), file, file.length());
            }
            return false;
        }
        File[] children = file.listFiles();
        if (children == null || depth > MAX_DEPTH) {
            return false;
        }
        boolean empty = true;
        for (File child : children) {
            empty &= walk(child, depth + 1, found);
        }
        if (empty && depth > 0) {
            add(found.get(TrashCategory.EMPTY_FOLDER), file, 0);
        }
        return empty;
    }

    private TrashInfo add(TrashCategory category, File file, long size) {
        TrashInfo info = new TrashInfo();
        info.type = category.type;
        info.path = file.getAbsolutePath();
        info.desc = file.getName();
        info.size = size;
        info.isInWhiteList = whitelist.contains(info.path);
        info.isSelected = !info.isInWhiteList && category.type != TrashCategory.APK;
        category.trashInfoList.add(info);
        return info;
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    private String categoryName(int type) {
        switch (type) {
            case TrashCategory.TEMP_AND_LOG:
                return "Temp and log files";
            case TrashCategory.APP_CACHE:
                return "App cache";
            case TrashCategory.APK:
                return "Installation packages";
            case TrashCategory.EMPTY_FOLDER:
                return "Empty folders";
            default:
                return "";
        }
    }

    @Override
    public void cancelScan() {
        if (status == STATUS_SCANNING) {
            canceled = true;
        }
    }

    @Override
    public synchronized void clear() {
        if (status == STATUS_SCANNING || status == STATUS_CLEARING) {
            return;
        }
        status = STATUS_CLEARING;
        canceled = false;
        List<TrashInfo> list = getClearList();
        new Thread(() -> doClear(list), "trash-clear").start();
    }

    private void doClear(List<TrashInfo> list) {
        post(l -> { if (l.clear != null) l.clear.onStart(); });
        Set<TrashInfo> cleared = new HashSet<>();
        for (int i = 0; i < list.size() && !canceled; i++) {
            TrashInfo info = list.get(i);
            final int progress = i + 1;
            post(l -> { if (l.clear != null) l.clear.onProgressUpdate(progress, list.size(), info); });
            File file = new File(info.path);
            if (info.type == TrashCategory.APP_CACHE) {
                // the cache folder itself stays, only its content goes
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        delete(child);
                    }
                }
                cleared.add(info);
            } else if (delete(file) || !file.exists()) {
                cleared.add(info);
            }
        }
        List<TrashCategory> left = new ArrayList<>();
        // new category objects: the screen still reads the sizes of the ones it was given
        for (TrashCategory category : categories) {
            TrashCategory rest = new TrashCategory(category.type, category.desc);
            rest.trashInfoList.addAll(category.trashInfoList);
            rest.trashInfoList.removeAll(cleared);
            rest.update();
            if (!rest.trashInfoList.isEmpty()) {
                left.add(rest);
            }
        }
        categories = left;
        status = STATUS_CLEAR_FINISHED;
        final boolean wasCanceled = canceled;
        post(l -> { if (l.clear != null) l.clear.onFinish(wasCanceled); });
    }

    @Override
    public void cancelClear() {
        if (status == STATUS_CLEARING) {
            canceled = true;
        }
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public boolean isScanFinished() {
        return status == STATUS_SCAN_FINISHED || status == STATUS_CLEAR_FINISHED;
    }

    @Override
    public List<TrashCategory> getCategoryList() {
        return categories;
    }

    @Override
    public List<TrashInfo> getClearList() {
        List<TrashInfo> list = new ArrayList<>();
        for (TrashCategory category : categories) {
            for (TrashInfo info : category.trashInfoList) {
                if (info.isSelected && !info.isInWhiteList) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    @Override
    public void onCheckedChanged(TrashInfo info) {
        info.isSelected = !info.isSelected;
        updateCategoryOf(info);
    }

    @Override
    public void onCheckedChanged(TrashCategory category) {
        boolean select = !category.isSelectedAll;
        for (TrashInfo info : category.trashInfoList) {
            info.isSelected = select && !info.isInWhiteList;
        }
        category.update();
    }

    @Override
    public void onWhitelistChanged(TrashInfo info) {
        info.isInWhiteList = !info.isInWhiteList;
        if (info.isInWhiteList) {
            whitelist.add(info.path);
            info.isSelected = false;
        } else {
            whitelist.remove(info.path);
        }
        updateCategoryOf(info);
    }

    private void updateCategoryOf(TrashInfo info) {
        for (TrashCategory category : categories) {
            if (category.trashInfoList.contains(info)) {
                category.update();
            }
        }
    }

    @Override
    public void destroy() {
        canceled = true;
        listeners.clear();
    }
}
