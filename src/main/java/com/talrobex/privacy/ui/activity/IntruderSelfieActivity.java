/*
 * Shows captured intruder photos in a two-column grid, with a switch that turns intruder selfies
 * on or off. The presenter owns the photo list: onResume asks it to reload, and its
 * onLoadPhotoData callback rebuilds the adapter and updates the delete menu item. The switch
 * counts as on only when the stored setting is on and camera permission is held. Turning it on
 * without permission goes through the runtime permission request, which is completed in
 * onRequestPermissionsResult. Tapping a photo shows it enlarged over the list, and back or a tap
 * on the overlay hides it first.
 */
package com.talrobex.privacy.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.ui.DetailSwitchItem;
import com.talrobex.privacy.ui.adapter.main.GroupItemDecoration;
import com.talrobex.privacy.ui.adapter.main.GroupRecyclerAdapter;
import com.talrobex.privacy.ui.adapter.main.IntruderSelfieAdapter;
import com.talrobex.privacy.util.DeviceUtils;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.contract.PhotoContract;
import com.talrobex.privacy.work.listener.GroupClickListener;
import com.talrobex.privacy.work.model.AppIconInfo;
import com.talrobex.privacy.work.presenter.IntruderSelfiePresenter;

import java.util.List;

public class IntruderSelfieActivity extends BaseActivity<IntruderSelfiePresenter> implements PhotoContract.View {
    /**
     * Marks this activity's camera permission request in onRequestPermissionsResult; results that
     * arrive with any other code are ignored.
     */
    static final int PERMISSION_REQUEST_CODE = 30001;

    DetailSwitchItem mHeaderSwitchItem;
    GroupRecyclerAdapter mRecyclerAdapter;
    RecyclerView mRecyclerView;
    MenuItem mMenuDeleteItem;

    View mBigImgViewBg;
    ImageView mBigImgView;

    /**
     * Guards the switch's click handler against re-entry; every path through that handler sets it
     * back to true.
     */
    boolean clickEnable = true;

    private void bindView() {
        mHeaderSwitchItem = findViewById(R.id.item_switch);
        mRecyclerView = findViewById(R.id.recycler_view);
        mBigImgViewBg = findViewById(R.id.fl_context);
        mBigImgView = findViewById(R.id.iv_big_img);
    }

    private void closeBigImage() {
        mBigImgViewBg.setVisibility(View.GONE);
    }

