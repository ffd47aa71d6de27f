/*
 * Settings screen for hiding the app lock icon. It has a header switch and two items describing
 * other ways to open the app: from a browser or from the dialer. Clicking the header first asks to
 * turn off disguise if it is on. It then flips the switch, swaps the launcher alias through
 * AliasComponentManager, stores the state in PrivacySettings and broadcasts the change. A tips
 * overlay appears when hiding is turned on while the tips flag is unset, and its button or Back
 * closes it. Permission results are routed through mClickType to either the header toggle or the
 * dialer.
 */
package com.talrobex.privacy.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.notification.core.KeepAliveNotification;
import com.talrobex.privacy.ui.DetailSwitchItem;
import com.talrobex.privacy.ui.HideAppIconTipsView;
import com.talrobex.privacy.ui.HideAppLockItem;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.manager.AliasComponentManager;
import com.talrobex.privacy.work.presenter.HideAppLockPresenter;

public class HideAppLockActivity extends BaseActivity {

    /**
     * Action of the broadcast sent after each toggle of the header switch.
     */
    public static final String HIDE_APPLOCK_CHANGE_BROADCAST = "hide_applock_change_broadcast";

    DetailSwitchItem mHeaderSwitchItem;
    HideAppLockItem mBrowserItem;
    HideAppLockItem mKeyboardItem;
    HideAppIconTipsView mTipsView;

    /**
     * Guards checkHiderSwtchItem against re-entry. It is set false on entry and back to true once
     * the toggle or the request call returns.
     */
    boolean mCheckboxClick = true;
    /**
     * Records which action asked for permissions, OPEN_HIDE_APP_CLICK or OPEN_KEYBOARD_CLICK, so
     * onRequestPermissionsResult can resume that action.
     */
    int mClickType = 0;
    static final int OPEN_HIDE_APP_CLICK = 1;
    static final int OPEN_KEYBOARD_CLICK = 2;
    /**
     * Only this request code is handled in onRequestPermissionsResult.
     */
    static final int PERMISSION_REQUEST_CODE = 20001;

    @Override
    protected BasePresenter createPresenter() {
        return new HideAppLockPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hide_app_lock;
    }

    private void bindView() {
        mHeaderSwitchItem = findViewById(R.id.item_switch);
        mBrowserItem = findViewById(R.id.item_browser);
        mKeyboardItem = findViewById(R.id.item_keyboard);
        mTipsView = findViewById(R.id.tips_view);
        mHeaderSwitchItem.setTitleAndDetail(getString(R.string.hide_applock), getString(R.string.hide_applock_desc));
        // The initial checked state comes from the stored hide switch.
        mHeaderSwitchItem.getCheckBox().setChecked(PrivacySettings.getHideAppLockSwitch());
        mBrowserItem.bind(getString(R.string.start_from_browser),
                "https://" + getString(R.string.domobile_com), getString(R.string.domobile_com_desc), getResources().getDrawable(R.drawable.hide_browser)
        );
        mKeyboardItem.bind(getString(R.string.start_from_dialpad),
                getString(R.string.password), getString(R.string.password_desc), getResources().getDrawable(R.drawable.hide_keyboard)
        );
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.na_back);
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        textView.setText(getString(R.string.hide_applock));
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
        setViewClickListener();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the tips overlay if it is visible; only a second Back leaves the
        // screen.
        if (mTipsView.getVisibility() == View.VISIBLE) {
            mTipsView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra reports the stored tips flag. openHideAppLockSwitch sets this flag when hiding
        // is turned on and it was unset, and clears it when hiding is turned off.
        String extra = PrivacySettings.getShowHideAppIconTips() ? "enable_on" : "enable_off";
        StatisticsReporter.getInstance().sendStatisticWithExtra(
                "advanced",
                "hideicon_show",
                extra, false);
    }

    /**
     * 打开关闭隐藏应用锁功能
     */
    private void checkHiderSwtchItem() {
        if (mCheckboxClick) {
            mCheckboxClick = false;
            mClickType = OPEN_HIDE_APP_CLICK;
            // Turning off needs no permission check. Turning on goes ahead only when
            // checkPermissions passes; otherwise requestPermissions runs, and the toggle may
            // resume from onRequestPermissionsResult.
            if (mHeaderSwitchItem.getCheckBox().isChecked() || checkPermissions()) {
                openHideAppLockSwitch();
            } else {
                requestPermissions();
            }
            mCheckboxClick = true;
        }
    }

