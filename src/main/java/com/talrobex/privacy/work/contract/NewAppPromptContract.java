package com.talrobex.privacy.work.contract;

import com.talrobex.privacy.base.BaseView;
import com.talrobex.privacy.work.model.LabeledOption;
import com.talrobex.privacy.work.model.SettingItem;

import java.util.List;

public interface NewAppPromptContract {

    /**
     * Changes are reported with the row position and the SettingItem row.
     */
    interface View extends BaseView {

        void onNewAppPromptChanged(int position, SettingItem item);
    }

    interface Presenter{
        List<LabeledOption> getLockModeOptions();

        void loadSettingData(boolean enabled);

        boolean isPromptShown();

        void setNewAppPrompt(int position, SettingItem settingItem);

        /**
         * Stores the chosen LabeledOption as the lock mode of the row given by position and item.
         */
        void setLockMode(int position, SettingItem item, LabeledOption option);

    }
}
