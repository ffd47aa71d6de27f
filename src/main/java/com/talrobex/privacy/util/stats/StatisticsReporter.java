/*
 * Collects analytics reports as ReportTask items in a shared copy-on-write list and drains them on
 * one background thread, while the nested interfaces supply the type and action strings the
 * callers send. Each public send method checks that its strings are non-empty and logs them, then
 * enqueue() appends a task and calls startWorker(). startWorker() submits this same Runnable to
 * the executor unless a pass is already running or the list is empty. run() drops every item whose
 * isEnabled() returns true, then posts a delayed recheck that starts another pass while items
 * remain. The wait before that recheck grows with each pass that leaves items behind, up to a cap,
 * and resets once a pass empties the list.
 */
package com.talrobex.privacy.util.stats;

import android.text.TextUtils;

import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The singleton is itself the task handed to the executor, so run() and the send methods share
 * items, delayMs and running directly, with no other hand-off between caller threads and the
 * worker thread.
 */
public class StatisticsReporter implements Runnable {
    private static final String TAG = "Statistics";

    /**
     * Values in this and every other group are plain strings. The send methods accept any
     * non-empty type and action, so nothing checks that an action is used with its own group's
     * TYPE.
     */
    public interface VipEvents {
        String TYPE = "vip";//VIP功能
        String VIP_SUBSCRIBE_SHOW = "vip_subscribe_show";   //VIP订阅页面展示
        String VIP_SUBSCRIBE_CLICK = "vip_subscribe_click";   //VIP订阅页面购买点击
        String VIP_RESTORE_CLICK = "vip_restore_click";   //VIP订阅页恢复购买点击
        String VIP_SUBSCRIBE_SUC = "vip_subscribe_suc";   //VIP订阅成功
        String VIP_SUBSCRIBE_FAIL = "vip_subscribe_fail";   //VIP订阅失败
    }

    /**
     * CHECK_ON, CHECK_OFF, CANCEL and CONFIRM hold the same strings as constants in other groups.
     * Queued reports using them differ only by the type sent alongside, and the duplicate test in
     * sendStatisticWithCheck compares type, action and extra together.
     */
    public interface SpaceImportEvents {
        String TYPE = "space_import";//导入弹窗
        String SELECT_FOLDER = "select_folder";   //选择文件夹
        String NEW_FOLDER = "new_folder";   //新建文件夹
        String OK = "OK";   //OK按钮
        String START = "start";   //开始导入
        String CHECK_ON = "check_on";   //全选文件
        String CHECK_OFF = "check_off";   //取消全选
        String CANCEL = "cancel";   //取消
        String CONFIRM = "confirm";   //确认
        String IMPORT_SHOW = "import_show";   //导入弹窗展示
        String IMPORT_CLICK_ALL = "import_click_all";   //全部按钮点击
        String IMPORT_CLICK_FOLDER = "import_click_folder";   //文件夹入口点击
        String IMPORT_CLICK_FILES = "import_click_files";   //文件入口点击
        String IMPORT_SELECT_FILES_SHOW = "import_select_files_show";   //选择文件页面展示
        String IMPORT_SELECT_FILES_CLICK = "import_select_files_click";   //选择文件页面点击
        String IMPORT_MOVE_START_SHOW = "import_move_start_show";   //开始处理文件页面展示
        String IMPORT_MOVE_START_CLICK = "import_move_start_click";   //开始处理文件页面点击
        String IMPORT_MOVING_SHOW = "import_moving_show";   //处理中页面展示
        String IMPORT_MOVING_CANCEL = "import_moving_cancel";   //处理中页面取消
        String IMPORT_MOVE_SUC = "import_move_suc";   //导入完成
        String IMPORT_MOVE_SD_TIPS = "import_move_sd_tips";   //导入sd文件提示
        String IMPORT_MOVE_SDCARD_TIPS = "import_move_sdcard_tips";   //导入sd卡文件提示
        String IMPORT_MOVE_SDCARD_TECH_SHOW = "import_move_sdcard_tech_show";   //导入sd卡文件，科技弹窗展示
        String IMPORT_MOVE_SDCARD_TECH_CLICK = "import_move_sdcard_tech_click";   //导入sd卡文件，科技弹窗按钮点击
        String IMPORT_MOVE_SDCARD_PERMIT = "import_move_sdcard_permit";   //导入sd卡文件有权限
        String IMPORT_MOVE_ERR_TIPS = "import_move_err_tips";   //导入移动失败
        String IMPORT_MOVE_SPACE_TIPS = "import_move_space_tips";   //导入文件空间不足
        String RENAME = "raname";   //重命名
        String CREATE = "create";   //新建
    }

    /**
     * LAUNCH_SUC and PARSE_SUC hold the same string. Sent with the same type, the two reports
     * cannot be told apart by their action.
     */
    public interface BrowserEvents {
        String TYPE = "private_brower"; //私密浏览器
        String LAUNCH_SUC = "suc"; //启动成功
        /**
         * Only a prefix. The action built from it is the prefix plus appended text, and it passes
         * the non-empty check even when nothing is appended.
         */
        String LAUNCH_ERR_PREFIX = "err_"; //启动出错，后接错误信息
        String RECOMMEND = "recommend"; //推荐的网站
        String BOOKMARKS = "bookmarks"; //书签列表
        String PARSE_SUC = "suc"; //解析成功
        String PARSE_ERR = "err"; //解析失败
        String BROWSER_SEARCH_CLICK = "browser_search_click"; //点击搜索按钮
        String HOME_SHOW = "home_show"; //首页展示
        String HOME_RECOMMEND_CLICK = "home_recommend_click"; //首页推荐站点点击
        String HOME_MARK_CLICK_ADD = "home_mark_click_add"; //首页  点击添加收藏按钮
        String HOME_MARK_ADD_RESULT = "home_mark_add_result"; //首页  添加收藏结果
        String HOME_MARK_CLICK = "home_mark_click"; //首页 收藏点击
        String HOME_MARK_EDIT_SHOW = "home_mark_edit_show"; //首页  收藏编辑弹框
        String HOME_MARK_DELETE_SHOW = "home_mark_delete_show"; //首页  删除弹框
        String HOME_CLICK_ADDRESS = "home_click_address"; //首页点击地址栏
        String BROWER_CLICK_ADDRESS = "brower_click_address"; //浏览页面   地址栏点击
        String BROWER_LOAD = "brower_load"; //浏览页面加载
        String BROWER_ADDRESS = "brower_address"; //浏览页面地址
        String BROWER_TOOL_FORWARD = "brower_tool_forward"; //使用工具栏  前进
        String BROWER_TOOL_BACK = "brower_tool_back"; //使用工具栏    后退
        String BROWER_TOOL_MARK = "brower_tool_mark"; //使用工具栏   收藏
        String BROWER_TOOL_MARK_RESULT = "brower_tool_mark_result"; //使用工具栏  收藏结果
        String GUIDE_INTRO_SHOW = "guide_intro_show"; //提示弹窗展示
        String GUIDE_INTRO_CLICK = "guide_intro_click"; //提示弹窗点击
        String HOME_DOWNLOAD_CLICK = "home_download_click"; //首页下载点击

        String ADDRESS_PAGE_SHOW = "address_page_show"; //地址输入界面展示
        String ADDRESS_CLICK_HOTSEARCH = "address_click_hotsearch";//点击热搜关键词
        String ADDRESS_CLICK_HISTORY = "address_click_history";//点击历史网址
        String ADDRESS_CLICK_HISTORY_CLEAR = "address_click_history_clear";//清除历史网址
        String ADDRESS_CLICK_HISTORY_DEL = "address_click_history_del";//删除历史网址

        String SNIFF_SHOW = "sniff_show";//嗅探窗口展示
        String SNIFF_GUIDE_SHOW = "sniff_guide_show";//嗅探指引弹窗展示
        String SNIFF_CLICK_CLOSE = "sniff_click_close";//点击关闭按钮

        String SNIFF_NULL_SHOW = "sniff_null_show";//列表为空展示
        String SNIFF_ANALYZING_SHOW = "sniff_analyzing_show";//列表解析页面展示
        String SNIFF_ANALYZING_CANCEL = "sniff_analyzing_cancel";//列表解析中点击取消

        String SNIFF_DOWN_SHOW = "sniff_down_show";//列表展示
        String SNIFF_DOWN_CLICK = "sniff_down_click";//点击条目
        String SNIFF_DOWN_CLICK_DOWNLOAD = "sniff_down_click_download";//点击下载图标

        String SNIFF_CLICK = "sniff_click";//点击嗅探按钮

        String SNIFF_GUIDE_CLICK = "sniff_guide_click";//嗅探指引弹窗点击

