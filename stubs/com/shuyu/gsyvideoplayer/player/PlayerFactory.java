// Replacement for GSYVideoPlayer's PlayerFactory: the player class that
// players create; setPlayManager(Class) sets it.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<? extends SystemPlayerManager> playManager = SystemPlayerManager.class;

    public static void setPlayManager(Class<? extends SystemPlayerManager> manager) {
        playManager = manager;
    }

    public static SystemPlayerManager create() {
        try {
            return playManager.newInstance();
        } catch (ReflectiveOperationException e) {
            return new SystemPlayerManager();
        }
    }
}
