/*
 * Keeps a static, ordered record of the app's live activities as weak references, with the last
 * entry treated as the top. It also keeps the most recently paused activity and a flag recording
 * whether that activity's class is in the app's own namespace. Since entries are weak, any method
 * may find a cleared reference. Most loops prune those they meet, but the except-main variants
 * skip them. The finish helpers differ in what they spare: forceFinishAllActivities finishes
 * everything, others spare a keep-alive list, and two also spare MainActivity.
 * isBackFromBackground gives a meaningful answer only if markPaused is called when pages pause.
 */
package com.talrobex.privacy.base;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.ui.activity.MainActivity;
import com.talrobex.privacy.ui.activity.RetrievePwdActivity;
import com.talrobex.privacy.ui.activity.StartAppTransitionActivity;
import com.talrobex.privacy.ui.activity.feedback.FeedbackActivity;
import com.talrobex.privacy.ui.activity.lock.PrivacySpaceLockVerifyActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ActivityStack {
    /**
     * Each individual add, remove or get on this list is synchronized, and insertion order defines
     * top and previous.
     */
    private static final List<WeakReference<Activity>> activityStack;
    /**
     * Activities named here survive finishAllActivities, finishAllActivitiesExceptMain and
     * finishOthersKeepMainInBackground, but not forceFinishAllActivities.
     */
    private static final List<String> keepAliveActivityNames = new ArrayList<>(2);

    // 是否在ludashi包下应用运行
    private static boolean inTalrobexApp = false;

    // 最近一次进入 onPause 的页面，即用户离开时所在的前台页面
    private static WeakReference<Activity> pausedActivity;

    static {
        keepAliveActivityNames.add(FeedbackActivity.class.getName());
        keepAliveActivityNames.add(RetrievePwdActivity.class.getName());
        keepAliveActivityNames.add(StartAppTransitionActivity.class.getName());
        keepAliveActivityNames.add(PrivacySpaceLockVerifyActivity.class.getName());

        activityStack = Collections.synchronizedList(new ArrayList<>());
    }

    public static void addActivity(Activity activity) {
        // Null or already finishing activities are never recorded.
        if (activity != null && !activity.isFinishing()) {
            WeakReference<Activity> ref = new WeakReference<Activity>(activity);
            activityStack.add(ref);
        }
    }

    public static void updateTalrobexFlag(Activity activity) {
        // The flag is true when the activity's canonical class name contains "talrobex".
        inTalrobexApp = activity.getClass().getCanonicalName().contains("talrobex");
    }

    /**
     * Only the first live, non-finishing match is handled. Cleared entries met before it are
     * pruned.
     */
    public static void moveActivityToBack(String activityName) {
        Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next().get();
            if (activity == null) {
                iterator.remove();
            } else if (TextUtils.equals(activity.getClass().getName(), activityName) && !activity.isFinishing()) {
                moveToBackOrFinish(activity);
                break;
            }
        }
    }

    /**
     * Every entry pointing at this activity is removed, duplicates included, along with any
     * cleared entry met on the way.
     */
    public static void removeActivity(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity target = iterator.next().get();
            if (target == null || target == activity) {
                iterator.remove();
            }
        }
    }

    /**
     * 关闭所有记录的activity并清空记录
     */
    public static void forceFinishAllActivities() {
        // Every live activity is finished without a transition animation and every entry is
        // removed, keep-alive names included.
        if (activityStack.isEmpty()) {
            return;
        }

        Log.e("devlog", "forceFinishAllActivity size " + activityStack.size());

        Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next().get();
            if (activity != null) {
                activity.overridePendingTransition(0, 0);
                activity.finish();
            }

            iterator.remove();
        }
    }

    /**
     * This returns the second-to-last entry. For example, with three entries it reads index 1.
     * Fewer than two entries, or a cleared reference, gives null.
     */
    public static Activity getPreviousActivity() {
        if (activityStack.isEmpty()) {
            return null;
        }

        if (activityStack.size() < 2) {
            return null;
        }

        return activityStack.get(activityStack.size() - 2).get();
    }

    @Nullable
    public static Activity getTopActivity() {
        if (activityStack.isEmpty()) {
            return null;
        }

        // The result can still be null when the list is not empty, because the top reference may
        // have been cleared.
        return activityStack.get(activityStack.size() - 1).get();
    }

    public static void markPaused(Activity activity) {
        // Only the last call is kept, so each pause replaces the previous record.
        pausedActivity = new WeakReference<>(activity);
    }

    @Nullable
    public static Activity getForegroundActivity() {
        return pausedActivity == null ? null : pausedActivity.get();
    }

    /**
     * The top page was also the last one paused: no other page of the app was shown in between,
     * so it is coming back from the background.
     */
    public static boolean isBackFromBackground() {
        Activity top = getTopActivity();
        // Identity comparison: true only when the same instance is both last recorded and last
        // paused.
        return top != null && top == getForegroundActivity();
    }

    public static boolean isInTalrobexApp() {
        return inTalrobexApp;
    }

    /**
     * 关闭指定的activity（直接关闭）
     */
    public static void finishActivityByName(String activityName) {
        // Unlike moveActivityToBack, this finishes every matching live activity and removes each
        // one from the list.
        Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next().get();
            if (activity == null) {
                iterator.remove();
            } else if (TextUtils.equals(activity.getClass().getName(), activityName) && !activity.isFinishing()) {
                activity.finish();
                iterator.remove();
            }
        }
    }

    /**
     * 是否运行当前的activity页面
     */
    public static boolean isActivityRunning(String activityName) {
        // This prunes cleared entries as a side effect. An activity that is already finishing does
        // not count as running.
        Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next().get();
            if (activity == null) {
                iterator.remove();
            } else if (TextUtils.equals(activity.getClass().getName(), activityName) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 只关闭当前栈顶的activity（不会向Android那样根据LauncherMode来关闭Activity）
     */
    public static void finishTopActivity() {
        if (activityStack.isEmpty()) {
            return;
        }
        // The last entry is removed even when its reference is cleared. Finish is called only on a
        // live activity that is not already finishing.
        WeakReference<Activity> pollActivity = activityStack.remove(activityStack.size() - 1);
        Activity activity = pollActivity == null ? null : pollActivity.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * moveTaskToBack moves the whole task. When it returns false or throws, the activity is
     * finished instead, so the page always leaves the screen.
     */
    private static void moveToBackOrFinish(Activity activity) {
        boolean ret = false;
        try {
            ret = activity.moveTaskToBack(true);
        } catch (Exception ignore) {
        }
        Logger.log("AppLockManager", new Object[]{"moveActivityToBack ret=" + ret});

        if (!ret) {
            activity.finish();
        }
    }

    public static void finishAllActivities() {
        if (activityStack.isEmpty()) {
            return;
        }

        Log.e("devlog", "finishAllActivity size " + activityStack.size());

        Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next().get();
            // Entries for keep-alive, already finishing or cleared activities stay in the list.
            if (activity != null && !keepAliveActivityNames.contains(activity.getClass().getName()) && !activity.isFinishing()) {
                activity.finish();
                iterator.remove();
            }
        }
    }

    public static void finishAllActivitiesExceptMain() {
        if (activityStack.isEmpty()) {
            return;
        }

        Log.e("devlog", "finishAllActivityWithoutMain size " + activityStack.size());

        Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next().get();
            // Cleared entries are skipped here rather than pruned. Already finishing non-main
            // activities are still removed.
            if (activity == null || keepAliveActivityNames.contains(activity.getClass().getName())) {
                continue;
            }

            if (activity instanceof MainActivity) {
                continue;
            }

            if (!activity.isFinishing()) {
                activity.finish();
            }
            iterator.remove();
        }
    }


    /**
     * 关闭除主页面外的activity，主页面移到后台
     */
    public static void finishOthersKeepMainInBackground() {
        if (activityStack.isEmpty()) {
            return;
        }
        Log.e("devlog", "finishAllActivityWithoutMain size " + activityStack.size());

        Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next().get();
            if (activity == null || keepAliveActivityNames.contains(activity.getClass().getName())) {
                continue;
            }

            // MainActivity's task is sent back and its entry kept. Every other non-kept activity
            // is finished without animation and removed.
            if (activity instanceof MainActivity) {
                activity.moveTaskToBack(true);
            } else {
                if (!activity.isFinishing()) {
                    activity.overridePendingTransition(0, 0);
                    activity.finish();
                }
                iterator.remove();
            }
        }
    }
}