        String EXCEPTION_TIPS_SHOW = "exception_tips_show";//异常提示弹窗展示
        String EXCEPTION_TIPS_CLICK = "exception_tips_click";//异常提示弹窗点击

        String MAIN_MARK_CLICK_ADD = "main_mark_click_add";//点击添加收藏

        String MAIN_MARK_ADD_RESULT = "main_mark_add_result";//添加收藏结果

        String MAIN_MARK_CLICK = "main_mark_click";//点击收藏

        String MARK_PAGE_SHOW = "mark_page_show";//收藏页面展示

        String MAIN_MARK_EDIT_SHOW = "main_mark_edit_show";//收藏编辑弹框展示

        String MAIN_MARK_DELETE_SHOW = "main_mark_delete_show";//收藏删除弹框展示

        String MARK_GUIDE_SHOW = "mark_guide_show";//收藏引导弹框展示

        String HIDE_CLICK = "hide_click";//隐藏按钮点击
        String SNIFF_FAILED = "sniff_failed";//嗅探失败
        String SNIFF_DOWNLOADER_CLICK = "sniff_downloader_click";//下载器图标点击
        String SEARCH_SUGGESTION_CLICK = "search_suggestion_click";//搜索联想列表点击
        String SEARCH_RELEVANTHISTORY_CLICK = "search_relevanthistory_click";//相关搜索历史记录点击
        String GUIDE_LABEL_SHOW = "guide_label_show";// 指引标注展示
        String GUIDE_LABEL_OFF = "guide_label_off";//指引标注关闭
        String GUIDE_LABEL_CLICK = "guide_label_click";//指引标注点击
        String GUIDE_WINDOW_SHOW = "guide_window_show";// 窗口指引展示
        String GUIDE_WINDOW_OFF = "guide_window_off";//窗口指引关闭
        String USER_ASSISTANT_SHOW = " user_assistant_show";// 用户助手显示
        String USER_ASSISTANT_CLICK = " user_assistant_click";//用户助手点击
        String HOTTEST_WEB_SHOW = " hottest_web_show";// 最热网站显示
        String HOTTEST_WEB_CLICK = " hottest_web_click";//最热网站点击
        String HOTTEST_WEB_OFF = " hottest_web_off";//最热网站关闭
        String FUNCTION_INTRO_SHOW = " function_intro_show";// 功能介绍显示
        String FUNCTION_INTRO_CLICK = " function_intro_click";//功能介绍点击
        String FUNCTION_INTRO_OFF = " function_intro_off";//功能介绍关闭

    }

    /**
     * CANCEL and CONFIRM equal the strings in SpaceImportEvents and CloudEvents. ROTATE through
     * ZOOM are short values with no group prefix, so this group's TYPE is what keeps them apart
     * from other reports.
     */
    public interface SpaceToolsEvents {
        String TYPE = "space_tools"; //文件预览工具
        String CANCEL = "cancel"; //取消
        String CONFIRM = "confirm"; //确认
        String ORIGINAL_PATH = "orginalpath";//原路径
        String FIX_PATH = "fixpath";//修复路径
        String ROTATE = "rotate";
        String SHARE = "share";
        String UNHIDE = "unhide";
        String MOVE = "move";
        String DELETE = "delete";
        String ZOOM = "zoom";

        String PREVIEW_IMG_SHOW = "preview_img_show";//图片预览界面展示
        String PREVIEW_IMG_CLICK = "preview_img_click";//图片预览界面点击（分享、恢复、移动、删除、缩放、旋转）
        String PREVIEW_VIDEO_SHOW = "preview_video_show";//视频预览界面展示
        String PREVIEW_VIDEO_CLICK = "preview_video_click";//视频预览界面点击（分享、恢复、移动、删除）

        String TOOLS_SHARE_SHOW = "tools_share_show";//分享弹窗
        String TOOLS_SHARE_CLICK = "tools_share_click";//分享弹窗点击
        String TOOLS_UNHIDE_SHOW = "tools_unhide_show";//恢复弹窗展示
        String TOOLS_UNHIDE_CLICK = "tools_unhide_click";//恢复弹窗点击
        String TOOLS_MOVE_SHOW = "tools_move_show";//移动弹窗展示
        String TOOLS_MOVE_CLICK = "tools_move_click";//移动弹窗点击
        String TOOLS_DELETE_SHOW = "tools_delete_show";//删除弹窗展示
        String TOOLS_DELETE_CLICK = "tools_delete_click";//删除弹窗点击
        String TOOLS_CACHE_SPACE_TIPS = "tools_cache_space_tips";//空间不足提示
        String TOOLS_UNHIDE_FILE_CLICK = "tools_unhide_file_click";
        String TOOLS_UNHIDE_PATH_NUM = "tools_unhide_path_num";//恢复路径数量
    }

    /**
     * TYPE is upper case here, while DownloaderEvents uses a separate lower-case string. The
     * equality checks in this class are case-sensitive, so the two never match each other.
     */
    public interface DownloadEvents {
        String TYPE = "DOWNLOAD"; //下载
        String DOWN_START = "down_start"; //开始下载
        String DOWN_FINISH = "down_finish"; //下载完成
        String DOWN_FAIL = "down_fail"; //下载失败
    }

