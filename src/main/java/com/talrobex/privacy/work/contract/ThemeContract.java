/*
 * loadThemes hands a ThemeInfo list to onThemeListLoadDone. switchTheme with a row position and
 * item is paired with three view callbacks: success, failure, or a theme that needs installing.
 */
package com.talrobex.privacy.work.contract;

import com.talrobex.privacy.base.BaseView;
import com.talrobex.privacy.work.model.ThemeInfo;

import java.util.List;

public interface ThemeContract {

    interface View extends BaseView {

        void onThemeListLoadDone(List<ThemeInfo> themeInfos);

        void onThemeSwitchSuccess(int position);

        /**
         * themeConfig goes to the view with the failed position.
         */
        void onThemeSwitchFailure(int position, String themeConfig);

        void onThemeClick(int position, ThemeInfo item);

        void onThemeNeedInstall(int position, ThemeInfo item);
    }

    interface Presenter{
        void loadThemes();

        void switchTheme(int position, ThemeInfo item);

    }

}
