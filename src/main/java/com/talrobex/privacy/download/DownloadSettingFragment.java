/*
 * Shows and edits the download preferences. initView loads the stored wifi-only, notification and
 * maximum-task values from DownloadSettings into the widgets, and each widget's listener writes
 * changes straight back. The task limit changes through a dialog that cannot be cancelled, and its
 * confirm handler re-reads the saved value, so the label and DownloadManager change only after the
 * dialog has stored it.
 */
package com.talrobex.privacy.download;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrobex.framework.utils.NetworkUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseFragment;
import com.talrobex.privacy.download.dialog.ChangeDownloadTaskDialog;
import com.talrobex.privacy.download.settings.DownloadSettings;
import com.talrobex.privacy.ui.widget.TitleBar;
import com.talrobex.privacy.work.function.FunctionRegistry;
import com.video.cap.download.DownloadManager;

public class DownloadSettingFragment extends BaseFragment {


    private TextView mChangeTask;
    private ViewGroup mChangeTaskContainer;
    private CheckBox mShowNotification;
    private CheckBox mChangeNetwork;
    public static final String TAG = "DownloadSettingFragment";

    /**
     * The dialog has to save the new limit before confirm fires; the handler then pushes that same
     * stored value to both the label and the running download manager so the two agree.
     */
    private void showChangeTaskDialog() {
        ChangeDownloadTaskDialog dialog = new ChangeDownloadTaskDialog();
        dialog.setCancelable(false);
        dialog.setConfirmClickListener(v -> {
            int maxDownloadTask = DownloadSettings.getMaxDownloadTask();
            mChangeTask.setText(String.valueOf(maxDownloadTask));
            DownloadManager.getInstance().updateTaskCount(getContext(), maxDownloadTask);
        });
        dialog.show(getChildFragmentManager(), "ChangeDownloadTaskDialog");
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.download_setting_layout;
    }

    @Override
    protected void initView() {
        // getView must already be non-null here, so BaseFragment has to call initView after the
        // layout is inflated.
        View rootView = getView();
        mChangeNetwork = rootView.findViewById(R.id.network_change);
        mChangeTask = rootView.findViewById(R.id.change_task_count);
        mShowNotification = rootView.findViewById(R.id.show_notification);
        mChangeTaskContainer = rootView.findViewById(R.id.change_task_container);
        mChangeNetwork.setChecked(DownloadSettings.isDownloadOnlyWifi());
        mChangeTask.setText(String.valueOf(DownloadSettings.getMaxDownloadTask()));
        mShowNotification.setChecked(DownloadSettings.isShowNotification());
        mChangeNetwork.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The setting is saved before the network check, so a download service started below
            // already sees the new value.
            DownloadSettings.setOnlyWifi(isChecked);
            if (isChecked && NetworkUtils.isNetworkConnected() && !NetworkUtils.isWifi()) {
                // 仅WiFi设置，当前可能是2g/3g/4g连接,需要启动服务，主动检查一次下载
                DownloadManager.startDownloadService(getContext());
            }
        });
        TitleBar titleBar = rootView.findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.title_download_setting));
        titleBar.setOnBackClickListener(v -> {
            // Back navigation goes through a registry function named "pop_fragment" rather than
            // the fragment manager.
            FunctionRegistry.getInstance().call("pop_fragment", new Object[0]);
        });


        mShowNotification.setOnCheckedChangeListener((buttonView, isChecked) -> {
            DownloadSettings.setShowNotification(isChecked);
        });
        mChangeTaskContainer.setOnClickListener(v -> {
            showChangeTaskDialog();
        });
    }
}