    /**
     * Settings, guide and detail actions come in families for photo, video, audio and doc, plus a
     * second family whose strings differ only by an inserted "_2". Choosing the wrong one still
     * passes every check in this class.
     */
    public interface CloudEvents {
        String TYPE = "cloud"; //云空间
        String CLOUD_LOGIN_SHOW = "cloud_login_show"; //云空间->登录界面
        String CLOUD_LOGIN_CLICK_BACK = "cloud_login_click_back"; //云空间->登录->返回
        String CLOUD_LOGIN_CLICK_LOGIN = "cloud_login_click_login"; //云空间->登录->登录按钮
        String CLOUD_LOGIN_RESULT = "cloud_login_result"; //云空间->登录->登录结果
        String CLOUD_LOGIN_ACCOUNT_CHANGE = "cloud_login_account_change"; //云空间->登录->账号切换
        String CLOUD_RELOGIN_ACCOUNT = "cloud_relogin_account"; //云空间->重新登录
        String CLOUD_MAIN_SHOW = "cloud_main_show"; //云空间->主界面展示
        String CLOUD_MAIN_LOGOFF_CLICK = "cloud_main_logoff_click"; //云空间->主界面->注销按钮
        String CLOUD_MAIN_MOBILE_CLICK = "cloud_main_mobile_click"; //云空间->主界面->Mobile入口
        String CLOUD_MAIN_AUTOMATIC_CLICK = "cloud_main_Automatic_click"; //云空间->主界面->Automatic入口点击
        String CLOUD_MAIN_SYNC_CLICK = "cloud_main_Sync_click"; //云空间->主界面->Sync入口点击
        String CLOUD_MAIN_SETTING_CLICK = "cloud_main_setting_click"; //云空间->主界面->设置按钮
        String CLOUD_SETTING_SHOW = "cloud_setting_show"; //云空间->云备份设置页面
        String CLOUD_SETTING_SYNC_CLICK = "cloud_setting_Sync_click"; //云空间->设置页面->Sync点击
        String CLOUD_SETTING_BACK_CLICK = "cloud_setting_Back_click"; //云空间->设置页面->返回按钮
        String CLOUD_SETTING_PHOTO_CLICK = "cloud_setting_Photo_click"; //云空间->设置页面->Photo入口
        String CLOUD_SETTING_VIDEO_CLICK = "cloud_setting_Video_click"; //云空间->设置页面->Video入口
        String CLOUD_SETTING_AUDIO_CLICK = "cloud_setting_Audio_click"; //云空间->设置页面->Audio入口
        String CLOUD_SETTING_DOC_CLICK = "cloud_setting_Doc_click"; //云空间->设置页面->Doc入口
        String CLOUD_SETTING_PHOTO_SWITCH_CLICK = "cloud_setting_Photo_switch_click"; //云空间->设置页面->开关按钮
        String CLOUD_SETTING_VIDEO_SWITCH_CLICK = "cloud_setting_Video_switch_click"; //云空间->设置页面->开关按钮
        String CLOUD_SETTING_AUDIO_SWITCH_CLICK = "cloud_setting_Audio_switch_click"; //云空间->设置页面->开关按钮
        String CLOUD_SETTING_DOC_SWITCH_CLICK = "cloud_setting_Doc_switch_click"; //云空间->设置页面->开关按钮
        String CLOUD_SETTING_PHOTO_2_SWITCH_CLICK = "cloud_setting_Photo_2_switch_click"; //云空间->设置页面->开关按钮
        String CLOUD_SETTING_VIDEO_2_SWITCH_CLICK = "cloud_setting_Video_2_switch_click"; //云空间->设置页面->开关按钮
        String CLOUD_SETTING_AUDIO_2_SWITCH_CLICK = "cloud_setting_Audio_2_switch_click"; //云空间->设置页面->开关按钮
        String CLOUD_SETTING_DOC_2_SWITCH_CLICK = "cloud_setting_Doc_2_switch_click"; //云空间->设置页面->开关按钮
        String CLOUD_GIDE_PHOTO_SHOW = "cloud_gide_Photo_show"; //云空间->Photo弹窗提示
        String CLOUD_GIDE_VIDEO_SHOW = "cloud_gide_Video_show"; //云空间->Video弹窗提示
        String CLOUD_GIDE_AUDIO_SHOW = "cloud_gide_Audio_show"; //云空间->Audio弹窗提示
        String CLOUD_GIDE_DOC_SHOW = "cloud_gide_Doc_show"; //云空间->Doc弹窗提示
        String CLOUD_GIDE_PHOTO_NEXTTIME_CLICK = "cloud_gide_Photo_nexttime_click"; //云空间->弹窗->NextTime
        String CLOUD_GIDE_VIDEO_NEXTTIME_CLICK = "cloud_gide_Video_nexttime_click"; //云空间->弹窗->NextTime
        String CLOUD_GIDE_AUDIO_NEXTTIME_CLICK = "cloud_gide_Audio_nexttime_click"; //云空间->弹窗->NextTime
        String CLOUD_GIDE_DOC_NEXTTIME_CLICK = "cloud_gide_Doc_nexttime_click"; //云空间->弹窗->NextTime
        String CLOUD_GIDE_PHOTO_TURNON_CLICK = "cloud_gide_Photo_turnon_click"; //云空间->弹窗->TurnOn
        String CLOUD_GIDE_VIDEO_TURNON_CLICK = "cloud_gide_Video_turnon_click"; //云空间->弹窗->TurnOn
        String CLOUD_GIDE_AUDIO_TURNON_CLICK = "cloud_gide_Audio_turnon_click"; //云空间->弹窗->TurnOn
        String CLOUD_GIDE_DOC_TURNON_CLICK = "cloud_gide_Doc_turnon_click"; //云空间->弹窗->TurnOn
        String CLOUD_PHOTO_CLICK = "cloud_Photo_click"; //云空间->Photo详情
        String CLOUD_VIDEO_CLICK = "cloud_Video_click"; //云空间->Video详情
        String CLOUD_AUDIO_CLICK = "cloud_Audio_click"; //云空间->Audio详情
        String CLOUD_DOC_CLICK = "cloud_Doc_click"; //云空间->Doc详情
        String CLOUD_PHOTO_2_CLICK = "cloud_Photo_2_click"; //云空间->Photo详情
        String CLOUD_VIDEO_2_CLICK = "cloud_Video_2_click"; //云空间->Video详情
        String CLOUD_AUDIO_2_CLICK = "cloud_Audio_2_click"; //云空间->Audio详情
        String CLOUD_DOC_2_CLICK = "cloud_Doc_2_click"; //云空间->Doc详情
        String CANCEL = "cancel"; //取消
        String CONFIRM = "confirm"; //确认
        /**
         * ON_OFF and OFF_ON hold the same strings as the pairs in NoteEvents and
         * AdvancedSettingEvents. The type sent with them is the only thing that separates those
         * reports.
         */
        String ON_OFF = "on-off"; //开关由开到关
        String OFF_ON = "off-on"; //开关由关到开

        // 登录结果上报
        String SUCCESS = "success"; //登录结果上报
        /**
         * SUCCESS and SUC_ACCOUNT are separate strings, so the two login outcomes are counted
         * apart even though both mean success.
         */
        String SUC_ACCOUNT = "suc_account"; //登录结果上报
        String FAIL_PREFIX = "fail_"; //登录结果上报，后接原因
        String NEW_ACCOUNT = "new_account"; //新账号登录
        String OTHER_ACCOUNT = "other_account"; //其他账号登录
        String OLD_ACCOUNT = "old_account"; //常用账号登录

        // 同步上报
        String CLOUD_SYNC = "cloud_sync"; //同步状态统计
        /**
         * CLOUD_SYNC and CLOUD_SYNC_RESULT are distinct actions under the same TYPE, so a status
         * report and a result report never count as duplicates of one another.
         */
        String CLOUD_SYNC_RESULT = "cloud_sync_result"; //同步结果统计

        String SD_TIPS = "sd__tips"; //弹窗提示
        String SDCARD_TECH_SHOW = "sdcard_tech_show"; //科技弹窗展示
        String SDCARD_TECH_CLICK = "sdcard_tech_click"; //科技弹窗按钮点击
        String SDCARD_PERMIT = "sdcard_permit"; //有权限

        String SYNC_TIPS_SHOW = "Sync_tips_show"; //Sync弹窗展示
        /**
         * The retry show, click and result actions use mixed case. They must be sent with this
         * exact spelling to match earlier queued items in the duplicate check.
         */
        String CLOUD_SYNC_RETRY_SHOW = "cloud_Sync_retry_show"; //Sync重试
        String CLOUD_SYNC_RETRY_CLICK = "cloud_Sync_retry_click";
        String CLOUD_SYNC_RETRY_RESULT = "cloud_Sync_retry_result";
    }

    /**
     * DISCARD through CANCEL are short values shared in spelling with other groups. For example,
     * DELETE equals the delete action in SpaceToolsEvents and HiddenAppEvents, so only the type
     * distinguishes them.
     */
    public interface NoteEvents {
        String TYPE = "note"; //笔记
        String NOTE_SHOW = "note_show"; //笔记列表界面展示
        String NOTE_BACK_CLICK = "note_back_click"; //笔记列表返回图标点击
        String NOTE_ADD_CLICK = "note_add_click"; //笔记列表添加按钮点击
        String NOTE_LIST_CLICK = "note_list_click"; //笔记列表条目点击
        String NOTE_INFO_BACK = "note_info_back"; //笔记编辑页面返回
        String NOTE_SAVE_CLICK = "note_save_click"; //笔记编辑页面保存按钮点击
        String NOTE_BACK_SAVE_SHOW = "note_back_save_show"; //笔记编辑页面返回保存提示弹窗展示
        String NOTE_BACK_SAVE_CLICK = "note_back_save_click"; //笔记编辑页面返回保存提示弹窗点击
        String NOTE_LIST_EDIT_SHOW = "note_list_edit_show"; //笔记列表底部编辑条展示
        String NOTE_LIST_EDIT_ALL_CLICK = "note_list_edit_all_click"; //笔记列表底部编辑条全选点击
        String NOTE_LIST_EDIT_CHOOSE_CLICK = "note_list_edit_choose_click"; //笔记列表底部编辑条选中点击
        String NOTE_LIST_EDIT_DELETE_CLICK = "note_list_edit_delete_click"; //笔记列表底部编辑条删除点击
        String NOTE_LIST_EDIT = "note_list_edit"; //笔记列表编辑
        String DISCARD = "discard";
        String SAVE = "save";
        String ON_OFF = "on-off";
        String OFF_ON = "off-on";
        String DELETE = "delete";
        String CANCEL = "cancel";
    }

    /**
     * The insert and exit-popup actions each come as a show, open and close triple under a single
     * TYPE.
     */
    public interface RecommendEvents {
        String TYPE = "recommend"; //推荐
        String RECOMMEND_INSERT_SHOW = "recommend_insert_show"; //插屏推荐
        String RECOMMEND_INSERT_OPEN = "recommend_insert_open"; //插屏推荐Open点击
        String RECOMMEND_INSERT_CLOSE = "recommend_insert_close"; //插屏推荐Close点击
        String RECOMMEND_EXIT_POPUP_SHOW = "recommend_exit_popup_show"; //退出弹窗推荐
        String RECOMMEND_EXIT_POPUP_OPEN = "recommend_exit_popup_open"; //退出弹窗推荐Open点击
        String RECOMMEND_EXIT_POPUP_CLOSE = "recommend_exit_popup_close"; //退出弹窗推荐Close点击
    }

