package com.talrobex.privacy.recommend;

import android.content.Context;

/**
 * 添加推荐场景需要实现该接口
 */
public interface RecommendScene {

    /**
     * 跳转到目标页面
     */
    void launch(Context context);

    /**
     * 获取显示的内容。
     *
     * @param position type 显示位置{@link RecommendManager.DisplayPosition}
     */
    SceneContent getContent(Context context, RecommendManager.DisplayPosition position);

    /**
     * @return 背景图
     */
    int getBackground();

    /**
     * @return 图标
     */
    int getIcon();

    /**
     * @return 场景id
     */
    String getId();

    /**
     * @return 该场景是否需要展示
     */
    boolean shouldShow();

    class SceneContent {
        public String title;
        public String description;
        public String buttonText;
        public String sceneKey;
    }
}
