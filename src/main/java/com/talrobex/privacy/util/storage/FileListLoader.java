package com.talrobex.privacy.util.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.hide.media.MimeType;
import com.talrobex.privacy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists a folder for the file explorer in the background: folders first, then the files that
 * belong to the action, each by name. The result is handed to the callback on the main thread.
 */
public class FileListLoader {

    public interface FileLoadCallback {
        void loadFileSucceed(ArrayList<LayoutElementParcelable> list);
    }

    private final Context context;
    private final String actionType;
    private final String path;
    private final boolean showHidden;
    private final boolean foldersOnly;
    private final FileLoadCallback callback;

    public FileListLoader(Context context, String actionType, String path, FileType fileType,
                          boolean showHidden, boolean foldersOnly, FileLoadCallback callback) {
        this.context = context;
        this.actionType = actionType;
        this.path = path;
        this.showHidden = showHidden;
        this.foldersOnly = foldersOnly;
        this.callback = callback;
    }

    public void load() {
        ThreadUtils.runInBackground(() -> {
            ArrayList<LayoutElementParcelable> list = list();
            ThreadUtils.runOnUiThread(() -> callback.loadFileSucceed(list));
        });
    }

    private ArrayList<LayoutElementParcelable> list() {
        String dirPath = TextUtils.isEmpty(path) ? Environment.getExternalStorageDirectory().getPath() : path;
        File[] files = new File(dirPath).listFiles();
        ArrayList<LayoutElementParcelable> folders = new ArrayList<>();
        ArrayList<LayoutElementParcelable> others = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (!showHidden && file.getName().startsWith(".")) {
                    continue;
                }
                if (file.isDirectory()) {
                    folders.add(createLayoutElement(FileTypeMatcher.toHybridFile(file, true), context));
                } else if (!foldersOnly && FileTypeMatcher.matchesType(file.getPath(), actionType)) {
                    others.add(createLayoutElement(FileTypeMatcher.toHybridFile(file, false), context));
                }
            }
        }
        Collections.sort(folders, (a, b) -> a.name.compareToIgnoreCase(b.name));
        Collections.sort(others, (a, b) -> a.name.compareToIgnoreCase(b.name));
        folders.addAll(others);
        return folders;
    }

    /**
     * Pictures and videos show their own thumbnail; folders and other files a drawable.
     */
    public static LayoutElementParcelable createLayoutElement(HybridFileParcelable file, Context context) {
        LayoutElementParcelable.IconData icon;
        if (file.isDirectory) {
            icon = new LayoutElementParcelable.IconData(null, R.drawable.ic_image_folder_default);
        } else if (file.fileType == FileType.PHOTO || file.fileType == FileType.VIDEO) {
            icon = new LayoutElementParcelable.IconData(file.path, FileIconUtils.getIconRes(MimeType.extensionOf(file.path)));
        } else {
            icon = new LayoutElementParcelable.IconData(null, FileIconUtils.getIconRes(MimeType.extensionOf(file.path)));
        }
        return new LayoutElementParcelable(file.path, file.isDirectory, file.size, file.lastModified, icon);
    }
}
