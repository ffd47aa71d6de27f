package com.talrobex.privacy.model;

import android.net.Uri;

/**
 * A media file from the MediaStore that can be picked for hiding. type and mediaType are both
 * the kind: 0 music, 1 document.
 */
public abstract class Media {
    public static final int TYPE_MUSIC = 0;
    public static final int TYPE_DOCUMENT = 1;

    public final int type;
    public final int mediaType;
    public long id;
    public String path;
    public String displayName;
    public long size;
    public Uri uri;
    public boolean selected;

    protected Media(int type) {
        this.type = type;
        this.mediaType = type;
    }

    /**
     * The hide action of the kind: music is hidden as audio, documents as docs.
     */
    public static String getActionType(int mediaType) {
        return mediaType == TYPE_MUSIC ? "action_audios" : "action_doc";
    }
}
