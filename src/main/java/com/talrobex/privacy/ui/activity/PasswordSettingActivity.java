/*
 * Shows the password settings as a RecyclerView list whose rows come from
 * PasswordSettingPresenter, and routes row clicks to password type switching, vibration and
 * invisible-pattern toggles, password change, security email and fingerprint screens. The
 * presenter reports back through the PasswordSettingContract.View callbacks, which refresh one row
 * or replace the whole adapter list. A guide image above the list is chosen from the stored
 * password type, the disguise setting, the content provider status and the notification filter. It
 * is recomputed at setup, on every resume, after a type choice and after a successful password
 * creation.
 */
package com.talrobex.privacy.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.lib.core.data.AppLockContentProvider;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.fingerprint.FingerprintAuthManager;
import com.talrobex.privacy.lib.lock.AppLockManager;
import com.talrobex.privacy.notification.core.NotificationManagerCore;
import com.talrobex.privacy.ui.adapter.settings.PasswordSettingAdapter;
import com.talrobex.privacy.ui.dialog.CommonChoiceDialog;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.contract.PasswordSettingContract;
import com.talrobex.privacy.work.listener.ItemClickListener;
import com.talrobex.privacy.work.model.LabeledOption;
import com.talrobex.privacy.work.model.SettingItem;
import com.talrobex.privacy.work.presenter.PasswordSettingPresenter;

public class PasswordSettingActivity extends BaseActivity<PasswordSettingPresenter> implements PasswordSettingContract.View {
    /**
     * Request codes for screens started for a result. Only REQUEST_CODE_CREATE_PWD is checked in
     * onActivityResult, and only with RESULT_OK.
     */
    private static final int REQUEST_CODE_CREATE_PWD = 1001;
    private static final int REQUEST_CODE_CHANGE_PWD = 1002;
    private static final int REQUEST_CODE_SECURITY_EMAIL = 1003;

    private RecyclerView mRecyclerView;
    private PasswordSettingAdapter mAdapter;
    /**
     * Exactly one of these two guide views is visible at a time, as set by showPattenGuideView.
     */
    private View mCalculatorGuideView;
    private ImageView mPattenGuideView;

    /**
     * The action bar title is hidden because the centred TextView in the toolbar carries it. The
     * navigation arrow is routed to onBackPressed, so it behaves like the system back key.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.na_back);
        TextView tvTitle = toolbar.findViewById(R.id.tv_center_title);
        tvTitle.setText(getString(R.string.passward_setting));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // 返回
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers holding a non-activity context, such as a service or the
     * application, start this screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PasswordSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected PasswordSettingPresenter createPresenter() {
        return new PasswordSettingPresenter(this);
    }

    @Override
    public boolean checkActivityAlive() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_setting;
    }

    @Override
    protected void initView() {
        // initToolbar runs first, then bindView, which looks up its views and builds the adapter.
        initToolbar();
        bindView();
    }

    /**
     * Order matters here. updateGuideImage needs both guide views found first. loadSettingData
     * must run before the adapter is built, because the adapter takes the list from
     * getItems when it is constructed.
     */
    private void bindView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mCalculatorGuideView = findViewById(R.id.calculator_explan_img);
        mPattenGuideView = findViewById(R.id.explan_img);
        updateGuideImage();

        presenter.loadSettingData();

