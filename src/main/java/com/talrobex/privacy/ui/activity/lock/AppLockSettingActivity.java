/*
 * Shows the app-lock settings screen: a toolbar, an overlay view and a list of setting rows that
 * the presenter builds. initView reads the auth flag from the launching Intent, has the presenter
 * load the rows and binds them to the adapter. Row taps go back to the presenter, and
 * onNewAppPromptChanged redraws a single row by position. Results from the password screens either
 * rebuild the whole list or show a saved toast.
 */
package com.talrobex.privacy.ui.activity.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.ui.adapter.lock.setting.AppLockSettingsAdapter;
import com.talrobex.privacy.ui.dialog.CommonChoiceDialog;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.contract.NewAppPromptContract;
import com.talrobex.privacy.work.listener.ItemClickListener;
import com.talrobex.privacy.work.model.LabeledOption;
import com.talrobex.privacy.work.model.SettingItem;
import com.talrobex.privacy.work.presenter.AppLockSettingPresenter;

public class AppLockSettingActivity extends BaseActivity<AppLockSettingPresenter> implements NewAppPromptContract.View, ItemClickListener<SettingItem> {

    /**
     * Request codes matched in onActivityResult: the create code can rebuild the rows, while the
     * change code only shows a toast.
     */
    private static final int REQUEST_CODE_CREATE_PWD = 1001;
    private static final int REQUEST_CODE_CHANGE_PWD = 1002;

    /**
     * Intent extra that carries the boolean auth flag from getStartIntent to initRecyclerView.
     */
    private static final String KEY_AUTH = "key_auth";

    private RecyclerView mRecyclerView;
    private View mLayerView;
    private AppLockSettingsAdapter mAdapter;
    private boolean mAuthed;
    private Toolbar mToolbar;

    public static Intent getStartIntent(Context context, boolean authed) {
        Intent intent = new Intent(context, AppLockSettingActivity.class);
        intent.putExtra(KEY_AUTH, authed);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-activity Context, as
        // FloatingMenuClickListener does with its stored Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * mAuthed must be read before loadSettingData and getItems run, since the rows are built
     * after it. A missing extra counts as not authed.
     */
    private void initRecyclerView() {
        if (getIntent() != null) {
            mAuthed = getIntent().getBooleanExtra(KEY_AUTH, false);
        }
        presenter.loadSettingData(mAuthed);
        mRecyclerView = findViewById(R.id.recycler_view);
        // The adapter starts with the list the presenter holds after loadSettingData;
        // onActivityResult later hands it a new list through update.
        mAdapter = new AppLockSettingsAdapter(this, presenter.getItems());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnMainItemClickListener(this);
    }

    /**
     * The options come from presenter.getLockModeOptions, and the picked option goes to the
     * listener that onItemClick passes in.
     */
    private void showChooseLockTimeTypeDialog(CommonChoiceDialog.ChoiceClickListener listener) {
        new CommonChoiceDialog.Builder(this)
                .setTitle(getString(R.string.choose_a_type))
                .setItems(presenter.getLockModeOptions())
                .setOnChoiceClickListener(listener)
                .create().show();
    }

    public static void start(Context context, boolean authed) {
        context.startActivity(getStartIntent(context, authed));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_lock_setting;
    }

    @Override
    protected void initView() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mLayerView = findViewById(R.id.view_layer);
        // The overlay stays visible until the presenter reports that the prompt was shown: false
        // gives VISIBLE, true gives GONE.
        boolean promptShown = presenter.isPromptShown();
        mLayerView.setVisibility(promptShown ? View.GONE : View.VISIBLE);
        initRecyclerView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches require RESULT_OK, so a cancelled or failed result does nothing.
        if (REQUEST_CODE_CREATE_PWD == requestCode && resultCode == RESULT_OK) {
            // A null data Intent or a missing extra gives 0, which skips the rebuild.
            int passwordType = data != null ? data.getIntExtra("key_lock_pwd_type", 0) : 0;
            if (passwordType != 0) {
                // The rows are rebuilt with the same mAuthed flag. Because the whole list is
                // replaced, notifyDataSetChanged redraws every row rather than a single position.
                presenter.reloadItems(mAuthed);
                mAdapter.update(presenter.getItems());
                mAdapter.notifyDataSetChanged();
                TextUtils.isEmpty(AppLockDataManager.getInstance().getNumberPwd());
            }
        } else if (REQUEST_CODE_CHANGE_PWD == requestCode && resultCode == RESULT_OK) {
            int passwordType = data != null ? data.getIntExtra("key_lock_pwd_type", 0) : 0;
            // Type 1 shows the pattern toast and type 2 the PIN toast. Any other value, including
            // 0 from missing data, shows nothing.
            if (1 == passwordType) {
                ToastHelper.showToastAsync(getString(R.string.pattern_saved));
            } else if (2 == passwordType) {
                ToastHelper.showToastAsync(getString(R.string.pin_saved));
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The event is sent on every onCreate, so a recreated activity reports it again.
        StatisticsReporter.getInstance().sendStatistic("app_lock", "setting_lock_show", false);
    }

    @Override
    public void onNewAppPromptChanged(int position, SettingItem item) {
        // The item argument is not used; the adapter rebinds the row at position from its own
        // list.
        mAdapter.notifyItemChanged(position);
    }

    @Override
    protected AppLockSettingPresenter createPresenter() {
        return new AppLockSettingPresenter(this);
    }

    @Override
    public void onItemClick(int position, SettingItem item, RecyclerView.ViewHolder holder) {
        // Only rows 4 and 6 react to taps. Other rows are ignored.
        switch (item.viewType) {
            case 4:
                // The position is passed along with the item so that the row can later be redrawn
                // through onNewAppPromptChanged.
                presenter.setNewAppPrompt(position, item);
                boolean enabled = item.enabled;
                break;
            case 6:
                // The lock mode is applied only inside the dialog callback, when an option is
                // picked, not when the row is tapped.
                showChooseLockTimeTypeDialog(new CommonChoiceDialog.ChoiceClickListener() {
                    @Override
                    public void onChoiceClick(View v, LabeledOption typeOptionGroup) {
                        presenter.setLockMode(position, item, typeOptionGroup);
                        int optionPosition = typeOptionGroup.position;
                    }
                });
                break;
        }
    }
}
