// Replacement for the Qihoo 360 clear SDK: sums a category list.
package com.qihoo.cleandroid.sdk.i.trashclear;

import com.qihoo.cleandroid.sdk.ResultSummaryInfo;

import java.util.List;

public class TrashClearUtils {
    public static ResultSummaryInfo getResultInfo(List<TrashCategory> categories) {
        ResultSummaryInfo info = new ResultSummaryInfo();
        if (categories == null) {
            return info;
        }
        for (TrashCategory category : categories) {
            for (TrashInfo trash : category.trashInfoList) {
                info.count++;
                info.size += trash.size;
                if (trash.isSelected && !trash.isInWhiteList) {
                    info.selectedCount++;
                    info.selectedSize += trash.size;
                }
            }
        }
        return info;
    }
}
