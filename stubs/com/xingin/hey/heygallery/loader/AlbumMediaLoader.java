// Replacement for the gallery library's AlbumMediaLoader (not published): only the MediaStore
// query constants that AlbumContentLoader reads. The caller appends the bucket id to the
// selection args, for "(media_type=?) AND bucket_id=? AND _size>0".
package com.xingin.hey.heygallery.loader;

import android.net.Uri;
import android.provider.MediaStore;

public class AlbumMediaLoader {
    public static final Uri QUERY_URL = MediaStore.Files.getContentUri("external");

    public static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_MODIFIED,
            "duration"};

    public static final String[] GROUPED_SELECTION_ARGS_ONLY_IMAGE =
            {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};

    public static final String[] GROUPED_SELECTION_ARGS_ONLY_VIDEO =
            {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
}
