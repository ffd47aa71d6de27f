/*
 * Keeps the app's install and upgrade history in memory and in a JSON file named
 * app_version_link_file in the app's files directory. The list loads lazily: loadLinks and
 * getLinkData reuse a non-empty in-memory list and otherwise read the file. When the file exists
 * but is empty or yields no links, they fall back to a single install link for the current
 * version. saveLink appends to the loaded list and rewrites the whole file. fetchLinkText and
 * getLinkData render the list as newline-separated text.
 */
package com.talrobex.privacy.work.versionlink;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.framework.utils.collection.CollectionUtils;
import com.talrobex.framework.utils.FileExtensionUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.application.PrivacySpaceApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class VersionLinkRepository {

    /**
     * loadFromFile and initDefaultLinks replace this list outright, always with a
     * CopyOnWriteArrayList.
     */
    @NonNull
    private List<VersionLink> links = new CopyOnWriteArrayList<>();

    private static final Gson gson = new Gson();

    @NonNull
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    @NonNull
    private final UploadStatusLogger statusLogger = new UploadStatusLogger();

    /**
     * Formats name and code as name_code, giving "2.1.3_24".
     */
    private String getAppVersion() {
        return String.format("%s_%s", "2.1.3", Integer.valueOf(24));
    }

    /**
     * Appends only after loading, so history already in the file is kept ahead of the new link.
     * With a non-empty list, the add and the write run on the caller's thread. Otherwise they run
     * inside the task given to ThreadUtils.execute.
     */
    public void saveLink(@NonNull final VersionLink link) {
        loadLinks(new VersionLinkStore.LinkListCallback() {
            @Override
            public void onLoaded(@NonNull List<VersionLink> list) {
                addLink(link);
                saveToFile();
            }

            @Override
            public void onError(int status) {

            }
        });
    }

    public VersionLink createLink(@NonNull @VersionLinkStore.LinkType String type) {
        return new VersionLink(formatCurrentTime(), type, getAppVersion());
    }

    /**
     * Serializes the whole list and overwrites the file. The write lock keeps loadFromFile's
     * read-locked section from running at the same moment.
     */
    public void saveToFile() {
        try {
            lock.writeLock().lock();
            String json = gson.toJson(links);
            Logger.log(VersionLinkManager.logTag, "\u5199\u5165\u5347\u7ea7\u94fe\u5230\u672c\u5730\u6587\u4ef6\u5b58\u50a8, json\u4e32 : " + json);
            File file = new File(PrivacySpaceApplication.instance().getFilesDir(), "app_version_link_file");
            ensureFileExists(file);
            Logger.log(VersionLinkManager.logTag, "\u5f00\u59cb\u5199app_version_link_file\u6587\u4ef6\uff0cjson : " + json);
            FileExtensionUtils.writeFile(json, file);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @WorkerThread
    private void loadFromFile() {
        try {
            lock.readLock().lock();
            File file = new File(PrivacySpaceApplication.instance().getFilesDir(), "app_version_link_file");
            if (ensureFileExists(file)) {
                String content = FileExtensionUtils.readFile(file);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        List<VersionLink> parsed = gson.fromJson(content, new com.google.gson.reflect.TypeToken<List<VersionLink>>() {
                        }.getType());
                        if (parsed != null) {
                            links = new CopyOnWriteArrayList<>(parsed);
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
                // The default set here lives only in memory until the next saveToFile writes it
                // out.
                ensureValid(content, links);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 格式化当前时间
     *
     * @return 格式化后的当前时间
     */
    @SuppressWarnings("SimpleDateFormat")
    private String formatCurrentTime() {
        // Produces text in the pattern yyyy-MM-dd HH:mm:ss in the device's current time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis());
    }

    @WorkerThread
    public String getLinkData() {
        if (CollectionUtils.isNotEmpty(links)) {
            Logger.log(VersionLinkManager.logTag, "\u540c\u6b65\u65b9\u6cd5\u83b7\u53d6\u6587\u4ef6\u4e2d\u7684\u5347\u7ea7\u94fe\u6570\u636e\uff0c\u5df2\u52a0\u8f7d\u5230\u5185\u5b58\u4e2d\uff0c \u4e0d\u9700\u8981\u518d\u8fdb\u884cio\u8bfb\u6587\u4ef6\uff0c\u76f4\u63a5\u8fd4\u56de");
            return buildLinkText(links);
        } else {
            Logger.log(VersionLinkManager.logTag, "\u540c\u6b65\u65b9\u6cd5\u83b7\u53d6\u6587\u4ef6\u4e2d\u7684\u5347\u7ea7\u94fe\u6570\u636e\uff0c\u672a\u52a0\u8f7d\u5230\u5185\u5b58\u4e2d\uff0c \u5f00\u59cb\u8fdb\u884cio\u8bfb\u6587\u4ef6");
            loadFromFile();
            return buildLinkText(links);
        }
    }

    /**
     * Fallback history: one install link stamped with the current time and version.
     */
    private void initDefaultLinks() {
        VersionLink defaultLink = createLink(VersionLinkStore.installType);
        links = new CopyOnWriteArrayList<>();
        links.add(defaultLink);
    }

    /**
     * Falls back when the text was empty or the list ended up empty. For example, a file
     * containing "[]" parses to an empty list and is replaced by the default.
     */
    private void ensureValid(String content, List<VersionLink> links) {
        if (TextUtils.isEmpty(content) || !CollectionUtils.isNotEmpty(links)) {
            Logger.log(VersionLinkManager.logTag, "\u8bfb\u53d6\u5230\u5347\u7ea7\u94fe\u672c\u5730\u6587\u4ef6\u5df2\u635f\u574f\uff0capp_version_link_file\u6587\u4ef6\uff0c\u5199\u5165\u5f53\u524d\u7248\u672c\u9ed8\u8ba4\u6570\u636e");
            initDefaultLinks();
        }
    }

    private void addLink(@NonNull VersionLink link) {
        links.add(link);
    }

    /**
     * The callback runs on whichever thread loadLinks finishes on: the caller's thread when the
     * list is already in memory, otherwise the task's thread.
     */
    public void fetchLinkText(@NonNull VersionLinkStore.LinkCallback callback) {
        loadLinks(new VersionLinkStore.LinkListCallback() {
            @Override
            public void onLoaded(@NonNull List<VersionLink> list) {
                callback.onSuccess(buildLinkText(list));
            }

            @Override
            public void onError(int status) {
                callback.onError(status);
                statusLogger.logStatus(UploadStatusLogger.memoryEmpty);
            }
        });
    }

    /**
     * Puts "\n" between entries and none after the last, so two links give "<first>\n<second>".
     * Null entries are skipped.
     */
    private String buildLinkText(@NonNull List<VersionLink> links) {
        StringBuilder builder = new StringBuilder();
        int size = links.size();
        for (int i = 0; i < size; i++) {
            VersionLink link = links.get(i);
            if (link != null) {
                builder.append(link.toString());
                if (size > 1 && i != size - 1) {
                    builder.append("\n");
                }
            }
        }
        Logger.log(VersionLinkManager.logTag, "\u6784\u5efa\u5347\u7ea7\u94fe\u4e0a\u62a5\u53c2\u6570\uff0c \u5e94\u7528\u94fe\u7684\u5b57\u7b26\u4e32\u4e3a : " + builder.toString());
        return builder.toString();
    }

    /**
     * Returns true only when the file already existed. When it is missing, this creates the parent
     * directories and an empty file and returns false, so the caller reads nothing that time.
     */
    private boolean ensureFileExists(File file) {
        if (!file.exists()) {
            new File(file.getParent()).mkdirs();
            try {
                Logger.log(VersionLinkManager.logTag, "\u521b\u5efaapp_version_link_file\u6587\u4ef6\uff0c\u662f\u5426\u6210\u529f : " + file.createNewFile());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Hands the callback the live list, not a copy. Because it is a CopyOnWriteArrayList, the
     * callback's iteration is unaffected by concurrent adds. The empty check runs on every call,
     * so a list still empty after loading triggers another file read next time.
     */
    public void loadLinks(@NonNull VersionLinkStore.LinkListCallback callback) {
        if (CollectionUtils.isNotEmpty(links)) {
            Logger.log(VersionLinkManager.logTag, "\u5347\u7ea7\u94fe\u5df2\u9884\u52a0\u8f7d\u5230\u5185\u5b58\u4e2d\uff0c \u4e0d\u9700\u8981\u518d\u8fdb\u884cio\u8bfb\u6587\u4ef6");
            callback.onLoaded(links);
        } else {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    loadFromFile();
                    Logger.log(VersionLinkManager.logTag, "\u9884\u52a0\u8f7dapp_version_link_file\u6587\u4ef6\u5230\u5185\u5b58\u6210\u529f\uff0c\u5347\u7ea7\u94fe\u6570\u91cf\u4e3a : " + links.size());
                    if (callback != null) {
                        callback.onLoaded(links);
                    }
                }
            });
        }
    }
}
