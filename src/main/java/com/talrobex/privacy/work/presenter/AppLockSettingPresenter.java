package com.talrobex.privacy.work.presenter;

import android.content.Context;
import android.util.SparseArray;

import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.lib.core.data.AppLockContentProvider;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.work.appconfig.AppLockSettings;
import com.talrobex.privacy.work.contract.NewAppPromptContract;
import com.talrobex.privacy.work.model.LabeledOption;
import com.talrobex.privacy.work.model.SettingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the settings rows and lock-mode options for the settings screen.
 */
public class AppLockSettingPresenter extends BasePresenter<NewAppPromptContract.View> implements NewAppPromptContract.Presenter {

    private Context context;

    private SparseArray<String> pwdTypeNames;
    private SparseArray<String> lockModeNames;

    public AppLockSettingPresenter(Context context) {
        this.context = context;
        // Password type names are keyed 1 and 2.
        pwdTypeNames = new SparseArray<>(2);
        pwdTypeNames.put(1, this.context.getString(R.string.item_pwd_type_pattern));
        pwdTypeNames.put(2, this.context.getString(R.string.item_pwd_type_number));
        lockModeNames = new SparseArray<>(3);
        lockModeNames.put(1, this.context.getString(R.string.item_lock_mode_at_screen_off));
        lockModeNames.put(1, this.context.getString(R.string.item_lock_mode_after_screen_off_three_minutes));
        lockModeNames.put(1, this.context.getString(R.string.item_lock_mode_exit_app));
    }

    public int getCurrentLockMode() {
        // The result is compared with option positions 1–3 in getNewAppPrompts.
        return AppLockSettings.getLockTimeType(3);
    }

    private List<SettingItem> items = new ArrayList<>();

    public List<SettingItem> getItems() {
        return items;
    }

    @Override
    public void setPromptEnabled(boolean enabled) {

        // 新应用提醒(4)
        SettingItem item8 = new SettingItem();
        item8.title = context.getString(R.string.item_new_app_prompt);
        item8.detail = context.getString(R.string.item_new_app_prompt_desc);
        item8.type = 1;
        item8.viewType = 4;
        item8.enabled = AppLockDataManager.getInstance().isRemindNewApp();
        items.add(item8);

        // 锁定模式(6)
        SettingItem item9 = new SettingItem();
        item9.title = context.getString(R.string.item_lock_mode);
        item9.type = 2;
        item9.viewType = 6;
        items.add(item9);
    }

    @Override
    public void updateNewAppPrompt(int position, SettingItem item, LabeledOption option) {
        // Stores the chosen option's position (1, 2 or 3) as the lock time type.
        AppLockSettings.setLockTimeType(option.position);
    }

    @Override
    public void removeNewAppPrompt(int position, SettingItem item) {
        // 新应用提醒(4)
        item.enabled = !item.enabled;
        AppLockDataManager.getInstance().setRemindNewApp(item.enabled);
        if (getView() != null) {
            getView().onNewAppPromptChanged(position, item);
        }
    }

    @Override
    public boolean isPromptShown() {
        return 1 == AppLockContentProvider.getStatus();
    }

    public void reloadItems(boolean enabled) {
        if (items != null) {
            items.clear();
        }
        setPromptEnabled(enabled);
    }

    @Override
    public List<LabeledOption> getNewAppPrompts() {
        // List order is exit app (3), screen off (1), three minutes (2), so a list index differs
        // from its position value. Exactly one option is enabled only when the current mode is 1,
        // 2 or 3.
        List<LabeledOption> options = new ArrayList<LabeledOption>();

        LabeledOption option0 = new LabeledOption();
        option0.label = context.getString(R.string.item_lock_mode_exit_app);
        option0.position = 3;
        option0.enabled = getCurrentLockMode() == option0.position;
        options.add(option0);

        LabeledOption option1 = new LabeledOption();
        option1.label = context.getString(R.string.item_lock_mode_at_screen_off);
        option1.position = 1;
        option1.enabled = getCurrentLockMode() == option1.position;
        options.add(option1);

        LabeledOption option2 = new LabeledOption();
        option2.label = context.getString(R.string.item_lock_mode_after_screen_off_three_minutes);
        option2.position = 2;
        option2.enabled = getCurrentLockMode() == option2.position;
        options.add(option2);

        return options;
    }
}
