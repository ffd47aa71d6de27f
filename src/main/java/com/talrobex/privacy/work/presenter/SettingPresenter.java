/*
 * Builds the grouped rows for the main settings screen and applies the user's choices.
 * loadSettingData appends two titled groups, "others" and "privacy protection", to the groups
 * list, which the view reads through getGroups. Which rows appear depends on PrivacySettings flags
 * and on AutoStartHelper. The toggles flip the row's checked flag in place, persist it through
 * AppLockDataManager, and then notify the view with the row position. The option builders mark the
 * current stored choice as enabled so the view can show it.
 */
package com.talrobex.privacy.work.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.permission.autostart.AutoStartHelper;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.contract.LockSettingContract;
import com.talrobex.privacy.work.model.LabeledOption;
import com.talrobex.privacy.work.model.SettingItem;
import com.talrobex.privacy.work.model.TitledList;

import java.util.ArrayList;
import java.util.List;

public class SettingPresenter extends BasePresenter<LockSettingContract.View> implements LockSettingContract.Presenter {
    private Context context;
    /**
     * Ordered as "others" first, then "privacy protection"; reload clears it before rebuilding.
     */
    private List<TitledList<SettingItem>> groups = new ArrayList<>();
    private SparseArray<String> lockModeNames;
    private SparseArray<String> pwdTypeNames;

    public SettingPresenter(Context context) {
        this.context=context;

        // Keys follow getPwdType(): 1 is pattern and 2 is number. Any other value yields null from
        // getPwdTypeName.
        pwdTypeNames = new SparseArray<>(2);
        pwdTypeNames.put(1, this.context.getString(R.string.item_pwd_type_pattern));
        pwdTypeNames.put(2,  this.context.getString(R.string.item_pwd_type_number));

        lockModeNames = new SparseArray<>(3);
        lockModeNames.put(1, this.context.getString(R.string.item_lock_mode_at_screen_off));
        lockModeNames.put(1, this.context.getString(R.string.item_lock_mode_after_screen_off_three_minutes));
        lockModeNames.put(1, this.context.getString(R.string.item_lock_mode_exit_app));
    }


    /**
     * The argument 3 is the same value that getLockModeOptions uses for the exit-app option.
     */
    public int getLockMode() {
        return PrivacySettings.getLockTimeType(3);
    }

    public List<TitledList<SettingItem>> getGroups() {
        return groups;
    }

    @Override
    public void loadSettingData(boolean isEnabled){
        // Rows in order: rate, feedback, check for update, an optional assistant switch, and the
        // private-video download help.
        List<SettingItem> children = new ArrayList<>();

        SettingItem groupItem = new SettingItem();
        groupItem.title = context.getString(R.string.item_rate);
        groupItem.type = 2;
        groupItem.id = 7;
        children.add(groupItem);

        groupItem = new SettingItem();
        groupItem.title = context.getString(R.string.item_feedback);
        groupItem.type = 2;
        groupItem.id = 8;
        children.add(groupItem);

        groupItem = new SettingItem();
        groupItem.title = context.getString(R.string.label_check_for_update);
        groupItem.type = 2;
        groupItem.id = 16;
        children.add(groupItem);

        // getShowUserAssistant is called with 2 to decide whether the row exists, and with 1 to
        // get its switch state.
        if (PrivacySettings.getShowUserAssistant(2)) {
            groupItem = new SettingItem();
            groupItem.title = context.getString(R.string.websites_assistant);
            groupItem.type = 1;
            groupItem.checked = PrivacySettings.getShowUserAssistant(1);
            groupItem.id = 17;
            children.add(groupItem);
        }

        groupItem = new SettingItem();
        groupItem.title = context.getString(R.string.how_to_download_private_videos);
        groupItem.type = 2;
        groupItem.id = 18;
        children.add(groupItem);

        TitledList<SettingItem> group = new TitledList<>(context.getString(R.string.group_others), children);
        groups.add(group);

        // Sized for the privacy policy row alone; the list grows if the stability row is added.
        List<SettingItem> privacyChildren = new ArrayList<>(1);

        SettingItem privacyPolicyItem = new SettingItem();
        privacyPolicyItem.title = context.getString(R.string.txt_privacy_policy);
        privacyPolicyItem.type = 2;
        privacyPolicyItem.id = 15;
        privacyChildren.add(privacyPolicyItem);

        // TextUtils.isEmpty treats null and "" alike, so the stability row appears only when a
        // non-empty version string comes back.
        String ver = AutoStartHelper.getAutoStartAppVersion();
        if (!TextUtils.isEmpty(ver)) {
            SettingItem secureItem = new SettingItem();
            secureItem.title = context.getString(R.string.improve_stability);
            secureItem.detail = context.getString(R.string.enable_auto_run_desc);
            secureItem.type = 2;
            secureItem.id = 10;
            privacyChildren.add(secureItem);
        }

        TitledList<SettingItem> privacyGroup = new TitledList<>(context.getString(R.string.privacy_protection), privacyChildren);
        groups.add(privacyGroup);
    }

