/*
 * Builds the password settings rows and keeps them in sync with the lock settings held by the
 * AppLockDataManager singleton. The view reads the shared items list through getItems.
 * loadSettingData appends rows in a fixed order, and reload clears the list before calling it.
 * refreshItems later patches that list in place after the password type or fingerprint state
 * changes. Each toggle flips the row object the view already holds, saves the new value, and then
 * tells the view which position to redraw.
 */
package com.talrobex.privacy.work.presenter;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;

import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.fingerprint.FingerprintAuthManager;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.work.contract.PasswordSettingContract;
import com.talrobex.privacy.work.model.LabeledOption;
import com.talrobex.privacy.work.model.SettingItem;

import java.util.ArrayList;
import java.util.List;

public class PasswordSettingPresenter extends BasePresenter<PasswordSettingContract.View> implements PasswordSettingContract.Presenter {

    private static final String TAG = "PasswordSettingPresenter";
    CommonPromptDialog promptDialog;
    private Context context;

    private static final String FROM_MAIN_ITEM = "from_main_item";
    /**
     * Shared with the view by reference, so the positions passed back to the setters and
     * refreshItems index into this same list.
     */
    private List<SettingItem> items = new ArrayList<>();
    private SparseArray<String> pwdTypeNames;

    public PasswordSettingPresenter(Context context) {
        this.context=context;

        // Keys are the password types from getPwdType(): 1 is pattern and 2 is number. Any other
        // type makes getPwdTypeName return null.
        pwdTypeNames = new SparseArray<>(2);
        pwdTypeNames.put(1, this.context.getString(R.string.item_pwd_type_pattern));
        pwdTypeNames.put(2, this.context.getString(R.string.item_pwd_type_number));
    }


    /**
     * Returns false when no view is attached; otherwise the view decides.
     */
    private boolean isActivityAlive() {
        if (getView() != null) {
            return getView().checkActivityAlive();
        } else {
            return false;
        }
    }

    private void dismissPromptDialog() {
        dismissDialog(promptDialog);
    }

    /**
     * Skips a null dialog or one that is not showing, so onDestroy can call this at any time.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Appends rows without clearing, so call reload() to rebuild the list. Row order is type (id
     * 1), invisible patterns (id 9, pattern type only), fingerprint (id 14, only with hardware),
     * change (2), retrieve (3), vibration (5). refreshItems depends on this order.
     */
    @Override
    public void loadSettingData() {

        // In this class, rows of type 1 carry a checked state, rows of type 3 carry a value text,
        // and rows of type 2 carry neither.
        SettingItem item = new SettingItem();
        item.title = context.getString(R.string.item_pwd_type);
        item.type = 3;
        item.value = getPwdTypeName(getPwdType());
        item.id = 1;
        items.add(item);

        // The invisible-patterns switch only makes sense for pattern locks (type 1), so for number
        // locks the row is left out.
        if (AppLockDataManager.getInstance().getPwdType() == 1) {
            item = new SettingItem();
            item.title = context.getString(R.string.invisible_patterns);
            item.type = 1;
            item.id = 9;
            item.checked = AppLockDataManager.getInstance().isInvisiblePatterns();
            items.add(item);
        }

        // The fingerprint row's value is the on or off text from getFingerprintStatus.
        if (FingerprintAuthManager.getInstance().hasHardware()) {
            item = new SettingItem();
            item.title = context.getString(R.string.use_fingerprint);
            item.type = 3;
            item.id = 14;
            item.value = getFingerprintStatus();
            items.add(item);
        }

        item = new SettingItem();
        item.title = context.getString(R.string.item_pwd_change);
        item.type = 2;
        item.id = 2;
        items.add(item);

        item = new SettingItem();
        item.title = context.getString(R.string.item_pwd_retrieve);
        item.type = 2;
        item.id = 3;
        items.add(item);

        item = new SettingItem();
        item.title = context.getString(R.string.item_vibration_prompt);
        item.type = 1;
        item.id = 5;
        item.checked = AppLockDataManager.getInstance().isVibration();
        items.add(item);

        // The view is notified only after every row has been appended, so it never renders a
        // partial list.
        if (getView() != null) {
            getView().onLoadPasswardSettingData();
        }


    }


    public List<SettingItem> getItems() {
        return items;
    }

    /**
     * Clears first because loadSettingData only appends. A second call would otherwise
     * duplicate every row.
     */
    public void reload() {
        if (items != null)
            items.clear();
        loadSettingData();
    }

