/*
 * Runs a single-type media picker for importing into a folder. handleIntent reads the media type
 * and target folder from the launching intent, creates an AlbumLoader for that type, and registers
 * a named function in FunctionRegistry that loads and returns every item. setMediaSelected keeps
 * the user's choices in selectedMedia, and comparing its size with allMedia tells the view whether
 * everything is selected. refreshMedia turns the selection into import models in the background,
 * puts them into AlbumDataManager's shared select list, and then opens the folder chooser.
 * onDestroy removes the registration and empties that shared list.
 */
package com.talrobex.privacy.work.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.hide.DocumentsUtils;
import com.talrobex.privacy.base.BaseFragment;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.model.FileDirSelectModel;
import com.talrobex.privacy.model.Media;
import com.talrobex.privacy.ui.activity.importfile.AlbumDataManager;
import com.talrobex.privacy.ui.activity.importfile.FileDirSelectActivity;
import com.talrobex.privacy.ui.activity.importfile.MediaPageFragment;
import com.talrobex.privacy.util.album.AlbumHelper;
import com.talrobex.privacy.util.album.AlbumLoader;
import com.talrobex.privacy.util.stats.ActionTypeKt;
import com.talrobex.privacy.util.stats.SpaceStorage;
import com.talrobex.privacy.util.storage.FileListLoader;
import com.talrobex.privacy.util.storage.FileTypeMatcher;
import com.talrobex.privacy.util.storage.HybridFileParcelable;
import com.talrobex.privacy.util.storage.LayoutElementParcelable;
import com.talrobex.privacy.work.function.FunctionRegistry;
import com.talrobex.privacy.work.contract.MediaPickContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderImportPresenter extends BasePresenter<MediaPickContract.View> implements MediaPickContract.Presenter {

    /**
     * Created in handleIntent from the media type; while it is null, the registered function skips
     * loading and returns allMedia as it is.
     */
    private AlbumLoader<? extends Media> albumLoader;
    /**
     * Read from the "media_type" extra, with -1 when the extra is absent; Media.getActionType
     * turns it into the category key used for titles, import models and the folder dialog.
     */
    private int mediaType;
    /**
     * Holds every item returned by the last call of the registered function; its size is the total
     * used for the all-selected flag.
     */
    private final List<Media> allMedia = new ArrayList<>();
    /**
     * Created lazily by getHostFragment and cached, so repeated calls return the same fragment;
     * cleared in onDestroy.
     */
    private MediaPageFragment pageFragment;
    /**
     * The selection in the order items were checked; setMediaSelected keeps it free of duplicates,
     * and getSelectedMediaState returns this same list object.
     */
    private final List<Media> selectedMedia = new ArrayList<>();
    /**
     * The "target_folder" extra, which may be null; it is only passed on to the folder chooser
     * dialog.
     */
    private String targetFolder;

    /**
     * Turns each selected item into a FileDirSelectModel tagged with the current category key.
     * Items whose file no longer exists, or that cannot become a hybrid file or a layout element,
     * are skipped. An exception ends the loop and returns what was built so far, so a failure part
     * way through gives a shorter list instead of an error.
     */
    private List<FileDirSelectModel> buildImportFiles() {
        List<FileDirSelectModel> importFiles = new ArrayList<>();
        try {
            for (Media medium : selectedMedia) {
                if (!new File(medium.path).exists()) {
                    continue;
                }

                HybridFileParcelable hybridFileParcelable = FileTypeMatcher.toHybridFile(new File(medium.path), false);
                LayoutElementParcelable layoutElementParcelable = null;
                if (hybridFileParcelable != null) {
                    layoutElementParcelable = FileListLoader.createLayoutElement(hybridFileParcelable, getContext());
                }
                if (layoutElementParcelable == null) continue;

                importFiles.add(new FileDirSelectModel(layoutElementParcelable, Media.getActionType(mediaType)));
            }
        } catch (Exception ignored) {
        }

        return importFiles;
    }

    @Override
    public String getFolderPath() {
        // Maps the category key to its display title; a null or empty key gives an empty string
        // without calling getCategoryTitle.
        String currentTab = Media.getActionType(mediaType);
        if (!TextUtils.isEmpty(currentTab)) {
            return ActionTypeKt.getCategoryTitle(currentTab);
        }

        return "";
    }

    @Override
    public void refreshMedia() {
        if (getView() == null) {
            return;
        }
        // The indicator shown here is dismissed on the UI thread once the shared select list has
        // been rebuilt.
        getView().showLoading(true, false);
        ThreadUtils.runInBackground(() -> {
            List<FileDirSelectModel> importFiles = buildImportFiles();
            // The shared list is cleared before the new models are added, so it holds only the
            // current selection; with no selection it stays empty and the dialog still opens.
            AlbumDataManager.INSTANCE.getListSelectItem().clear();
            if (!importFiles.isEmpty()) {
                AlbumDataManager.INSTANCE.addAllSelectItems(importFiles);
            }
            ThreadUtils.runOnUiThread(() -> {
                // The view may have detached while the background work ran, so it is checked again
                // before use.
                if (getView() == null) {
                    return;
                }
                getView().dismissLoading();

                getView().showFolderChooseDialog(Media.getActionType(mediaType), targetFolder);
            });
        });
    }

    @Override
    public BaseFragment getHostFragment() {
        // Built once from the media type; later calls return the cached instance until onDestroy
        // clears it.
        if (pageFragment == null) {
            pageFragment = MediaPageFragment.newInstance(mediaType, -1);
        }
        return pageFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same name that handleIntent registered under, so later callers can no longer
        // reach this presenter's loader and lists.
        FunctionRegistry.getInstance().unregister("import_get_media_group_data");
        AlbumDataManager.INSTANCE.getListSelectItem().clear();
        this.pageFragment = null;
    }

    @Override
    public void handleIntent(Intent entryIntent) {
        super.handleIntent(entryIntent);
        mediaType = entryIntent.getIntExtra("media_type", -1);
        targetFolder = entryIntent.getStringExtra("target_folder");
        // With no media type and a view attached, the activity is finished and setup stops; with
        // no view, execution continues and the loader is created with -1.
        if (mediaType == -1) {
            if (getView() != null) {
                getView().finishActivity();
                return;
            }
        }
        albumLoader = AlbumLoader.AlbumLoaderFactory.create(mediaType);
        // Each call loads synchronously and refills allMedia from scratch, so a null or empty
        // result leaves it empty. It returns null when no view is attached, and shows and
        // dismisses the loading indicator around the load.
        FunctionRegistry.getInstance().register(new FunctionRegistry.TypedFunction<List<? extends Media>>("import_get_media_group_data") {
            @Override
            public List<? extends Media> invokeForResult(String what, Object... args) {
                if (getView() == null) {
                    return null;
                }
                getView().showLoading(true, true);

                if (albumLoader != null) {
                    allMedia.clear();
                    List<? extends Media> medias = albumLoader.loadItems(getContext());
                    if (medias != null && !medias.isEmpty()) {
                        allMedia.addAll(medias);
                    }
                }

                if (getView() != null) {
                    getView().dismissLoading();
                }

                return allMedia;
            }
        });
    }

    @Override
    public void checkSdPermission(Activity activity) {
        // Starts FileDirSelectActivity with only the category key set.
        FileDirSelectActivity.Companion.start(activity, null, Media.getActionType(mediaType), null);
    }


    @Override
    public Pair<List<Media>, Boolean> getSelectedMediaState() {
        // Before reporting, every selected item whose file SpaceStorage reports as hidden is
        // dropped from the selection and its selected flag is cleared. For example, with 10 items
        // loaded and 3 selected, one of them hidden, the result is the 2 remaining items and
        // false.
        List<Media> hiddenMedia = new ArrayList<>();

        for (Media currentMedia : selectedMedia) {
            if(SpaceStorage.INSTANCE.isHidden(new File(currentMedia.path))) {
                currentMedia.selected = false;
                hiddenMedia.add(currentMedia);
            }
        }
        // Removal is done after the loop because changing the list while iterating over it would
        // throw ConcurrentModificationException.
        selectedMedia.removeAll(hiddenMedia);

        return new Pair<>(selectedMedia, selectedMedia.size() == allMedia.size());
    }

    @Override
    public void selectMedia(List<? extends Media> selectMedias) {
        // Shows the SD card permission dialog only when a space root is set, DocumentsUtils
        // reports that SD card permission is needed, and AlbumHelper finds SD card media among the
        // chosen items. In every other case it does nothing, and it never changes selectedMedia.
        String spaceRoot = SpaceStorage.INSTANCE.getSpaceRoot();
        if (!TextUtils.isEmpty(spaceRoot)
                && DocumentsUtils.INSTANCE.needsSdcardPermission(getContext())
                && AlbumHelper.AlbumFolderHelper.hasSdcardMedia(selectMedias)) {
            getView().showSdPermissionDialog(spaceRoot, mediaType);
        }
    }

    @Override
    public void setMediaSelected(boolean checked, List<? extends Media> changeMediaList) {
        // Unchecking removes each given item. Checking adds only items that are not already
        // present and whose own selected flag is set, so duplicates and unflagged items are
        // ignored. The view then gets the selection and whether it equals the loaded count; for
        // example, 4 selected of 4 loaded gives true.
        if (!checked) {
            selectedMedia.removeAll(changeMediaList);
        } else {
            for (Media changeMedia : changeMediaList) {
                if (!selectedMedia.contains(changeMedia) && changeMedia.selected) {
                    selectedMedia.add(changeMedia);
                }
            }
        }
        getView().refreshSelectedState(selectedMedia, selectedMedia.size() == allMedia.size());
    }


}
