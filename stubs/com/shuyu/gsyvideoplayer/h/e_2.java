// Replacement for GSYVideoPlayer's PlayerFactory (shrunk name h.e_2): the player class that
// players create; a(Class) = setPlayManager.
package com.shuyu.gsyvideoplayer.h;

public class e_2 {
    private static Class<? extends f_2> playManager = f_2.class;

    public static void a(Class<? extends f_2> manager) {
        playManager = manager;
    }

    public static f_2 create() {
        try {
            return playManager.newInstance();
        } catch (ReflectiveOperationException e) {
            return new f_2();
        }
    }
}
