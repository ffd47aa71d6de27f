package com.talrobex.privacy.work.contract;

import com.talrobex.privacy.base.BaseView;
import com.talrobex.privacy.work.model.LabeledOption;
import com.talrobex.privacy.work.model.SettingItem;

import java.util.List;

public interface NewAppPromptContract {

    /**
     * Changes are reported with the prompt type and the SettingItem row.
     */
    interface View extends BaseView {

        void onNewAppPromptChanged(int type, SettingItem item);
    }

    interface Presenter{
        List<LabeledOption> getNewAppPrompts();

        void setPromptEnabled(boolean newAppEnabled);

        boolean isPromptShown();

        void removeNewAppPrompt(int type, SettingItem settingItem);

        /**
         * Applies the chosen LabeledOption to the row given by type and item.
         */
        void updateNewAppPrompt(int type, SettingItem item, LabeledOption option);

    }
}
