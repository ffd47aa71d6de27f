package com.video.cap.analyzer;

import androidx.annotation.Nullable;

import com.video.cap.model.CheckResult;

/**
 * 分析回调
 */
public interface AnalyzeCallback {

    /**
     * 分析结果回调
     *
     * @param result 分析结果
     */
    void onResult(@Nullable CheckResult result);
}
