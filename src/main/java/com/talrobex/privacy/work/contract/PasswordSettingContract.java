package com.talrobex.privacy.work.contract;

import com.talrobex.privacy.base.BaseView;
import com.talrobex.privacy.work.model.LabeledOption;
import com.talrobex.privacy.work.model.SettingItem;

import java.util.List;

public class PasswordSettingContract {


    public interface View extends BaseView {
        void onLoadPasswardSettingData();

        void onPwdTypeChanged(int position);

        boolean checkActivityAlive();

        void onVibrationPromptChanged(int position);

        void onRefreshAdvanceItemState();

        void onInvisiblePatternsChanged(int position);
    }

    public interface Presenter{

        int getPwdType();

        List<LabeledOption> getPwdTypeOptions();

        /**
         * Gives the stored password for a pwdType value.
         */
        String getPassword(int pwdType);

        /**
         * Row changes are keyed by position and SettingItem. Option-based changes also pass the
         * chosen LabeledOption.
         */
        void setInvisiblePatterns(int position, SettingItem item);

        void setPwdType(int position, SettingItem item, LabeledOption option);

        void setVibrationPrompt(int position, SettingItem item);

        void refreshItems();

        void loadSettingData();
    }
}
