/*
 * Looks up script info for a host; may return null.
 */
package com.video.cap.analyzer;

import androidx.annotation.Nullable;

import com.video.cap.model.ResourceInfo;

public interface ScriptInfoProvider {
    @Nullable
    ResourceInfo getScriptInfo(String host);
}