    /**
     * SUC, FAIL and CANCEL hold the same strings as constants in SidebarEvents and other groups.
     * BIT_64 and BIT_32 start with digits, which the non-empty checks accept like any other text.
     */
    public interface HiddenAppEvents {
        String TYPE = "hidden_app"; //隐藏应用
        String SUC = "suc"; //隐藏成功
        String FAIL = "fail"; //隐藏失败
        String CANCEL = "cancel"; //取消
        String DELETE = "delete"; //删除了隐藏应用
        String DUAL = "dual"; //提示框双开
        String HIDE = "hide"; //提示框隐藏
        String CLICK_OK = "click_ok"; //点击OK
        String CLICK_AGREE = "click_agree"; //点击同意
        String CLOSE = "close"; //关闭
        String CHECK_ON = "check_on"; //勾选
        String CHECK_OFF = "check_off"; //取消勾选
        String BLOCK = "block"; //屏蔽
        String BIT_64 = "64bit"; //64位应用
        String BIT_32 = "32bit"; //32位应用
        String INSTALL_VAPP = "install_vapp"; //安装了平行应用
        String LAUNCH_VAPP = "launch_vapp"; //启动了平行应用
        String UNINSTALL_APP = "uninstall_app"; //卸载了应用

        String GUIDE_INTRO_SHOW = "guide_intro_show";
        String GUIDE_INTRO_CLICK = "guide_intro_click";
        String GUIDE_MESSAGE_SHOW = "guide_message_show";
        String GUIDE_MESSAGE_CLICK = "guide_message_click";
        String GUIDE_MESSAGE_PERMISSION = "guide_message_permission";

        String DELETEAPP_SELECT_SHOW = "deleteapp_select_show"; //删除应用列表展示
        String DELETEAPP_SELECT_CLICK = "deleteapp_select_click"; //删除应用列表项点击
        String IMPORTAPP_SELECT_SHOW = "importapp_select_show"; //导入应用列表页面展示
        String IMPORTAPP_SELECT_CLICK = "importapp_select_click"; //导入应用列表项点击

        String APP_CLICK = "app_click";
    }

    /**
     * TYPE here differs from AdShowEvents.TYPE, so preload reports and show reports stay under
     * separate types even where their actions look alike.
     */
    public interface AdPreloadEvents {
        String TYPE = "ad_preload_result"; //广告预加载
        String ADMOB_INSERT_LOADING = "admob_insert_loading"; //Admob 插屏预加载开始
        String ADMOB_INSERT_DONE = "admob_insert_done"; //Admob 插屏预加载成功
        String ADMOB_INSERT_FAILED = "admob_insert_failed"; //Admob 插屏预加载失败
        String ADMOB_NATIVE_DONE = "admob_native_done"; //Admob native 预加载成功
        String ADMOB_NATIVE_FAILED = "admob_native_failed"; //Admob native 预加载失败
    }

    /**
     * Holds three separate on/off pairs: OFF_ON/ON_OFF, ENABLE_ON/ENABLE_OFF and
     * CHECK_ON/CHECK_OFF. Each is its own string, so a report with one pair never counts as a
     * duplicate of a report with another.
     */
    public interface AdvancedSettingEvents {
        String TYPE = "advanced"; //高级设置
        String OFF_ON = "off-on"; //开启
        String ON_OFF = "on-off"; //关闭
        String IMG_PREFIX = "img_"; //图片，格式img_xx

        String ENABLE_ON = "enable_on"; //开启
        String ENABLE_OFF = "enable_off"; //关闭

        String HAS_FINGERPRINT = "has_fingerprint"; //设备支持指纹
        String NO_FINGERPRINT = "no_fingerprint"; //设备不支持指纹
        /**
         * These action strings are not the values returned by getPasswordType(). That method
         * returns PasswordTypeConstants values, and the two sets are not interchangeable.
         */
        String TYPE_PIN = "type_pin"; //PIN模式
        String TYPE_PATTERN = "type_pattern"; //图案模式
        String TYPE_FINGERPRINT = "type_fingerprint"; //指纹模式

        String VIBRATE_ON = "vibrate_on"; //震动功能开启
        String VIBRATE_OFF = "vibrate_off"; //震动功能关闭
        String INVISIBLE_ON = "invisible_on"; //隐藏图案开启
        String INVISIBLE_OFF = "invisible_off";//隐藏图案关闭

        String CHECK_ON = "check_on"; //打开开关
        String CHECK_OFF = "check_off";//关闭开关
        String CLICK_SWITCH = "click_switch";//点击开关
        String CHECK_VAULT = "check_vault";
        String CHECK_APPLOCK = "check_applock";

        String PASSWORD_SHOW = "password_show"; //展示密码设置界面
        String PASSWORDT_CLICK_TYPE = "passwordt_click_type";//密码类型点击
        String PASSWORDT_CLICK_FINGERPRINT = "passwordt_click_fingerprint";//指纹点击
        String PASSWORD_CLICK_CHANGE = "password_click_change";//密码变更
        String PASSWORD_CLICK_EMAIL = "password_click_email";//邮箱变更
        String PASSWORD_CLICK_VIBRATION = "password_click_vibration";//震动
        String PASSWORDT_CLICK_INVISIBLEPATTERNS = "passwordt_click_invisiblepatterns";//隐藏图案
        String DISGUISED_SHOW = "disguised_show"; //展示伪装页面入口
        String DISGUISED_CLICK_ENABLE = "disguised_click_enable";//启动伪装模式
        String HIDEICON_SHOW = "hideicon_show";//展示隐藏图标入口
        String HIDEICON_CLICK_ENABLE = "hideicon_click_enable";//启动隐藏图标
        String HIDEICON_CLICK_TRYIT = "hideicon_click_tryit";//点击尝试隐藏图标
        String INTRUDER_SHOW = "intruder_show"; //展示入侵检测页面入口
        String INTRUDER_CLICK_ENABLE = "intruder_click_enable";//启动入侵检测
        String INTRUDER_CLICK_DEL = "intruder_click_del";//删除入侵检测记录
        String INTRUDER_CLICK_IMG = "intruder_click_img";//查看入侵检测图片
        String PASSWORDT_FINGERPRINT_CLICK = "passwordt_fingerprint_click";//指纹弹框点击
        String PASSWORDT_FINGERPRINT_SHOW = "passwordt_fingerprint_show";//指纹弹框展示
        String PASSWORDT_TYPE_CHANGE_DONE = "passwordt_type_change_done";//密码类型变更完成

    }

    /**
     * SHOW_BACK_AD and ENTRY_CLICK hold the same strings as in QuickEvents, and SHOW_BACK_AD also
     * matches PrivateMsgEvents. The type is what separates clean reports from the others.
     */
    public interface CleanEvents {
        String TYPE = "clean"; //清理
        String CLEAN_PERMISSION_TIPS = "clean_Permission_tips"; //权限提示弹窗
        String CLEAN_PERMISSION_CLICK = "clean_Permission_click"; //权限提示弹窗点击
        String CLEAN_SCAN_SHOW = "clean_scan_show"; //扫描页面展示
        String CLEAN_SCAN_QUIT = "clean_scan_quit"; //扫描页面退出
        String CLEAN_RESULT_SHOW = "clean_result_show"; //结果页面展示
        String CLEAN_RESULT_CLICK = "clean_result_click"; //结果页面点击
        String SHOW_BACK_AD = "show_back_ad"; //展示退出页广告
        String ENTRY_CLICK = "entry_click";
    }


    /**
     * The group mixes notification-feature actions with result-page and ad actions, such as
     * RESULT_PAGE_SHOW and AD_CLICK, all under one TYPE.
     */
    public interface PrivateMsgEvents {
        String TYPE = "private_msg"; //私密通知
        String PRIVATE_MSG_OPEN = "private_msg_open"; //私密通知  Open点击
        String PRIVATE_MSG_CLOSE = "private_msg_close"; //私密通知  Close点击
        String PRIVATE_MSG_ENTER_CLICK = "private_msg_enter_click"; //进入私密通知主界面点击
        String PRIVATE_MSG_GUIDE_SHOW = "private_msg_guide_show"; //私密通知引导弹窗显示
        String PRIVATE_MSG_GUIDE_CLICK = "private_msg_guide_click"; //私密通知引导弹窗点击
        String PRIVATE_MSG_NOTIFICATION_PERMISSION_OPEN = "private_msg_notification_permission_open"; //通知权限开启
        String PRIVATE_MSG_LOCK_OPEN = "private_msg_lock_open"; //私密通知锁开启
        String PRIVATE_MSG_LOCK_CLOSE = "private_msg_lock_close"; //私密通知锁关闭
        String PRIVATE_MSG_APP_OPEN = "private_msg_app_open"; //应用私密通知开启
        String PRIVATE_MSG_APP_CLOSE = "private_msg_app_close"; //应用私密通知关闭
        String PRIVATE_MSG_CLOSE_DIALOG_SHOW = "private_msg_close_dialog_show"; //关闭私密通知弹窗展示
        String PRIVATE_MSG_CLOSE_DIALOG_CANCEL = "private_msg_close_dialog_cancel"; //关闭私密通知弹窗Cancel点击
        String PRIVATE_MSG_CLOSE_DIALOG_DISABLE = "private_msg_close_dialog_disable"; //关闭私密通知弹窗Disable点击
        String PRIVATE_MSG_NOTIFICATION_BAR_SHOW = "private_msg_notification_bar_show"; //私密通知通知栏展示
        String PRIVATE_MSG_NOTIFICATION_BAR_CLICK = "private_msg_notification_bar_click"; //私密通知通知栏点击
        String PRIVATE_MSG_LIST_OPEN = "private_msg_list_open"; //私密通知列表打开
        String PRIVATE_MSG_LIST_CLICK = "private_msg_list_click"; //私密通知列表里的条目点击
        String PRIVATE_MSG_LIST_CLEAN_ALL = "private_msg_list_clean_all"; //私密通知列表全部清除
        String PRIVATE_MSG_LIST_SETTING = "private_msg_list_setting"; //私密通知列表的设定按钮
        String PRIVATE_MSG_LIST_NULL = "private_msg_list_null"; //私密通知列表无数据
        String PRIVATE_MSG_SPECIAL_REMINDER_SHOW = "private_msg_special_reminder_show"; //私密通知特别提醒展示
        String PRIVATE_MSG_SPECIAL_REMINDER_CLICK = "private_msg_special_reminder_click"; //私密通知特别提醒点击

