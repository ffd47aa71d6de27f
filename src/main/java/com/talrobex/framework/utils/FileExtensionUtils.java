package com.talrobex.framework.utils;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Locale;

/**
 * File helpers: directories, copying, deleting, reading and writing text, and name parts.
 */
public class FileExtensionUtils {

    /** Prefix of the files kept in the hidden folder. */
    public static final String HIDE_FILE_PREFIX = "psfile_";

    // Directories

    public static boolean makeDirectories(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirectories(File dir) {
        return makeDirectories(dir);
    }

    public static boolean createDirectory(File dir) {
        return makeDirectories(dir);
    }

    public static boolean createDirectoriesByPath(String path) {
        return makeDirectories(new File(path));
    }

    public static boolean createDir(String path) {
        return makeDirectories(new File(path));
    }

    public static boolean makeDirs(String path) {
        return path != null && makeDirectories(new File(path));
    }

    /** Deletes everything inside the directory, keeping the directory itself. */
    public static void clearDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            deleteFile(child);
        }
    }

    // Deleting

    /** Deletes the file, or the directory with all it holds; true if nothing is left. */
    public static boolean deleteFile(File file) {
        if (file == null) return false;
        if (file.isDirectory()) clearDirectory(file);
        return file.delete() || !file.exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean delete(File file) {
        return deleteFile(file);
    }

    // Copying

    public static boolean copyStream(Context context, InputStream in, OutputStream out) {
        if (in == null || out == null) return false;
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean copyFile(File src, File dest) {
        if (src == null || !src.isFile() || dest == null) return false;
        File parent = dest.getParentFile();
        if (parent != null) makeDirectories(parent);
        try {
            FileInputStream in = new FileInputStream(src);
            FileOutputStream out;
            try {
                out = new FileOutputStream(dest);
            } catch (IOException e) {
                closeQuietly(in);
                throw e;
            }
            return copyStream(null, in, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies the file at srcPath into destDir as name + suffix; returns the copy, or null. */
    public static File copyFile(String srcPath, String destDir, String name, String suffix) {
        File dest = new File(destDir, name + (suffix == null ? "" : suffix));
        return copyFile(new File(srcPath), dest) ? dest : null;
    }

    public static File copyToDir(String srcPath, String destDir, String name, String suffix) {
        return copyFile(srcPath, destDir, name, suffix);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    // Text

    public static String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFile(String content, File file) {
        File parent = file.getParentFile();
        if (parent != null) makeDirectories(parent);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeToFile(String content, File file) {
        return writeFile(content, file);
    }

    public static boolean writeStringToFile(String path, String content) {
        return writeFile(content, new File(path));
    }

    // Names

    /** {name without extension, extension with its dot ("" if none)}. */
    public static String[] splitFileName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot <= 0) return new String[]{name, ""};
        return new String[]{name.substring(0, dot), name.substring(dot)};
    }

    /** Extension without the dot, or "" if none. */
    public static String getFileSuffix(String name) {
        if (name == null) return "";
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1);
    }

    public static String getExtensionFromMimeType(String mimeType) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /** "image", "video", "audio" or "file", from the extension of the path. */
    public static String fileTypeTag(String path) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileSuffix(path).toLowerCase(Locale.ROOT));
        if (mime != null) {
            if (mime.startsWith("image/")) return "image";
            if (mime.startsWith("video/")) return "video";
            if (mime.startsWith("audio/")) return "audio";
        }
        return "file";
    }

    /** Name of the folder holding the path ("a/b/c.jpg" gives "b"), or null if it has none. */
    public static String getParentName(String path) {
        if (path == null) return null;
        File parent = new File(path).getParentFile();
        return parent == null ? null : parent.getName();
    }

    public static File addPrefix(File file) {
        return new File(file.getParentFile(), HIDE_FILE_PREFIX + file.getName());
    }

    /** The file itself if free, else "name(1).ext", "name(2).ext" … in the same folder. */
    public static File getUniqueFile(File file) {
        if (!file.exists()) return file;
        String[] names = splitFileName(file);
        File parent = file.getParentFile();
        File candidate = file;
        for (int i = 1; candidate.exists(); i++) {
            candidate = new File(parent, names[0] + "(" + i + ")" + names[1]);
        }
        return candidate;
    }

    /** Creation time in ms (last modified where the file system keeps none). */
    public static long getCreateTime(String path) {
        File file = new File(path);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) return file.lastModified();
        try {
            return Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis();
        } catch (IOException | UnsupportedOperationException e) {
            return file.lastModified();
        }
    }
}
