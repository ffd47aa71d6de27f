/*
 * Receives start and completion events for one page's script lookup.
 */
package com.video.cap.analyzer;

public interface AnalyzeListener {
    void onStart();
    // originUrl为分析的网页地址，first为对应host的脚本内容，可能为null
    void onComplete(String originUrl,String first);
}