    /**
     * Runs on each onLoadPhotoData call, so the adapter is rebuilt from the presenter's current
     * list every time.
     */
    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        List<AppIconInfo> list = presenter.getPhotos();
        mRecyclerAdapter = new IntruderSelfieAdapter(this, list);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Existing decorations are removed first because this method runs repeatedly; otherwise
        // each reload would add another GroupItemDecoration and the dividers would be drawn
        // several times.
        while (mRecyclerView.getItemDecorationCount() > 0) {
            mRecyclerView.removeItemDecorationAt(0);
        }
        GroupItemDecoration groupItemDecoration = new GroupItemDecoration(mRecyclerAdapter);
        groupItemDecoration.setGroupDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.main_group_header_space, null));
        mRecyclerView.addItemDecoration(groupItemDecoration);
        mRecyclerAdapter.setOnGroupClickListener(new GroupClickListener() {
            @Override
            public void onGroupItemClick(View view, int groupPosition) {
                StatisticsReporter.getInstance().sendStatistic("advanced", "intruder_click_img", false);
                // The adapter reports a group position, which indexes the presenter's photo list
                // directly through getPhoto.
                AppIconInfo photo = presenter.getPhoto(groupPosition);
                showBigImage(photo.icon);
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.na_back);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.intruder_selfie));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                PERMISSION_REQUEST_CODE);
    }

    /**
     * Sets up the switch's initial state and the listeners for the switch and the enlarged-image
     * overlay; called once from initView.
     */
    private void setView() {
        mHeaderSwitchItem.setTitleAndDetail(getString(R.string.intruder_selfie), getString(R.string.intruder_selfie_detail_desc));
        boolean intruderSelfieSwitch = PrivacySettings.getIntruderSelfieSwitch();
        boolean permissionGranted = DeviceUtils.hasCameraPermission(getContext());
        // 需要有权限，并且开关打开才代表 打开状态
        boolean switchOn = intruderSelfieSwitch && permissionGranted;

        mHeaderSwitchItem.getCheckBox().setChecked(switchOn);
        mHeaderSwitchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickEnable) {
                    clickEnable = false;
                    // checked holds the state before this click, so false means the user is
                    // turning the switch on; the camera checks below apply only in that direction.
                    boolean checked = mHeaderSwitchItem.getCheckBox().isChecked();
                    if (!checked && !DeviceUtils.isCameraAvailable(true)) {
                        Toast.makeText(IntruderSelfieActivity.this, getString(R.string.toast_camera_permission), Toast.LENGTH_SHORT).show();
                        clickEnable = true;
                        return;
                    }
                    // 如果准备开启，但是没有相机权限 还需要打开权限弹框
                    if (!checked && !DeviceUtils.hasCameraPermission(getContext())) {
                        // The box is not ticked here; it is set only after
                        // onRequestPermissionsResult sees the permission granted.
                        requestPermissions();
                    } else {
                        // Toggles the box and saves the new state: for example, a ticked box
                        // becomes unticked, the setting is stored as false, and the action is
                        // reported as "on-off".
                        mHeaderSwitchItem.getCheckBox().setChecked(!mHeaderSwitchItem.getCheckBox().isChecked());
                        PrivacySettings.setIntruderSelfieSwitch(mHeaderSwitchItem.getCheckBox().isChecked());

                        String action;
                        action = mHeaderSwitchItem.getCheckBox().isChecked() ? "off-on" : "on-off";
                        StatisticsReporter.getInstance().sendStatisticWithExtra("advanced", "intruder_click_enable", action, false);
                    }
                    clickEnable = true;
                }
            }
        });

        mBigImgViewBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBigImage();
            }
        });
    }

    private void showBigImage(Drawable icon) {
        mBigImgViewBg.setVisibility(View.VISIBLE);
        mBigImgView.setImageDrawable(icon);
    }

    @Override
    protected void initView() {
        initToolbar();
        bindView();
        setView();
    }

    @Override
    public void onBackPressed() {
        // While an enlarged photo is showing, back only closes it; a second back leaves the
        // screen.
        if (mBigImgViewBg.getVisibility() == View.VISIBLE) {
            closeBigImage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selfie_clean, menu);
        mMenuDeleteItem = menu.findItem(R.id.action_del_photos);
        // The delete item is visible only when there are photos; onLoadPhotoData and the delete
        // action repeat this check, and they skip it while the menu does not exist yet.
        if (mMenuDeleteItem != null)
            mMenuDeleteItem.setVisible(!presenter.getPhotos().isEmpty());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onLoadPhotoData() {
        if (mMenuDeleteItem != null)
            mMenuDeleteItem.setVisible(!presenter.getPhotos().isEmpty());
        // Reports the stored switch setting along with the photo count, e.g. enable_on together
        // with img_3 for three photos.
        StatisticsReporter.getInstance().sendStatisticWithExpands("advanced", "intruder_show",
                new String[]{PrivacySettings.getIntruderSelfieSwitch() ? "enable_on" : "enable_off", "img_" + presenter.getPhotoCount()}, false);

        initRecyclerView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishActivity();
                break;
            case R.id.action_del_photos:
                StatisticsReporter.getInstance().sendStatistic("advanced", "intruder_click_del", false);
                // Clearing is skipped when the list is already empty, so no toast appears;
                // otherwise the adapter receives the presenter's list as it is after clearing.
                if (!presenter.getPhotos().isEmpty()) {
                    presenter.clearPhotos();
                    Toast.makeText(this, getString(R.string.photos_deleted), Toast.LENGTH_SHORT).show();
                    mRecyclerAdapter.updateAdapterData(presenter.getPhotos());
                }
                if (mMenuDeleteItem != null) {
                    mMenuDeleteItem.setVisible(!presenter.getPhotos().isEmpty());
                }
                break;
            default:
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected IntruderSelfiePresenter createPresenter() {
        return new IntruderSelfiePresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_intruder_selfie;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array is ignored and leaves the switch off.
        if (PERMISSION_REQUEST_CODE != requestCode || grantResults.length <= 0) {
            return;
        }
        boolean granted = true;
        // Every result must be granted; with results {GRANTED, DENIED}, granted ends up false.
        for (int i = 0; i < grantResults.length; i++) {
            granted = granted && grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            mHeaderSwitchItem.getCheckBox().setChecked(true);
            PrivacySettings.setIntruderSelfieSwitch(true);
            StatisticsReporter.getInstance().sendStatisticWithExtra("advanced", "intruder_click_enable", "off-on", false);
        } else {
            Toast.makeText(this, getString(R.string.toast_camera_permission), Toast.LENGTH_SHORT).show();
            // On denial the user is sent to the system settings screen, where the permission can
            // be enabled manually.
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the presenter to reload photos on every resume, including the first, so the list
        // shown reflects the current stored photos.
        presenter.reloadPhotos();
    }
}
