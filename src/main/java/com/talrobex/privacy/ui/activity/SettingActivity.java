/*
 * Shows the settings screen as a grouped RecyclerView and turns each row tap into an action picked
 * by the item's numeric id. The actions are rating, feedback, auto-start settings, a stored
 * toggle, help, policy, the mediation debugger and an update check. The auth flag given to start
 * is read in initRecyclerView and passed to the presenter on the first load and on every reload,
 * so the presenter decides which rows exist. The adapter is built from presenter.getGroups(), and
 * child clicks look up the tapped item in that same list using the group and child positions the
 * adapter reports. Presenter callbacks through LockSettingContract.View either redraw one row or,
 * when the password type changes, rebuild the whole list.
 */
package com.talrobex.privacy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.sdk.AppLovinSdk;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.lib.device.DeviceUtil;
import com.talrobex.privacy.permission.SamsungSMSettingGuideActivity;
import com.talrobex.privacy.permission.autostart.AutoStartHelper;
import com.talrobex.privacy.permission.autostart.AutoStartResult;
import com.talrobex.privacy.ui.activity.feedback.FeedbackActivity;
import com.talrobex.privacy.ui.activity.permission.PermissionSettingGuideActivity;
import com.talrobex.privacy.ui.activity.setting.DownloadVideoHelpActivity;
import com.talrobex.privacy.ui.adapter.main.GroupItemDecoration;
import com.talrobex.privacy.ui.adapter.settings.SettingItemViewHolder;
import com.talrobex.privacy.ui.adapter.settings.SettingsAdapter;
import com.talrobex.privacy.util.RequestPermissionsUtils;
import com.talrobex.privacy.util.ApkInstaller;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.SelfUpdateHelper;
import com.talrobex.privacy.work.contract.LockSettingContract;
import com.talrobex.privacy.work.listener.ChildClickListener;
import com.talrobex.privacy.work.listener.GroupClickListener;
import com.talrobex.privacy.work.model.TitledList;
import com.talrobex.privacy.work.model.SettingItem;
import com.talrobex.privacy.work.presenter.SettingPresenter;

public class SettingActivity extends BaseActivity<SettingPresenter> implements LockSettingContract.View, ChildClickListener, GroupClickListener {
    /**
     * Intent extra key that carries the auth flag from start to initRecyclerView.
     */
    private static final String KEY_AUTH = "key_auth";
    /**
     * Request code whose RESULT_OK in onActivityResult redraws every row.
     */
    private static final int REQUEST_CODE_SECURITY_EMAIL = 1003;

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private SettingsAdapter mAdapter;
    /**
     * Stays false when the intent lacks the extra; onPwdTypeChanged reuses it so a reload keeps
     * the same kind of list.
     */
    private boolean mAuthed;

