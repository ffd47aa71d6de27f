/*
 * Base screen for the app's activities. onCreate reads the FROM extra, fixes portrait below
 * Android O, adds FLAG_SECURE, sets the layout, then creates the presenter and binds it through a
 * PresenterDispatcher before initView runs. Each lifecycle callback, plus activity results and
 * saved state, is forwarded to that dispatcher, so the dispatcher must exist before any of them
 * fire. On every resume startWithAppLock may launch either the calculator disguise or the lock
 * verify screen, and its result is stored in mStartLock. The toolbar helpers need a layout with a
 * toolbar view, and the progress dialog helpers switch to the UI thread when needed.
 */
package com.talrobex.privacy.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.applovin.mediation.adapters.facebook.R;
import com.talrobex.privacy.base.presenter.PresenterDispatcher;
import com.talrobex.privacy.base.presenter.PresenterDispatcherFactory;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.lock.AppLockManager;
import com.talrobex.privacy.ui.activity.CalculatorActivity;
import com.talrobex.privacy.ui.activity.importfile.AlbumDataManager;
import com.talrobex.privacy.ui.activity.lock.PrivacySpaceLockVerifyActivity;
import com.talrobex.privacy.ui.activity.operation.dialog.DialogManager;
import com.talrobex.privacy.ui.dialog.CommonProgressDialog;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

import java.lang.ref.WeakReference;

