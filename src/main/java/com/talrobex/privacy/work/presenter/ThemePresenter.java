/*
 * Builds the list of lock screen themes and switches between them. loadThemes adds a built-in
 * default entry plus one entry per recommended app whose package name carries the theme prefix. It
 * marks the entry that matches the current skin name as selected. switchTheme either applies the
 * default directly, loads an installed theme package through LockConfigManager, or asks the view
 * to offer installation. After a successful switch, applyThemeLocal moves the selected flag to the
 * chosen position.
 */
package com.talrobex.privacy.work.presenter;

import android.text.TextUtils;

import com.talrobex.framework.utils.AppUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.lib.resource.LockConfigManager;
import com.talrobex.privacy.lib.resource.callback.SkinChangeListener;
import com.talrobex.privacy.work.contract.ThemeContract;
import com.talrobex.privacy.work.manager.RecommendAppManager;
import com.talrobex.privacy.work.model.ThemeInfo;
import com.talrobex.privacy.work.model.PushTextModel;

import java.util.ArrayList;
import java.util.List;

public class ThemePresenter extends BasePresenter<ThemeContract.View> implements ThemeContract.Presenter {
    /**
     * Filled by loadThemes, which appends without clearing the list, and indexed by the positions
     * the view passes back.
     */
    private List<ThemeInfo> themes = new ArrayList<>();

    public ThemeInfo getTheme(int index) {
        // Out-of-range positions, including negative ones, give null.
        if (index < 0 || index >= themes.size()) {
            return null;
        }
        return themes.get(index);
    }

    private void applyThemeLocal(int pos) {
        for (int i = 0; i < themes.size(); i++) {
            // Leaves exactly one entry selected, the one at pos; a pos outside the list clears
            // every flag.
            themes.get(i).selected = i == pos;
        }
        if (getView() != null) {
            getView().onThemeSwitchSuccess(pos);
        }
    }

    @Override
    public void loadThemes() {
        String currentThemeName = LockConfigManager.getInstance().getSkinName();

        final ThemeInfo defaultTheme = new ThemeInfo();
        defaultTheme.packageName = "com.talrobex.privacy";
        defaultTheme.themeName = "";
        defaultTheme.type = 1;
        defaultTheme.imageResId = R.drawable.img_theme_all_default;
        defaultTheme.selected = TextUtils.equals(currentThemeName, defaultTheme.themeName);
        themes.add(defaultTheme);

        // Each recommended app's content is treated as a package name. Entries without the theme
        // prefix get an empty theme name and are skipped.
        final List<PushTextModel> apps = RecommendAppManager.getInstance().getApps();
        if (apps != null && apps.size() > 0) {
            ThemeInfo info;
            for (PushTextModel app : apps) {
                info = new ThemeInfo();
                info.packageName = app.content;
                info.themeName = extractThemePackage(info.packageName);
                if (TextUtils.isEmpty(info.themeName)) {
                    continue;
                }
                info.action = app.action;
                info.selected = TextUtils.equals(currentThemeName, info.themeName);
                // The store link carries the package and a fixed referrer source. "%%" yields a
                // literal percent sign, so the referrer value stays URL-encoded.
                info.downloadUrl = String.format("https://play.google.com/store/apps/details?id=%s&referrer=utm_source%%3D%s", app.content, "lockmaster");
                themes.add(info);
            }
        }
        if (getView() != null) {
            getView().onThemeListLoadDone(themes);
        }
    }

    private String extractThemePackage(String packageName) {
        if (TextUtils.isEmpty(packageName) || !packageName.startsWith("com.talrobex.privacy.theme.")) {
            return "";
        }
        // 27 is the length of "com.talrobex.privacy.theme.", e.g. "com.talrobex.privacy.theme.dark"
        // gives "dark".
        return packageName.substring(27);
    }

    @Override
    public void switchTheme(final int pos, final ThemeInfo info) {
        // Choosing the theme that is already selected does nothing.
        if (info.selected) {
            return;
        }

        // An empty theme name marks the built-in default, which is applied by name without loading
        // any package.
        if (TextUtils.isEmpty(info.themeName)) {
            LockConfigManager.getInstance().setTheme(info.themeName);
            applyThemeLocal(pos);
            return;
        }
        // A non-empty APK path means the theme package is installed. The skin then loads
        // asynchronously, and the selection moves only in onComplete; onError leaves the flags
        // unchanged.
        String packagePath = AppUtils.getApkPath(info.packageName);
        if (!TextUtils.isEmpty(packagePath)) {
            LockConfigManager.getInstance().changeSkin(packagePath, info.packageName, info.themeName, new SkinChangeListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(Exception e) {
                    if (getView() != null) {
                        getView().onThemeSwitchFailure(pos, "failure");
                    }
                }

                @Override
                public void onComplete() {
                    applyThemeLocal(pos);
                }
            });
        } else {
            if (getView() != null) {
                getView().onThemeNeedInstall(pos, info);
            }
        }
    }

}
