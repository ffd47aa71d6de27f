/*
 * Backs the app lock settings screen. loadSettingData appends two items to the shared list, the
 * new-app prompt toggle and the lock-mode entry, so reloadItems clears the list before calling it
 * again. The prompt toggle flips the item and saves it through AppLockDataManager before telling
 * the view. The lock mode is read and written through AppLockSettings as a number, and
 * getLockModeOptions marks which of its three options matches the stored value.
 */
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

public class AppLockSettingPresenter extends BasePresenter<NewAppPromptContract.View> implements NewAppPromptContract.Presenter {

    private Context context;

    private SparseArray<String> pwdTypeNames;
    private SparseArray<String> lockModeNames;

    public AppLockSettingPresenter(Context context) {
        this.context = context;
        // Keys 1 and 2 map to the pattern and number labels.
        pwdTypeNames = new SparseArray<>(2);
        pwdTypeNames.put(1, this.context.getString(R.string.item_pwd_type_pattern));
        pwdTypeNames.put(2, this.context.getString(R.string.item_pwd_type_number));
        lockModeNames = new SparseArray<>(3);
        lockModeNames.put(1, this.context.getString(R.string.item_lock_mode_at_screen_off));
        lockModeNames.put(1, this.context.getString(R.string.item_lock_mode_after_screen_off_three_minutes));
        lockModeNames.put(1, this.context.getString(R.string.item_lock_mode_exit_app));
    }

    public int getCurrentLockMode() {
        // The result is compared with option positions 1–3 in getLockModeOptions.
        return AppLockSettings.getLockTimeType(3);
    }

    /**
     * getItems returns this live list, not a copy.
     */
    private List<SettingItem> items = new ArrayList<>();

    public List<SettingItem> getItems() {
        return items;
    }

    @Override
    public void loadSettingData(boolean enabled) {

        // 新应用提醒(4)
        SettingItem newAppPromptItem = new SettingItem();
        // Title and description come from the context's string resources, so they follow the
        // device locale.
        newAppPromptItem.title = context.getString(R.string.item_new_app_prompt);
        newAppPromptItem.detail = context.getString(R.string.item_new_app_prompt_desc);
        newAppPromptItem.type = 1;
        newAppPromptItem.viewType = 4;
        // The toggle's starting state is read from AppLockDataManager each time the list is built.
        newAppPromptItem.enabled = AppLockDataManager.getInstance().isRemindNewApp();
        items.add(newAppPromptItem);

        // 锁定模式(6)
        SettingItem lockModeItem = new SettingItem();
        lockModeItem.title = context.getString(R.string.item_lock_mode);
        lockModeItem.type = 2;
        lockModeItem.viewType = 6;
        items.add(lockModeItem);
    }

    @Override
    public void setLockMode(int position, SettingItem item, LabeledOption option) {
        // Stores the chosen option's position, which getCurrentLockMode reads back.
        AppLockSettings.setLockTimeType(option.position);
    }

    @Override
    public void setNewAppPrompt(int position, SettingItem item) {
        // 新应用提醒(4)
        item.enabled = !item.enabled;
        // The new value is saved right after the flip, so the store and the item agree before the
        // view is told.
        AppLockDataManager.getInstance().setRemindNewApp(item.enabled);
        if (getView() != null) {
            getView().onNewAppPromptChanged(position, item);
        }
    }

    @Override
    public boolean isPromptShown() {
        // Reads the same status as AppLockMainPresenter.isAppLockEnabled and treats 1 as shown.
        return 1 == AppLockContentProvider.getStatus();
    }

    public void reloadItems(boolean enabled) {
        // Without the clear, each reload would append another pair of items.
        if (items != null) {
            items.clear();
        }
        loadSettingData(enabled);
    }

    @Override
    public List<LabeledOption> getLockModeOptions() {
        // Options are listed as exit app (3), screen off (1) and three minutes (2), so list index
        // and position differ. With a stored value of 2 only the third entry is enabled; with a
        // value outside 1 to 3 none is.
        List<LabeledOption> options = new ArrayList<LabeledOption>();

        LabeledOption exitAppOption = new LabeledOption();
        exitAppOption.label = context.getString(R.string.item_lock_mode_exit_app);
        exitAppOption.position = 3;
        exitAppOption.enabled = getCurrentLockMode() == exitAppOption.position;
        options.add(exitAppOption);

        LabeledOption screenOffOption = new LabeledOption();
        screenOffOption.label = context.getString(R.string.item_lock_mode_at_screen_off);
        screenOffOption.position = 1;
        screenOffOption.enabled = getCurrentLockMode() == screenOffOption.position;
        options.add(screenOffOption);

        LabeledOption threeMinutesOption = new LabeledOption();
        threeMinutesOption.label = context.getString(R.string.item_lock_mode_after_screen_off_three_minutes);
        threeMinutesOption.position = 2;
        threeMinutesOption.enabled = getCurrentLockMode() == threeMinutesOption.position;
        options.add(threeMinutesOption);

        return options;
    }
}
