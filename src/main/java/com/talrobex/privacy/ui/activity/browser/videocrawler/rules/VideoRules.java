/*
 * Entry point for video crawl rules. Lookups by domain go straight to VideoRuleStore on the
 * calling thread, while fetchRules and updateRule hand JSON parsing and database writes to
 * AsyncTask background work. fetchRules maps each server RuleConfig onto MediaSelectInfo fields:
 * domain to title, md5 to thumbPath, rules to mimeType, url to path and web app type to mode.
 * getRules reads back the uri field, which updateRule fills with a script.
 */
package com.talrobex.privacy.ui.activity.browser.videocrawler.rules;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.talrobex.privacy.bean.BrowserVideoRulesResponse;
import com.talrobex.privacy.hidefile.MediaSelectInfo;
import com.talrobex.privacy.work.browser.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoRules {

    /**
     * 判断是否支持视频抓取
     */
    public static boolean isEnabled(String url) {
        // Requires both a stored rule and its isSingle flag; with no stored rule the result is
        // false.
        MediaSelectInfo rule = VideoRules.findRule(url);
        if (rule != null) {
            return rule.isSingle();
        }
        return false;
    }

    /**
     * 根据url获取抓取规则
     */
    public static String getRules(String url) {
        MediaSelectInfo rule = VideoRules.findRule(url);
        if (rule != null) {
            // A rule that arrived through fetchRules has a null uri until updateRule stores a
            // script for its domain, because saveRules only copies over a uri that already exists.
            return rule.getUri();
        }
        return null;
    }

    public static MediaSelectInfo findRule(String url) {
        return VideoRuleStore.queryRule(url);
    }

    /**
     * 更新规则
     */
    public static void fetchRules(String json) {
        // Each call starts a new task, so this returns before the rules are saved.
        new FetchRulesTask().execute(json);
    }

    /**
     * 更新抓取脚本
     */
    public static void updateRule(String domain, String script) {
        new UpdateRuleTask().execute(domain, script);
    }

    private static class UpdateRuleTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            // Expects the domain followed by the script; with fewer than two arguments nothing is
            // written.
            if (strings == null || strings.length < 2) {
                return null;
            }
            VideoRuleStore.updateRuleField(strings[0], strings[1]);
            return null;
        }
    }

    private static class FetchRulesTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            if (params == null || params.length <= 0) {
                return null;
            }
            String json = params[0];
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            BrowserVideoRulesResponse response = GsonUtils.fromJson(json, BrowserVideoRulesResponse.class);
            if (response == null) {
                return null;
            }
            List<BrowserVideoRulesResponse.RuleConfig> configs = response.getConfigs();
            // A response with no configs ends here; an empty list goes on to saveRules, which
            // ignores it.
            if (configs == null) {
                return null;
            }
            List<MediaSelectInfo> mediaSelectInfoList = new ArrayList<>();
            // Each config becomes a new record with no id; for domains already stored, saveRules
            // supplies the id and uri before writing.
            for (BrowserVideoRulesResponse.RuleConfig config : configs) {
                MediaSelectInfo info = new MediaSelectInfo();
                info.setTitle(config.getDomain());
                info.setThumbPath(config.getMd5());
                info.setMimeType(config.getRules());
                info.setPath(config.getUrl());
                info.setMode(config.getWebAppType());
                mediaSelectInfoList.add(info);
            }
            VideoRuleStore.saveRules(mediaSelectInfoList);
            return null;
        }


    }
}
