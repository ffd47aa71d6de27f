/*
 * Holds one selectable media entry, with its id, title, file path, thumbnail path, MIME type,
 * content URI string and selection mode. The mode string is compared against the two constants to
 * answer whether the entry is in single-choice mode.
 */
package com.talrobex.privacy.hidefile;

public class MediaSelectInfo {
    /**
     * Mode values compared by isSingle; setMode accepts any string, and these values are not
     * enforced.
     */
    public static final String MODE_SINGLE = "single";
    public static final String MODE_MULTIPLE = "multiple";

    private Long id;
    private String title;
    private String path;
    private String thumbPath;
    private String mimeType;
    private String uri;
    private String mode;


    public MediaSelectInfo(Long id, String title, String path, String thumbPath, String mimeType, String uri, String mode) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.thumbPath = thumbPath;
        this.mimeType = mimeType;
        this.uri = uri;
        this.mode = mode;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public Long getId() {
        return id;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Calls equals on the constant, so a null mode gives false instead of throwing; "multiple",
     * null and any unknown text all count as not single.
     */
    public boolean isSingle() {
        return MODE_SINGLE.equals(mode);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getMode() {
        return mode;
    }

    public MediaSelectInfo() {
    }
}
