// Replacement for the Logan fork's Logan facade: log lines go to one file a day under the
// configured path ("logan/yyyy-MM-dd.log"); files older than the expiry (60 days unless set)
// are deleted; packLogFiles() and send(SendLogRunnable) pack the log files into a zip under the cache path.
package com.dianping.logan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Logan {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static LoganConfig config;
    private static int expireDays = 60;

    public static synchronized void init(LoganConfig c) {
        config = c;
        expire();
    }

    /** sets the days a log file is kept */
    public static synchronized void setExpireDays(int day) {
        expireDays = day;
        expire();
    }

    /** writes one line of the given type */
    public static synchronized void w(String log, int type) {
        if (config == null) {
            return;
        }
        File dir = logDir();
        dir.mkdirs();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        try (Writer w = new FileWriter(new File(dir, day + ".log"), true)) {
            w.write(time + " " + type + " " + log + "\n");
        } catch (IOException ignored) {
        }
    }

    /** packs the log files into a zip; its path, or "" when there is nothing to send */
    public static synchronized String packLogFiles() {
        File zip = pack();
        return zip == null ? "" : zip.getAbsolutePath();
    }

    /** packs the log files and hands the zip to the runnable on a worker thread */
    public static void send(SendLogRunnable runnable) {
        new Thread(() -> {
            runnable.file = pack();
            runnable.run();
        }, "logan-send").start();
    }

    private static File logDir() {
        return new File(config.path, "logan");
    }

    private static void expire() {
        if (config == null) {
            return;
        }
        File[] files = logDir().listFiles();
        if (files == null) {
            return;
        }
        long limit = System.currentTimeMillis() - expireDays * DAY;
        for (File f : files) {
            if (f.lastModified() < limit) {
                f.delete();
            }
        }
    }

    private static synchronized File pack() {
        if (config == null) {
            return null;
        }
        expire();
        File[] files = logDir().listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        File dir = new File(config.cachePath != null ? config.cachePath : config.path);
        dir.mkdirs();
        File zip = new File(dir, "logan_" + System.currentTimeMillis() + ".zip");
        byte[] buf = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File f : files) {
                out.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            zip.delete();
            return null;
        }
        return zip;
    }
}
