/*
 * Chooses which apps to recommend. A server-supplied list saved to a file replaces the built-in
 * package list when present, and packages the user removed are filtered out. Only packages
 * available on the device are turned into AppItems. The first result is cached in appCache. User
 * removals live in an in-memory map that addDeletedApp updates and saveDeletedApps persists
 * through AppPrefs on a worker thread.
 */
package com.talrobex.privacy.appconfig;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.AppUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.util.AppListStore;
import core.data.model.app.bean.AppItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class RecommendAppManager {

    private static final String SERVER_APPS_FILE = "server_recommend_apps.cfg";
    private static final List<String> DEFAULT_PACKAGES = new ArrayList<>();
    private static volatile RecommendAppManager instance = null;

    /**
     * Used only when the first-open add flag is not set.
     */
    public static final int MAX_COUNT = 8;

    static {
        DEFAULT_PACKAGES.add("com.whatsapp");
        DEFAULT_PACKAGES.add("com.facebook.orca");
        DEFAULT_PACKAGES.add("com.facebook.katana");
        DEFAULT_PACKAGES.add("com.instagram.android");
        DEFAULT_PACKAGES.add("com.facebook.lite");
        DEFAULT_PACKAGES.add("jp.naver.line.android");
        DEFAULT_PACKAGES.add("com.zing.zalo");
        DEFAULT_PACKAGES.add("com.twitter.android");
        DEFAULT_PACKAGES.add("com.facebook.mlite");
        DEFAULT_PACKAGES.add("com.snapchat.android");
        DEFAULT_PACKAGES.add("com.kakao.talk");
    }

    /**
     * Package name maps to itself; only the keys are checked. It is loaded once in the constructor
     * and changed in memory until saveDeletedApps is called.
     */
    private HashMap<String, String> localDeletedApps = null;

    private List<AppItem> appCache;
    private Context context;

    private RecommendAppManager() {
        context =  AppContext.get();
        localDeletedApps = AppPrefs.getLocalDelRecommendApps();
        if (localDeletedApps == null) {
            localDeletedApps = new HashMap<>();
        }
    }

    public static RecommendAppManager getInstance() {
        if (instance == null) {
            synchronized (InstalledAppManager2.class) {
                if (instance == null) {
                    instance = new RecommendAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * Copies the map under its lock and writes the copy on a worker thread, so an addDeletedApp
     * call that comes later cannot change the map while it is being written.
     */
    public void saveDeletedApps() {
        final HashMap<String, String> snapshot;
        synchronized (localDeletedApps) {
            snapshot = new HashMap<>(localDeletedApps);
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                AppPrefs.setLocalDelRecommendApps(snapshot);
            }
        });
    }

    /**
     * 获取推荐应用列表
     *
     * @return 未标记首次添加时最多返回8个
     */
    @NonNull
    public synchronized List<AppItem> getRecommendApps() {

        // Built once; nothing in this class clears appCache. Later removals and newly saved server
        // lists therefore do not change what this method returns.
        if (appCache != null) return appCache;

        appCache = new ArrayList<>();
        List<String> candidatePackages = getCandidatePackages();

        for (String pkg : candidatePackages) {
            if (!AppUtils.isPackageAvailable(pkg)) {
                continue;
            }
            AppItem item = new AppItem(pkg, false);
            item.recommended = true;
            appCache.add(item);
        }

        // Example: all 11 default packages available and the flag not set gives the first 8. With
        // the flag set, all 11 are kept.
        if (!AppPrefs.isFirstOpenShowAddFlag()) {
            if (appCache.size() > MAX_COUNT) {
                appCache = appCache.subList(0, MAX_COUNT);
            }
        }
        return appCache;
    }

    /**
     * 获取候选列表
     *
     * @return 首先尝试读取服务器指定的列表,无则使用默认列表，返回前过滤掉用户本地手动删除的条目
     */
    @NonNull
    public List<String> getCandidatePackages() {
        // Starts from a copy of the defaults so that the removals below never change
        // DEFAULT_PACKAGES.
        List<String> packages = new ArrayList<>(DEFAULT_PACKAGES);
        Object serial = AppListStore.readObject(context, SERVER_APPS_FILE);
        if (isStringList(serial)) {
            List<String> list = (List<String>) serial;
            if (list != null && !list.isEmpty()) {
                // A readable, non-empty server list replaces the defaults entirely instead of
                // adding to them, and the removals below act on that list.
                packages = list;
            }
        }
        Set<String> deletions = localDeletedApps.keySet();
        int index;
        if (!deletions.isEmpty()) {
            for (String deletion : deletions) {
                // indexOf finds only the first match, so a package listed twice keeps one copy
                // after removal.
                index = packages.indexOf(deletion);
                if (index != -1) {
                    packages.remove(index);
                }
            }
        }
        return packages;
    }

    public boolean isLocallyDeleted(String pkgName) {
        return localDeletedApps.containsKey(pkgName);
    }

    public void saveServerApps(final List<String> apps) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                AppListStore.writeObject(context, SERVER_APPS_FILE, apps);
            }
        });
    }

    /**
     * Changes memory only; call saveDeletedApps to persist the change.
     */
    public void addDeletedApp(String pkg) {
        synchronized (localDeletedApps) {
            localDeletedApps.put(pkg, pkg);
        }
    }

    /**
     * Checks only the first element's type, like InstalledAppManager.isSerialList.
     */
    private boolean isStringList(Object list) {
        if (list == null) {
            return false;
        }
        if (!(list instanceof List)) {
            return false;
        }
        List listObjects = (List) list;
        if (listObjects.isEmpty()) {
            return false;
        }
        if (!(listObjects.get(0) instanceof String)) {
            return false;
        }
        return true;
    }

}