        String RESULT_PAGE_SHOW = "result_page_show";//结果页面展示
        String RESULT_PAGE_BACK = "result_page_back";//结果页面返回
        String SHOW_BACK_AD = "show_back_ad";//展示退出页
        String ENTER_INSERT = "enter_insert";//进入插屏
        String RESULT_NATIVE = "result_native";//结果页面native
        String RESULT_PAGE_CLICK = "result_page_click";//结果页面点击
        String AD_CLICK = "ad_click";//广告点击
        String CLEAN_CLICK = "clean_click";//清理按钮点击
        String BOOST_CLICK = "boost_click";//加速按钮点击
    }

    /**
     * APP_NEW_INSTALL_REFERRER has the same string as in AppInfoEvents. The two TYPE values
     * differ, so queued reports from the two groups never collide in the duplicate check.
     */
    public interface AppEnvEvents {
        String TYPE = "app_env"; //应用运行环境
        String APP_OPEN = "app_open"; //应用打开
        String APP_NEW_INSTALL = "app_new_install"; //新安装
        String APP_NEW_INSTALL_REFERRER = "app_new_install_referrer"; //新安装referrer
        String APP_NEW_INSTALL_CHANNEL = "app_new_install_channel"; //新安装渠道
        String APP_UPDATE = "app_update"; //更新
        String SERVICE = "service";
        String LOCK_OPEN = "lock_open";
    }

    /**
     * TYPE equals AppLockListEvents.TYPE and FirstGuideEvents.APP_LOCK. Reports from these groups
     * share one type and are separated only by action and extra.
     */
    public interface AppLockEvents {
        String TYPE = "app_lock"; //应用锁界面
        String LOCK_MSG_CLEAN_SHOW = "lock_msg_clean_show"; //清理通知组件展示
        String LOCK_MSG_CLEAN_CLICK = "lock_msg_clean_click"; //清理通知组件点击
        String LOCK_MSG_QUICK_SHOW = "lock_msg_quick_show"; //快速访问通知组件显示
        String LOCK_MSG_QUICK_CLICK = "lock_msg_quick_click"; //快速访问通知组件点击
        String LOCK_QUICK_BUBBLE_SHOW = "lock_quick_bubble_show"; //快速访问气泡显示
        String LOCK_QUICK_BUBBLE_CLICK = "lock_quick_bubble_lick"; //快速访问气泡点击
        String LOCK_TOP_QUICK_SHOW = "lock_top_quick_show"; //应用锁置顶快速访问项显示
        String LOCK_TOP_QUICK_CLICK = "lock_top_quick_click"; //应用锁置顶快速访问项点击
        String LOCK_NEWTHEME_SHOW = "lock_newtheme_show"; //新主题标签显示
        String LOCK_NEWTHEME_CLICK = "lock_newtheme_click"; //新主题标签点击
    }

    /**
     * TYPE differs from UpdateEvents.TYPE, so these banner and dialog reports are never confused
     * with the other update group's reports.
     */
    public interface SelfUpdateEvents {
        String TYPE = "self_update"; //版本更新
        String SELF_UPDATE_BANNER_SHOW = "self_update_banner_show"; //版本更新   banner展示
        String SELF_UPDATE_BANNER_CLICK = "self_update_banner_click"; //版本更新    banner 点击
        String SELF_UPDATE_DIALOG_SHOW = "self_update_dialog_show"; // 版本更新   弹窗展示
        String SELF_UPDATE_DIALOG_CLICK = "self_update_dialog_click"; // 版本更新   弹窗点击
    }

    /**
     * FEEDBACK_SUBMIT equals FeedbackEvents.FEEDBACK_SUBMIT. The type decides which group a
     * submitted-feedback report is counted under.
     */
    public interface RateEvents {
        String TYPE = "rate"; //评分
        String RATE_SATISFIED_CLICK = "rate_satisfied_click"; // 评分 满意点击
        String RATE_WINDOW_SHOW = "rate_window_show"; // 评分 评分引导窗展示
        String SELF_FEEDBACK = "self-feedback"; // 自助反馈
        String FEEDBACK_SUBMIT = "feedback_submit"; //反馈提交
    }

    /**
     * Each player control has its own click action. CLICK_PLAY is the one action for both pausing
     * and resuming.
     */
    public interface PlayerEvents {
        String TYPE = "player"; //播放器
        String PLAYER_OPEN = "player_open"; //进入展示
        String CLICK_PLAY = "click_play"; //暂停或开启播放点击
        String CLICK_PREVIOUS = "click_previous"; //上一则视频点击
        String CLICK_NEXT = "click_next"; //下一则视频点击
        String CLICK_SCREEN_MODE = "click_screen_mode"; //屏幕模式切换点击
        String CLICK_LOCK = "click_lock"; //锁屏点击
        String CLICK_MUTE = "click_mute"; //静音点击
        String CLICK_SPIN = "click_spin"; //旋转点击
    }

    /**
     * TASK_STATUS, TASK_START and TASK_FINISH sit beside the list actions under one TYPE. Repeated
     * task reports are merged only when sent through sendStatisticWithCheck with equal extra.
     */
    public interface DownloaderEvents {
        String TYPE = "downloader"; //下载器
        String LIST_SHOW = "list_show"; //列表展示
        String LIST_CLICK_FOLD = "list_click_fold"; //折叠按钮点击
        String LIST_CLICK_UNFOLD = "list_click_unfold"; //展开按钮点击
        String LIST_CLICK_MORE = "list_click_more"; //更多按钮点击
        String LIST_MORE_PAUSE_ALL = "list_more_pause_all"; //更多菜单全部暂停
        String LIST_MORE_RESUME_ALL = "list_more_resume_all"; //更多菜单全部继续
        String LIST_MORE_DELETE = "list_more_delete"; //更多菜单删除
        String LIST_CLICK_SETTING = "list_click_setting"; //设置点击
        String LIST_CLICK_ADD = "list_click_add"; //添加任务点击
        String TASK_STATUS = "task_status"; //下载状态
        String LIST_DOWNLOADING_CLICK = "list_downloading_click"; //下载中条目点击
        String LIST_DOWNLOADED_CLICK = "list_downloaded_click"; //已下载条目点击
        String TASK_START = "task_start"; //任务开始
        String TASK_FINISH = "task_finish"; //任务完成
    }

    /**
     * PLUS and MINUS are single characters, which still pass the non-empty checks. SONGS, ARTIST
     * and ALBUM use differing letter case, so their exact spelling matters in comparisons.
     */
    public interface SpaceEvents {
        String TYPE = "space"; //空间
        String TIME = "time"; //时间
        String NAME = "name"; //名称
        String SIZE = "size"; //大小
        String PLUS = "+";
        String MINUS = "-";
        String DEL = "del"; //删除
        String LONG_PRESS = "long_press"; //长按
        String FOLDER = "folder"; //文件夹
        String LAST = "last"; //最近
        String RESTORE = "restore"; //恢复
        String PREVIEW_BACK_CLICK = "preview_back_click"; //预览界面返回
        String PHOTO_LAST_LIST = "photo_last_list";
        String VIDEO_LAST_LIST = "video_last_list";
        String DOC_LAST_LIST = "doc_last_list";
        String AUDIO_LAST_LIST = "audio_last_list";
        String PHOTO_FOLDER_LIST = "photo_folder_list";
        String VIDEO_FOLDER_LIST = "video_folder_list";
        String DOC_FOLDER_LIST = "doc_folder_list";
        String AUDIO_FOLDER_LIST = "audio_folder_list";
        String SORT_CLICK = "sort_click";
        String SORT_POP_SHOW = "sort_pop_show";
        String SORT_POP_CLICK = "sort_pop_click";
        String RECYCLE_LIST_SHOW = "recycle_list_show";
        String RECYCLE_LIST_CLICK = "recycle_list_click"; //回收站单点
        String RECYCLE_LIST_SELECT_CLICK = "recycle_list_select_click";
        String LIST_ADD_CLICK = "list_add_click";
        String LIST_ADD_SELECT_CLICK = "list_add_select_click";
        String AUDIO_FOLDER_LIST_TITLE_CLICK = "audio_folder_list_title_click";//音频列表标题切换
        String SONGS = "Songs";
        String ARTIST = "Artiest";
        String ALBUM = "ALBUM";
    }

