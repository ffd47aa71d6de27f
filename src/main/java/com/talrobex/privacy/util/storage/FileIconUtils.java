package com.talrobex.privacy.util.storage;

import com.talrobex.hide.media.MimeType;
import com.talrobex.privacy.R;

/**
 * The drawable shown for a file by its extension.
 */
public class FileIconUtils {

    public static int getIconRes(String extension) {
        String name = "." + extension;
        if (MimeType.isImage(name)) {
            return R.drawable.icon_dir_photo;
        }
        if (MimeType.isVideo(name)) {
            return R.drawable.icon_dir_video;
        }
        if (MimeType.isAudio(name)) {
            return R.drawable.icon_dir_audio;
        }
        return R.drawable.icon_dir_doc;
    }
}