    @Override
    public void setVibrationPrompt(int position, SettingItem item) {
        // Flips the shared row first so the redraw at position shows the saved state.
        item.checked = !item.checked;
        AppLockDataManager.getInstance().setVibration(item.checked);
        if (getView() != null) {
            getView().onVibrationPromptChanged(position);
        }
    }

    @Override
    public void setFingerprintOpen(int position, SettingItem item) {
        // Same flip, save and notify sequence, applied to the fingerprint flag.
        item.checked = !item.checked;
        AppLockDataManager.getInstance().setFingerprintOpen(item.checked);
        if (getView() != null) {
            getView().onFingerprintChanged(position);
        }
    }

    public String getPwdTypeName(int pwdType) {
        return pwdTypeNames.get(pwdType);
    }

    @Override
    public int getPwdType() {
        return AppLockDataManager.getInstance().getPwdType();
    }



    /**
     * Clears first because loadSettingData only appends groups.
     */
    public void reload(boolean isEnabled) {
        // Without clearing, a second load would append both groups again.
        if (groups != null)
            groups.clear();
        loadSettingData(isEnabled);
    }



    @Override
    public List<LabeledOption> getPwdTypeOptions() {
        List<LabeledOption> list = new ArrayList<>();

        LabeledOption patternOption = new LabeledOption();
        patternOption.label = context.getString(R.string.item_pwd_type_pattern);
        patternOption.position = 1;
        // Each option is enabled only when it equals the stored type, so at most one is enabled.
        patternOption.enabled = getPwdType() == patternOption.position;
        list.add(patternOption);

        LabeledOption numberOption = new LabeledOption();
        numberOption.label = context.getString(R.string.item_pwd_type_number);
        numberOption.position = 2;
        numberOption.enabled = getPwdType() == numberOption.position;
        list.add(numberOption);

        return list;
    }

    /**
     * Stores option.position as the lock time type. The value comes from getLockModeOptions and is
     * 1, 2 or 3.
     */
    @Override
    public void setLockMode(int position, SettingItem item, LabeledOption option) {
        PrivacySettings.setLockTimeType(option.position);
    }

    @Override
    public List<LabeledOption> getLockModeOptions() {
        // The list order shown is exit app, screen off, then three minutes. The stored values are
        // 3, 1 and 2, so list position and value differ.
        List<LabeledOption> list = new ArrayList<>();

        LabeledOption exitAppOption = new LabeledOption();
        exitAppOption.label = context.getString(R.string.item_lock_mode_exit_app);
        exitAppOption.position = 3;
        // getLockMode reads PrivacySettings on each call; the enabled option is the one whose
        // value matches.
        exitAppOption.enabled = getLockMode() == exitAppOption.position;
        list.add(exitAppOption);

        LabeledOption screenOffOption = new LabeledOption();
        screenOffOption.label = context.getString(R.string.item_lock_mode_at_screen_off);
        screenOffOption.position = 1;
        screenOffOption.enabled = getLockMode() == screenOffOption.position;
        list.add(screenOffOption);

        LabeledOption threeMinutesOption = new LabeledOption();
        threeMinutesOption.label = context.getString(R.string.item_lock_mode_after_screen_off_three_minutes);
        threeMinutesOption.position = 2;
        threeMinutesOption.enabled = getLockMode() == threeMinutesOption.position;
        list.add(threeMinutesOption);

        return list;
    }

    @Override
    public String getPassword(int pwdType) {
        // Returns null for any value other than 1 or 2.
        if (pwdType == 1) {
            return AppLockDataManager.getInstance().getPatternPwd();
        } else if (pwdType == 2) {
            return AppLockDataManager.getInstance().getNumberPwd();
        }
        return null;
    }

    @Override
    public void setPwdType(int position, SettingItem item, LabeledOption option) {
        // Saves first, then sets the row label, so the redraw for position shows the new type
        // name.
        AppLockDataManager.getInstance().setPwdType(option.position);
        item.value = option.label;
        if (getView() != null) {
            getView().onPwdTypeChanged(position);
        }
    }


    @Override
    public void setInvisiblePatterns(int position, SettingItem item) {
        item.checked = !item.checked;
        AppLockDataManager.getInstance().setInvisiblePatterns(item.checked);
        if (getView() != null) {
            getView().onInvisiblePatternsChanged(position);
        }
    }

}
