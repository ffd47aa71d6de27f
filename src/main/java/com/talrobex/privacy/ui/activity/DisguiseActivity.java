/*
 * Lets the user turn a disguise mode on and off, in which the launcher icon is swapped for a
 * calculator alias. Toggling the switch first reports a statistic. Turning it on then prompts if
 * hide-icon tips are pending, runs CalculatorActivity for a first-time setup, or applies the
 * disguise at once. Turning it off restores the original alias. State is kept in PrivacySettings
 * and AppLockDataManager, and the keep-alive notification is refreshed after each applied change.
 * The calculator setup reports back through onActivityResult under CALCULATOR_REQUEST_CODE.
 */
package com.talrobex.privacy.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.notification.core.KeepAliveNotification;
import com.talrobex.privacy.recommend.RecommendPrefs;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.ui.widget.ItemSettingSwitcher;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.manager.AliasComponentManager;

public class DisguiseActivity extends BaseActivity implements ItemSettingSwitcher.OnSwitchListener {
    /**
     * Request code matched in onActivityResult to recognise the calculator setup result; results
     * with any other code are ignored there.
     */
    private static final int CALCULATOR_REQUEST_CODE = 1001;
    private ItemSettingSwitcher mSwitcher;
    /**
     * Captured just before the calculator setup starts, so the success toast can choose the
     * pattern-specific message even if the password type changes during setup.
     */
    private boolean mIsPatternPwdBeforeDisguise;

    public static void gotoDisguiseActivity(Context context) {
        Intent intent = new Intent(context, DisguiseActivity.class);
        context.startActivity(intent);
    }

    private void bindView() {
        mSwitcher = (ItemSettingSwitcher) findViewById(R.id.layout_switch);
        mSwitcher.setOnSwitchListener(this);
        // Auto toggling is turned off, and each branch below sets the checked state itself, so the
        // switch shows on only once the disguise has actually been applied.
        mSwitcher.setSwitchAuto(false);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_disguise_app;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.na_back);
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        textView.setText(getString(R.string.disguised_title));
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK syncs the switch with the stored disguise flag and clears the hide-lock
        // switch, which keeps the two modes from being on together. RESULT_CANCELED only shows a
        // failure toast.
        if (requestCode == CALCULATOR_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The switch mirrors the stored flag rather than being forced on.
                mSwitcher.setChecked(PrivacySettings.getEnableDisguise());
                PrivacySettings.setHideAppLockSwitch(false);
                //提示伪装设置成功
                Toast.makeText(AppContext.getContext(), mIsPatternPwdBeforeDisguise ? getString(R.string.disguised_set_success_patten) : getString(R.string.disguised_set_success), Toast.LENGTH_SHORT).show();
                KeepAliveNotification.getInstance().updateNotification();
            } else if (resultCode == RESULT_CANCELED) {

                ToastHelper.showToastAsync(getString(R.string.disguised_set_failed));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports whether disguise was already on when the screen opened, for example enable_on.
        String extra = PrivacySettings.getEnableDisguise() ? "enable_on" : "enable_off";
        StatisticsReporter.getInstance().sendStatisticWithExtra(
                "advanced",
                "disguised_show",
                extra, false);
        // Uses mSwitcher, so it depends on initView having bound the views during super.onCreate.
        mSwitcher.setChecked(PrivacySettings.getEnableDisguise());
    }