        mAdapter = new PasswordSettingAdapter(this, presenter.getItems());
        mAdapter.setOnMainItemClickListener(new ItemClickListener<SettingItem>() {

            @Override
            public void onItemClick(int position, SettingItem item, RecyclerView.ViewHolder holder) {
                onPasswordSettingItemClick(item, position, holder);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Dispatches on SettingItem.id and ignores unknown ids. For ids 5 and 9, item.checked is
     * read after the presenter call, so the statistic follows the state at that point: true sends
     * "off-on" and false sends "on-off".
     */
    public void onPasswordSettingItemClick(SettingItem item, int position, RecyclerView.ViewHolder holder) {
        switch (item.id) {
            case 1:
                // The statistic is sent before the dialog opens, so it counts every tap on the
                // row, even when the user then cancels the dialog.
                StatisticsReporter.getInstance().sendStatistic("advanced", "passwordt_click_type", false);
                // 密码类型
                switchPwdType(item, position);
                break;
            case 5:
                // 震动
                presenter.setVibrationPrompt(position, item);
                if (item.checked) {
                    StatisticsReporter.getInstance().sendStatisticWithExtra("advanced", "password_click_vibration", "off-on", false);
                } else {
                    StatisticsReporter.getInstance().sendStatisticWithExtra("advanced", "password_click_vibration", "on-off", false);
                }
                break;
            case 2:
                // 修改密码
                AppLockManager.getInstance().startCreateLockWithStoredType(this, REQUEST_CODE_CHANGE_PWD);
                StatisticsReporter.getInstance().sendStatistic("advanced", "password_click_change", false);
                break;
            case 3:
                // 邮箱
                PrivacySettings.dismissSecurityEmailTabDot();
                SetupEmailActivity.start(this, false, REQUEST_CODE_SECURITY_EMAIL);
                StatisticsReporter.getInstance().sendStatistic("advanced", "password_click_email", false);
                break;
            case 9:
                // 隐藏
                presenter.setInvisiblePatterns(position, item);
                if (item.checked) {
                    StatisticsReporter.getInstance().sendStatisticWithExtra("advanced", "passwordt_click_invisiblepatterns", "off-on", false);
                } else {
                    StatisticsReporter.getInstance().sendStatisticWithExtra("advanced", "passwordt_click_invisiblepatterns", "on-off", false);
                }
                break;
            case 14:
                // 指纹
                StatisticsReporter.getInstance().sendStatistic("advanced", "passwordt_click_fingerprint", false);
                // The fingerprint screen is started without a request code. Any change it makes
                // shows up through refreshItems in onResume.
                FingerprintSettingActivity.start(this);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the create flow for the chosen type. With RESULT_OK, onActivityResult recomputes the
     * guide image.
     */
    private void createPwd(int pwdType) {
        AppLockManager.getInstance().startSecondaryCreateLock(this, pwdType, REQUEST_CODE_CREATE_PWD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed creation leaves the guide as it was, because only RESULT_OK under
        // this code triggers the refresh.
        if (requestCode == REQUEST_CODE_CREATE_PWD) {
            if (resultCode == RESULT_OK) {
                updateGuideImage();
            }
        }
    }

    /**
     * Picks the guide in three branches. Type 1 shows the pattern image. For any other type with
     * disguise on, a content provider status of 1 or an enabled notification filter shows the
     * calculator guide and hides the image; otherwise the pin image is shown. With disguise off,
     * the number guide is shown. For example, type 1 with disguise on still shows the pattern
     * image, because the type is checked first.
     */
    private void updateGuideImage() {
        if (AppLockDataManager.getInstance().getPwdType() == 1) {
            // 图案模式引导图
            showPattenGuideView(true);
            mPattenGuideView.setImageResource(R.drawable.ic_lock_setting_patten);
        } else if (PrivacySettings.getEnableDisguise()) {
            // 开启了伪装
            if (AppLockContentProvider.getStatus() == 1 || NotificationManagerCore.isFilterEnabled()) {
                showPattenGuideView(false);
            } else {
                showPattenGuideView(true);
                mPattenGuideView.setImageResource(R.drawable.ic_lock_setting_pin_right);
            }
        } else {
            // 没有开启伪装
            showPattenGuideView(true);
            mPattenGuideView.setImageResource(R.drawable.ic_lock_guide_number);
        }
    }

    /**
     * true shows the image view and hides the calculator guide, and false does the reverse, so the
     * two are never visible together.
     */
    private void showPattenGuideView(boolean isPatten) {
        mCalculatorGuideView.setVisibility(isPatten ? View.GONE : View.VISIBLE);
        mPattenGuideView.setVisibility(isPatten ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadPasswardSettingData() {
    }

    @Override
    public void onRefreshAdvanceItemState() {
        // mAdapter stays null until bindView has built it, so presenter callbacks that arrive
        // earlier are dropped here and in the row-change callbacks below.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVibrationPromptChanged(int pos) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.notifyItemChanged(pos);
    }

    @Override
    public void onPwdTypeChanged(int pos) {
        // pos is not used here. The presenter reloads its whole list, and the new list is handed
        // to the adapter so that rows which depend on the type are rebuilt.
        if (presenter == null || mAdapter == null) {
            return;
        }
        // 数据更新，adapter数据也要更新
        presenter.reload();
        mAdapter.updateData(presenter.getItems());
    }

    @Override
    public void onInvisiblePatternsChanged(final int pos) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.notifyItemChanged(pos);
    }


    /**
     * Sends one "password_show" event with four tags read from the current stored state. For
     * example, a pattern type on a device with fingerprint hardware, vibration off and invisible
     * patterns on sends {"type_pattern", "has_fingerprint", "vibrate_off", "invisible_on"}.
     */
    private void sendPasswardSettingShowStatistics() {
        String hasFingerprint = FingerprintAuthManager.getInstance().hasHardware() ? "has_fingerprint" : "no_fingerprint";
        String vibration = AppLockDataManager.getInstance().isVibration() ? "vibrate_on" : "vibrate_off";
        String invisible = AppLockDataManager.getInstance().isInvisiblePatterns() ? "invisible_on" : "invisible_off";
        String[] statisticsKeys = new String[]{getStatisticPwtType(), hasFingerprint, vibration, invisible};
        StatisticsReporter.getInstance().sendStatisticWithExpands("advanced", "password_show", statisticsKeys, false);
    }

    private String getStatisticPwtType() {
        // A type of 1 maps to "type_pattern", and every other value maps to "type_pin".
        return AppLockDataManager.getInstance().getPwdType() == 1 ? "type_pattern" : "type_pin";
    }

    /**
     * The index of the chosen option is used as the password type. Choosing type 1 while disguise
     * is on only shows the close-calculator prompt and returns before the guide is refreshed. If
     * no password is stored for the chosen type, the user is asked to create one first, and the
     * type is not changed yet. Otherwise the presenter applies the type at once.
     */
    private void switchPwdType(final SettingItem item, final int position) {
        showChoosePwdTypeDialog(new CommonChoiceDialog.ChoiceClickListener() {
            @Override
            public void onChoiceClick(View v, LabeledOption option) {
                // 是否需要先关闭计算器
                int pwdType = option.position;
                if (1 == pwdType && PrivacySettings.getEnableDisguise()) {
                    showColoseCalculatorDialogBeforeSwitch();
                    return;
                }
                // 如果没有设置过密码的需要先引导设置密码
                String pwd = presenter.getPassword(pwdType);
                if (TextUtils.isEmpty(pwd)) {
                    // 没有密码
                    showCreatePwdDialogBeforeSwitch(pwdType);
                } else {
                    // 已经设置过密码的能够直接选择密码类型
                    presenter.setPwdType(position, item, option);
                    // The password type for the statistic is read after setPwdType has run.
                    String passwordType = StatisticsReporter.getPasswordType();
                    StatisticsReporter.getInstance().sendStatisticWithExtra("advanced", "passwordt_type_change_done", passwordType, false);
                }
                // This runs in both branches that did not return. In the no-password branch the
                // stored type is still the old one, so the guide keeps matching it until creation
                // succeeds.
                updateGuideImage();
            }
        });
    }

    /**
     * The dialog items come from getPwdTypeOptions. The position of the clicked option becomes the
     * type in switchPwdType, so the order of the options must match the type numbers.
     */
    private void showChoosePwdTypeDialog(CommonChoiceDialog.ChoiceClickListener listener) {
        CommonChoiceDialog.Builder builder = new CommonChoiceDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_a_type))
                .setItems(presenter.getPwdTypeOptions())
                .setOnChoiceClickListener(listener)
                .create().show();
    }

    private void showCreatePwdDialogBeforeSwitch(final int pwdType) {
        // Type 1 picks the pattern title and message, and any other type picks the pin texts.
        String title = getString(1 == pwdType ? R.string.no_pattern_password : R.string.no_pin_password);
        String message = getString(1 == pwdType ? R.string.switch_pattern_no_pwd : R.string.switch_pin_no_pwd);
        new CommonPromptDialog.Builder(this)
                .setTitleText(title)
                .setMessage(message)
                .setConfirmButton(getString(R.string.setup_pwd), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatisticsReporter.getInstance().sendStatistic("dlg_action", "set_create_pwd_ok", false);
                        createPwd(pwdType);
                    }
                })
                .setCancelButton(getString(R.string.cancel_pwd), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatisticsReporter.getInstance().sendStatistic("dlg_action", "set_create_pwd_close", false);
                    }
                }).create().show();
        // The "show" statistic is sent right after show(), once for each time the dialog is
        // displayed.
        StatisticsReporter.getInstance().sendStatistic("dlg_action", "set_create_pwd_show", false);
    }

    private void showColoseCalculatorDialogBeforeSwitch() {
        String msg = getString(R.string.switch_close_calculator_first);
        // Confirm opens DisguiseActivity, and cancel only dismisses the dialog. When the user
        // returns, onResume recomputes the guide.
        new CommonPromptDialog.Builder(this).setMessage(msg).setConfirmButton(getString(R.string.setup_pwd), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getContext().startActivity(new Intent(getContext(), DisguiseActivity.class));
            }
        }).setCancelButton(getString(R.string.cancel_pwd), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    /**
     * Refreshes the guide on every return, because disguise or type may have changed in the
     * screens opened from here. Then the presenter refreshes the rows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateGuideImage();
        presenter.refreshItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One show statistic is sent per creation, after super.onCreate, and it uses the values
        // stored at that moment.
        sendPasswardSettingShowStatistics();
    }
}
