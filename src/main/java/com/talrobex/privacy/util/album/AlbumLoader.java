/*
 * Base for loaders that read media items of one kind and group them. A factory picks the subclass
 * by tab index, and static helpers read cursor columns by name, returning a default when the
 * column is absent.
 */
package com.talrobex.privacy.util.album;

import android.content.Context;
import android.database.Cursor;

import com.talrobex.privacy.model.Media;
import com.talrobex.privacy.model.MediaGroup;

import java.util.List;

public abstract class AlbumLoader<T extends Media> {

    public abstract List<T> loadItems(Context context);

    /**
     * The meaning of type is left to each subclass; MusicAlbumLoader, for one, uses 1 and 2.
     */
    public abstract List<MediaGroup<? extends Media>> groupItems(int type, List<? extends Media> medias);

    public static class AlbumLoaderFactory {

        /**
         * Index 0 gives music and 1 gives documents; any other index returns null.
         */
        public static AlbumLoader<? extends Media> create(int tagIndex) {
            if (tagIndex == 0) {
                return new MusicAlbumLoader();

            }
            if (tagIndex == 1) {
                return new DocumentAlbumLoader();
            }
            return null;
        }

    }

    public static long getLongColumn(Cursor cursor, String columnName) {
        int idIndex = cursor.getColumnIndex(columnName);
        // getColumnIndex gives -1 for a column the cursor lacks, so a missing column reads as 0
        // here and as an empty string below.
        if (idIndex > -1) {
            return cursor.getLong(idIndex);
        }
        return 0;
    }

    public static String getStringColumn(Cursor cursor, String columnName) {
        int idIndex = cursor.getColumnIndex(columnName);
        if (idIndex > -1) {
            return cursor.getString(idIndex);
        }
        return "";
    }
}
