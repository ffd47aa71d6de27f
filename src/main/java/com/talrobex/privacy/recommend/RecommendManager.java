/*
 * Picks which recommendation scene to show next, following the server-configured order stored in
 * RecommendPrefs. A static map ties each scene ID to its RecommendScene. getRecommendScene resumes
 * after the last shown scene and skips IDs that have no mapped scene or whose shouldShow is false.
 * When a round ends it stamps the completion time, so no scene is offered again until the
 * configured interval passes. The config's switches decide whether a page or exit-dialog
 * recommendation is allowed at all.
 */
package com.talrobex.privacy.recommend;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.bean.Recommend;

import java.util.HashMap;
import java.util.Map;

public final class RecommendManager {

    public static final String TAG_RECOMMEND = "Recommend";

    public static final String EXTRA_RECOMMEND_TYPE = "recommend_type";

    public static class SceneIds {
        public static final String APP_LOCK = "1";
        public static final String PRIVATE_MESSAGE = "2";
        public static final String DISGUISE = "3";
    }

    /**
     * Filled once in the static block; lookups for IDs outside these three return null and are
     * skipped by the searches below.
     */
    private static Map<String, RecommendScene> scenes = new HashMap<>();

    static {
        scenes.put(SceneIds.APP_LOCK, new AppLockRecommend());
        scenes.put(SceneIds.PRIVATE_MESSAGE, new PrivateMessageRecommend());
        scenes.put(SceneIds.DISGUISE, new DisguiseRecommend());
    }

    @Nullable
    public static RecommendScene getScene(String id) {
        return scenes.get(id);
    }

    /**
     * Walks forward from scene through the configured order, recursing past IDs that have no
     * mapped scene or whose shouldShow is false. It returns true at the first later scene that
     * would show; reaching the last scene or an empty next ID gives false.
     */
    private static boolean hasEnabledNextScene(Recommend recommend, String scene) {
        if (TextUtils.isEmpty(scene) || recommend.isLastScene(scene)) {
            return false;
        }
        String next = recommend.getNextScene(scene);
        if (TextUtils.isEmpty(next)) {
            return false;
        }
        RecommendScene recommendScene = scenes.get(next);
        if (recommendScene != null && recommendScene.shouldShow()) {
            return true;
        }
        return hasEnabledNextScene(recommend, next);
    }


    /**
     * 推荐的顺序：
     * 每次检查上次的场景
     * 1. 按服务端配置的顺序推荐，所有场景推荐完后，等待一个间隔再次推荐
     * 2. 只推荐可用的场景
     */
    public static String getRecommendScene(DisplayPosition position) {
        Recommend recommend = RecommendPrefs.getRecommend();
        if (recommend == null || recommend.getScenes() == null || recommend.getScenes().isEmpty()) {
            Logger.log(TAG_RECOMMEND, "the server recommend config is empty");
            return null;
        }
        if (recommend.isNewUserVoidTime()) {
            Logger.log(TAG_RECOMMEND, "current time is new user void time");
            return null;
        }
        if (position == DisplayPosition.DIALOG) {
            if (!recommend.isDialogOpen()) {
                Logger.log(TAG_RECOMMEND, String.format("the server config type %s is closed", position.getType()));
                return null;
            }
        } else if (position == DisplayPosition.PAGE) {
            if (!recommend.isFullOpen()) {
                Logger.log(TAG_RECOMMEND, String.format("the server config type %s is closed", position.getType()));
                return null;
            }
        }
        String lastShowScene = RecommendPrefs.getLastShowScene();
        Logger.log(TAG_RECOMMEND, "the last show scene is " + lastShowScene);

        // A finished round blocks every scene until the interval since the stamped completion time
        // passes; after that, the search continues from the scene after the last one shown.
        if (recommend.isLastScene(lastShowScene)) {
            long completeTime = RecommendPrefs.getLastCompleteTime();
            if (System.currentTimeMillis() - completeTime < recommend.getInterval()) {
                Logger.log(TAG_RECOMMEND, "the scene has been show complete this time, and show again if out of date");
                return null;
            }
            Logger.log(TAG_RECOMMEND, "the scene has been show complete, but now is out of data");
        }
        String recommendScene = findEnabledScene(recommend, recommend.getNextScene(lastShowScene));
        // Example: with order 1, 2, 3, picking 2 while 3's shouldShow is false makes
        // hasEnabledNextScene false, so 2 counts as the end of this round.
        boolean isLastScene = recommend.isLastScene(recommendScene) || (!TextUtils.isEmpty(recommendScene) && !hasEnabledNextScene(recommend, recommendScene));
        if (isLastScene) {
            // 这次推荐完流程就结束了，所以要等下次间隔再推
            RecommendPrefs.setLastCompleteTime(System.currentTimeMillis());
        } else if (TextUtils.isEmpty(recommendScene)) {
            // Nothing was found after the last shown scene. Once the interval has passed, a new
            // round starts from the first configured scene with a fresh completion time; otherwise
            // null is returned.
            long time = System.currentTimeMillis() - RecommendPrefs.getLastCompleteTime();
            if (time >= recommend.getInterval()) {
                // 第一场景
                RecommendPrefs.setLastCompleteTime(System.currentTimeMillis());
                recommendScene = findEnabledScene(recommend, recommend.getFirstScene());
            }
        }
        return recommendScene;
    }

    /**
     * Returns scene itself when it maps to a scene whose shouldShow is true, and otherwise
     * recurses to the next configured ID. An empty ID, or reaching the last scene without a match,
     * yields null.
     */
    private static String findEnabledScene(Recommend recommend, String scene) {
        if (TextUtils.isEmpty(scene)) {
            return null;
        }
        RecommendScene recommendScene = getScene(scene);
        if (recommendScene == null) {
            if (recommend.isLastScene(scene)) {
                return null;
            }
            return findEnabledScene(recommend, recommend.getNextScene(scene));
        }
        boolean isEnable = recommendScene.shouldShow();
        Logger.log(TAG_RECOMMEND, String.format("the  scene %s is enable: %s", recommendScene.getId(), String.valueOf(isEnable)));
        if (isEnable) {
            return scene;
        }
        if (recommend.isLastScene(scene)) {
            return null;
        }
        Logger.log(TAG_RECOMMEND, String.format("scene %s is not enable and try to find next scene", scene));
        return findEnabledScene(recommend, recommend.getNextScene(scene));
    }

    public enum DisplayPosition {
        /**
         * 页面推荐
         */
        PAGE("full_main"),
        /**
         * 退出弹窗推荐
         */
        DIALOG("exit_dialog");

        private String mType;

        DisplayPosition(String type) {
            this.mType = type;
        }

        public String getType() {
            return mType;
        }
    }
}
