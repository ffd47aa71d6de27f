/*
 * Static file helpers that read and write whole files as text or bytes, create and delete files
 * and directories, and check external storage first. The path-based operations pass the path
 * through isPathWritable, which refuses work under the external storage root while it isn't
 * mounted. Failures come back as null or false rather than thrown, apart from the
 * IllegalArgumentException for an empty path.
 */
package com.video.cap.common.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

public class FileUtil {
    private static final String TAG = "FileUtil";

    public static final int BUFFER_SIZE = 8 * 1024;

    public static final String LEFT_PAREN = "(";
    public static final String RIGHT_PAREN = ")";

    /**
     * An empty path throws; a path under the external storage directory is usable only while
     * storage is mounted; any other path is accepted without further checks.
     */
    private static boolean isPathWritable(String path) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("File Path is Empty");
        } else if (path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } else {
            return true;
        }
    }

    public static boolean makeDirs(String dir) {
        return !TextUtils.isEmpty(dir) && makeDirs(new File(dir));
    }

    public static File ensureDir(File file) {
        if (!isPathWritable(file.getAbsolutePath())) {
            return null;
        }
        if ((file != null) && (!file.exists())) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * True only when this call created the directory; an existing directory gives false.
     */
    public static boolean makeDirs(File file) {
        if (!isPathWritable(file.getAbsolutePath())) {
            return false;
        } else {
            return (file != null) && (!file.exists()) && file.mkdirs();
        }
    }

    /**
     * Returns null for an empty path, unmounted external storage, a missing file or any read
     * error; the stream is closed in finally in every case.
     */
    public static String readText(String file) {
        if (TextUtils.isEmpty(file)) {
            return null;
        } else if (!isPathWritable(file)) {
            return null;
        } else {
            File f = new File(file);
            if (!f.exists()) {
                return null;
            }
            FileInputStream is = null;
            try {
                is = new FileInputStream(f);
                return readStream(is);
            } catch (Exception e) {
                return null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        //nothing to do
                    }
                }
            }
        }
    }

    /**
     * Null content returns true without touching the file. The bytes use the platform default
     * charset, which is UTF-8 on Android and matches the UTF-8 decoding in readStream.
     */
    public static boolean writeText(String content, File file) {
        return (content == null) || writeBytes(content.getBytes(), file);
    }

    public static boolean writeBytes(byte[] content, File file) {
        if (content == null) {
            return true;
        } else if (!isPathWritable(file.getAbsolutePath())) {
            return false;
        }
        FileOutputStream os = null;
        try {
            // Opens without append, so existing content is replaced; the parent directory must
            // already exist.
            os = new FileOutputStream(file);
            os.write(content);
            os.flush();
            os.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Closes again on failure, for when the stream opened but write or flush threw.
            closeQuietly(os);
            return false;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean deleteFile(File file) {
        if (!isPathWritable(file.getAbsolutePath())) {
            return false;
        } else {
            // A missing file counts as deleted and returns true.
            return file == null || !file.exists() || file.delete();
        }
    }

    /**
     * Reads the stream to the end in 256-byte chunks and decodes it as UTF-8; the input stream is
     * left open for the caller to close, as readText does.
     */
    public static String readStream(InputStream is) {
        if (is == null) {
            return null;
        }

        ByteArrayOutputStream baos = null;
        String result = null;
        try {
            baos = new ByteArrayOutputStream();
            int length;
            byte[] buffer = new byte[256];
            while ((length = is.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            byte[] data = baos.toByteArray();
            result = new String(data, Charset.forName("utf-8"));
        } catch (Exception e) {
            result = null;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    //nothing to do
                }
            }
        }

        return result;
    }
}
