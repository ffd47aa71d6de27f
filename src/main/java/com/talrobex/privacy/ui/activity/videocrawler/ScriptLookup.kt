package com.talrobex.privacy.ui.activity.videocrawler

import com.talrobex.privacy.ui.activity.browser.videocrawler.rules.VideoRules
import com.video.cap.analyzer.ScriptInfoProvider
import com.video.cap.hunter.entity.Script

class ScriptLookup : ScriptInfoProvider {
    override fun getScriptInfo(host: String?): Script? {
        val rule = VideoRules.findRule(host)
        // Unknown hosts give null; rule fields map as uri to url, path to extra, title to name.
        return if (rule != null) {
            Script().apply {
                url = rule.uri
                type = rule.mimeType
                key = rule.thumbPath
                extra = rule.path
                name = rule.title
            }
        } else null
    }
}
