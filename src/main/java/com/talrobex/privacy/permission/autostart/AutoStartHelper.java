/*
 * Opens a vendor system-manager screen where the user can let this app start automatically, and
 * reports which vendor tool is installed and its version. openAutoStartSettings chooses a branch
 * from the ROM name given by DeviceUtil. It tries each candidate activity in order through
 * tryStartActivity, stops at the first one that launches, and records it in an AutoStartResult.
 * getAutoStartAppVersion uses the same ROM name to pick a package list and asks
 * getFirstInstalledVersion for the first installed package. The order of each static list sets
 * which candidate is tried first.
 */
package com.talrobex.privacy.permission.autostart;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.AppUtils;
import com.talrobex.privacy.lib.device.DeviceUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static com.talrobex.privacy.permission.autostart.JumpTarget.TYPE_AUTO_START;
import static com.talrobex.privacy.permission.autostart.JumpTarget.TYPE_HOME_PAGE;
import static com.talrobex.privacy.permission.autostart.JumpTarget.TYPE_PERMISSION_PAGE;

public class AutoStartHelper {
    /**
     * getFirstInstalledVersion returns this when none of the given packages is installed.
     * getAutoStartAppVersion turns it into an empty string for Samsung only; for EMUI, MIUI, OPPO
     * and VIVO it goes to the caller as is.
     */
    public static final String UNKNOWN = "unknown";
    /**
     * Package lists are probed in order, for launch intents in openAutoStartSettings and for
     * version lookup, and the first hit wins.
     */
    private static List<String> SAMSUNG_PACKAGES = Arrays.asList("com.samsung.android.sm_cn", "com.samsung.android.sm");
    private static List<String> HUAWEI_PACKAGES = Arrays.asList("com.huawei.systemmanager");
    private static List<String> OPPO_PACKAGES = Arrays.asList("com.coloros.safecenter", "com.coloros.phonemanager");
    private static List<String> VIVO_PACKAGES = Arrays.asList("com.iqoo.secure", "com.vivo.permissionmanager");
    private static List<String> MIUI_PACKAGES = Arrays.asList("com.miui.securitycenter");

