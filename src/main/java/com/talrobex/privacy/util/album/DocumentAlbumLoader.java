package com.talrobex.privacy.util.album;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.talrobex.privacy.model.Document;
import com.talrobex.privacy.model.Media;
import com.talrobex.privacy.model.MediaGroup;
import com.talrobex.privacy.util.FileNameHelper;
import com.talrobex.privacy.util.stats.SpaceStorage;
import com.talrobex.privacy.util.storage.FileTypeMatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Non-media files from the MediaStore Files table. Unlike the music loader, the list keeps the
 * query's newest-first order and does not merge duplicate paths.
 */
public class DocumentAlbumLoader extends AlbumLoader<Document> {

    /**
     * Read by index below: the first two entries must match the whole display name, the third only
     * its ending.
     */
    private static final String[] HIDDEN_FILES = new String[]{"hide_v2.db", "lds_backup.db", ".pslog"};

    @Override
    public List<Document> loadItems(Context context) {
        String[] cols = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE};

        Uri contentUri = MediaStore.Files.getContentUri("external");
        ContentResolver cr = context.getContentResolver();
        // MEDIA_TYPE_NONE limits the query to rows MediaStore does not class as image, audio or
        // video. Size must be above 0, and path and MIME type non-null.
        Cursor cursor = cr.query(contentUri, cols, MediaStore.Files.FileColumns.SIZE + "> ? and " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? and " + MediaStore.Files.FileColumns.DATA + " IS NOT NULL and " + MediaStore.Files.FileColumns.MIME_TYPE + " IS NOT NULL", new String[]{"0", String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE)}, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        List<Document> list = new ArrayList<>();
        if (cursor == null || cursor.isClosed()) {
            return list;
        }
        cursor.moveToFirst();
        do {
            try {
                Document document = new Document();
                document.size = getLongColumn(cursor, MediaStore.Files.FileColumns.SIZE);
                document.path = getStringColumn(cursor, MediaStore.Files.FileColumns.DATA);
                document.displayName = getStringColumn(cursor, MediaStore.Files.FileColumns.DISPLAY_NAME);

                if (!TextUtils.isEmpty(document.path.trim())) {
                    // A null display name throws at endsWith and the row is dropped by the catch,
                    // so only an empty name reaches the name fallback below.
                    boolean isHiddenFile = TextUtils.equals(document.displayName, HIDDEN_FILES[0]) || TextUtils.equals(document.displayName, HIDDEN_FILES[1]);
                    if (!isHiddenFile) {
                        isHiddenFile = document.displayName.endsWith(HIDDEN_FILES[2]);
                    }

                    if (isHiddenFile) {
                        continue;
                    }
                    if (!FileTypeMatcher.matchesType(document.path, "action_doc")) {
                        continue;
                    }
                    if (!document.path.startsWith(SpaceStorage.INSTANCE.getExternalRoot())
                            && !(!TextUtils.isEmpty(SpaceStorage.INSTANCE.getSpaceRoot()) && document.path.startsWith(SpaceStorage.INSTANCE.getSpaceRoot()))) {
                        // 不在当前存储路径下的文件不显示
                        continue;
                    }
                    int mimeTypeColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                    // The MIME type is taken only when the column holds a string; otherwise it
                    // keeps its default.
                    if (mimeTypeColumnIndex > -1 && cursor.getType(mimeTypeColumnIndex) == Cursor.FIELD_TYPE_STRING) {
                        document.mimeType = cursor.getString(mimeTypeColumnIndex);
                    }

                    if (TextUtils.isEmpty(document.displayName)) {
                        document.displayName = FileNameHelper.getFileName(document.path);
                    }

                    // The id is assigned inside the call.
                    document.uri = ContentUris.withAppendedId(contentUri, document.id = getLongColumn(cursor, MediaStore.Files.FileColumns._ID));

                    // 只保留磁盘上仍然存在的文件
                    File localFile = new File(document.path);
                    // Existence is checked last, so rows whose file is gone are dropped only after
                    // all the other work.
                    if (localFile.exists()) {
                        list.add(document);
                    }
                }
            } catch (Exception e) {
                // 单条记录读取失败时跳过
            }
        } while (cursor.moveToNext());
        cursor.close();
        return list;
    }


    /**
     * Grouping is not supported for documents; this always returns null.
     */
    @Override
    public List<MediaGroup<? extends Media>> groupItems(int type, List<? extends Media> delegates) {
        return null;
    }
}
