/*
 * Hosts the media page for one source folder, where the user picks items. The presenter supplies
 * the page fragment, which is added under fragment_layout. Row selections reach onSelectedChanged;
 * the presenter records them and calls refreshSelectedState, which updates the confirm button and
 * redraws the fragment. The confirm button asks the presenter to refresh media, and the import
 * view starts the SD permission check, whose cancelled result shows a toast and redraws the saved
 * selection.
 */
package com.talrobex.privacy.ui.activity.importfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.base.BaseFragment;
import com.talrobex.privacy.model.Media;
import com.talrobex.privacy.ui.activity.operation.dialog.LoadSdPermissionsDialog;
import com.talrobex.privacy.ui.activity.operation.dialog.SelectHideFileDialog;
import com.talrobex.privacy.util.DoubleClickCheck;
import com.talrobex.privacy.util.PrivacyNavigator;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.inject.BindView;
import com.talrobex.privacy.util.inject.ViewInjector;
import com.talrobex.privacy.work.contract.MediaPickContract;
import com.talrobex.privacy.work.browser.FragmentNavigator;
import com.talrobex.privacy.work.presenter.FolderImportPresenter;

import java.util.List;

/**
 * 选取选择单个文件夹下的媒体信息
 */
public class MediaActivity extends BaseActivity<FolderImportPresenter> implements SelectionListener, MediaPickContract.View {

    @BindView(R.id.media_import)
    private View mImportFolder;

    @BindView(R.id.confirm)
    private Button mConfirm;

    /**
     * Guards the confirm button so that quick repeated taps trigger only one refreshMedia call.
     */
    private final DoubleClickCheck mDoubleClickCheck = new DoubleClickCheck();

    @Override
    protected int getLayoutId() {
        return R.layout.media_single_page_import_activity;
    }

    @Override
    protected FolderImportPresenter createPresenter() {
        return new FolderImportPresenter();
    }

    @Override
    protected void initView() {
        // Fills the @BindView fields, so it must run before mConfirm or mImportFolder is used.
        ViewInjector.inject(this);
        initToolbar(presenter.getFolderPath());
        // 隐藏按钮文字初始化
        mConfirm.setText(String.format("%s(%s)", getString(R.string.hide_count), 0));
        mConfirm.setOnClickListener(v -> {
            if (mDoubleClickCheck.isClickAllowed()) {
                presenter.refreshMedia();
            }
        });
        mImportFolder.setOnClickListener(view -> {
            presenter.checkSdPermission(MediaActivity.this);
        });
        // The fragment is added under MediaPageFragment.TAG with both animation resources set to
        // 0.
        FragmentNavigator.addFragmentWithAnim(getSupportFragmentManager(),
                R.id.fragment_layout,
                MediaPageFragment.TAG,
                presenter.getHostFragment(),
                false,
                0,
                0
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the SD guide request comes back cancelled, a toast is shown and the current
        // selection is redrawn from the presenter.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == LoadSdPermissionsDialog.REQUEST_CODE_SD_GUIDE) {
            loadPreData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.getInstance().loadSplashAd(this);
    }

    @Override
    public void onSelectedChanged(boolean selected, List<? extends Media> mediaList) {
        // The selection state is recorded for both select and deselect, but selectMedia is called
        // only when items were selected.
        presenter.setMediaSelected(selected, mediaList);
        if (selected) {
            presenter.selectMedia(mediaList);
        }
    }

    private void loadPreData() {
        // The toast appears first; the presenter's saved selection is then restored into the
        // button and the fragment.
        ToastHelper.showToastAsync(getContext().getString(R.string.sd_all_select));
        Pair<List<Media>, Boolean> selectState = presenter.getSelectedMediaState();
        refreshSelectedState(selectState.first, selectState.second);
    }

    /**
     * 重绘选择的状态
     */
    @Override
    public void refreshSelectedState(@NonNull List<Media> mediaList, boolean selectedAll) {
        // The button is disabled on an empty selection, and its label shows the count; for
        // example, three items give the hide label followed by (3).
        mConfirm.setEnabled(!mediaList.isEmpty());
        mConfirm.setText(String.format("%s(%s)", getString(R.string.hide_count), mediaList.size()));
        BaseFragment fragment = presenter.getHostFragment();
        // A fragment that does not implement MediaPageRefreshable is not redrawn.
        if (fragment instanceof MediaPageRefreshable) {
            ((MediaPageRefreshable) fragment).notifyChanged(mediaList, selectedAll);
        }
    }

    @Override
    public void showFolderChooseDialog(String actionType, String sourceFolder) {
        new SelectHideFileDialog(getContext(), false, actionType, sourceFolder, null,
                (targetFolder) -> {
            // A chosen target folder opens as a directory view, and the other screens are closed.
            PrivacyNavigator.openDirectoryAndCloseOthers(MediaActivity.this, actionType, targetFolder);
            return null;
        }).show();
    }

    @Override
    public void dismissLoading() {
        dismissProgressDialog();
    }

    @Override
    public void showLoading(boolean cancelable, boolean finish) {
        // finish decides whether the activity closes when the progress dialog's callback fires.
        showProgressDialog(cancelable, dialog -> {
            if (finish) {
                finish();
            }
        });
    }

    @Override
    public void showSdPermissionDialog(String actionType, int mediaType) {
        // The dialog's action type is derived again from mediaType.
        new LoadSdPermissionsDialog(getContext(), Media.getActionType(mediaType)).show();
    }

    /**
     * 打开当前游览的媒体文件
     */
    public static void start(Context context, int mediaType, String sourceFolder) {
        // Both the derived action type and the raw media type are stored, with the folder under
        // target_folder.
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra("actionType", Media.getActionType(mediaType));
        intent.putExtra("media_type", mediaType);
        intent.putExtra("target_folder", sourceFolder);
        context.startActivity(intent);
    }
}
