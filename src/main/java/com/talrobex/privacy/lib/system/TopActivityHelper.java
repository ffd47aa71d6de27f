/*
 * Finds the component of the activity currently in the foreground. Below API 21 it asks a cached
 * ActivityManager for the single most recent running task; from API 21 on it delegates to
 * AccessChecker.getForegroundComponent. The result is null when the old path finds no task or the
 * call fails.
 */
package com.talrobex.privacy.lib.system;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.talrobex.privacy.lib.permission.AccessChecker;

import java.util.List;

/**
 * 系统内关于前置任务 ActivityManager 相关的方法帮助类
 */

public class TopActivityHelper {
    /**
     * Cached from the first context passed in and reused for every later call.
     */
    private static ActivityManager activityManager;

    private static ActivityManager getActivityManager(Context context) {
        // The service is looked up once under the class lock; later calls return the cached
        // instance.
        if (activityManager == null) {
            synchronized (TopActivityHelper.class) {
                if (activityManager == null) {
                    activityManager = (ActivityManager) context.getSystemService(
                            Context.ACTIVITY_SERVICE);
                }
            }
        }
        return activityManager;
    }

    /**
     * 获取当前栈顶任务前台跑的 Activity 包裹组件信息
     * @param context 上下文
     * @return 包裹组件信息
     */
    public static ComponentName getTopComponent(Context context) {
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = null;
        // getRunningTasks is restricted from Lollipop onward, so only older versions use it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // 获取当前正在运行的任务
                runningTaskInfos = getActivityManager(context).getRunningTasks(1);
            } catch (Exception e) {
                // An exception leaves the list null, which makes the method return null.
                e.printStackTrace();
            }
            // 最近运行的 Activity 使用的 Task 为 index 0
            if (null != runningTaskInfos && runningTaskInfos.size() > 0) {
                ActivityManager.RunningTaskInfo taskInfo = runningTaskInfos.get(0);
                if (null != taskInfo) {
                    return taskInfo.topActivity;
                }
            }
        } else {
            return AccessChecker.getForegroundComponent(context);
        }
        // Reached only on the pre-Lollipop path, when no task or top activity was found.
        return null;
    }

}
