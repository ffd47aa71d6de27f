/*
 * Supplies package names to suggest for locking: a server list read from a file through
 * AppListStore, or DEFAULT_APPS when that file holds no non-empty string list, minus packages the
 * user dismissed. Dismissed packages live in a map persisted in settings; it is loaded in the
 * constructor, grown by addDismissedApp and written only when saveDismissedApps is called.
 * getRecommendApps filters once and returns that same list afterwards, so later dismissals or
 * server lists do not reach it. filterRecommendApps recomputes on every call.
 */
package com.talrobex.privacy.work.manager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.util.AppListStore;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class RecommendLockAppsManager {

    private static final String CONFIG_FILE = "server_recommend_lock_apps.cfg";

    private static volatile RecommendLockAppsManager instance = null;
    private Context context;
    private List<String> cachedApps;
    /**
     * Used as a set: both key and value are the package name. Its own monitor guards every read
     * and write.
     */
    private HashMap<String, String> dismissedApps = null;

    private static final List<String> DEFAULT_APPS = new ArrayList<>();

    static {
        DEFAULT_APPS.add("com.android.settings");
        DEFAULT_APPS.add("com.android.chrome");
        DEFAULT_APPS.add("com.android.contacts");
        DEFAULT_APPS.add("com.android.mms");
        DEFAULT_APPS.add("com.whatsapp");
        DEFAULT_APPS.add("com.facebook.orca");
        DEFAULT_APPS.add("com.facebook.mlite");
        DEFAULT_APPS.add("com.viber.voip");
        DEFAULT_APPS.add("org.telegram.messenger");
        DEFAULT_APPS.add("jp.naver.line.android");
        DEFAULT_APPS.add("com.skype.raider");
        DEFAULT_APPS.add("com.facebook.katana");
        DEFAULT_APPS.add("com.facebook.lite");
        DEFAULT_APPS.add("com.instagram.android");
        DEFAULT_APPS.add("com.snapchat.android");
        DEFAULT_APPS.add("com.google.android.apps.messaging");
        DEFAULT_APPS.add("com.google.android.gm");
        DEFAULT_APPS.add("com.microsoft.office.outlook");
        DEFAULT_APPS.add("com.kakao.talk");
        DEFAULT_APPS.add("com.twitter.android");
        DEFAULT_APPS.add("com.google.android.apps.plus");
        DEFAULT_APPS.add("com.google.android.apps.photos");
        DEFAULT_APPS.add("com.google.android.contacts");
        DEFAULT_APPS.add("com.imo.android.imoim");
        DEFAULT_APPS.add("com.zing.zalo");
        DEFAULT_APPS.add("com.lenovo.anyshare.gps");
        DEFAULT_APPS.add("com.google.android.apps.walletnfcrel");
        DEFAULT_APPS.add("com.paypal.android.p2pmpobile");

    }

    /**
     * A null map from settings is replaced with an empty one, so the later synchronized blocks
     * always have an object to lock.
     */
    private RecommendLockAppsManager() {
        context = AppContext.getContext();
        dismissedApps = PrivacySettings.getLocalDelRecommendApps();
        if (dismissedApps == null) {
            dismissedApps = new HashMap<String, String>();
        }
    }

    public static RecommendLockAppsManager getInstance() {
        if (instance == null) {
            synchronized (RecommendLockAppsManager.class) {
                if (instance == null) {
                    instance = new RecommendLockAppsManager();
                }
            }
        }
        return instance;
    }

    /**
     * The snapshot is copied under the lock, so the settings write never iterates a map being
     * changed by addDismissedApp.
     */
    public void saveDismissedApps() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> snapshot;
                synchronized (dismissedApps) {
                    snapshot = new HashMap<String, String>(dismissedApps);
                }
                PrivacySettings.setLocalDelRecommendApps(snapshot);
            }
        });
    }

    @NonNull
    public synchronized List<String> getRecommendApps() {
        if (cachedApps != null) {
            return cachedApps;
        }
        cachedApps = new ArrayList<>();
        List<String> recommendCache = filterRecommendApps();
        cachedApps.addAll(recommendCache);
        return cachedApps;
    }

    @NonNull
    public List<String> filterRecommendApps() {
        // Starts from a copy, so removals never change DEFAULT_APPS; when the server list is used,
        // removals act on the list that readObject returned.
        List<String> recommendApps = new ArrayList<>(DEFAULT_APPS);
        Object serverRecommendApps = AppListStore.readObject(context, CONFIG_FILE);
        if (isStringList(serverRecommendApps)) {
            List<String> tempRecommendApps = (List<String>) serverRecommendApps;
            if (tempRecommendApps != null && !tempRecommendApps.isEmpty()) {
                recommendApps = tempRecommendApps;
            }
        }
        synchronized (dismissedApps) {
            Set<String> delApps = dismissedApps.keySet();
            if (!delApps.isEmpty()) {
                for (String del : delApps) {
                    // indexOf removes one occurrence per dismissed package. Example: with only
                    // com.whatsapp dismissed and no server list, the 28 defaults become 27.
                    int position = recommendApps.indexOf(del);
                    if (position != -1) {
                        recommendApps.remove(position);
                    }
                }
            }
        }

        return recommendApps;
    }

    /**
     * Writes on a background thread; the list already cached by getRecommendApps does not change.
     */
    public void saveRecommendApps(final List<String> apps) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                AppListStore.writeObject(context, CONFIG_FILE, apps);
            }
        });
    }

    public void addDismissedApp(String pkgName) {
        synchronized (dismissedApps) {
            dismissedApps.put(pkgName, pkgName);
        }
    }

    /**
     * A non-empty List counts as a string list when its first element is a String; the other
     * elements are not checked.
     */
    private boolean isStringList(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof List)) {
            return false;
        }
        List objects = (List) obj;
        if (objects.isEmpty()) {
            return false;
        }
        Object _item = objects.get(0);
        if (!(_item instanceof String)) {
            return false;
        }
        return true;
    }

    /**
     * True once addDismissedApp has added the package, or when it was loaded from settings.
     */
    public boolean isDismissed(String pkgName) {
        synchronized (dismissedApps) {
            return dismissedApps.containsKey(pkgName);
        }
    }
}
