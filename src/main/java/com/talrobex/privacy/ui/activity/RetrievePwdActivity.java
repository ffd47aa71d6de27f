/*
 * Hosts the password retrieval flow in one container, starting with InputEmailFragment. An intent
 * extra records whether the screen was opened from locking another app, and isFromLockOtherApp
 * exposes it. A back press with fragments on the back stack asks for confirmation before popping
 * one entry. With an empty back stack, the activity simply finishes.
 */
package com.talrobex.privacy.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.ui.fragment.InputEmailFragment;
import com.talrobex.privacy.util.stats.StatisticsReporter;

public class RetrievePwdActivity extends BaseActivity {

    /**
     * Intent extra key for the boolean flag. initView reads it with a default of false when it is
     * absent.
     */
    public static final String KEY_LOCK_FROM_OTHER_APP = "key_lock_from_other_app";
    private boolean mFromLockOtherApp;

    public static void start(Context context, boolean bLockFromOtherApp) {
        context.startActivity(getStartIntent(context, bLockFromOtherApp));
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK lets non-activity contexts start this screen. Callers that need the
     * Intent itself, for example to wrap it, can use this instead of start.
     */
    public static Intent getStartIntent(Context context, boolean bLockFromOtherApp) {
        Intent intent = new Intent(context, RetrievePwdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_LOCK_FROM_OTHER_APP, bLockFromOtherApp);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_retrieve_pwd;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        mFromLockOtherApp = getIntent().getBooleanExtra(KEY_LOCK_FROM_OTHER_APP, false);
        initToolbar();
        initFragment();
    }

    private void initFragment() {
        // After recreation the fragment manager restores the fragment already in the container, so
        // this returns early instead of adding a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first fragment is added without addToBackStack, so while it is the only screen the
        // back stack count is 0 and back finishes the activity directly.
        transaction.add(R.id.container, new InputEmailFragment());
        transaction.commit();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar arrow goes through onBackPressed, so it gets the same exit prompt as the
        // system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns the flag read in initView, which is false if the intent carried no extra.
     */
    public boolean isFromLockOtherApp() {
        return mFromLockOtherApp;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // For example, with one back stack entry the prompt is shown, and with none the activity
        // finishes without asking.
        if (fm.getBackStackEntryCount() > 0) {
            showExitPrompt();
        } else {
            finish();
        }
    }

    private void showExitPrompt() {
        new CommonPromptDialog.Builder(this)
                .setTitleText(getString(R.string.verify_code_exit_prompt_title))
                .setMessage(getString(R.string.verify_code_exit_prompt_msg))
                .setConfirmButton(getString(R.string.verify_code_exit_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentManager fm = getSupportFragmentManager();
                        // The count is checked again because the back stack may have changed while
                        // the dialog was open. Only one entry is popped, so the activity stays
                        // open.
                        if (fm.getBackStackEntryCount() > 0) {
                            fm.popBackStack();
                        }
                        StatisticsReporter.getInstance().sendStatistic("dlg_action", "retrieve_pwd_ok", false);
                    }
                })
                .setCancelButton(getString(R.string.verify_code_exit_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatisticsReporter.getInstance().sendStatistic("dlg_action", "retrieve_pwd_close", false);
                    }
                }).create().show();
        // The show statistic is sent each time the prompt is displayed, independent of the button
        // the user later picks.
        StatisticsReporter.getInstance().sendStatistic("dlg_action", "retrieve_pwd_show", false);
    }
}