    @Override
    public void onSwitch(ItemSettingSwitcher switcher, boolean isOn) {
        // The extra names the transition: isOn true means the user moved the switch from off to
        // on.
        String extra = isOn ? "off-on" : "on-off";
        StatisticsReporter.getInstance().sendStatisticWithExtra(
                "advanced",
                "disguised_click_enable",
                extra, false);
        if (isOn) {
            // If hide-icon tips are still flagged, the user must confirm first, because enabling
            // disguise clears that state. Confirming continues in handleSwitchOpen.
            if (PrivacySettings.getShowHideAppIconTips()) {
                showCloseHidenAppDialogBeforeSwitch();
            } else {
                handleSwitchOpen();
            }
        } else {
            // 记录功能关闭状态
            RecommendPrefs.setFunctionClosed("3", true);
            // Turning off clears the flag, puts the original icon back, then shows the switch off
            // and refreshes the notification.
            PrivacySettings.setEnableDisguise(false);
            restoreIcon();
            mSwitcher.setChecked(false);
            KeepAliveNotification.getInstance().updateNotification();
        }
    }


    private void handleSwitchOpen() {
        // A first-time disguise goes through CalculatorActivity for a result. Later times apply
        // the disguise directly without it.
        boolean disguisedBefore = PrivacySettings.getDisguiseBefore();
        if (!disguisedBefore) {
            mIsPatternPwdBeforeDisguise = (AppLockDataManager.getInstance().getPwdType() == 1);
            // from_create is passed when no number password is stored yet, and from_guide
            // otherwise. The outcome returns to onActivityResult.
            CalculatorActivity.start(DisguiseActivity.this, TextUtils.isEmpty(AppLockDataManager.getInstance().getNumberPwd()) ? "from_create" : "from_guide", CALCULATOR_REQUEST_CODE);
        } else {
            PrivacySettings.setEnableDisguise(true);
            PrivacySettings.setHideAppLockSwitch(false);
            PrivacySettings.setShowHideAppIconTips(false);
            mSwitcher.setChecked(true);
            // The direct path sets the stored password type to 2 after clearing the hide-lock and
            // tips flags, then swaps the icon.
            AppLockDataManager.getInstance().setPwdType(2);
            replaceIcon();
            KeepAliveNotification.getInstance().updateNotification();
        }
    }

    /**
     * 替换为计算器的icon
     */
    private void replaceIcon() {
        //关闭之前的组件
        for (ComponentName comp : AliasComponentManager.getInstance().getComponents()) {
            // Every alias is disabled first, so only the calculator alias at index 1 of the list
            // stays enabled afterwards.
            AliasComponentManager.getInstance().disableComponent(comp);
        }
        PrivacySettings.setShowHideAppIconTips(false);
        //开启计算器组件
        AliasComponentManager.getInstance().enableComponent(AliasComponentManager.getInstance().getComponents().get(1));
        //杀死桌面
        AliasComponentManager.getInstance().killLauncherProcesses();
        Toast.makeText(this, getString(R.string.toast_icon_replaced), Toast.LENGTH_SHORT).show();
    }

    /**
     * 从计算器回滚icon
     */
    private void restoreIcon() {
        // Reverses replaceIcon: the calculator alias at index 1 is turned off and the original
        // alias at index 0 is turned on, then launcher processes are killed. Only these two
        // entries are touched, so any other alias keeps its state.
        AliasComponentManager.getInstance().disableComponent(AliasComponentManager.getInstance().getComponents().get(1));
        AliasComponentManager.getInstance().enableComponent(AliasComponentManager.getInstance().getComponents().get(0));
        AliasComponentManager.getInstance().killLauncherProcesses();
        PrivacySettings.setShowHideAppIconTips(false);
        Toast.makeText(DisguiseActivity.this, getString(R.string.toast_icon_reverted), Toast.LENGTH_SHORT).show();
    }

    private void showCloseHidenAppDialogBeforeSwitch() {
        String msg = getString(R.string.disguised_app_close_hiden_prompt);
        CommonPromptDialog commonPromptDialog = new CommonPromptDialog.Builder(DisguiseActivity.this).setMessage(msg).setIcon(getResources().getDrawable(R.drawable.ic_dialog_warring)).setConfirmButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming continues with the normal enable path. Cancelling only closes the
                // dialog and leaves the switch unchanged.
                handleSwitchOpen();
            }
        }).setCancelButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        commonPromptDialog.show();
    }
}
