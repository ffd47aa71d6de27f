package com.talrobex.privacy.work.contract;

import com.talrobex.privacy.base.BaseView;
import com.talrobex.privacy.work.model.LabeledOption;
import com.talrobex.privacy.work.model.SettingItem;

import java.util.List;

public class PasswordSettingContract {


    public interface View extends BaseView {
        void onLoadPasswardSettingData();

        void onPwdTypeChanged(int pwdType);

        boolean checkActivityAlive();

        void onVibrationPromptChanged(int type);

        void onRefreshAdvanceItemState();

        void onInvisiblePatternsChanged(int type);
    }

    public interface Presenter{

        int getPwdType();

        List<LabeledOption> getLockItems();

        /**
         * Gives the display name for a pwdType value.
         */
        String getPwdTypeName(int pwdType);

        /**
         * Row changes are keyed by type and SettingItem. Option-based changes also pass the chosen
         * LabeledOption.
         */
        void setInvisiblePatterns(int type, SettingItem item);

        void setVibrationPrompt(int type, SettingItem item, LabeledOption option);

        void removeLockItem(int type, SettingItem item);

        void saveSettings();

        void refreshPatternList();
    }
}
