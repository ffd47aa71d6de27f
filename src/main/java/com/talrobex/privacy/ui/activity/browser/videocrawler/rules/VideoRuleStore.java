/*
 * Reads and writes video crawl rules as MediaSelectInfo rows in the greenDAO table reached through
 * AppDatabase, matched by their Domain column. saveRules looks up each incoming rule by its title
 * and reuses the stored id and uri, then inserts or replaces all the rules in one transaction.
 * updateRuleField overwrites the uri of the rule stored for a domain.
 */
package com.talrobex.privacy.ui.activity.browser.videocrawler.rules;

import android.text.TextUtils;

import com.talrobex.privacy.database.AppDatabase;
import com.talrobex.privacy.gen.VideoHunterScriptInfoDao;
import com.talrobex.privacy.hidefile.MediaSelectInfo;

import java.util.List;

public class VideoRuleStore {

    /**
     * 根据url查找抓取规则
     */
    public static MediaSelectInfo queryRule(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        org.greenrobot.greendao.AbstractDao dao = AppDatabase.getInstance().getDaoSession().getVideoHunterScriptInfoDao();
        if (dao == null) {
            return null;
        }

        // The argument must equal the stored Domain value exactly; when several rows match, the
        // first one in query order is returned.
        List mInfos = dao.queryBuilder().where(VideoHunterScriptInfoDao.Properties.Domain.eq((Object) url)).build().list();
        return mInfos.isEmpty() ? null : (MediaSelectInfo) mInfos.get(0);
    }

    /**
     * 保存规则
     */
    public static void saveRules(List<MediaSelectInfo> rules) {
        if (rules == null || rules.isEmpty()) {
            return;
        }
        for (MediaSelectInfo rule : rules) {
            // The rule's title is the lookup key. Taking the old id makes insertOrReplace
            // overwrite the existing row instead of adding another one, and taking the old uri
            // keeps any script written by updateRuleField.
            MediaSelectInfo old = queryRule(rule.getTitle());
            if (old != null) {
                rule.setId(old.getId());
                rule.setUri(old.getUri());
            }
        }
        org.greenrobot.greendao.AbstractDao dao = AppDatabase.getInstance().getDaoSession().getVideoHunterScriptInfoDao();
        if (dao == null) {
            return;
        }
        // All rules are written in a single transaction instead of one write per row.
        dao.insertOrReplaceInTx(rules);
    }


    /**
     * 更新规则
     */
    public static void updateRuleField(String domain, String content) {
        // Does nothing when no rule is stored for the domain.
        MediaSelectInfo old = queryRule(domain);
        if (old != null) {
            old.setUri(content);
            AppDatabase.getInstance().getDaoSession().getVideoHunterScriptInfoDao().update(old);
        }
    }
}