public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity implements BaseView {

    public static final boolean DEBUG  = false;

    /**
     * Activity打开的来源（Value）
     */
    public static final String FROM = "from";

    /**
     * Activity打开的来源
     */
    public static final String FROM_MAIN = "from_main";

    /**
     * 隐藏应用的来源
     */
    public static final String FROM_HIDE_APP = "from_hide_app";

    /**
     * 开启私密消息的来源（Value）
     */
    public static final String FROM_PRIVATE_MESSAGE = "from_private_message";
    /**
     * 首次启动主页面标识
     */
    public static final String IS_START_MAIN_ACTIVITY = "is_start_main_activity";
    /**
     * Set true in onPause and false in onResume.
     */
    protected boolean isPaused = false;
    /**
     * Taken from the FROM intent extra in onCreate, so it is null when the extra is absent.
     */
    public String mFrom;
    protected P presenter;
    /**
     * Assigned in onCreate; all later lifecycle forwarding uses it.
     */
    protected PresenterDispatcher presenterDispatcher;
    protected CommonProgressDialog mProgressDialog;
    /**
     * Set only by initToolbar(String), so updateTitle has no effect after the icon variant or when
     * no toolbar was set up.
     */
    private TextView mTitle;

    /**
     * 页面是否已销毁
     */
    private boolean mFlagDestroyed = false;

    /**
     * 标记是否进入了启动查看锁的流程
     */
    protected boolean mStartLock = false;


    /**
     * Presenters are added before the view is bound, so the bind reaches the presenters just
     * added.
     */
    private void addPresenter(BasePresenter... presenters) {
        presenterDispatcher.addPresenters(presenters);
        presenterDispatcher.bindView(this);
    }

    protected abstract P createPresenter();

    public void dismissProgressDialog() {
        Runnable run = () -> {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        };
        // Off the main thread the dismissal is posted with runOnUiThread; on it, it runs at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(run);
        } else {
            run.run();
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * 用于子类选择性地设置title
     */
    public void initToolbar(@StringRes int title) {
        initToolbar(getString(title));
    }

    public void initToolbar(String title) {
        // The toolbar and tv_title ids resolve through the imported R class, while the back icon
        // uses the app's own R. The layout must contain both views.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(com.talrobex.privacy.R.drawable.na_back);
        mTitle = toolbar.findViewById(R.id.tv_title);
        mTitle.setText(title);
        // For Arabic the title is right-aligned.
        if (AppConstants.LANGUAGE.equalsIgnoreCase("ar")) {
            mTitle.setGravity(Gravity.RIGHT);
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Unlike the single-argument version, this tolerates a missing tv_title and never assigns
     * mTitle.
     */
    public void initToolbar(String title, @DrawableRes int iconResId) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(iconResId);
        TextView tvTitle = toolbar.findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
            if (AppConstants.LANGUAGE.equalsIgnoreCase("ar")) {
                tvTitle.setGravity(Gravity.RIGHT);
            }
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected abstract void initView();

    /**
     * An empty info hides the subtitle. A non-empty one sets the text and makes the view
     * visible again.
     */
    public void initToolbarSubTitle(String info) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tvSubTitle = toolbar.findViewById(R.id.tv_subtitle);
        // An empty or null info is still written to the view before it is hidden, so stale text
        // does not remain.
        if (TextUtils.isEmpty(info)) {
            tvSubTitle.setText(info);
            tvSubTitle.setVisibility(View.GONE);
        } else {
            tvSubTitle.setText(info);
            tvSubTitle.setVisibility(View.VISIBLE);
        }

    }

    public boolean isActivityDestroyed() {
        return mFlagDestroyed;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result reaches the superclass, then every attached support fragment, then the
        // presenters.
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        presenterDispatcher.dispatchActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFrom = getIntent().getStringExtra(FROM);
        // From Android O onward the orientation is left to the manifest or the system.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // DEBUG is a false constant, so FLAG_SECURE is always added. That flag blocks screenshots
        // and hides window content on non-secure displays.
        if (!DEBUG) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // A layout id of 0 or less skips setContentView, so such a subclass must set its own
        // content.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }

        // The layout is set before the presenter is created and initView runs, so views can be
        // found by then. The presenter is bound before the launch intent is dispatched to it.
        presenterDispatcher = PresenterDispatcherFactory.getDispatcher();
        presenter = createPresenter();
        addPresenter(presenter);
        presenterDispatcher.dispatchIntent(getIntent());

        mFlagDestroyed = false;
        initView();

        // A non-empty actionType extra registers this activity, held weakly, in AlbumDataManager's
        // linked list.
        String actionType = getIntent().getStringExtra("actionType");
        if (!TextUtils.isEmpty(actionType)) {
            AlbumDataManager.INSTANCE.getLinkedList().add(new AlbumDataManager.ModelNode(actionType, new WeakReference(this)));
        }

    }

    @Override
    protected void onDestroy() {
        // The loading dialog is cancelled before super.onDestroy. Presenters learn of destruction
        // after it, then the flag and progress dialog are updated.
        DialogManager.INSTANCE.cancelDialogForLoading();
        super.onDestroy();
        presenterDispatcher.dispatchDestroy();
        mFlagDestroyed = true;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.getBooleanExtra("from_notification", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause so each resume records a fresh result from startWithAppLock.
        mStartLock = false;
        isPaused = true;
        presenterDispatcher.dispatchPause();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        presenterDispatcher.dispatchRestoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        presenterDispatcher.dispatchResume();


        mStartLock = startWithAppLock();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        presenterDispatcher.dispatchSaveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenterDispatcher.dispatchStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenterDispatcher.dispatchStop();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }


    protected void showProgressDialog(boolean forbidCancel, DialogInterface.OnCancelListener onCancelListener) {
        Runnable run = () -> {
            // The dialog is created once and reused. Back-cancel is allowed unless forbidCancel is
            // set, and a showing dialog is dismissed and shown again with the new cancel listener.
            if (mProgressDialog == null) {
                mProgressDialog = new CommonProgressDialog(getContext());
            }
            mProgressDialog.setBackEnabled(!forbidCancel);
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog.setOnCancelListener(onCancelListener);
            mProgressDialog.show();
        };
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(run);
        } else {
            run.run();
        }
    }


    /**
     * Returns true when a lock screen was launched. It returns false when the lock is unavailable
     * or this activity is already the lock screen for the current mode. With disguise on, the
     * calculator is that screen; otherwise the verify screen is opened for the app's own package.
     */
    protected boolean startWithAppLock() {
        if (!AppLockDataManager.getInstance().isLockAvailable()) {
            return false;
        }

        if (PrivacySettings.getEnableDisguise()) {
            if (getClass().getName().equals(CalculatorActivity.class.getName())) {
                // 已经是计算器页面
                return false;
            }

            String[] keyValues = new String[]{"activity", "calculator_password"};
            StatisticsReporter.getInstance().sendStatisticWithExpands("main_lock", "main_unclock_show", keyValues, false);

            Intent intent = new Intent(this, CalculatorActivity.class);
            // SINGLE_TOP with NEW_TASK lets an existing top calculator be reused. The extras mark
            // the launch as coming from the base class rather than a main-screen start.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(BaseActivity.IS_START_MAIN_ACTIVITY, false);
            intent.putExtra("calculator_from", "from_base");
            startActivity(intent);
            // Passing 0 for both animations makes the calculator appear without a transition.
            overridePendingTransition(0, 0);
        } else {
            if (getClass().getName().equals(PrivacySpaceLockVerifyActivity.class.getName())) {
                // 已经是查看锁页面
                return false;
            }
            String[] keyValues = new String[]{"activity", StatisticsReporter.getPasswordType()};
            StatisticsReporter.getInstance().sendStatisticWithExpands("main_lock", "main_unclock_show", keyValues, false);
            AppLockManager.lockPackage(this, "com.talrobex.privacy");
        }
        return true;
    }

    protected void updateTitle(String title) {
        if (this.mTitle != null) {
            this.mTitle.setText(title);
        }
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }
}