    /**
     * Carries per-install details under its own TYPE, separate from AppEnvEvents even where the
     * action string is the same.
     */
    public interface AppInfoEvents {
        String TYPE = "app_info"; //用户应用信息
        String APP_NEW_INSTALL_REFERRER = "app_new_install_referrer"; //新安装apk的referrer信息
        String APP_NEW_INSTALL_PKGNAME = "app_new_install_pkgname"; //新安装apk包名信息
        String APP_NEW_INSTALL_SIGNATURE = "app_new_install_signature"; //新安装apk签名信息
    }

    /**
     * SUC and FAIL repeat strings also used in HiddenAppEvents, so the type is what separates
     * sidebar outcomes from hidden-app outcomes.
     */
    public interface SidebarEvents {
        String TYPE = "sidebar"; //侧边栏
        String SUC = "suc"; //成功
        String FAIL = "fail"; //失败
        String SIDEBAR_PAGE_SHOW = "sidebar_page_show"; //侧边栏展示
        String SIDEBAR_CLICK_RATE = "sidebar_click_rate"; //点击评分
        String SIDEBAR_CLICK_FEEDBACK = "sidebar_click_feedback"; //点击反馈
        String SIDEBAR_CLICK_AUTORUN = "sidebar_click_autorun"; //点击自启动
        String SIDEBAR_CLICK_POLICY = "sidebar_click_policy"; //点击隐私协议
        String INVISIBLE_PATTERNS_ON = "invisible_patterns_on";//打开隐藏图案
        String INVISIBLE_PATTERNS_OFF = "invisible_patterns_off";//关闭隐藏图案
        String SETTING_GUIDE_CLICK = "setting_guide_click";//点击设置指引
    }

    /**
     * PWD1 and PWD2 are plain steps of the first-run flow. APP_LOCK equals the app-lock TYPE
     * strings, but here it is only an action value.
     */
    public interface FirstGuideEvents {
        String TYPE = "first_guide";
        String APP_LOCK = "app_lock";
        String GUIDE_1INTRO_SHOW = "guide_1intro_show";
        String GUIDE_1INTRO_CLICK = "guide_1intro_click";
        String GUIDE_2RECOMMEND_SHOW = "guide_2recommend_show";
        String GUIDE_2RECOMMEND_CLICK = "guide_2recommend_click";
        String RCMD_LOCK_SHOW = "rcmd_lock_show";
        String PROTECT_CLICK = "protect_click";
        String SWITCH_LOCK_CLICK = "switch_lock_click";
        String USAGE_ACCESS_SHOW = "usage_access_show";
        String USAGE_ACCESS_DONE = "usage_access_done";
        String FLOATWINDOW_PERMISSION_SHOW = "floatwindow_permission_show";
        String FLOATWINDOW_PERMISSION_DONE = "floatwindow_permission_done";
        String NOTIFICATION_PERMISSION_SHOW = "notification_permission_show";
        String NOTIFICATION_PERMISSION_DONE = "notification_permission_done";
        String NEWUSERS_SETPWD_SHOW = "newusers_setpwd_show";
        String NEWUSERS_ADD_GUIDE_SHOW = "newusers_add_guide_show";
        String NEWUSERS_ADD_GUIDE_CLICK = "newusers_add_guide_click";
        String PWD1 = "pwd1";
        String PWD2 = "pwd2";
    }


    // 主锁统计
    public interface MainLockEvents {
        /**
         * A small group for the main unlock screen. It has its own TYPE, separate from the
         * app-lock groups.
         */
        String TYPE = "main_lock";
        String CALCULATOR_PASSWORD = "calculator_password";
        String ACTIVITY = "activity";
        String MAIN_UNCLOCK_SHOW = "main_unclock_show";
        String MAIN_UNCLOCK_SUC = "main_unclock_suc";
    }

    // 应用锁app列表页统计
    public interface AppLockListEvents {
        /**
         * Same TYPE string as AppLockEvents, so list-page reports and lock-screen reports share a
         * type in every check here.
         */
        String TYPE = "app_lock";
        String LOCK_OPEN_SUC = "lock_open_suc";
        String LOCK_OPEN_ACTIVITY = "lock_open_activity";
        String LOCK_OPEN_FLOATWINDOW = "lock_open_floatwindow";
        String LOCK_CLICK_THEME = "lock_click_theme";
        String LOCK_CLICK_FORGET_PASSWORD = "lock_click_forget_password";
        String LOCK_CLICK_SETTING = "lock_click_setting";
        String SETTING_LOCK_SHOW = "setting_lock_show";
        String LOCK_PERMISSION_BANNER_SHOW = "lock_permission_banner_show";
        String LOCK_PERMISSION_BANNER_CLICK = "lock_permission_banner_click";
        String LOCK_BOTTOM_SUB_SHOW = "lock_bottom_sub_show";
        String LOCK_BOTTOM_SUB_CLICK = "lock_bottom_sub_click";
        String LOCK_OPEN_SHOW = "lock_open_show";
        String LOCK_LIST_SHOW = "lock_list_show";
        String SWITCH_ON = "switch_on";
        String SWITCH_OFF = "switcho_ff";
        String LOCK_LIST_SWITCH = "lock_list_switch";
        String LOCK_ON = "lock_on";
        String LOCK_OFF = "lock_off";
        String LOCK_LIST_APP_NUM = "lock_list_app_num";
        String LOCK_LIST_APP_SWITCH = "lock_list_app_switch";
    }


    // 密码类型(pin, pattern, fingerprint)
    public interface PasswordTypeConstants {
        String PATTERN = "pattern_password";
        String NUMBER = "number_password";
        String FINGERPRINT = "fingerprint_password";
    }


    // main
    public interface MainVaultEvents {
        String TYPE = "main";
        String BACK_PAGE_SHOW = "back_page_show";
        String MAIN_VAULT_SHOW = "main_vault_show";
        String MAIN_ADVANCED_SHOW = "main_advanced_show";
        String MAIN_SIDEBAR_CLICK = "main_sidebar_click";
        String MAIN_CLOUD_CLICK = "main_cloud_click";
        String VAULT_BROWER_CLICK = "vault_brower_click";
        String VAULT_DUALAPP_CLICK = "vault_dualapp_click";
        String VAULT_APPLOCK_CLICK = "vault_applock_click";
        String VAULT_PRIVATE_MSG_CLICK = "vault_private_msg_click";
        String SPACE_PHOTO_CLICK = "space_photo_click";
        String SPACE_VIDEO_CLICK = "space_video_click";
        String SPACE_DOC_CLICK = "space_doc_click";
        String SPACE_AUDIO_CLICK = "space_audio_click";
        String SPACE_NOTE_CLICK = "space_note_click";
        String SPACE_RECYCLE_CLICK = "space_recycle_click";
        String SPACE_ADD_CLICK = "space_add_click";
        String SPACE_ADD_SELECT_CLICK = "space_add_select_click";
        String ADV_PASSWORD_CLICK = "adv_password_click";
        String ADV_NOTIF_CLICK = "adv_notif_click";
        String ADV_DISGUISED_CLICK = "adv_disguised_click";
        String ADV_HIDEICON_CLICK = "adv_hideicon_click";
        String ADV_INTRUDER_CLICK = "adv_intruder_click";
        String MAIN_NOTE_CLICK = "main_note_click";
        String MAIN_HIDEAPP_CLICK = "main_hideapp_click";
        String EXIT_GUIDE_DISGUISE_SHOW = "exit_guide_disguise_show";
        String EXIT_GUIDE_DISGUISE_CLICK = "exit_guide_disguise_click";
        String SPACE_DOWNLOAD_CLICK = "space_download_click";
        String MAIN_VIP_CLICK = "main_vip_click";
    }

