package com.talrobex.privacy.util.storage;

import com.talrobex.hide.media.MimeType;

import java.io.File;

/**
 * Sorts files into the explorer's kinds and the vault's actions by their extension.
 */
public class FileTypeMatcher {

    public static FileType match(File file) {
        if (file.isDirectory()) {
            return FileType.DIRECTORY;
        }
        String name = file.getName();
        if (MimeType.isImage(name)) {
            return FileType.PHOTO;
        }
        if (MimeType.isVideo(name)) {
            return FileType.VIDEO;
        }
        if (MimeType.isAudio(name)) {
            return FileType.AUDIO;
        }
        if (MimeType.isDoc(name)) {
            return FileType.DOC;
        }
        return FileType.FILE;
    }

    /**
     * Whether path belongs to the vault action (action_photo, action_video, action_audios,
     * action_doc); a document is any file that is not a picture, video or audio.
     */
    public static boolean matchesType(String path, String actionType) {
        FileType type = match(new File(path));
        switch (actionType) {
            case "action_photo":
                return type == FileType.PHOTO;
            case "action_video":
                return type == FileType.VIDEO;
            case "action_audios":
                return type == FileType.AUDIO;
            case "action_doc":
                return type == FileType.DOC || type == FileType.FILE;
            default:
                return false;
        }
    }

    /**
     * The explorer entry for file, or null when it does not exist.
     */
    public static HybridFileParcelable toHybridFile(File file, boolean isDirectory) {
        if (!file.exists()) {
            return null;
        }
        return new HybridFileParcelable(file.getPath(), match(file), file.lastModified(),
                file.isDirectory() ? 0L : file.length(), isDirectory || file.isDirectory());
    }
}
