package com.talrobex.privacy.util.crash;

import android.os.Build;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.log.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Catches uncaught exceptions and keeps each crash as a file under files/crash; uploadCrash hands
 * the stored reports to the log (which goes out with the logs) and deletes them.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashReporter";
    private static final CrashReporter INSTANCE = new CrashReporter();

    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    private static File crashDir() {
        return new File(AppContext.get().getFilesDir(), "crash");
    }

    public synchronized void install() {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * Records the crash, then lets the previous handler end the process. A null thread only
     * records it (a caught exception reported as a crash).
     */
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        save(e, "pid=" + android.os.Process.myPid());
        if (thread != null && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }

    /**
     * Records a crash of an app inside the virtual engine: its code, package, version and ABI.
     */
    public void reportCrash(Throwable e, int code, String packageName, String versionCode, String abi) {
        save(e, "code=" + code + " package=" + packageName + " version=" + versionCode + " abi=" + abi);
    }

    private synchronized void save(Throwable e, String header) {
        try {
            File dir = crashDir();
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            try (FileWriter writer = new FileWriter(new File(dir, System.currentTimeMillis() + ".txt"))) {
                writer.write(header + " sdk=" + Build.VERSION.SDK_INT + " model=" + Build.MODEL + "\n" + trace);
            }
        } catch (Exception ignored) {
        }
    }

    public static void uploadCrash() {
        File[] files = crashDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            try {
                Logger.e(TAG, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
            file.delete();
        }
    }
}