    // 处理震动选项
    @Override
    public void setVibrationPrompt(int position, SettingItem item) {
        // Flips the object in place so the row the view holds already shows the new state, then
        // persists it.
        item.checked = !item.checked;
        AppLockDataManager.getInstance().setVibration(item.checked);
        if (getView() != null) {
            getView().onVibrationPromptChanged(position);
        }
    }

    /**
     * SparseArray.get returns null for a missing key, so an unknown type gives a null row value.
     */
    public String getPwdTypeName(int pwdType) {
        return pwdTypeNames.get(pwdType);
    }


    @Override
    public int getPwdType() {
        return AppLockDataManager.getInstance().getPwdType();
    }

    @Override
    public void refreshItems() {
        // An empty list means loadSettingData has not run; returning early keeps items.get(0) from
        // throwing.
        if (items.isEmpty())
            return;
        // Index 0 always holds the password type row because loadSettingData adds it first.
        SettingItem item = items.get(0);
        item.value = getPwdTypeName(getPwdType());
        items.set(0, item);

        // index points at the slot just after the type row. For example, switching from number to
        // pattern adds the invisible row at 1 and index becomes 2. Switching back removes the row
        // at 1 and index stays 1.
        int index = 1;
        if (AppLockDataManager.getInstance().getPwdType() == 1) {
            SettingItem invisiblePatternItem = new SettingItem();
            invisiblePatternItem.title = context.getString(R.string.invisible_patterns);
            invisiblePatternItem.type = 1;
            invisiblePatternItem.id = 9;
            invisiblePatternItem.checked = AppLockDataManager.getInstance().isInvisiblePatterns();

            if (hasInvisiblePatternItem()) {
                // A new row replaces the old one so its checked state is read fresh from storage.
                items.set(index++, invisiblePatternItem);
            } else {
                items.add(index++, invisiblePatternItem);
            }
        } else if (hasInvisiblePatternItem()) {
            items.remove(index);
        }

        // The row at index is refreshed only when it is the fingerprint row.
        SettingItem nextItem = items.get(index);
        if (nextItem.id == 14) {
            nextItem.value = getFingerprintStatus();
            nextItem.checked = AppLockDataManager.getInstance().isFingerprintOpen();
            items.set(index, nextItem);
        }

        if (getView() != null) {
            getView().onRefreshAdvanceItemState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open prompt so the dialog does not outlive the screen's window.
        dismissPromptDialog();
    }

    /**
     * Searches by id 9 rather than by position, because the row's presence depends on the password
     * type.
     */
    private boolean hasInvisiblePatternItem() {
        for (SettingItem item : items) {
            if (item.id == 9) {
                return true;
            }
        }
        return false;
    }

    private String getFingerprintStatus() {
        return AppLockDataManager.getInstance().isFingerprintOpen()
                ? context.getString(R.string.on) : context.getString(R.string.off);
    }

    @Override
    public List<LabeledOption> getPwdTypeOptions() {
        List<LabeledOption> list = new ArrayList<>();

        LabeledOption patternOption = new LabeledOption();
        patternOption.label = context.getString(R.string.item_pwd_type_pattern);
        patternOption.position = 1;
        // enabled marks the stored type. Exactly one option is enabled when the stored type is 1
        // or 2, and none for any other value.
        patternOption.enabled = getPwdType() == patternOption.position;
        list.add(patternOption);

        LabeledOption numberOption = new LabeledOption();
        numberOption.label = context.getString(R.string.item_pwd_type_number);
        numberOption.position = 2;
        numberOption.enabled = getPwdType() == numberOption.position;
        list.add(numberOption);

        return list;
    }

    @Override
    public String getPassword(int type) {
        // Returns null for any type other than 1 or 2.
        if (type == 1) {
            return AppLockDataManager.getInstance().getPatternPwd();
        } else if (type == 2) {
            return AppLockDataManager.getInstance().getNumberPwd();
        }
        return null;
    }

    @Override
    public void setPwdType(int position, SettingItem item, LabeledOption option) { //保存选项
        // Saves the type and relabels the type row only. The invisible-patterns row is added or
        // removed when refreshItems runs.
        AppLockDataManager.getInstance().setPwdType(option.position);
        item.value = option.label;
        if (getView() != null) {
            getView().onPwdTypeChanged(position);
        }

    }


    @Override
    public void setInvisiblePatterns(int position, SettingItem item) {
        // Same flip, save and notify sequence as setVibrationPrompt.
        item.checked = !item.checked;
        AppLockDataManager.getInstance().setInvisiblePatterns(item.checked);
        if (getView() != null) {
            getView().onInvisiblePatternsChanged(position);
        }

    }



}
