/*
 * Shared constants for the push feature: on/off flags, -1 sentinels, integer type and ID codes,
 * interval values, "{{n}}" placeholder tokens, a day length in minutes, a 12-hour delay in
 * milliseconds and a list of package names. Nothing here changes at runtime except that list,
 * which the static block fills when the class is first initialised, before any code can read it.
 * PushMgr reads PUSH_ID_88005 from here as the model ID it puts into broadcast extras and matches
 * on.
 */
package com.talrobex.privacy.work.newpush;

import java.util.ArrayList;

public class PushConfig {

    public static final boolean ENABLED_FLAG_TRUE = true;
    public static final boolean ENABLED_FLAG_FALSE = false;
    /**
     * The three NO_VALUE constants are all -1, the same value PushMgr uses as the getIntExtra
     * default when a model ID extra is missing.
     */
    public static final int NO_VALUE_P0 = -1;
    public static final int PUSH_TYPE_1001 = 1001;
    public static final int PUSH_TYPE_2001 = 2001;

    public static final int INTERVAL_A_60 = 60;
    public static final int INTERVAL_B_30 = 30;
    public static final int INTERVAL_C_720 = 720;
    public static final int INTERVAL_D_120 = 120;
    /**
     * INTERVAL_C_720 and INTERVAL_E_720 hold the same number, and several groups below repeat
     * values too, so equal numbers here do not mean equal roles.
     */
    public static final int INTERVAL_E_720 = 720;
    public static final int INTERVAL_F_80 = 80;

    public static final int NO_VALUE_Q0 = -1;
    public static final int NO_VALUE_R0 = -1;
    public static final int INTERVAL_G_30 = 30;

    /**
     * Type and placeholder suffixes drift apart from this point: PUSH_TYPE_A_1005 sits beside
     * "{{1004}}" and there is no 1004 type, so the number in one name does not identify its
     * neighbour.
     */
    public static final int PUSH_TYPE_A_1001 = 1001;
    public static final String PLACEHOLDER_1001 = "{{1001}}";
    public static final int PUSH_TYPE_A_1002 = 1002;
    public static final String PLACEHOLDER_1002 = "{{1002}}";
    public static final int PUSH_TYPE_A_1003 = 1003;
    public static final String PLACEHOLDER_1003 = "{{1003}}";
    public static final int PUSH_TYPE_A_1005 = 1005;
    public static final String PLACEHOLDER_1004 = "{{1004}}";
    public static final int PUSH_TYPE_A_1006 = 1006;
    public static final String PLACEHOLDER_1005 = "{{1005}}";
    public static final int PUSH_TYPE_A_1007 = 1007;
    public static final String PLACEHOLDER_1006 = "{{1006}}";

    /**
     * Push IDs come in blocks of consecutive numbers (660xx, 770xx, 880xx, 990xx); PUSH_ID_88005
     * is the one PushMgr's receiver switches on.
     */
    public static final int PUSH_ID_66001 = 66001;
    public static final int PUSH_ID_66002 = 66002;
    public static final int PUSH_ID_66003 = 66003;
    public static final int PUSH_ID_66004 = 66004;
    public static final int PUSH_ID_66005 = 66005;
    public static final int PUSH_ID_66006 = 66006;
    public static final int PUSH_ID_66007 = 66007;

    public static final int PUSH_ID_77001 = 77001;
    public static final int PUSH_ID_77002 = 77002;
    public static final int PUSH_ID_77003 = 77003;
    public static final int PUSH_ID_77004 = 77004;
    public static final int PUSH_ID_77005 = 77005;

    /**
     * 24 * 60 = 1440 minutes; the U, V and W copies are equal.
     */
    public static final int MINUTES_PER_DAY_U = 24 * 60;
    public static final int MINUTES_PER_DAY_V = 24 * 60;
    public static final int MINUTES_PER_DAY_W = 24 * 60;
    public static final int COUNT_ONE = 1;
    public static final int COUNT_TEN = 10;
    public static final String DEFAULT_NAME = "default";

    public static final int PUSH_ID_88001 = 88001;
    public static final int PUSH_ID_88002 = 88002;
    public static final int PUSH_ID_88003 = 88003;
    public static final int PUSH_ID_88004 = 88004;
    public static final int PUSH_ID_88005 = 88005;

    /**
     * These repeat the A-group values and PUSH_TYPE_1001 to 1003, so a switch cannot list two of
     * them as separate case labels, because Java rejects duplicate constant cases.
     */
    public static final int PUSH_TYPE_B_1001 = 1001;
    public static final String PLACEHOLDER_1007 = "{{1007}}";
    public static final int PUSH_TYPE_B_1002 = 1002;
    public static final String PLACEHOLDER_1008 = "{{1008}}";
    public static final int PUSH_TYPE_B_1003 = 1003;
    public static final String PLACEHOLDER_1009 = "{{1009}}";
    public static final int PUSH_TYPE_B_1005 = 1005;
    public static final String PLACEHOLDER_1010 = "{{1010}}";
    public static final int PUSH_TYPE_B_1006 = 1006;
    public static final String PLACEHOLDER_1011 = "{{1011}}";
    public static final int PUSH_TYPE_B_1007 = 1007;

    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms, well inside int range (about 2.1 billion); a span of 25
     * days or more written the same way would overflow int.
     */
    public static final int DELAY_MS_43200000 = 12 * 60 * 60 * 1000;
    public static final int PUSH_TYPE_1002 = 1002;
    public static final int PUSH_TYPE_1003 = 1003;

    public static final int PUSH_ID_99001 = 99001;
    public static final int PUSH_ID_99002 = 99002;
    public static final int PUSH_ID_99003 = 99003;
    public static final int PUSH_ID_99004 = 99004;
    public static final int PUSH_ID_99005 = 99005;
    public static final int PUSH_ID_99006 = 99006;
    public static final int PUSH_ID_99007 = 99007;

    /**
     * A mutable public list, so any caller can add or remove entries after the static block below
     * has filled it.
     */
    public static final ArrayList<String> IGNORED_PACKAGES = new ArrayList<>();

    static {
        // Seventeen package names are added in this fixed order; ArrayList keeps that order and
        // permits duplicates.
        IGNORED_PACKAGES.add("com.tencent.mobileqq");
        IGNORED_PACKAGES.add("com.tencent.qqlite");
        IGNORED_PACKAGES.add("com.tencent.mm");
        IGNORED_PACKAGES.add("com.facebook.katana");
        IGNORED_PACKAGES.add("com.facebook.lite");
        IGNORED_PACKAGES.add("com.facebook.orca");
        IGNORED_PACKAGES.add("com.facebook.mlite");
        IGNORED_PACKAGES.add("com.instagram.android");
        IGNORED_PACKAGES.add("com.whatsapp");
        IGNORED_PACKAGES.add("com.immomo.momo");
        IGNORED_PACKAGES.add("com.twitter.android");
        IGNORED_PACKAGES.add("com.kakao.talk");
        IGNORED_PACKAGES.add("com.snapchat.android");
        IGNORED_PACKAGES.add("jp.naver.line.android");
        IGNORED_PACKAGES.add("com.google.android.youtube");
        IGNORED_PACKAGES.add("com.android.chrome");
        IGNORED_PACKAGES.add("com.zing.zalo");
    }
}
