/*
 * Hosts the media import pages as tabs and routes selection between them and the
 * MediaImportPresenter. The presenter supplies each page's fragment and title. Fragments report
 * check changes through onSelectedChanged, and the presenter answers through refreshSelectedState,
 * which updates the confirm button and pushes the state to every MediaPageRefreshable fragment.
 * onLoadComplete asks those fragments to reload. startMediaActivity builds the launch intent, the
 * confirm button starts presenter.refreshMedia, and the import button starts the presenter's SD
 * permission check.
 */
package com.talrobex.privacy.ui.activity.importfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.model.Media;
import com.talrobex.privacy.ui.activity.operation.dialog.LoadSdPermissionsDialog;
import com.talrobex.privacy.ui.activity.operation.dialog.SelectHideFileDialog;
import com.talrobex.privacy.util.DoubleClickCheck;
import com.talrobex.privacy.util.PrivacyNavigator;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.inject.BindView;
import com.talrobex.privacy.util.inject.ViewInjector;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.contract.MediaListContract;
import com.talrobex.privacy.work.presenter.MediaImportPresenter;

import java.util.ArrayList;
import java.util.List;

public class MediaPagerActivity extends BaseActivity<MediaImportPresenter> implements SelectionListener, MediaListContract.View {

    @BindView(R.id.media_import)
    private View mFolderImport;
    @BindView(R.id.tab_layout)
    private TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    private ViewPager mViewPager;
    @BindView(R.id.import_confirm)
    private Button mConfirm;

    private PageAdapter mMediaPagerAdapter;
    private final DoubleClickCheck mDoubleClickCheck = new DoubleClickCheck();

    /**
     * Needs mMediaPagerAdapter, which initView creates, and replaces the pager's pages with the
     * presenter's section list.
     */
    private void initData() {
        mMediaPagerAdapter.setPages(presenter.getSectionItems());
    }

    /**
     * Shows a toast, then reapplies the presenter's current selection and all-selected flag to the
     * button and every page.
     */
    private void loadPreData() {
        ToastHelper.showToastAsync(getContext().getString(R.string.sd_all_select));
        Pair<List<Media>, Boolean> pair = presenter.getSelectedMedia();
        refreshSelectedState(pair.first, pair.second);
    }

    @Override
    protected MediaImportPresenter createPresenter() {
        return new MediaImportPresenter();
    }


    @Override
    public void dismissLoading() {
        dismissProgressDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_import_media_viewpage_layout;
    }

    /**
     * Pager adapter over the presenter's page infos, which supply both the fragment and the tab
     * title for each position.
     */
    private static class PageAdapter extends FragmentStatePagerAdapter {
        private List<MediaImportPresenter.MediaPageInfo> pages = new ArrayList<>();

