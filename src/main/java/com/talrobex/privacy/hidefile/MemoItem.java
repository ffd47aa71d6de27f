/*
 * Serializable memo record whose public fields are read and written directly, without accessors.
 */
package com.talrobex.privacy.hidefile;

import java.io.Serializable;

public class MemoItem implements Serializable {
    public String content;
    public String title;
    public long date;
    public boolean isEditMode;
    public boolean isChecked;
    public long _id;
}