    // feedback
    public interface FeedbackEvents {
        /**
         * FEEDBACK_SUBMIT here equals RateEvents.FEEDBACK_SUBMIT. The two are separated only by
         * TYPE.
         */
        String TYPE = "feedback";
        String SELF_FEEDBACK_CLICK = "self_feedback_click";
        String FEEDBACK_BY_EMAIL = "feedback_by_email";
        String FEEDBACK_SUBMIT = "feedback_submit";
        String GZ_FEEDBACK_CLICK = "gz_feedback_click";
        String JOIN_GOOGLE_PLUS_CLICK = "join_google_plus_click";
    }

    /**
     * Has no TYPE constant, unlike most groups, so the type sent with these actions has to come
     * from somewhere else.
     */
    public interface MainPageEvents {
        String MAIN_CLICK = "main_click";
        String APP_ITEM_CLICK = "app_item_click";
        String ADD_ITEM_CLICK = "add_item_click";
        String APP_ITEM_UPDATE = "app_item_update";
        String HIDER_CLICK = "hider_click";
        String SUBSCRIPTION_CLICK = "subscription_click";
    }


    /**
     * Each dialog has show, OK and close actions, except the main-permission dialog, which has
     * show and OK only.
     */
    public interface DialogEvents {
        String TYPE = "dlg_action";
        String INSTALL_MONITOR_SHOW = "install_monitor_show";
        String INSTALL_MONITOR_OK = "install_monitor_ok";
        String INSTALL_MONITOR_CLOSE = "install_monitor_close";
        String FORGET_PWD_SHOW = "forget_pwd_show";
        String FORGET_PWD_OK = "forget_pwd_ok";
        String FORGET_PWD_CLOSE = "forget_pwd_close";
        String SELFIE_SHOW = "selfie_show";
        String SELFIE_OK = "selfie_ok";
        String SELFIE_CLOSE = "selfie_close";
        String SET_CREATE_PWD_SHOW = "set_create_pwd_show";
        String SET_CREATE_PWD_OK = "set_create_pwd_ok";
        String SET_CREATE_PWD_CLOSE = "set_create_pwd_close";
        String RETRIEVE_PWD_SHOW = "retrieve_pwd_show";
        String RETRIEVE_PWD_OK = "retrieve_pwd_ok";
        String RETRIEVE_PWD_CLOSE = "retrieve_pwd_close";
        String ADVANCE_FINGER_SHOW = "advance_finger_show";
        String ADVANCE_FINGER_OK = "advance_finger_ok";
        String ADVANCE_FINGER_CLOSE = "advance_finger_close";
        String FEEDBACK_EXIT_SHOW = "feedback_exit_show";
        String FEEDBACK_EXIT_OK = "feedback_exit_ok";
        String FEEDBACK_EXIT_CLOSE = "feedback_exit_close";
        String MAIN_PERMISSION_SHOW = "main_permission_show";
        String MAIN_PERMISSION_OK = "main_permission_ok";
    }


    /**
     * TYPE and LAUNCH_TYPE hold the same string, so install-dialog reports and launch reports
     * share a single type.
     */
    public interface PluginEvents {
        String TYPE = "32bit_plugin";
        String INSTALL_DIALOG_SHOW = "install_dialog_show";
        String INSTALL_DIALOG_CLOSE = "install_dialog_close";
        String INSTALL_DIALOG_CLICK_INSTALL = "install_dialog_click_install";
        String LAUNCH_TYPE = "32bit_plugin";
        String LAUNCH_SUCCESS = "launch_success";
        String LAUNCH_FAILURE = "launch_failure";
    }

    /**
     * Show and click actions for two kinds of push notice, all under one TYPE.
     */
    public interface PushEvents {
        String TYPE = "push";
        String PUSH_CLEAN_SHOW = "push_clean_show";
        String PUSH_CLEAN_CLICK = "push_clean_click";
        String PUSH_QUICK_SHOW = "push_quick_show";
        String PUSH_QUICK_CLICK = "push_quick_click";
    }

    /**
     * SHOW_BACK_AD and ENTRY_CLICK equal the CleanEvents strings. Only TYPE tells a quick report
     * from a clean report.
     */
    public interface QuickEvents {
        String TYPE = "quick";
        String QUICK_PERMISSION_TIPS = "quick_Permission_tips";
        String QUICK_PERMISSION_CLICK = "quick_Permission_click";
        String QUICK_SCAN_SHOW = "quick_scan_show";
        String QUICK_SCAN_QUIT = "quick_scan_quit";
        String QUICK_RESULT_SHOW = "quick_result_show";
        String QUICK_RESULT_CLICK = "quick_result_click";
        String SHOW_BACK_AD = "show_back_ad";
        String ENTRY_CLICK = "entry_click";
    }

    /**
     * Holds show actions for several ad networks and formats. Only the native format also has a
     * click action here.
     */
    public interface AdShowEvents {
        String TYPE = "ad_result";
        String ADMOB_INSERT_SHOW = "admob_insert_show";
        String ADMOB_NATIVE_SHOW = "admob_native_show";
        String ADMOB_NATIVE_CLICK = "admob_native_click";
        String ADMOB_BANNER_SHOW = "admob_banner_show";
        String ADMOBX_A_OPEN_AD_SHOW = "admobx_a_open_ad_show";
        String MAX_INSERT_SHOW = "max_insert_show";
        String MAX_NATIVE_SHOW = "max_native_show";
        String MAX_BANNER_SHOW = "max_banner_show";
        String MAX_A_NATIVE_SHOW = "max_a_native_show";
        String TRADPLUS_INSERT_SHOW = "tradplus_insert_show";
        String TRADPLUS_NATIVE_SHOW = "tradplus_native_show";
        String TRADPLUS_BANNER_SHOW = "tradplus_banner_show";
    }

    /**
     * TYPE and the actions use capital letters. Because comparisons here are case-sensitive,
     * lower-case spellings would be treated as different reports.
     */
    public interface UpdateEvents {
        String TYPE = "Update";
        String UPDATE_SHOW_F = "Update_show_F";
        String UPDATE_SHOW_S = "Update_show_S";
        String UPDATE_F_EXIT = "Update_F_Exit";
        String UPDATE_F_UPDATE = "Update_F_Update";
        String UPDATE_F_UPDATE_GP = "Update_F_Update_GP";
        String UPDATE_S_LATER = "Update_S_Later";
        String UPDATE_S_UPDATE = "Update_S_Update";
        String UPDATE_S_UPDATE_GP = "Update_S_Update_GP";
        String UPDATE_CHECK = "Update_Check";
    }

    /**
     * Stays null until the first getInstance() call and is never replaced afterwards.
     */
    private static StatisticsReporter instance;


    /**
     * 获取密码类型
     */
    public static String getPasswordType() {
        // Starts from NUMBER, so any stored type outside 1 to 3, such as 0 or 4, falls through the
        // switch and still returns NUMBER. Case 2 sets that same value explicitly.
        String password_type = PasswordTypeConstants.NUMBER;
        // Nothing is kept in this class; each call asks AppLockDataManager again, so the result
        // reflects whatever it holds at that moment.
        int type = AppLockDataManager.getInstance().getPwdType();
        switch (type) {
            case 1:
                password_type = PasswordTypeConstants.PATTERN;
                break;
            case 2:
                password_type = PasswordTypeConstants.NUMBER;
                break;
            case 3:
                password_type = PasswordTypeConstants.FINGERPRINT;
                break;
        }
        return password_type;
    }


    // 获取延迟发送时长
    private long nextDelay() {
        // Grows delayMs before comparing, so successive calls return 300000, 600000, 900000 and so
        // on. The 24th call in a row reaches 7200000, fails the less-than test and returns the
        // cap, as does every later call until resetDelay().
        delayMs += 5 * 60 * 1000L;
        // Only the returned value is clamped. delayMs itself keeps rising by one step on each call
        // past the cap.
        if (delayMs < 2 * 60 * 60 * 1000L) {
            return delayMs;
        } else {
            return 2 * 60 * 60 * 1000L;
        }
    }

    // 重置上一次发送延迟
    private void resetDelay() {
        // After a reset, the next nextDelay() call starts again from a single 300000 step.
        delayMs = 0;
    }

    /**
     * Backoff state read and written only by nextDelay() and resetDelay(). Both are called only
     * from run(), on the executor thread.
     */
    private long delayMs;

    /** 上报使用的单线程执行器 */
    private ExecutorService executor;
    // 记录是否已经启动发送线程
    private boolean running = false;
    // 待上报的统计项列表
    CopyOnWriteArrayList<ConfigItem> items;

