/*
 * Gson-mapped media tree, with a top-level entry that has a name and a count and holds albums.
 * Each album nests child albums under the same folder key, recursively.
 */
package com.talrobex.privacy.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹下的文件
 */

public class Media {
    @SerializedName("count")
    public int fileCount;

    @SerializedName("name")
    public String name;

    @SerializedName("folder")
    public List<Album> album = new ArrayList<>();

    public static class Album {
        @SerializedName("count")
        public int fileCount;

        @SerializedName("v_count")
        public int validFileCount;

        @SerializedName("path")
        public String path;

        /**
         * Starts as an empty list, so an album built without this key still has a list to walk.
         */
        @SerializedName("folder")
        public List<Album> childDirectory = new ArrayList<>();
    }
}
