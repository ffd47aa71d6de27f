/*
 * Two sets of string constants: the nested class holds argument keys and the outer class holds
 * function names. Each value is the snake_case spelling of its field name, so a renamed field and
 * its string can drift apart without any compile error.
 */
package com.talrobex.privacy.work.function;

/**
 * 功能名称与参数键常量
 */
public class FragmentRoutes {
    /**
     * These are argument keys, not function names. Both sets are plain strings, so a key passed
     * where a name is expected still compiles.
     */
    public static class FragmentArgs {
        public static final String groupType = "group_type";
        public static final String pageItems = "page_items";
        public static final String targetFolder = "target_folder";
        public static final String mediaType = "media_type";
    }

    public static final String popFragment = "pop_fragment";
    public static final String addBrowserMainFragment = "add_browser_main_fragment";
    public static final String replaceBrowserMainFragment = "replace_browser_main_fragment";
    public static final String replaceBrowserOperationFragment = "replace_browser_operation_fragment";
    public static final String addDownloadMain = "add_download_main";
    public static final String addDownloadMainSetting = "add_download_main_setting";
    public static final String globalMainOpenAdShow = "global_main_open_ad_show";
    // 查询目标分组的数据
    public static final String importGetMediaGroupData = "import_get_media_group_data";
    public static final String methodOnSdcardStateChanged = "method_on_sdcard_state_changed";
}
