package com.talrobex.privacy.work.contract;

import com.talrobex.privacy.base.BaseView;
import com.talrobex.privacy.work.model.LabeledOption;
import com.talrobex.privacy.work.model.SettingItem;

import java.util.List;

public interface LockSettingContract {


    interface View extends BaseView {
        void onPwdTypeChanged(int position);

        void onFingerprintChanged(int position);

        void onVibrationPromptChanged(int position);

        void onInvisiblePatternsChanged(int position);
    }

    interface Presenter{
        /**
         * Stored password for a password type, the same kind of value that getPwdType returns.
         */
        String getPassword(int pwdType);

        /**
         * Row changes pass the position and the SettingItem. Option-based changes also pass the
         * chosen LabeledOption.
         */
        void setInvisiblePatterns(int position, SettingItem item);

        void setLockMode(int position, SettingItem item, LabeledOption labeledOption);

        void setFingerprintOpen(int position, SettingItem item);

        int getPwdType();

        List<LabeledOption> getLockModeOptions();

        void loadSettingData(boolean isEnabled);

        List<LabeledOption> getPwdTypeOptions();

        void setPwdType(int position, SettingItem item, LabeledOption option);

        void setVibrationPrompt(int position, SettingItem item);

    }

}
