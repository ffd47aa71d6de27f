/*
 * Serializable description of one hidden file: its name, suffix and MIME type, the original and
 * current locations as both full path and directory, a delete path, media metadata such as size,
 * duration, width, height and rotation, a crop path and an icon resource id. All state lives in
 * private fields reached through getters and setters, and the full constructor fills all seventeen
 * of them at once. toString prints every field for logging.
 */
package com.talrobex.privacy.hidefile;

import java.io.Serializable;

public class FileHideInfo implements Serializable {

    /**
     * Serialization version tag; keep it unchanged unless older serialized instances should become
     * unreadable, in which case they fail with InvalidClassException.
     */
    private static final long serialVersionUID = 11L;
        /**
         * Boxed Long, so it can stay null, unlike the primitive numeric fields that default to
         * zero.
         */
        private Long id;

        private String fileName;
        private String originalFilePath;
        private String currentFilePath;
        private long updateTime;
        private String fileSuffix;
        private String originalFileDir;
        private String currentFileDir;
        /**
         * Boxed Float, so it can be null, which is kept distinct from 0f.
         */
        private Float rotate;
        private String deleteFilePath;
        private String dataMimeType;
        /**
         * 文件大小
         */
        private long size;
        /**
         * 时长
         */
        private long duration;
        /**
         * 宽度
         */
        private int width;
        /**
         * 高度
         */
        private int height;
        /**
         * 裁剪后对应的文件路径
         */
        private String cropPath;
        /**
         * 文件图标
         */
        private int iconRes;

    /**
     * Leaves every reference field null and every primitive zero; callers fill the object through
     * the setters.
     */
    public FileHideInfo() {
    }

    public String getCropPath() {
        return cropPath;
    }

    /**
     * Set independently of currentFilePath; changing the path leaves this directory as it was, so
     * callers must update both.
     */
    public String getCurrentFileDir() {
        return currentFileDir;
    }

    public String getCurrentFilePath() {
        return currentFilePath;
    }

    public String getDataMimeType() {
        return dataMimeType;
    }

    public String getDeleteFilePath() {
        return deleteFilePath;
    }

    public long getDuration() {
        return duration;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Held apart from fileName and never derived from it here; setting one does not update the
     * other.
     */
    public String getFileSuffix() {
        return fileSuffix;
    }

    public int getHeight() {
        return height;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Long getId() {
        return id;
    }

    public String getOriginalFileDir() {
        return originalFileDir;
    }

    public String getOriginalFilePath() {
        return originalFilePath;
    }

    /**
     * Returns the boxed value, so unboxing it into a float throws NullPointerException when it is
     * unset.
     */
    public Float getRotate() {
        return rotate;
    }

    public long getSize() {
        return size;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getWidth() {
        return width;
    }

    public void setCropPath(String cropPath) {
        this.cropPath = cropPath;
    }

    public void setCurrentFileDir(String currentFileDir) {
        this.currentFileDir = currentFileDir;
    }

    public void setCurrentFilePath(String currentFilePath) {
        this.currentFilePath = currentFilePath;
    }

    public void setDataMimeType(String dataMimeType) {
        this.dataMimeType = dataMimeType;
    }

    public void setDeleteFilePath(String deleteFilePath) {
        this.deleteFilePath = deleteFilePath;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOriginalFileDir(String originalFileDir) {
        this.originalFileDir = originalFileDir;
    }

    public void setOriginalFilePath(String originalFilePath) {
        this.originalFilePath = originalFilePath;
    }

    public void setRotate(Float rotate) {
        this.rotate = rotate;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Lists all seventeen fields; a new field has to be added here by hand to appear in the
        // output.
        return "FileHideInfo{" +
                "id=" + id +
                ", fileName='" + fileName + '\'' +
                ", originalFilePath='" + originalFilePath + '\'' +
                ", currentFilePath='" + currentFilePath + '\'' +
                ", updateTime=" + updateTime +
                ", fileSuffix='" + fileSuffix + '\'' +
                ", originalFileDir='" + originalFileDir + '\'' +
                ", currentFileDir='" + currentFileDir + '\'' +
                ", rotate=" + rotate +
                ", deleteFilePath='" + deleteFilePath + '\'' +
                ", dataMimeType='" + dataMimeType + '\'' +
                ", size=" + size +
                ", duration=" + duration +
                ", width=" + width +
                ", height=" + height +
                ", cropPath='" + cropPath + '\'' +
                ", iconRes=" + iconRes +
                '}';
    }

    /**
     * Parameters follow the field declaration order exactly. Several neighbours share a type
     * (fileName and both paths are consecutive Strings; width and height are adjacent ints), so a
     * misordered call still compiles and silently stores values in the wrong fields.
     */
    public FileHideInfo(Long id, String fileName, String originalFilePath, String currentFilePath, long updateTime, String fileSuffix, String originalFileDir, String currentFileDir, Float rotate, String deleteFilePath, String dataMimeType, long size, long duration, int width, int height, String cropPath, int iconRes) {
        this.id = id;
        this.fileName = fileName;
        this.originalFilePath = originalFilePath;
        this.currentFilePath = currentFilePath;
        this.updateTime = updateTime;
        this.fileSuffix = fileSuffix;
        this.originalFileDir = originalFileDir;
        this.currentFileDir = currentFileDir;
        this.rotate = rotate;
        this.deleteFilePath = deleteFilePath;
        this.dataMimeType = dataMimeType;
        this.size = size;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.cropPath = cropPath;
        this.iconRes = iconRes;
    }
}
