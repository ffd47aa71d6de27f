/*
 * Runs a tabbed media picker for importing. handleIntent reads the media type, target folder and
 * page titles from the intent, starts a background load of all items into mediaList, and registers
 * a named function in FunctionRegistry that returns either that list or groups built from it.
 * getSectionItems turns the page titles into one fragment per tab. The selection is kept in
 * selectedMedia and compared with mediaList for the all-selected flag. refreshMedia writes the
 * selection as import models into AlbumDataManager's shared select list before showing the folder
 * chooser. onDestroy removes the queued load, empties the shared list and unregisters the
 * function.
 */
package com.talrobex.privacy.work.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.hide.DocumentsUtils;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.model.FileDirSelectModel;
import com.talrobex.privacy.model.Media;
import com.talrobex.privacy.model.MediaGroup;
import com.talrobex.privacy.ui.activity.importfile.AlbumDataManager;
import com.talrobex.privacy.ui.activity.importfile.FileDirSelectActivity;
import com.talrobex.privacy.ui.activity.importfile.MediaPageFragment;
import com.talrobex.privacy.ui.activity.importfile.MediaPageGroupFragment;
import com.talrobex.privacy.ui.activity.importfile.PageTitle;
import com.talrobex.privacy.util.album.AlbumHelper;
import com.talrobex.privacy.util.album.AlbumLoader;
import com.talrobex.privacy.util.stats.ActionTypeKt;
import com.talrobex.privacy.util.stats.SpaceStorage;
import com.talrobex.privacy.util.storage.FileListLoader;
import com.talrobex.privacy.util.storage.FileTypeMatcher;
import com.talrobex.privacy.util.storage.HybridFileParcelable;
import com.talrobex.privacy.util.storage.LayoutElementParcelable;
import com.talrobex.privacy.work.function.FunctionRegistry;
import com.talrobex.privacy.work.contract.MediaListContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaImportPresenter extends BasePresenter<MediaListContract.View> implements MediaListContract.Presenter {

    /**
     * The selection in the order items were checked; setMediaSelected keeps it free of duplicates,
     * and getSelectedMedia returns this same list object.
     */
    private List<Media> selectedMedia = new ArrayList<>();
    private AlbumLoader<? extends Media> albumLoader;
    /**
     * Filled once by loadMedia. It also serves as the lock for loading it, grouping it, and
     * returning it from the registered function, because the background load writes it while that
     * function reads it.
     */
    private final List<Media> mediaList = new ArrayList<>();
    /**
     * Created once as a reference to loadMedia, so onDestroy can hand ThreadUtils the same
     * Runnable that was queued.
     */
    private Runnable loadTask;
    private int mediaType;
    private String targetFolder;

    /**
     * The tabs from the "page_items" parcelable extra; when null or empty, getSectionItems returns
     * null.
     */
    private ArrayList<PageTitle> pageTitles;

    /**
     * Run on a background thread from handleIntent. It fills mediaList only when the list is
     * empty, so a second run keeps the first result. It then tells the view on the UI thread that
     * loading is complete and dismisses the indicator. The view is checked before the load, after
     * it, and on the UI thread, because it can detach at any of those points.
     */
    private void loadMedia() {
        if (getView() == null) {
            return;
        }

        synchronized (mediaList) {
            if (mediaList.isEmpty()) {
                // The lock is held for the whole load, so the registered function waits instead of
                // seeing a half-filled list.
                mediaList.addAll(albumLoader.loadItems(getContext()));
            }
        }

        if (getView() == null) {
            return;
        }
        ThreadUtils.runOnUiThread(() -> {
            if (getView() == null) {
                return;
            }
            getView().onLoadComplete();
            getView().dismissLoading();
        });
    }

    /**
     * Grouping runs under the list lock so it sees a complete list; itemViewType goes straight to
     * the loader, which decides how items are grouped.
     */
    private List<MediaGroup<? extends Media>> getMediaGroups(int itemViewType) {
        synchronized (mediaList) {
            return albumLoader.groupItems(itemViewType, mediaList);
        }
    }

    /**
     * Turns each selected item whose file still exists into a FileDirSelectModel tagged with the
     * category key, skipping items that cannot become a hybrid file or a layout element. An
     * exception ends the loop and returns the models built so far.
     */
    @Override
    public List<FileDirSelectModel> getFolderList() {
        List<FileDirSelectModel> files = new ArrayList<>();
        try {
            for (Media selectedFile : selectedMedia) {
                if (!new File(selectedFile.path).exists()) {
                    continue;
                }
                HybridFileParcelable hybridFileParcelable = FileTypeMatcher.toHybridFile(new File(selectedFile.path), false);
                LayoutElementParcelable layoutElementParcelable = null;
                if (hybridFileParcelable != null) {
                    layoutElementParcelable = FileListLoader.createLayoutElement(hybridFileParcelable, getContext());
                }
                if (layoutElementParcelable != null) {
                    files.add(new FileDirSelectModel(layoutElementParcelable, Media.getActionType(mediaType)));
                }
            }
        } catch (Exception ignored) {
        }
        return files;
    }

    @Override
    public String getFolderPath() {
        // Maps the category key to its display title; a null or empty key gives an empty string.
        String title = Media.getActionType(mediaType);
        if (!TextUtils.isEmpty(title)) {
            return ActionTypeKt.getCategoryTitle(title);
        }
        return "";
    }

    @Override
    public void refreshMedia() {
        if (getView() == null) {
            return;
        }
        // The indicator shown here is dismissed on the UI thread after the shared select list has
        // been rebuilt.
        getView().showLoading(true, false);
        ThreadUtils.runInBackground(() -> {
            List<FileDirSelectModel> importFiles = getFolderList();
            // The shared list is cleared first, so it holds only the current selection; with no
            // selection it stays empty and the dialog still opens.
            AlbumDataManager.INSTANCE.getListSelectItem().clear();
            if (!importFiles.isEmpty()) {
                AlbumDataManager.INSTANCE.addAllSelectItems(importFiles);
            }
            ThreadUtils.runOnUiThread(() -> {
                // The view may have detached during the background work, so it is checked again.
                if (getView() == null) {
                    return;
                }
                getView().dismissLoading();

                getView().showFolderChooseDialog(Media.getActionType(mediaType), targetFolder);
            });
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queued Runnable is passed back to ThreadUtils for removal and then dropped, so a
        // later handleIntent creates a new one.
        if (loadTask != null) {
            ThreadUtils.removeBackgroundTask(loadTask);
            loadTask = null;
        }

        AlbumDataManager.INSTANCE.getListSelectItem().clear();

        FunctionRegistry.getInstance().unregister("import_get_media_group_data");
    }

    /**
     * Describes one tab: its fragment, its title, and the page type taken from PageTitle.type
     * rather than the presenter's media type.
     */
    public static class MediaPageInfo {
        public Fragment fragment;
        public String title;
        public int mediaType;
    }

    @Override
    public List<MediaPageInfo> getSectionItems() {
        // Each call creates new fragment instances. Every fragment receives the presenter's media
        // type together with its tab's page type.
        if (pageTitles == null || pageTitles.isEmpty()) {
            return null;
        }
        List<MediaPageInfo> pageFragments = new ArrayList<>();
        for (PageTitle pageTitle : pageTitles) {
            MediaPageInfo info = new MediaPageInfo();
            info.title = pageTitle.title;
            info.mediaType = pageTitle.type;
            // Type 3 shows the plain item list, every other type a grouped page
            if (pageTitle.type == 3) {
                info.fragment = MediaPageFragment.newInstance(mediaType, pageTitle.type);
            } else {
                info.fragment = MediaPageGroupFragment.newInstance(mediaType, pageTitle.type);
            }
            pageFragments.add(info);
        }
        return pageFragments;
    }

    @Override
    public void handleIntent(Intent entryIntent) {
        super.handleIntent(entryIntent);
        // -1 is the default when the extra is missing.
        mediaType = entryIntent.getIntExtra("media_type", -1);
        targetFolder = entryIntent.getStringExtra("target_folder");

        // With no media type and a view attached, the activity is finished and setup stops; with
        // no view, setup continues with -1.
        if (mediaType == -1) {
            if (getView() != null) {
                getView().finishActivity();
                return;
            }
        }
        pageTitles = entryIntent.getParcelableArrayListExtra("page_items");
        albumLoader = AlbumLoader.AlbumLoaderFactory.create(mediaType);
        // loadMedia dismisses this indicator once the items are loaded.
        getView().showLoading(true, true);
        // An existing task is reused, so the Runnable that onDestroy removes is the same one that
        // was queued.
        if (loadTask == null) {
            loadTask = this::loadMedia;
        }

        ThreadUtils.runInBackground(loadTask);

        // Callers must pass the page type as an Integer first argument, or the cast throws. For
        // type 3 the mediaList object itself is returned, not a copy; other types get groups built
        // under the lock.
        FunctionRegistry.getInstance().register(new FunctionRegistry.TypedFunction<Object>("import_get_media_group_data") {
            @Override
            public Object invokeForResult(String what, Object... args) {
                int itemViewType = (int) args[0];
                if (itemViewType == 3) {
                    synchronized (mediaList) {
                        return mediaList;
                    }
                } else {
                    return getMediaGroups(itemViewType);
                }
            }
        });

    }

    @Override
    public void checkSdPermission(Activity activity) {
        FileDirSelectActivity.Companion.start(activity, null, Media.getActionType(mediaType), null);
    }

    @Override
    public Pair<List<Media>, Boolean> getSelectedMedia() {
        List<Media> hiddenMedia = new ArrayList<>();
        for (Media currentMedia : selectedMedia) {
            if(SpaceStorage.INSTANCE.isHidden(new File(currentMedia.path))) {
                currentMedia.selected = false;
                hiddenMedia.add(currentMedia);
            }
        }
        // Removal is done after the loop because removing inside the for-each would throw
        // ConcurrentModificationException.
        selectedMedia.removeAll(hiddenMedia);

        return new Pair<>(selectedMedia, selectedMedia.size() == mediaList.size());
    }

    @Override
    public void selectMedia(List<? extends Media> selectMedias) {
        // Shows the SD card permission dialog only when a space root is set, SD card permission is
        // needed, and AlbumHelper finds SD card media among the chosen items; the selection is not
        // touched.
        String mediaSourceFolderPath = SpaceStorage.INSTANCE.getSpaceRoot();
        if (!TextUtils.isEmpty(mediaSourceFolderPath)
                && DocumentsUtils.INSTANCE.needsSdcardPermission(getContext())
                && AlbumHelper.AlbumFolderHelper.hasSdcardMedia(selectMedias)) {
            getView().showSdPermissionDialog(mediaSourceFolderPath, mediaType);
        }
    }

    @Override
    public void setMediaSelected(boolean selected, List<? extends Media> selectedMedia) {
        if (!selected) {
            this.selectedMedia.removeAll(selectedMedia);
        } else {
            for (Media media : selectedMedia) {
                if (!this.selectedMedia.contains(media) && media.selected) {
                    this.selectedMedia.add(media);
                }
            }
        }

        // The selection is updated even without a view; only the notification to the view is
        // skipped.
        if (getView() == null) {
            return;
        }

        getView().refreshSelectedState(this.selectedMedia, this.selectedMedia.size() == mediaList.size());
    }
}
