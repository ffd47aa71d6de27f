/*
 * Keeps a newest-first history of at most MAX_ITEMS photo file paths, persisted as JSON in
 * settings. Each AppIconInfo serves as a record: appName holds the file path, and packageName
 * holds the capture time in milliseconds as text. The constructor loads the list and drops entries
 * whose files are gone. newPhotoPath adds an entry and returns a path for the caller to write to,
 * but persists nothing until saveToPrefs runs; clearAll deletes the files and saves by itself.
 */
package com.talrobex.privacy.work.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.ImagePaths;
import com.talrobex.privacy.work.model.AppIconInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PhotoHistoryManager
 *
 * 保存历史拍照的路径
 */
public class PhotoHistoryManager {
    private static final int MAX_ITEMS = 10;
    private static final String KEY_FILE_PATH = "filepath";
    private static final String KEY_TIME = "time";
    private static volatile PhotoHistoryManager instance = null;
    /**
     * Index 0 is the newest photo; the synchronized methods guard the list with the instance
     * monitor.
     */
    ArrayList<AppIconInfo> photoItems = new ArrayList<>();

    /**
     * When the list already holds MAX_ITEMS, the last (oldest) entry is removed and its file
     * deleted before the new entry goes to the front, so the eleventh photo evicts the first one
     * taken. The returned path is built by ImagePaths.getPhotoPath from the same file name.
     */
    private synchronized String createPhotoPath() {
        long timestamp = System.currentTimeMillis();
        String cameraFileName = timestamp + ".jpg";
        AppIconInfo iconInfo = new AppIconInfo();
        iconInfo.appName = ImagePaths.getPhotoDir() + File.separator + cameraFileName;
        // An English locale keeps the digits ASCII whatever the device locale, so the stored time
        // parses back the same way.
        iconInfo.packageName = String.format(Locale.ENGLISH, "%d", timestamp);
        int size = photoItems.size();
        if (size >= MAX_ITEMS) {
            String oldFileName = photoItems.get(size - 1).appName;
            photoItems.remove(size - 1);
            try {
                File oldFile = new File(oldFileName);
                if (oldFile.exists()) {
                    oldFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        photoItems.add(0, iconInfo);
        return ImagePaths.getPhotoPath(cameraFileName);
    }


    PhotoHistoryManager() {
        loadFromPrefs();
    }

    public static PhotoHistoryManager getInstance() {
        if (instance == null) {
            synchronized (PhotoHistoryManager.class) {
                if (instance == null) {
                    instance = new PhotoHistoryManager();
                }
            }
        }
        return instance;
    }

    /**
     * Empty settings leave the list untouched. A malformed array is logged and leaves the list
     * cleared, while a bad element is skipped on its own. Entries keep their stored order.
     */
    private void loadFromPrefs() {
        String jsonStr = PrivacySettings.getSelfieSaveData();
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            photoItems.clear();
            JSONArray json = new JSONArray(jsonStr);
            if (json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {
                    try {
                        JSONObject jItem = ((JSONObject) json.get(i));
                        String path = jItem.optString(KEY_FILE_PATH);
                        String time = jItem.optString(KEY_TIME);
                        File f = new File(path);
                        // Photos deleted outside the app drop out of the history here.
                        if (!f.exists()) {
                            continue;
                        }
                        AppIconInfo iconInfo = new AppIconInfo();
                        iconInfo.appName = path;
                        iconInfo.packageName = time;
                        photoItems.add(iconInfo);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies and empties the list under the lock, so callers see it empty at once; deleting the
     * files and saving the empty list run on a background thread.
     */
    public synchronized void clearAll() {
        final ArrayList<AppIconInfo> removedPhotos = new ArrayList<AppIconInfo>(photoItems);
        photoItems.clear();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                for (AppIconInfo iconInfo : removedPhotos) {
                    if (TextUtils.isEmpty(iconInfo.appName)) {
                        continue;
                    }
                    try {
                        File file = new File(iconInfo.appName);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                removedPhotos.clear();
                saveToPrefs();
            }
        });
    }

    public String newPhotoPath() {
        return createPhotoPath();
    }

    public Bitmap lastBitmap = null;

    /**
     * Returns a copy, so callers can iterate without holding the monitor.
     */
    public synchronized List<AppIconInfo> getPhotos() {
        return new ArrayList<>(photoItems);
    }

    /**
     * The list is read under the same monitor inside the background task, so the JSON reflects the
     * list when the task runs, not when saveToPrefs was called.
     */
    public synchronized void saveToPrefs() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray json = new JSONArray();
                    synchronized (PhotoHistoryManager.this) {
                        for (AppIconInfo item : photoItems) {
                            JSONObject jItem = new JSONObject();
                            jItem.put(KEY_FILE_PATH, item.appName);
                            jItem.put(KEY_TIME, item.packageName);
                            json.put(jItem);
                        }
                    }
                    PrivacySettings.setSelfieSaveData(json.toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
