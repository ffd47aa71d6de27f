/*
 * Answers the analyzer's request for a host's script by finding the matching rule in VideoRules
 * and copying its fields into a new ResourceInfo. When no rule exists, it returns null.
 */
package com.talrobex.privacy.ui.activity.videocrawler

import com.talrobex.privacy.ui.activity.browser.videocrawler.rules.VideoRules
import com.video.cap.analyzer.ScriptInfoProvider
import com.video.cap.model.ResourceInfo

class ScriptLookup : ScriptInfoProvider {
    override fun getScriptInfo(host: String?): ResourceInfo? {
        val rule = VideoRules.findRule(host)
        return if (rule != null) {
            ResourceInfo().apply {
                url = rule.uri
                type = rule.mimeType
                key = rule.thumbPath
                // extra carries the rule path, and ScriptDownloader reads this same field back as
                // the key it reports downloads under.
                extra = rule.path
                name = rule.title
            }
        } else null
    }
}
