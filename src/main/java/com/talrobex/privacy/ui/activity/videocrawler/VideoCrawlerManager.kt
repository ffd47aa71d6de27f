/*
 * Configures the shared HostAnalyzerManager with the app's script lookup, downloader, context and
 * a script cache folder, then turns off the analyzer library's logging.
 */
package com.talrobex.privacy.ui.activity.videocrawler

import android.content.Context
import com.video.cap.common.util.Logger
import com.video.cap.analyzer.HostAnalyzerManager
import java.io.File

object VideoCrawlerManager {
    fun init(context: Context) {
        val builder = HostAnalyzerManager.Config.Builder()
        builder.setInfoProvider(ScriptLookup())
        builder.setDownloader(ScriptDownloader())
        builder.setContext(context)
        // externalCacheDir can be null, and File then treats "video_script" alone as a relative
        // path.
        builder.setScriptCacheDir(File(context.externalCacheDir, "video_script").absolutePath)
        HostAnalyzerManager.getInstance().setConfig(builder.build())
        Logger.setEnabled(false)
    }
}
