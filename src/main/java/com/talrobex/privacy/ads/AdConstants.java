/*
 * Shared ad constants: unit ids, scene ids that serve as storage keys, ad types, and several
 * groups of static strings. AdType selects the fallback source in AdConfig.createDefault, and
 * scene ids key both cached configs and show times in AdConfigStore.
 */
package com.talrobex.privacy.ads;

public class AdConstants {

    /**
     * Evaluates to 180 seconds; the per-config showIntervalSeconds field is separate and comes
     * from JSON.
     */
    public static final int SHOW_INTERVAL_SECONDS = 3 * 60;

    /**
     * Members declared in an annotation type are implicitly public static final, so these act as
     * plain string constants; the _a ids match the fallback sources that createDefault uses for
     * NATIVE and OPEN_AD.
     */
    public @interface AdUnitIds {
        String INSERT_AD_ID = "1003";
        String INSERT_AD_ID_A = "1003_a";

        String NATIVE_AD_ID = "1009";
        String NATIVE_AD_ID_A = "1009_a";

        String BANNER_AD_ID = "1011";
    }

    /**
     * Scene ids are passed as the id argument to AdConfigStore and AdConfig, so each one names its
     * own cached config and its own show-time entry; the fields are not final, so code can
     * reassign them at run time.
     */
    public static class AdScene {
        public static String sceneOperateFileInsert = "ad_scene_operate_file_insert";
        public static String sceneMainInsert = "ad_scene_main_insert";
        public static String scenePrivateAppsInsert = "ad_scene_private_apps_insert";
        public static String scenePreviewPhotosInsert = "ad_scene_preview_photos_insert";
        public static String scenePrivateBrowserInsert = "ad_scene_private_browser_insert";
        public static String sceneMsgBoxInsert = "ad_scene_msg_box_insert";
        public static String sceneCleanResultInsert = "ad_scene_clean_result_insert";
        public static String sceneBoostResultInsert = "ad_scene_boost_result_insert";
        public static String scenePrivateMessageEnterInsert = "ad_scene_private_message_enter_insert";
        public static String sceneMainOpenAd = "ad_scene_main_open_ad";

        public static String sceneImportPhotoNative = "ad_scene_import_photo_native";
        public static String sceneImportVideoNative = "ad_scene_import_video_native";
        public static String sceneMsgBoxNative = "ad_scene_msg_box_native";
        public static String sceneCleanResultNative = "ad_scene_clean_result_native";
        public static String sceneBoostResultNative = "ad_scene_boost_result_native";
        /**
         * Listed in AdConfigStore's excluded scenes, so its default config starts disabled.
         */
        public static String sceneUnlockNative = "ad_scene_unlock_native";

        public static String sceneMsgBoxBanner = "ad_scene_msg_box_banner";
    }

    /**
     * NATIVE and OPEN_AD each get their own fallback source in createDefault, while INSERT and
     * BANNER share the default branch.
     */
    public enum AdType {
        INSERT,
        NATIVE,
        BANNER,
        OPEN_AD
    }

    /**
     * Non-final static strings, so any code may replace them at run time.
     */
    public static class HashPair {
        public static String pairA = "cfaf7092309b999c";
        public static String pairB = "967ca6389bb5d40e";
    }

    public static class TokenSet {
        public static String tokenA = "dbbbab6bcc99987a";
        public static String tokenB = "dbbbab6bcc99987a";
        public static String tokenC = "636861b630b3e0b2";
        public static String tokenD = "16884c8d8b2aeb9d";
    }

    public static class KeyTable {
        public static String tokenA = "565A3F4EBC11B887885F84CAF7ED56D4";
        public static String tokenB = "CD796FEA4A781D8F59BEE66BD67825A6";
        public static String tokenC = "77B50440BC63C2A47B1ED178B0A26290";
        public static String tokenD = "C84F5486EBC8E130DBFA18C07B08F71D";
        public static String tokenE = "F4B945C76E66FF2D7B701596FFE463E7";
        public static String tokenF = "CD796FEA4A781D8F59BEE66BD67825A6";
        public static String tokenG = "6B34F87D201391";
        public static String tokenH = "956867E765C6D0";
        public static String tokenI = "6CFDB8116EA188";
        public static String tokenJ = "41CF9D0B99BD87";
        public static String tokenK = "53029711145F2E";
        public static String tokenL = "06FA64EFCBA86D";
        public static String tokenM = "174A5B093E86A4";
        public static String tokenN = "6F0EF013FE403F";
        public static String tokenO = "40277227C81200";
        public static String tokenP = "38102F58B2D5CC";
        public static String tokenQ = "66825399A9A7DC";
        public static String tokenR = "CBB915077F24EA";
        public static String tokenS = "536A2CFF25AD7B";
        public static String tokenT = "09C710474EEDE4";
        public static String tokenU = "";
        public static String tokenV = "C083496567E6DD";
    }

    /**
     * Path strings grouped by their cp, ys and bn name prefixes; the numbering in the field names
     * is not sequential, with cp13 declared before cp09.
     */
    public static class CpAdPaths {
        public static String cpAdPath01 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-cp01";
        public static String cpAdPath02 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-cp02";
        public static String cpAdPath03 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-cp03";
        public static String cpAdPath04 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-cp04";
        public static String cpAdPath05 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-cp05";
        public static String cpAdPath06 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-cp06";
        public static String cpAdPath07 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-cp07";
        public static String cpAdPath08 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-cp08";
        public static String cpAdPath13 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-cp13";
        public static String cpAdPath09 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-cp09";

        public static String ysAdPath12 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-ys12";
        public static String ysAdPath02 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-ys02";
        public static String ysAdPath03 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-ys03";
        public static String ysAdPath04 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-ys04";
        public static String ysAdPath05 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-ys05";
        public static String ysAdPath11 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-ys11";

        public static String bnAdPath01 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-bn01";
    }

    /**
     * Nine numbered fields which, as non-final statics, can be replaced before use.
     */
    public static class KpAdPaths {
        public static String kpAdPath1 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-kp01";
        public static String kpAdPath2 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-kp01";
        public static String kpAdPath3 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-kp01";
        public static String kpAdPath4 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-kp01";
        public static String kpAdPath5 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-kp01";
        public static String kpAdPath6 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-kp01";
        public static String kpAdPath7 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-kp01";
        public static String kpAdPath8 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-kp01";
        public static String kpAdPath9 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_GROUP/PhotoLock-kp01";
    }

}