    /**
     * The order matters: the presenter must load its data before the adapter is built, because the
     * adapter takes its groups from presenter.getGroups() at construction.
     */
    private void initRecyclerView() {
        if (getIntent() != null) {
            mAuthed = getIntent().getBooleanExtra(KEY_AUTH, false);
        }
        presenter.loadSettingData(mAuthed);
        mRecyclerView = findViewById(R.id.recycler_view);
        mAdapter = new SettingsAdapter(this, presenter.getGroups());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        GroupItemDecoration groupItemDecoration = new GroupItemDecoration(mAdapter);
        // The header-space drawable is used both above groups and as the footer, and the cell line
        // separates children inside a group.
        groupItemDecoration.setGroupDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.main_group_header_space, null));
        groupItemDecoration.setChildDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.main_item_cell_line, null));
        groupItemDecoration.setFooterDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.main_group_header_space, null));
        groupItemDecoration.setLeftAndRightMargin(45f, 30f);
        mRecyclerView.addItemDecoration(groupItemDecoration);
        // A zero change duration makes notifyItemChanged redraw a row at once instead of running
        // the default change animation.
        mRecyclerView.getItemAnimator().setChangeDuration(0L);
        mAdapter.setOnGroupClickListener(this);
        mAdapter.setOnChildClickListener(this);
    }

    /**
     * Opens the auto-start settings, reports the outcome, and on success opens a guide screen
     * after 600 ms.
     */
    private void reqAutoRunPermission() {
        AutoStartResult result = AutoStartHelper.openAutoStartSettings(this);
        String pkg = AutoStartHelper.getAutoStartAppVersion();
        if (!result.success) {
            // A failure with an empty value from getAutoStartAppVersion returns silently, so only
            // failures with a non-empty value are reported as "fail".
            if (TextUtils.isEmpty(pkg)) {
                return;
            }
            StatisticsReporter.getInstance().sendStatisticWithExtra("sidebar", "sidebar_click_autorun", "fail", false);
            return;
        }
        StatisticsReporter.getInstance().sendStatisticWithExtra("sidebar", "sidebar_click_autorun", "suc", false);
        // The no-argument Handler binds to the calling thread's looper, here the UI thread where
        // clicks arrive; Samsung devices get their own guide and all others get the generic
        // auto-start guide.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DeviceUtil.isSamsungDevice()) {
                    SamsungSMSettingGuideActivity.launch(SettingActivity.this);
                    return;
                }
                PermissionSettingGuideActivity.start(SettingActivity.this, PermissionSettingGuideActivity.TYPE_AUTOSTART);
            }
        }, 600);

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a Context that is not an Activity.
     */
    public static void start(Context context, boolean auth) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra(KEY_AUTH, auth);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The toolbar's navigation icon acts exactly like the system back button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initRecyclerView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The mAdapter check skips the refresh if a result arrives before initView has built the
        // list.
        if (REQUEST_CODE_SECURITY_EMAIL == requestCode && resultCode == RESULT_OK && mAdapter != null) {
            //设置了邮箱
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGroupItemClick(View view, int position) {

    }

    @Override
    public void onChildClick(View view, RecyclerView.ViewHolder holder, int groupPos, int childPos) {
        // The item comes from the presenter's groups, indexed by the positions the adapter passes
        // in, so both must refer to the same list.
        SettingItem settingItem = presenter.getGroups().get(groupPos).items.get(childPos);
        int position = holder.getAdapterPosition();
        switch (settingItem.id) {
            case 7: {
                String referrer = "google";

                // Rates the app with a fixed package name and the "google" referrer.
                ApkInstaller.rateApp(this, "com.talrobex.privacy", referrer);
                StatisticsReporter.getInstance().sendStatistic("sidebar", "sidebar_click_rate", false);
            }
            break;
            case 8: {
                // If write permission is not yet granted, the request (code 10000) is made and the
                // method returns without opening feedback.
                if (!RequestPermissionsUtils.requestWritePermissions(this, 10000, false)) {
                    return;
                }
                startActivity(FeedbackActivity.createIntent("from_setting"));
                StatisticsReporter.getInstance().sendStatistic("sidebar", "sidebar_click_feedback", false);
            }
            break;
            case 10: {
                reqAutoRunPermission();
            }
            break;
            case 17: {
                // The stored value is written first, then the in-memory item. The holder is
                // updated directly instead of notifying the adapter. It must be a
                // SettingItemViewHolder for this row.
                PrivacySettings.updateShowUserAssistant(1, !settingItem.checked);
                settingItem.checked = !settingItem.checked;
                ((SettingItemViewHolder) holder).setSwitchOn(settingItem.checked);
            }
            break;
            case 18: {
                StatisticsReporter.getInstance().sendStatistic("sidebar", "setting_guide_click", false);
                DownloadVideoHelpActivity.Companion.start(this);
            }
            break;
            case 15: {
                StatisticsReporter.getInstance().sendStatistic("sidebar", "sidebar_click_policy", false);
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
            }
            break;
            case 19: {
                // Opens the AppLovin mediation debugger; no statistic is sent for this row.
                AppLovinSdk.getInstance(this).showMediationDebugger();
            }
            break;
            case 16: {
                // If an update config exists and its type is 2, the event extra is that config's
                // package name; for a null config or any other type it is the app's own package
                // name.
                String eventExtra = PrivacySettings.getAppUpdateConfig() != null && PrivacySettings.getAppUpdateConfig().getType() == 2 ?  PrivacySettings.getAppUpdateConfig().getPackageName() : "com.talrobex.privacy";
                StatisticsReporter.getInstance().sendStatisticWithExtra("Update", "Update_Check", eventExtra, false);
                SelfUpdateHelper.launchUpdate(this);
            }
            break;
            default:
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent after super.onCreate, so it fires once per creation of this screen.
        StatisticsReporter.getInstance().sendStatistic("sidebar", "sidebar_page_show", false);
    }

    @Override
    public void onFingerprintChanged(int position) {
        // The presenter gives the adapter position of the row to redraw; the same holds for the
        // two callbacks below.
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void onVibrationPromptChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void onInvisiblePatternsChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    /**
     * A password type change can alter which rows exist, so the groups are reloaded with the same
     * auth flag, handed to the adapter, and the whole list is redrawn.
     */
    @Override
    public void onPwdTypeChanged(int position) {
        presenter.reload(mAuthed);
        mAdapter.updateData(presenter.getGroups());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected SettingPresenter createPresenter() {
        return new SettingPresenter(this);
    }
}
