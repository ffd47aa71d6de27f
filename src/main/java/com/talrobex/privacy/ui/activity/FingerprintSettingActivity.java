/*
 * Screen for fingerprint unlock, with a master switch and two checkboxes: one for the vault and
 * one for other locked apps. The switch and checkboxes write their states to AppLockDataManager,
 * and checkMasterSwitch keeps the master switch on whenever at least one checkbox is on. When no
 * fingerprint is enrolled, turning anything on opens a dialog pointing to system settings instead
 * of saving. onResume reloads all three views from the stored values, which also undoes any visual
 * change that was never saved.
 */
package com.talrobex.privacy.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.fingerprint.FingerprintAuthManager;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.ui.widget.ItemSettingCheckbox;
import com.talrobex.privacy.ui.widget.ItemSettingSwitcher;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.manager.AliasComponentManager;

public class FingerprintSettingActivity extends BaseActivity implements ItemSettingSwitcher.OnSwitchListener {
    /**
     * Built once on first need and reused after that. onDestroy dismisses it if it is still
     * showing.
     */
    CommonPromptDialog mFingerDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, FingerprintSettingActivity.class);
        // NEW_TASK lets callers start this screen from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private ItemSettingSwitcher mSwitcher;
    private ItemSettingCheckbox mVaultCheckbox;
    private ItemSettingCheckbox mOtherAppCheckbox;

    private void bindView() {
        mSwitcher = (ItemSettingSwitcher) findViewById(R.id.layout_switch);
        mSwitcher.setOnSwitchListener(this);
        mVaultCheckbox = (ItemSettingCheckbox) findViewById(R.id.switch_vault);
        mVaultCheckbox.setOnCheckListener(new ItemSettingCheckbox.OnCheckListener() {
            @Override
            public void onCheck(boolean isChecked) {
                String extra = isChecked ? "check_on" : "check_off";
                StatisticsReporter.getInstance().sendStatisticWithExpands(
                        "advanced",
                        "passwordt_fingerprint_click",
                        new String[]{"check_vault", extra}, false);
                // Only turning on is blocked without an enrolled fingerprint; unchecking is always
                // saved. On the blocked path nothing is written, and the box is reset by the
                // dialog's cancel or by the next onResume.
                if (!FingerprintAuthManager.getInstance().hasEnrolled() && isChecked) {
                    showOpenFingerDialog();
                } else {
                    AppLockDataManager.getInstance().setVaultFingerprint(isChecked);
                    // After saving, the master switch is recomputed from both boxes.
                    checkMasterSwitch();
                }
            }
        });
        mOtherAppCheckbox = (ItemSettingCheckbox) findViewById(R.id.switch_other_app);
        mOtherAppCheckbox.setOnCheckListener(new ItemSettingCheckbox.OnCheckListener() {
            @Override
            public void onCheck(boolean isChecked) {
                String extra = isChecked ? "check_on" : "check_off";
                StatisticsReporter.getInstance().sendStatisticWithExpands(
                        "advanced",
                        "passwordt_fingerprint_click",
                        new String[]{"check_applock", extra}, false);
                // Same rule as the vault box, applied to the other-app setting.
                if (!FingerprintAuthManager.getInstance().hasEnrolled() && isChecked) {
                    showOpenFingerDialog();
                } else {
                    AppLockDataManager.getInstance().setOtherAppFingerprint(isChecked);
                    checkMasterSwitch();
                }
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fingerprint_setting;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.na_back);
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        textView.setText(getString(R.string.passward_fingerprint_setting));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initView() {
        initToolbar();
        bindView();
        // 提前初始化alias组件管理器
        AliasComponentManager.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports the master state on entry, as enable_on or enable_off.
        String extra = AppLockDataManager.getInstance().isFingerprintOpen() ? "enable_on" : "enable_off";
        StatisticsReporter.getInstance().sendStatisticWithExtra(
                "advanced",
                "passwordt_fingerprint_show",
                extra, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it does not outlive the activity window.
        hideDialog(mFingerDialog);
    }

    private void hideDialog(Dialog dialog) {
        // The null check covers the case where the dialog was never built.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from storage on every resume, for example after returning from system settings
        // where a fingerprint may now be enrolled.
        setItemsChecked();
    }

    @Override
    public void onSwitch(ItemSettingSwitcher switcher, boolean isOn) {
        String extra = isOn ? "off-on" : "on-off";
        StatisticsReporter.getInstance().sendStatisticWithExpands(
                "advanced",
                "passwordt_fingerprint_click",
                new String[]{"click_switch", extra}, false);
        // Turning on without an enrolled fingerprint only shows the dialog. Otherwise the change
        // is saved only when isAvailable is true, and both checkboxes then follow the master
        // value. If it is unavailable, nothing is written.
        if (!FingerprintAuthManager.getInstance().hasEnrolled() && isOn) {
            showOpenFingerDialog();
        } else if (FingerprintAuthManager.getInstance().isAvailable()) {
            AppLockDataManager.getInstance().setFingerprintOpen(isOn);
            mVaultCheckbox.setChecked(isOn);
            AppLockDataManager.getInstance().setVaultFingerprint(isOn);
            mOtherAppCheckbox.setChecked(isOn);
            AppLockDataManager.getInstance().setOtherAppFingerprint(isOn);
        }
    }

    public void showOpenFingerDialog() {
        // Lazy build: the same dialog and its listeners are reused on later calls.
        if (mFingerDialog == null) {
            mFingerDialog = new CommonPromptDialog.Builder(this)
                    .setTitleText(getString(R.string.no_fingerprints_registered))
                    .setMessage(getString(R.string.please_enroll_fingerprint_to_system))
                    .setConfirmButton(getString(R.string.open), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Opens the general system settings screen, where the user can enroll
                            // a fingerprint. The views are refreshed from storage by onResume on
                            // return.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                            StatisticsReporter.getInstance().sendStatistic(
                                    "dlg_action",
                                    "advance_finger_ok", false);
                            mFingerDialog.dismiss();

                        }
                    }).setCancelButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Cancel restores all three views from storage, undoing the check the
                            // user just tried to make.
                            setItemsChecked();
                            StatisticsReporter.getInstance().sendStatistic(
                                    "dlg_action",
                                    "advance_finger_close", false);
                        }
                    }).create();
        }
        mFingerDialog.show();
        // A show event is reported every time, including when the dialog is reused.
        StatisticsReporter.getInstance().sendStatistic(
                "dlg_action",
                "advance_finger_show", false);
    }

    /**
     * 设置Item状态
     */
    private void setItemsChecked() {
        mSwitcher.setChecked(AppLockDataManager.getInstance().isFingerprintOpen());
        mVaultCheckbox.setChecked(AppLockDataManager.getInstance().isVaultFingerprintOpen());
        mOtherAppCheckbox.setChecked(AppLockDataManager.getInstance().isOtherAppFingerprintOpen());
    }

    /**
     * 检查总开关是否应当开启关闭
     */
    private void checkMasterSwitch() {
        // Two separate checks: any box on turns the master on, and both off turn it off. For
        // example, vault on and other off gives master on; unchecking vault then gives master off.
        if (mVaultCheckbox.isChecked() || mOtherAppCheckbox.isChecked()) {
            mSwitcher.setChecked(true);
            AppLockDataManager.getInstance().setFingerprintOpen(true);
        }
        if (!mVaultCheckbox.isChecked() && !mOtherAppCheckbox.isChecked()) {
            mSwitcher.setChecked(false);
            AppLockDataManager.getInstance().setFingerprintOpen(false);
        }
    }
}
