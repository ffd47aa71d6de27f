// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt; names
// as its callers use them): no app runs inside this process. It records the apps it is asked
// to install, hide or clone (in the host's preferences) and answers the queries from that
// record; launching one starts that app's real launch intent (client.ipc.VActivityManager).
package com.elrozo.virtual.client.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;

import com.elrozo.virtual.remote.InstallResult;
import com.elrozo.virtual.remote.InstalledAppInfo;
import com.elrozo.virtual.server.pm.PackageSetting;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class VirtualCore {
    /** Flag of installPackage(String, int): the app is also installed outside (dual mode). */
    private static final int FLAG_DUAL = 4 | 8;

    private static final VirtualCore INSTANCE = new VirtualCore();

    private Context context;
    private String downloadApkPath;
    private CrashHandler crashHandler;

    /** Shortcut listener: name and icon of the shortcut. */
    public interface OnEmitShortcutListener {
        String getName(String name);

        Bitmap getIcon(Bitmap icon);
    }

    public static VirtualCore get() {
        return INSTANCE;
    }

    /** Startup. */
    public void startup(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Sets the path of the downloaded apk. */
    public void setDownloadApkPath(String path) {
        downloadApkPath = path;
    }

    /** The path of the downloaded apk. */
    public String getDownloadApkPath() {
        return downloadApkPath;
    }

    /** Initialize: nothing to start. */
    public void initialize() {
    }

    /** Is the main process. */
    public boolean isMainProcess() {
        return Build.VERSION.SDK_INT < 28 || context == null || context.getPackageName().equals(Application.getProcessName());
    }

    /** Is a virtual-app process: never. */
    public boolean isVAppProcess() {
        return false;
    }

    /** Is the server process: never. */
    public boolean isServerProcess() {
        return false;
    }

    /** Sets the crash handler. */
    public void setCrashHandler(CrashHandler handler) {
        crashHandler = handler;
    }

    /** The host context. */
    public Context getContext() {
        return context;
    }

    /** The host's package manager. */
    public PackageManager getUnHookPackageManager() {
        return context.getPackageManager();
    }

    /** Is installed in the engine. */
    public boolean isAppInstalled(String pkg) {
        return prefs().contains(pkg);
    }

    /** Is installed outside too. */
    public boolean isOutsideInstalled(String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Kills the app: none runs inside this process. */
    public void killApp(String pkg, int userId) {
    }

    /** Needs the 32-bit plugin: no, apps run as themselves. */
    public boolean needs32BitPlugin(String pkg) {
        return false;
    }

    /** Is the 32-bit plugin engine running. */
    public boolean is32BitPluginRunning() {
        return false;
    }

    /** Can be launched: the app has a real launch intent. */
    public boolean isPackageLaunchable(String pkg) {
        return context.getPackageManager().getLaunchIntentForPackage(pkg) != null;
    }

    /** Uninstalls from the record. */
    public boolean uninstallPackage(String pkg) {
        boolean had = isAppInstalled(pkg);
        prefs().edit().remove(pkg).apply();
        return had;
    }

    /** Installs a package name or an apk path with the given flags. */
    public InstallResult installPackage(String pathOrPkg, int flags) {
        InstallResult result = new InstallResult();
        PackageInfo info;
        if (pathOrPkg.indexOf('/') >= 0) {
            info = context.getPackageManager().getPackageArchiveInfo(pathOrPkg, 0);
        } else {
            try {
                info = context.getPackageManager().getPackageInfo(pathOrPkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                info = null;
            }
        }
        if (info == null) {
            return result;
        }
        JSONObject record = new JSONObject();
        try {
            record.put("mode", (flags & FLAG_DUAL) == FLAG_DUAL ? 1 : 0);
            record.put("versionCode", info.versionCode);
            record.put("versionName", info.versionName);
        } catch (JSONException e) {
            return result;
        }
        prefs().edit().putString(info.packageName, record.toString()).apply();
        result.packageName = info.packageName;
        result.isSuccess = true;
        return result;
    }

    /** The recorded setting of a package, or null. */
    public PackageSetting getPackageSetting(String pkg) {
        JSONObject record = record(pkg);
        if (record == null) {
            return null;
        }
        PackageSetting ps = new PackageSetting();
        ps.packageName = pkg;
        ps.appMode = record.optInt("mode");
        ps.runsInHostAbi = true;
        return ps;
    }

    /** The installed app info of a recorded package, or null. */
    public InstalledAppInfo getInstalledAppInfo(String pkg, int flags) {
        return isAppInstalled(pkg) ? new InstalledAppInfo(pkg) : null;
    }

    public List<InstalledAppInfo> getInstalledAppsAsUser(int userId, int flags) {
        List<InstalledAppInfo> list = new ArrayList<>();
        for (String pkg : prefs().getAll().keySet()) {
            list.add(new InstalledAppInfo(pkg));
        }
        return list;
    }

    /** Removes the app's shortcut: the stand-in makes none. */
    public boolean removeShortcut(int userId, String pkg, android.content.Intent intent, OnEmitShortcutListener listener) {
        return false;
    }

    /** The recorded package info (version as installed), or null. */
    public PackageInfo packageInfo(String pkg) {
        JSONObject record = record(pkg);
        if (record == null) {
            return null;
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = record.optInt("versionCode");
        info.versionName = record.optString("versionName", null);
        return info;
    }

    /** The directory of a package's files. */
    public File packageDir(String pkg) {
        File dir = new File(context.getFilesDir(), "virtual/" + pkg);
        dir.mkdirs();
        return dir;
    }

    private JSONObject record(String pkg) {
        String json = prefs().getString(pkg, null);
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("virtual_apps", Context.MODE_PRIVATE);
    }
}