    private void showCloseDisguiseDialogBeforeSwitch() {
        String msg = getString(R.string.hiden_app_close_disguise_prompt);
        CommonPromptDialog commonPromptDialog = new CommonPromptDialog.Builder(this)
                .setMessage(msg).setIcon(getResources().getDrawable(R.drawable.ic_dialog_warring))
                .setConfirmButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Disguise is switched off in storage before the toggle runs, so the two
                        // modes are not on together.
                        PrivacySettings.setEnableDisguise(false);
                        checkHiderSwtchItem();
                    }
                })
                .setCancelButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        commonPromptDialog.show();
    }

    /**
     * 禁用/启用隐藏应用锁
     */
    private void openHideAppLockSwitch() {
        // The extra is computed from the state before flipping; for example, a checked box gives
        // on-off.
        String extra = mHeaderSwitchItem.getCheckBox().isChecked() ? "on-off" : "off-on";
        StatisticsReporter.getInstance().sendStatisticWithExtra(
                "advanced",
                "hideicon_click_enable",
                extra, false);

        mHeaderSwitchItem.getCheckBox().setChecked(!mHeaderSwitchItem.getCheckBox().isChecked());
        // The alias and the stored flag both follow the new checkbox state.
        AliasComponentManager.getInstance().switchAlias(mHeaderSwitchItem.getCheckBox().isChecked());
        PrivacySettings.setHideAppLockSwitch(mHeaderSwitchItem.getCheckBox().isChecked());
        // The tips overlay appears only when hiding goes on and the tips flag is not yet set.
        // Setting the flag keeps the overlay from reappearing until hiding is turned off, which
        // clears the flag.
        if (mHeaderSwitchItem.getCheckBox().isChecked() && !PrivacySettings.getShowHideAppIconTips()) {
            mTipsView.setVisibility(View.VISIBLE);
            KeepAliveNotification.getInstance().updateNotification();
            PrivacySettings.setShowHideAppIconTips(true);
        }
        if (!mHeaderSwitchItem.getCheckBox().isChecked()) {
            PrivacySettings.setShowHideAppIconTips(false);
        }
        // Sent after every toggle, whether on or off.
        sendBroadcast();
    }

    /**
     * 隐藏应用锁开启关闭状态改变广播
     */
    private void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(HIDE_APPLOCK_CHANGE_BROADCAST);
        sendBroadcast(intent);
    }

    /**
     * 设置点击事件
     */
    private void setViewClickListener() {
        mHeaderSwitchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While disguise is on, the user must confirm turning it off before the hide
                // switch can change.
                if (PrivacySettings.getEnableDisguise()) {
                    showCloseDisguiseDialogBeforeSwitch();
                } else {
                    checkHiderSwtchItem();
                }
            }
        });
        mBrowserItem.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                //打开浏览器
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                //可用于此意图的URL的类别。
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri uri = Uri.parse("https://start-page.example");
                intent.setData(uri);
                startActivity(intent);
                StatisticsReporter.getInstance().sendStatistic("advanced", "hideicon_click_tryit", false);
            }
        }
        );
        mKeyboardItem.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remembers the keyboard action, so a granted permission result opens the dialer
                // instead of toggling the header.
                mClickType = OPEN_KEYBOARD_CLICK;
                if (checkPermissions()) {
                    jumpSystemCall();
                } else {
                    requestPermissions();
                }
            }
        });
        mTipsView.setBtnKnowListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTipsView.setVisibility(View.GONE);
            }
        });
    }

    private void jumpSystemCall() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL with no data opens the dialer with no number filled in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private boolean checkPermissions() {
        return true;
    }

    private void requestPermissions() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Every result must be granted; one denial, or an empty array, resumes nothing.
                // mClickType then picks the dialer or the header toggle, and any value other than
                // OPEN_KEYBOARD_CLICK toggles the header.
                if (grantResults.length > 0) {
                    boolean granted = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                        }
                    }
                    if (granted) {
                        if (mClickType == OPEN_KEYBOARD_CLICK) {
                            jumpSystemCall();
                        } else {
                            openHideAppLockSwitch();
                        }
                    }
                }
                break;
        }
    }
}
