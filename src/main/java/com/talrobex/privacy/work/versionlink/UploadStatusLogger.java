/*
 * Maps an upload status code to a fixed log line under the version link tag. Each of the two
 * negative codes has its own message, and any other value logs nothing.
 */
package com.talrobex.privacy.work.versionlink;

import androidx.annotation.IntDef;

import com.talrobex.framework.utils.log.Logger;

public class UploadStatusLogger {

    public static final int memoryEmpty = -2;
    public static final int localEmpty = -1;

    public void logStatus(@UploadStatus int status) {
        switch (status) {
            case memoryEmpty:
                Logger.log(VersionLinkManager.logTag, "\u4e0a\u62a5\u5f02\u5e38, app_version_link_file\u6570\u636e\uff0c\u5185\u5b58\u6570\u636e\u4e3a\u7a7a");
                break;
            case localEmpty:
                Logger.log(VersionLinkManager.logTag, "\u8bfbapp_version_link_file\u6587\u4ef6\uff0c\u672c\u5730\u6570\u636e\u4e3a\u7a7a");
                break;
            default:
                break;
        }
    }

    /**
     * IntDef restricts annotated parameters to these two codes at lint time only. Nothing checks
     * the value at runtime.
     */
    @IntDef({localEmpty, memoryEmpty})
    public @interface UploadStatus {}
}