    /**
     * Candidate activities are tried in list order, and the first one that starts becomes the
     * result target. Its type tells the caller whether the user reached the auto-start list
     * itself, a permission page or only the tool's home page.
     */
    private static List<JumpTarget> HUAWEI_JUMP_TARGETS = Arrays.asList(
            new JumpTarget(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"), JumpTarget.TYPE_AUTO_START),
            new JumpTarget(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"), TYPE_AUTO_START),
            new JumpTarget(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"), TYPE_AUTO_START),
            new JumpTarget(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupAwakedAppListActivity"), TYPE_AUTO_START)
    );

    private static List<JumpTarget> FLYME_JUMP_TARGETS = Arrays.asList(
            new JumpTarget(new ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"), TYPE_AUTO_START),
            new JumpTarget(new ComponentName("com.meizu.safe", "com.meizu.safe.security.HomeActivity"), JumpTarget.TYPE_HOME_PAGE)
    );

    private static List<JumpTarget> OPPO_JUMP_TARGETS = Arrays.asList(
            new JumpTarget(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"), TYPE_AUTO_START),
            new JumpTarget(new ComponentName("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity"), JumpTarget.TYPE_PERMISSION_PAGE),
            new JumpTarget(new ComponentName("com.coloros.phonemanager", "com.coloros.phonemanager.newrequest.SecurityScanActivity"), JumpTarget.TYPE_HOME_PAGE)
    );
    private static List<JumpTarget> VIVO_JUMP_TARGETS = Arrays.asList(
            new JumpTarget(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"), TYPE_AUTO_START),
            new JumpTarget(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity"), TYPE_PERMISSION_PAGE),
            new JumpTarget(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"), TYPE_PERMISSION_PAGE),
            new JumpTarget(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewActivity"), TYPE_PERMISSION_PAGE),
            new JumpTarget(new ComponentName("com.iqoo.secure", "com.iqoo.secure.MainActivity"), TYPE_HOME_PAGE)
    );

    private static List<JumpTarget> SAMSUNG_JUMP_TARGETS = Arrays.asList(
            new JumpTarget(new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity"), TYPE_AUTO_START),
            new JumpTarget(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.ram.RamActivity"), JumpTarget.TYPE_AUTO_START),
            new JumpTarget(new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.appmanagement.AppManagementActivity"), JumpTarget.TYPE_PERMISSION_PAGE),
            new JumpTarget(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity"), TYPE_HOME_PAGE),
            new JumpTarget(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.dashboard.SmartManagerDashBoardActivity"), TYPE_HOME_PAGE),
            new JumpTarget(new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.scoreboard.CstyleScoreBoardActivity"), JumpTarget.TYPE_HOME_PAGE),
            new JumpTarget(new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity"), TYPE_HOME_PAGE)
    );

    /**
     * Returns a result whose success is true only if some startActivity call did not throw. target
     * is set when a known component opened, but it stays null after a successful OPPO, VIVO or
     * Samsung launch-intent fallback. Callers therefore cannot assume a non-null target. An
     * unrecognised ROM falls to default, makes no attempt and returns success false.
     */
    public static AutoStartResult openAutoStartSettings(Activity context) {
        AutoStartResult result = new AutoStartResult();
        Intent intent;
        String rom = DeviceUtil.getRomName();
        switch (rom) {
            case "EMUI":
                for (JumpTarget target : HUAWEI_JUMP_TARGETS) {
                    intent = new Intent();
                    // Each attempt builds a fresh Intent, so a component that failed is not
                    // carried into the next try.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(target.component);
                    if (tryStartActivity(context, intent)) {
                        result.target = target;
                        result.success = true;
                        // This break only leaves the for loop; the break after the loop then
                        // leaves the switch.
                        break;
                    }
                }
                break;
            case "MIUI":
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
                if (tryStartActivity(context, intent)) {
                    // MIUI and LETV have one fixed component each, so the target is built from the
                    // intent and typed as the auto-start page.
                    result.target = new JumpTarget(intent.getComponent(), TYPE_AUTO_START);
                    result.success = true;
                    break;
                }
                break;
            case "LETV":
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
                if (tryStartActivity(context, intent)) {
                    result.target = new JumpTarget(intent.getComponent(), TYPE_AUTO_START);
                    result.success = true;
                    break;
                }
                break;
            case "OPPO":
                for (JumpTarget target : OPPO_JUMP_TARGETS) {
                    intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(target.component);
                    if (tryStartActivity(context, intent)) {
                        result.target = target;
                        result.success = true;
                        // Returning here means the package fallback below runs only when every
                        // listed OPPO component failed to start.
                        return result;
                    }
                }
                // If no specific OPPO page opened, this starts the first package that gives a
                // non-null launch intent. target stays null because no page type is known.
                for (String packageName : OPPO_PACKAGES) {
                    intent = AppUtils.getLaunchIntent(context, packageName);
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (tryStartActivity(context, intent)) {
                            result.success = true;
                            break;
                        }
                    }
                }
                break;
            case "VIVO":
                for (JumpTarget target : VIVO_JUMP_TARGETS) {
                    intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(target.component);
                    if (tryStartActivity(context, intent)) {
                        result.target = target;
                        result.success = true;
                        // As with OPPO, returning early keeps the launch-intent fallback for the
                        // case where all five VIVO components failed.
                        return result;
                    }
                }
                for (String packageName : VIVO_PACKAGES) {
                    intent = AppUtils.getLaunchIntent(context, packageName);
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (tryStartActivity(context, intent)) {
                            result.success = true;
                            break;
                        }
                    }
                }
                break;
            case "FLYME":
                for (JumpTarget target : FLYME_JUMP_TARGETS) {
                    intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(target.component);
                    if (tryStartActivity(context, intent)) {
                        result.target = target;
                        result.success = true;
                        break;
                    }
                }
                break;
            case "QIKU":
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
                if (tryStartActivity(context, intent)) {
                    // The Qiku entry is only the security app's home screen, so it is typed
                    // TYPE_HOME_PAGE.
                    result.target = new JumpTarget(intent.getComponent(), TYPE_HOME_PAGE);
                    result.success = true;
                    break;
                }
                break;
            case "SAMSUNG":
                // Samsung goes straight to launch intents, so a success here never carries a
                // target.
                for (String packageName : SAMSUNG_PACKAGES) {
                    intent = AppUtils.getLaunchIntent(context, packageName);
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (tryStartActivity(context, intent)) {
                            result.success = true;
                            break;
                        }
                    }
                }
                break;
            default:
        }
        return result;
    }

    /**
     * Returns whether startActivity returned normally. Any Throwable, such as
     * ActivityNotFoundException for a component absent on this device, is printed and becomes
     * false, so the caller moves on to its next candidate.
     */
    private static boolean tryStartActivity(Activity context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns "package_vVersion" for the first installed vendor tool of the current ROM. Other
     * ROMs, including LETV, FLYME and QIKU, get an empty string.
     */
    public static String getAutoStartAppVersion() {
        String rom = DeviceUtil.getRomName();
        switch (rom) {
            case "EMUI":
                return getFirstInstalledVersion(HUAWEI_PACKAGES);
            case "MIUI":
                return getFirstInstalledVersion(MIUI_PACKAGES);
            case "OPPO":
                return getFirstInstalledVersion(OPPO_PACKAGES);
            case "VIVO":
                return getFirstInstalledVersion(VIVO_PACKAGES);
            case "SAMSUNG":
                String version = getFirstInstalledVersion(SAMSUNG_PACKAGES);
                if (TextUtils.equals(version, UNKNOWN)) return "";
                return version;
            default:
                return "";
        }
    }

    /**
     * Queries PackageManager for each package in order and returns the first one found as pkg +
     * "_v" + versionName. For example, com.miui.securitycenter with versionName X gives
     * com.miui.securitycenter_vX. A null versionName is concatenated as "null".
     * NameNotFoundException moves on to the next package, and an empty list or no match gives
     * UNKNOWN.
     */
    public static String getFirstInstalledVersion(List<String> packages) {
        for (String pkg : packages) {
            try {
                PackageInfo packageInfo = AppContext.getContext().getPackageManager().getPackageInfo(pkg, 0);
                if (packageInfo != null) {
                    return pkg + "_v" + packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
        }
        return UNKNOWN;
    }
}