        public PageAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return pages.get(position).fragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).title;
        }

        /**
         * Copies the given pages after clearing the old ones; a null or empty list leaves zero
         * pages. Notifying makes the pager and tabs rebuild.
         */
        private void setPages(List<MediaImportPresenter.MediaPageInfo> pageInfos) {
            pages.clear();
            if (pageInfos != null && !pageInfos.isEmpty()) {
                pages.addAll(pageInfos);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Only mediaType 0 yields pages: songs with type 3, artists with type 1 and album with type 2,
     * in that tab order. Any other type returns null.
     */
    private static ArrayList<PageTitle> createPages(Context context, int mediaType) {
        if (mediaType == 0) {
            ArrayList<PageTitle> pageTitles = new ArrayList<>();
            PageTitle pageTitleOne = new PageTitle();
            pageTitleOne.type = 3;
            pageTitleOne.title = context.getString(R.string.label_songs);
            pageTitles.add(pageTitleOne);

            PageTitle pageTitleTwo = new PageTitle();
            pageTitleTwo.title = context.getString(R.string.label_artiest);
            pageTitleTwo.type = 1;
            pageTitles.add(pageTitleTwo);
            PageTitle pageTitleThree = new PageTitle();
            pageTitleThree.title = context.getString(R.string.label_album);
            pageTitleThree.type = 2;
            pageTitles.add(pageTitleThree);
            return pageTitles;
        }
        return null;
    }

    /**
     * page_items is added only when createPages returns a list. The media type and its action type
     * are both added, alongside the target folder id.
     */
    public static void startMediaActivity(Context activity, int mediaType, String taskId) {
        Intent intent = new Intent(activity, MediaPagerActivity.class);
        ArrayList<PageTitle> titles = createPages(activity, mediaType);
        if (titles != null) {
            intent.putExtra("page_items", titles);
        }
        intent.putExtra("target_folder", taskId);
        intent.putExtra("media_type", mediaType);
        intent.putExtra("actionType", Media.getActionType(mediaType));
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);
        initToolbar(presenter.getFolderPath());
        // With a limit of 3, all three pages that createPages defines stay alive, so the
        // fragment-manager loops in refreshSelectedState and onLoadComplete reach each of them.
        mViewPager.setOffscreenPageLimit(3);
        mMediaPagerAdapter = new PageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mMediaPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Tabs are told apart by comparing their text with the string resources. Any tab that is
        // neither songs nor artists is reported as ALBUM.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null) {
                    if (TextUtils.equals(tab.getText(), getString(R.string.label_songs))) {
                        StatisticsReporter.getInstance().sendStatisticWithExtra("space",
                                "audio_folder_list_title_click",
                                "Songs", false);
                    } else if (TextUtils.equals(tab.getText(), getString(R.string.label_artiest))) {
                        StatisticsReporter.getInstance().sendStatisticWithExtra("space",
                                "audio_folder_list_title_click",
                                "Artiest", false);
                    } else {
                        StatisticsReporter.getInstance().sendStatisticWithExtra("space",
                                "audio_folder_list_title_click",
                                "ALBUM", false);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Starts at a count of 0; refreshSelectedState later rewrites it in the same label(count)
        // form.
        mConfirm.setText(String.format("%s(%s)", getString(R.string.hide_count), 0));
        mConfirm.setOnClickListener(v -> {
            // DoubleClickCheck drops clicks that come too fast, so repeated taps do not start
            // refreshMedia twice.
            if (mDoubleClickCheck.isClickAllowed()) {
                presenter.refreshMedia();
            }
        });
        mFolderImport.setOnClickListener(v -> presenter.checkSdPermission(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled result for the SD guide request reloads the previous selection.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == LoadSdPermissionsDialog.REQUEST_CODE_SD_GUIDE) {
            loadPreData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void onLoadComplete() {
        // Reaches only fragments currently held by the fragment manager, and each one loads only
        // if its list is still empty.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MediaPageRefreshable) {
                ((MediaPageRefreshable) fragment).reload();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AdManager.getInstance().loadSplashAd(this);
    }

    /**
     * Every change goes to setMediaSelected, and added media also go to selectMedia.
     */
    @Override
    public void onSelectedChanged(boolean add, List<? extends Media> media) {
        presenter.setMediaSelected(add, media);
        if (add) {
            presenter.selectMedia(media);
        }
    }

    @Override
    public void refreshSelectedState(@NonNull List<Media> selected, boolean allSelected) {
        // The button is enabled only while something is selected, and its label carries the count,
        // e.g. two selected items give label(2).
        mConfirm.setEnabled(!selected.isEmpty());
        mConfirm.setText(String.format("%s(%s)", getString(R.string.hide_count), selected.size()));
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MediaPageRefreshable) {
                ((MediaPageRefreshable) fragment).notifyChanged(selected, allSelected);
            }
        }
    }

    @Override
    public void showFolderChooseDialog(String dstFolder, String srcFolder) {
        // Choosing a folder in the dialog opens that directory through PrivacyNavigator with
        // dstFolder.
        SelectHideFileDialog dialog = new SelectHideFileDialog(getContext(),
                false, dstFolder, srcFolder, null, folderPath -> {
                    PrivacyNavigator.openDirectoryAndCloseOthers(this, dstFolder, folderPath);
                    return null;
                });
        dialog.show();
    }

    @Override
    public void showLoading(boolean selectedAll, boolean isSdCard) {
        // Dismissing the progress dialog closes it and, for an SD card import, also finishes this
        // activity.
        showProgressDialog(selectedAll, v -> {
            v.dismiss();
            if (isSdCard) {
                finish();
            }
        });
    }

    @Override
    public void showSdPermissionDialog(String dstFolder, int mediaType) {
        LoadSdPermissionsDialog dialog = new LoadSdPermissionsDialog(getContext(), Media.getActionType(mediaType));
        dialog.show();
    }
}