    /**
     * Private, so getInstance() is the only way to obtain the reporter. The single-thread executor
     * runs passes one after another, never side by side, even when startWorker() submits several.
     */
    private StatisticsReporter() {
        executor = Executors.newSingleThreadExecutor();
        // A copy-on-write list lets the send methods add from caller threads while run() iterates
        // and removes on the worker thread. Its iterators walk a snapshot and do not throw
        // ConcurrentModificationException.
        items = new CopyOnWriteArrayList<>();
    }


    /**
     * 移除 isEnabled() 返回 true 的统计项
     *
     * @return 列表中的项全部被移除时返回true
     */
    private boolean removeExpired() {
        // Starts true so an empty list reports empty; any item that stays flips it to false.
        // Example: with A whose isEnabled() is true and B whose isEnabled() is false, A is
        // removed, B stays, and the result is false.
        boolean isEmpty = true;

        // The loop walks a snapshot taken when iteration starts. That allows removal inside the
        // loop, but items added by another thread meanwhile are neither checked nor counted, which
        // run() covers with a second pass.
        for (ConfigItem item : items) {
            if (item.isEnabled()) {
                // Whether an item leaves the list depends only on its isEnabled() result. Items
                // returning false stay queued and keep the delayed recheck rescheduling passes.
                items.remove(item);
            } else {
                isEmpty = false;
            }
        }

        return isEmpty;
    }

    /**
     * Synchronized so two threads calling at the same moment cannot both see null and each build a
     * reporter with its own executor and list.
     */
    public static synchronized StatisticsReporter getInstance() {
        if (instance == null) {
            instance = new StatisticsReporter();
        }

        return instance;
    }


    /**
     * 发送普通统计，add type and action to list and work thread will automatic send statistics
     */
    public void sendStatistic(String type, String action, boolean isAdd) {
        // TextUtils.isEmpty treats null and "" alike, so either one rejects the call. A rejected
        // call is only logged and does not start the worker.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action)) {
            Logger.error(TAG, "sendNormalStatistics error!!, type:" + type + " action:" + action);
            return;
        }
        Logger.debug(TAG, "send type", type + " action :" + action);

        // ReportTask takes action before type, the reverse of this method's parameters. isAdd is
        // passed through untouched, and no duplicate check is done.
        enqueue(new ReportTask(action, type, isAdd));
    }

    /**
     * 发送扩展统计，Statistics with one extra key.
     */
    public void sendStatisticWithExtra(String type, String action, String extra, boolean isAdd) {
        // The error log shows only type and action, so a call rejected because of an empty extra
        // logs values that look valid.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action) || TextUtils.isEmpty(extra)) {
            Logger.error(TAG, "sendNormalStatistics error!!, type:" + type + " action:" + action);
            return;
        }
        Logger.debug(TAG, "send type", type + " action :" + action + ",ex1:" + extra);
        // No duplicate check here, so the same action, type and extra can be queued any number of
        // times, unlike sendStatisticWithCheck().
        enqueue(new ReportTask(action, type, extra, isAdd));
    }

    /**
     * 发送扩展统计,Statistics with extra keys
     */
    public void sendStatisticWithExpands(String type, String action, String[] extras, boolean isAdd) {
        // The array must be non-null and hold at least one entry. The entries themselves are not
        // checked, so null or empty strings inside it are accepted.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action) || extras == null || extras.length <= 0) {
            Logger.error(TAG, "sendNormalStatistics error!!, type:" + type + " action:" + action);
            return;
        }
        {
            // The inner block keeps the log builder local. Each extra gets a trailing bar, so
            // {"a", "b"} logs as "expands:a|b|", and a null entry appends the text "null".
            StringBuilder param = new StringBuilder();
            param.append("expands:");
            for (String extra : extras) {
                param.append(extra).append("|");
            }
            Logger.debug(TAG, "send type", type + " action :" + action + "," + param.toString());
        }

        // Uses the array constructor of ReportTask. Like the single-extra path, it queues without
        // looking for an equal item already in the list.
        enqueue(new ReportTask(action, type, extras, isAdd));
    }

    /**
     * 发送带去重检查的统计，statistics with one unique key which check duplicate.
     * 参数无效或与队列中已有项重复时不加入队列，只启动上报线程。
     */
    public void sendStatisticWithCheck(String type, String action, String extra, boolean isAdd) {
        // Unlike the other send methods, a rejected call here still calls startWorker(). A call
        // that queues nothing can therefore still start draining the items already waiting.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action) || TextUtils.isEmpty(extra)) {
            Logger.error(TAG, "sendNormalStatistics error!!, type:" + type + " action:" + action);
            startWorker();
            return;
        }
        // A duplicate is an item still in the list with equal action, type and extra. Example: two
        // calls with the same three strings before a pass queue one item; once run() removes it,
        // the next such call queues another.
        if (!isNotDuplicate(action, type, extra)) {
            Logger.error(TAG, "sendNormalStatistics error!!, type:" + type + " action:" + action);
            startWorker();
            return;
        }
        Logger.debug(TAG, "send type", type + " action :" + action);

        enqueue(new ReportTask(action, type, extra, isAdd));
    }

    /**
     * 检查队列中是否已有相同 action、type 和 extra 的统计项
     *
     * @return 没有重复项时返回true
     */
    private boolean isNotDuplicate(String action, String type, String extra) {
        // Each item is cast to ReportTask. enqueue() only ever adds ReportTask, so items added
        // through this class satisfy the cast.
        for (ConfigItem item : items) {
            ReportTask tempItem = (ReportTask) item;
            // Calling equals on the checked, non-empty extra means a queued item whose extra is
            // null simply fails to match. All three comparisons are case-sensitive.
            if (tempItem.getAction().equals(action) && tempItem.getType().equals(type) && extra.equals(tempItem.getExtra())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The add must come before startWorker(). startWorker() returns early on an empty list, so
     * reversing the two lines would leave the first item waiting for some later call.
     */
    private void enqueue(ReportTask item) {
        items.add(item);
        startWorker();
    }




    @Override
    public void run() {
        Logger.debug(TAG, "start work thread", Thread.currentThread().getId(), items.size());
        // Set at the start so that startWorker() calls made during this pass return early instead
        // of queuing another pass behind it.
        running = true;
        // True only if this pass removed every item it saw in its snapshot.
        boolean isEmpty = removeExpired();
        // A true result while the list is non-empty means items arrived during the first pass, so
        // a second pass decides on them. Example: A is removed while B is added; the first pass
        // returns true, the list holds B, and the second pass judges B.
        if (isEmpty && !items.isEmpty()) {
            // 清理期间又有新项加入，再清理一次
            isEmpty = removeExpired();
        }
        // Only a pass that empties the list resets the backoff. A pass that leaves items keeps
        // growing the wait through nextDelay().
        if (isEmpty) {
            resetDelay();
        }

        // 延时后若列表仍有统计项则再次启动上报
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!items.isEmpty()) {
                    startWorker();
                }
            }
        }, isEmpty ? 5L : nextDelay());
        // Cleared only after the follow-up is posted. A send arriving from here on sees running as
        // false and submits a new pass right away.
        running = false;
        Logger.debug(TAG, "end work thread", Thread.currentThread().getId(), items.size(), isEmpty);
    }

    // 启动上报线程
    void startWorker() {
        // Called from enqueue(), from sendStatisticWithCheck() on rejection, and from the delayed
        // follow-up in run(). This test keeps extra passes from piling up while one is active.
        if (running) {
            Logger.debug(TAG, "work thread already started.", items.size());
            return;
        }
        // An empty list needs no pass, so nothing is submitted. The next enqueue() reaches this
        // method again.
        if (items.isEmpty()) {
            Logger.debug(TAG, "type list is empty.");
            return;
        }

        // Submits this same object. With a single executor thread, a pass submitted while another
        // is still finishing waits its turn rather than running alongside it.
        executor.execute(this);
    }



    /**
     * The action names are mixed case, and comparisons here are case-sensitive, so callers must
     * use these constants exactly as spelled.
     */
    public interface AdLTVEvents {
        String TYPE = "ac_stat";
        String AD_IMPRESSION_REVENUE = "Ad_Impression_Revenue";
        String ADLTV_ONE_DAY_TOP50_PERCENT = "AdLTV_OneDay_Top50Percent";
        String ADLTV_ONE_DAY_TOP40_PERCENT = "AdLTV_OneDay_Top40Percent";
        String ADLTV_ONE_DAY_TOP30_PERCENT = "AdLTV_OneDay_Top30Percent";
        String ADLTV_ONE_DAY_TOP20_PERCENT = "AdLTV_OneDay_Top20Percent";
        String ADLTV_ONE_DAY_TOP10_PERCENT = "AdLTV_OneDay_Top10Percent";
    }
}
