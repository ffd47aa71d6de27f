// Replacement for the Qihoo 360 clear SDK: the junk of one kind found by a scan, with its total
// and selected sizes. Types: 31 temp and log files, 32 app caches, 34 leftover .apk files,
// 36 empty folders; 33 and 323 are scanned as tasks but nothing is filed under them.
package com.qihoo.cleandroid.sdk.i.trashclear;

import java.util.ArrayList;

public class TrashCategory {
    public static final int TEMP_AND_LOG = 31;
    public static final int APP_CACHE = 32;
    public static final int APK = 34;
    public static final int EMPTY_FOLDER = 36;

    public int type;
    public String desc;
    public long size;
    public long selectedSize;
    public boolean isSelectedAll;
    public ArrayList<TrashInfo> trashInfoList = new ArrayList<>();

    public TrashCategory(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    /** recomputes size, selectedSize and isSelectedAll from the items */
    public void update() {
        size = 0;
        selectedSize = 0;
        boolean all = !trashInfoList.isEmpty();
        for (TrashInfo info : trashInfoList) {
            size += info.size;
            if (info.isSelected) {
                selectedSize += info.size;
            } else {
                all = false;
            }
        }
        isSelectedAll = all;
    }
}
