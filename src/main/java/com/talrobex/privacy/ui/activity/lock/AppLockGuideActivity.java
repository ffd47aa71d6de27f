/*
 * Shows the first app-lock guide screen. Its main button reports a statistic, records in
 * AppLockSettings that the guide was seen, opens AppLockInitActivity and closes this screen. The
 * back arrow acts like the system back key.
 */
package com.talrobex.privacy.ui.activity.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.AppLockSettings;

public class AppLockGuideActivity extends BaseActivity implements View.OnClickListener {

    Button mBtn;
    ImageView mBack;


    /**
     * Looks up the button and back arrow in the layout from getLayoutId and sends both of their
     * clicks to onClick on this activity.
     */
    private void bindView() {
        mBtn = (Button) findViewById(R.id.btn);
        mBtn.setOnClickListener(this);
        mBack = (ImageView) findViewById(R.id.back_arrow);
        mBack.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        bindView();
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_lock_guide;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                StatisticsReporter.getInstance().sendStatistic("app_lock", "guide_1intro_click", false);
                // The guide flag is stored before navigating, so it is already set by the time the
                // next screen starts.
                AppLockSettings.setAppLockGuide(true);
                Intent intent = new Intent(this, AppLockInitActivity.class);
                startActivity(intent);
                // Finishing removes the guide from the back stack, so pressing back on the init
                // screen does not return here.
                finish();
                break;
            case R.id.back_arrow:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
