// Replacement for the Qihoo 360 clear SDK: one piece of junk (a file or folder) found by a scan.
package com.qihoo.cleandroid.sdk.i.trashclear;

public class TrashInfo {
    /** the TrashCategory type it belongs to */
    public int type;
    public String desc;
    public String path;
    public String packageName;
    public long size;
    public boolean isSelected;
    public boolean isInWhiteList;

    @Override
    public String toString() {
        return "TrashInfo{" + type + ", " + desc + ", " + path + ", " + size + "}";
    }
}
