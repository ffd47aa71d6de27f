package com.talrobex.framework.utils;

import java.io.File;

/**
 * Moving and renaming files. A move renames when it can and otherwise copies and deletes the
 * source; it returns the moved file, or null.
 */
public class FileUtil {

    /** Moves srcPath to dir/name+suffix; an existing target is replaced only if overwrite is set. */
    public static File moveFile(String srcPath, String dirPath, String name, String suffix, boolean overwrite) {
        File src = new File(srcPath);
        if (!src.exists() || dirPath == null) return null;
        File dir = new File(dirPath);
        File dest = new File(dir, name + (suffix == null ? "" : suffix));
        if (dest.exists()) {
            if (overwrite && dest.getAbsoluteFile().equals(src.getAbsoluteFile())) return dest;
            if (!overwrite || !FileExtensionUtils.deleteFile(dest)) return null;
        }
        FileExtensionUtils.makeDirectories(dir);
        if (src.renameTo(dest)) return dest;
        if (FileExtensionUtils.copyFile(src, dest)) {
            FileExtensionUtils.deleteFile(src);
            return dest;
        }
        return null;
    }

    public static File moveFileTo(String srcPath, String dirPath, String name, String suffix, boolean overwrite) {
        return moveFile(srcPath, dirPath, name, suffix, overwrite);
    }

    public static File moveFileToDir(String srcPath, String dir, String name, String suffix) {
        return moveFile(srcPath, dir, name, suffix, false);
    }

    public static boolean renameFile(String srcPath, String destPath) {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null) FileExtensionUtils.makeDirectories(parent);
        return new File(srcPath).renameTo(dest);
    }

    public static boolean deleteFile(String path) {
        return FileExtensionUtils.deleteFile(path);
    }

    public static File getAutoIncrementFile(File file) {
        return FileExtensionUtils.getUniqueFile(file);
    }

    /** Folder part of a relative name ("album/a.jpg" gives "album"), or null. */
    public static String getFolderName(String name) {
        return FileExtensionUtils.getParentName(name);
    }
}
