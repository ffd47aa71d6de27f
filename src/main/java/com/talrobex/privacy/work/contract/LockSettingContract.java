package com.talrobex.privacy.work.contract;

import com.talrobex.privacy.base.BaseView;
import com.talrobex.privacy.work.model.LabeledOption;
import com.talrobex.privacy.work.model.SettingItem;

import java.util.List;

public interface LockSettingContract {


    interface View extends BaseView {
        void onPwdTypeChanged(int type);

        void onNewAppPromptChanged(int type);

        void onVibrationPromptChanged(int type);

        void onInvisiblePatternsChanged(int type);
    }

    interface Presenter{
        /**
         * Text for a lock state value, the same kind that getLockState returns.
         */
        String getPwdTypeText(int lockState);

        /**
         * Row changes pass the type and the SettingItem. Option-based changes also pass the chosen
         * LabeledOption.
         */
        void setPwdType(int type, SettingItem item);

        void saveLockItem(int type, SettingItem item, LabeledOption labeledOption);

        void updateLockItem(int type, SettingItem item);

        int getLockState();

        List<LabeledOption> getLockItemsList();

        void setLockEnabled(boolean isOpen);

        List<LabeledOption> getLockPatterns();

        void setLockPattern(int type, SettingItem item, LabeledOption option);

        void removeLockItem(int type, SettingItem item);

    }

}
