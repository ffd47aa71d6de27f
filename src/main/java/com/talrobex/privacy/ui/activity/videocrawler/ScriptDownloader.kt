/*
 * Connects the video analyzer's script download requests to the app's download queue. download
 * wraps the analyzer's callback in a ScriptDownloadListener and enqueues a DownloadItem. The queue
 * later reports back through that listener, which registers the finished file with VideoRules and
 * then tells the analyzer the result.
 */
package com.talrobex.privacy.ui.activity.videocrawler

import com.talrobex.framework.utils.log.Logger
import com.talrobex.privacy.ui.activity.browser.videocrawler.rules.VideoRules
import com.talrobex.privacy.work.download.DownloadItem
import com.talrobex.privacy.work.download2.DownloadManager
import com.video.cap.analyzer.ScriptDownloader as ScriptDownloadCall
import com.video.cap.model.ResourceInfo

class ScriptDownloader : ScriptDownloadCall {

    override fun download(script: ResourceInfo, savePath: String?, callback: ScriptDownloadCall.DownloadCallback) {

        val listener = ScriptDownloadListener(script, callback)
        val downloadItem = DownloadItem("10002", script.extra, savePath, listener)
        DownloadManager.getInstance().enqueueTask(downloadItem)

    }

    class ScriptDownloadListener internal constructor(private val script: ResourceInfo, private val callback: ScriptDownloadCall.DownloadCallback) : DownloadManager.DownloadCallback {
        override fun onError() {
            Logger.log("HostAnalyzerManager", "download script error, host:${script.name}")
            // Errors report false under the same key, script.extra, that a finish reports under.
            callback.onDownloaded(script.extra, false)
        }

        override fun onProgress(progress: String) {
        }

        /**
         * The success argument is not read: every finish updates the rule and reports true.
         */
        override fun onFinished(filePath: String, success: Boolean) {
            Logger.log("HostAnalyzerManager", "download script done, host:${script.name}; filePath:$filePath")
            // The rule is updated before the analyzer is notified, so any lookup it makes in
            // response already sees the new file path.
            VideoRules.updateRule(script.name, filePath)
            callback.onDownloaded(script.extra, true)
        }

        override fun onStart() {
        }
    }
}
