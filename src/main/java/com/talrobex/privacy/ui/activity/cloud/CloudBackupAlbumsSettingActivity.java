/*
 * Lets the user choose which albums are backed up to the cloud. Each value from the presenter's
 * category LiveData builds a fresh adapter, and the "sync all" checkbox is set from
 * adapter.isAllChecked(). A user press on that checkbox checks or unchecks every album through the
 * adapter. The selection is written to PrivacySettings in onPause. On leaving, the result is
 * RESULT_OK only when the adapter reports a changed checked state. The adapter also saves and
 * restores its own state through the instance-state callbacks, but only once it exists.
 */
package com.talrobex.privacy.ui.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.ui.adapter.cloudbackup.CloudBackupAlbumsSettingAdapter;
import com.talrobex.privacy.ui.widget.recycler.SimpleItemAnimator;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.contract.CloudBackupCategoryContract;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.presenter.CloudBackupCategoryPresenter;

public class CloudBackupAlbumsSettingActivity extends BaseActivity<CloudBackupCategoryPresenter> implements CloudBackupCategoryContract.View {

    private RecyclerView mRecyclerView;
    private CloudBackupAlbumsSettingAdapter mAdapter;
    private ImageView mBack;

    private CheckBox mSyncAllSwitch;

    public static Intent createIntent(String from) {
        Intent intent = new Intent(PrivacySpaceApplication.instance(), CloudBackupAlbumsSettingActivity.class);
        intent.putExtra("from", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }


    private void initNavView() {
        mBack = findViewById(R.id.nav_back);
        mBack.setOnClickListener(view -> {
            StatisticsReporter.getInstance().sendStatistic("cloud", "cloud_setting_Back_click", false);
            // RESULT_OK only when an adapter exists and reports changed album checks; before the
            // first data arrives the adapter is null, so the result is RESULT_CANCELED.
            setResult(mAdapter != null && mAdapter.isAlbumsCheckedStatedChanged() ? RESULT_OK : RESULT_CANCELED);
            finish();
        });
    }


    private void initRecyclerView() {
        mRecyclerView = findViewById(R.id.sync_albums_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setItemAnimator(new SimpleItemAnimator());
        mRecyclerView.setLayoutManager(layoutManager);
        // The observer reads mSyncAllSwitch, which initSyncAllSwitch assigns after this
        // registration, so the switch must be assigned before the first value is delivered.
        presenter.getCategoryGroupsLiveData().observe(this, categoryBeans -> {
            // A new adapter replaces the previous one on every emission, so check state held only
            // by the old adapter is dropped.
            mAdapter = new CloudBackupAlbumsSettingAdapter(categoryBeans, this);
            mRecyclerView.setAdapter(mAdapter);
            mSyncAllSwitch.setChecked(mAdapter.isAllChecked());
        });
    }

    private void initSyncAllSwitch() {
        mSyncAllSwitch = findViewById(R.id.auto_sync_switch);
        mSyncAllSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            // isPressed() limits this to real user taps; the setChecked calls from the observer
            // and from updateSyncAllSwitchState do not cascade into setCheckAll.
            if (compoundButton.isPressed()) {
                StatisticsReporter.getInstance().sendStatistic("cloud", "cloud_setting_Sync_click", false);
                if (mAdapter != null) {
                    mAdapter.setCheckAll(checked);
                    // Redraws every row, because every album's checked state may have changed.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_backup_albums_setting;
    }

    @Override
    public boolean checkActivityAlive() {
        return isActivityDestroyed();
    }

    @Override
    protected void initView() {
        initNavView();
        initRecyclerView();
        initSyncAllSwitch();
    }


    @Override
    public void onBackPressed() {
        // setResult must come before super.onBackPressed(), which finishes the activity; a result
        // set after finishing would not reach the caller.
        setResult(mAdapter != null && mAdapter.isAlbumsCheckedStatedChanged() ? RESULT_OK : RESULT_CANCELED);
        super.onBackPressed();
        StatisticsReporter.getInstance().sendStatistic("cloud", "cloud_setting_Back_click", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsReporter.getInstance().sendStatistic("cloud", "cloud_setting_show", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            // onPause also runs when the screen finishes through Back or the nav button, so the
            // selection is persisted on every exit path, not only when another screen covers it.
            PrivacySettings.setCloudBackUpAlbum(mAdapter.getSelectFolder());
        }
    }

    @Override
    public void onRestoreInstanceState(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        // The platform implementation forwards to the single-argument overload below.
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the adapter's saved state only if the LiveData has already produced an adapter;
        // otherwise nothing is applied.
        if (mAdapter != null) {
            mAdapter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAdapter != null) {
            mAdapter.onSaveInstanceState(outState);
        }
    }

    /**
     * Only updates the switch once an adapter exists; because of the isPressed() check in
     * initSyncAllSwitch, this call does not change any album.
     */
    public void updateSyncAllSwitchState(boolean isAllChecked) {
        if (mAdapter != null) {
            mSyncAllSwitch.setChecked(isAllChecked);
        }
    }


    @Override
    protected CloudBackupCategoryPresenter createPresenter() {
        return new CloudBackupCategoryPresenter(this);
    }
}
