/*
 * Serves the cards shown on a clean-result page for the trash, process and private-message keys.
 * getInstance lazily creates one shared instance. getItems hands each caller a fresh list copied
 * from the cached items, and falls back to default cards from createDefaultItems when nothing is
 * cached. All three keys read the same cachedItems list, so each page sees the same cached
 * content.
 */
package com.talrobex.privacy.work.manager.clean;

import com.talrobex.privacy.work.model.clean.BaseCleanResultItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 清理结果数据缓存
 */
public class CleanResultCache {

    /**
     * Keys matched by getItems; any other string falls through the switch and yields an empty
     * list.
     */
    public static final String TRASH_PAGE_KEY = "trash_clean_result_page_data";

    public static final String PROCESS_PAGE_KEY = "process_clean_result_page_data";

    public static final String PRIVATE_MESSAGE_PAGE_KEY = "private_message_clean_result_page_data";


    /**
     * Volatile, so the double-checked null test in getInstance sees an object fully constructed by
     * another thread.
     */
    private volatile static CleanResultCache instance;
    /**
     * Created empty on the first getItems call for a known key and only read here; while it is
     * empty, every page falls back to default cards.
     */
    private List<BaseCleanResultItemModel> cachedItems = null;
    private List<BaseCleanResultItemModel> spareItems = null;

    public static CleanResultCache getInstance() {
        if (instance == null) {
            synchronized (CleanResultCache.class) {
                if (instance == null) {
                    instance = new CleanResultCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new list, so callers may change it without touching cachedItems. A null key throws
     * NullPointerException from the string switch.
     */
    public List<BaseCleanResultItemModel> getItems(String key) {
        List<BaseCleanResultItemModel> list = new ArrayList<>();
        switch (key) {
            case TRASH_PAGE_KEY:
                if (cachedItems == null) {
                    cachedItems = new ArrayList<>();
                }
                list.addAll(cachedItems);
                // Example: with nothing cached, the trash page gets one card of TYPE_PROCESS,
                // because createDefaultItems maps each page type to the other page's card.
                if (list.size() == 0) {
                    list.addAll(createDefaultItems(BaseCleanResultItemModel.TYPE_TRASH));
                }
                break;
            case PROCESS_PAGE_KEY:
                if (cachedItems == null) {
                    cachedItems = new ArrayList<>();
                }
                list.addAll(cachedItems);
                if (list.size() == 0) {
                    list.addAll(createDefaultItems(BaseCleanResultItemModel.TYPE_PROCESS));
                }
                break;
            case PRIVATE_MESSAGE_PAGE_KEY:
                if (cachedItems == null) {
                    cachedItems = new ArrayList<>();
                }
                list.addAll(cachedItems);
                if (list.size() == 0) {
                    // The private-message page passes the literal 1004, which createDefaultItems
                    // matches to produce both a trash and a process card.
                    list.addAll(createDefaultItems(1004));
                }
                break;
        }
        return list;
    }

    // 缓存为空时按类型生成默认的结果卡片
    private List<BaseCleanResultItemModel> createDefaultItems(int cachedType) {
        // Each known type yields cards for the other clean features rather than its own; an
        // unknown type returns an empty list.
        List<BaseCleanResultItemModel> items = new ArrayList<>();
        switch (cachedType) {
            case BaseCleanResultItemModel.TYPE_TRASH:
                items.add(new BaseCleanResultItemModel(BaseCleanResultItemModel.TYPE_PROCESS));
                break;
            case BaseCleanResultItemModel.TYPE_PROCESS:
                items.add(new BaseCleanResultItemModel(BaseCleanResultItemModel.TYPE_TRASH));
                break;
            case 1004:
                items.add(new BaseCleanResultItemModel(BaseCleanResultItemModel.TYPE_TRASH));
                items.add(new BaseCleanResultItemModel(BaseCleanResultItemModel.TYPE_PROCESS));
                break;
            default:
                break;
        }
        return items;
    }

}
