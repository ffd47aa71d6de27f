/*
 * Mutable record of a file: id, full path, name, containing directory and an int type code, set
 * through the five-argument constructor or through the setters.
 */
package com.talrobex.privacy.hidefile;

public class FileRecord {
    /**
     * Primitive long, so the no-argument constructor leaves it 0 rather than null.
     */
    private long id;
    private String path;
    private String name;
    private String dir;
    /**
     * Plain int; nothing here restricts which values it takes.
     */
    private int type;
    private String label;

    public FileRecord(long id, String path, String name, String dir, int type) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.dir = dir;
        this.type = type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getDir() {
        return dir;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public FileRecord() {
    }
}
