/*
 * Holds recommended apps parsed from the theme server config string in settings, rebuilding the
 * list only when that string differs from the one last parsed in full. Each PushTextModel gets the
 * title in title and the package name in content.
 */
package com.talrobex.privacy.work.manager;

import android.text.TextUtils;

import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.model.PushTextModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendAppManager {
    private static volatile RecommendAppManager instance = null;

    // 列表实例 注意同步考虑
    private final ArrayList<PushTextModel> recommendApps = new ArrayList<>();

    // 上次配置值，如果没变化可以不刷新
    private String lastJson;

    public static RecommendAppManager getInstance() {
        if (instance == null) {
            synchronized (RecommendAppManager.class) {
                if (instance == null) {
                    instance = new RecommendAppManager();
                }
            }
        }
        return instance;
    }

    RecommendAppManager() {
        loadFromPrefs();
    }

    public List<PushTextModel> getApps() {
        synchronized (recommendApps) {
            return recommendApps;
        }
    }

    /**
     * An empty config keeps the current list. A parse failure partway leaves the entries read
     * before it and leaves lastJson unchanged, so the next reload parses the same string again.
     */
    void loadFromPrefs() {
        String json = PrivacySettings.getThemeServerConfig();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        if (TextUtils.equals(json, lastJson)) {
            return;
        }
        try {
            recommendApps.clear();
            JSONArray appArray = new JSONArray(json);
            for (int i = 0; i < appArray.length(); i++) {
                JSONObject appJson = appArray.getJSONObject(i);
                if (appJson == null) {
                    continue;
                }
                PushTextModel app = new PushTextModel();
                app.title = appJson.optString("title", "");
                // ThemePresenter reads the package name from content; cover, tag and category are
                // read by nothing.
                app.content = appJson.optString("package_name", "");
                recommendApps.add(app);
            }
            lastJson = json;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the load under the list's lock, the same one getApps takes.
     */
    public void reload() {
        synchronized (recommendApps) {
            loadFromPrefs();
        }
    }

}
