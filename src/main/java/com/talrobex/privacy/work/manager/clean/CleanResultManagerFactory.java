/*
 * Maps a numeric result type to the matching manager: 1 is trash, 2 is memory, 3 is private
 * message.
 */
package com.talrobex.privacy.work.manager.clean;

import android.content.Context;

/**
 * 清理结果管理器 工厂方法
 */
public class CleanResultManagerFactory {
    // type: 1 垃圾清理, 2 内存清理, 3 私密消息清理
    public static CleanResultHandler create(int type, Context context) {
        CleanResultManager manager = null;
        switch (type) {
            case 1:
                manager = new TrashCleanResultManager(context);
                break;
            case 2:
                manager = new MemoryCleanResultManager(context);
                break;
            case 3:
                manager = new PrivateCleanResultManager(context);
                break;
            default:
                break;
        }
        // Any other type leaves manager null and throws IllegalArgumentException, so the method
        // never returns null.
        if (manager == null) {
            throw new IllegalArgumentException("type must be ResultType");
        }
        return manager;
    }

}
