package com.talrobex.privacy.util.album;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.talrobex.privacy.model.Media;
import com.talrobex.privacy.model.MediaGroup;
import com.talrobex.privacy.model.Music;
import com.talrobex.privacy.util.FileNameHelper;
import com.talrobex.privacy.util.stats.SpaceStorage;
import com.talrobex.privacy.util.storage.FileTypeMatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the device's audio files from MediaStore and groups them by artist or album. loadItems
 * queries rows with a positive size and a path, newest first, then keeps only files that exist,
 * have not been seen before, match the audio type, and sit under the external root or the space
 * root. For each file kept it fills the Music fields, reads the duration with a
 * MediaMetadataRetriever, and keys the result by path. groupItems then buckets those items by
 * artist id or album id, in the order each group is first seen.
 */
public class MusicAlbumLoader extends AlbumLoader<Music> {

    /**
     * Created at the start of each loadItems pass and released at its end.
     */
    private MediaMetadataRetriever retriever;

    @Override
    public List<Music> loadItems(Context context) {
        String[] cols = {MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media._ID};

        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = context.getContentResolver();
        // The selection argument "0" makes the filter size > 0; the DATE_ADDED DESC order decides
        // which row wins for a duplicate path, but is lost once results go into the HashMap.
        Cursor cursor = cr.query(contentUri, cols, MediaStore.Audio.Media.SIZE + "> ? and " + MediaStore.Audio.Media.DATA + " IS NOT NULL", new String[]{"0"}, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        Map<String, Music> list = new HashMap<>();
        // A null or closed cursor yields an empty list.
        if (cursor == null || cursor.isClosed()) {
            return new ArrayList<>(list.values());
        }
        retriever = new MediaMetadataRetriever();
        // An empty cursor still enters the loop once; the first read there throws, the catch below
        // swallows it, and the list stays empty.
        cursor.moveToFirst();
        do {
            try {
                Music music = new Music();
                music.path = getStringColumn(cursor, MediaStore.Audio.Media.DATA);
                if (!TextUtils.isEmpty(music.path.trim())) {

                    if (!new File(music.path).exists()) {
                        // Inside a do-while, continue jumps to the moveToNext() test, so the loop
                        // still advances.
                        continue;
                    }

                    // The first row with a given path is kept, which is the most recently added
                    // because of the sort order.
                    if (list.containsKey(music.path)) {
                        continue;
                    }
                    if (!FileTypeMatcher.matchesType(music.path, "action_audios")) {
                        continue;
                    }
                    // Keeps a file only if it starts with the external root, or with the space
                    // root when that root is non-empty.
                    if (!music.path.startsWith(SpaceStorage.INSTANCE.getExternalRoot())
                            && !(!TextUtils.isEmpty(SpaceStorage.INSTANCE.getSpaceRoot()) && music.path.startsWith(SpaceStorage.INSTANCE.getSpaceRoot()))) {
                        // 不在当前存储路径下的文件不显示
                        continue;
                    }
                    music.album = getStringColumn(cursor, MediaStore.Audio.Media.ALBUM);
                    music.size = getLongColumn(cursor, MediaStore.Audio.Media.SIZE);
                    music.albumId = getLongColumn(cursor, MediaStore.Audio.Media.ALBUM_ID);
                    music.artistId = getLongColumn(cursor, MediaStore.Audio.Media.ARTIST_ID);
                    music.artist = getStringColumn(cursor, MediaStore.Audio.Media.ARTIST);
                    music.displayName = getStringColumn(cursor, MediaStore.Audio.Media.DISPLAY_NAME);
                    if (TextUtils.isEmpty(music.displayName)) {
                        music.displayName = FileNameHelper.getFileName(music.path);
                    }

                    // The assignment inside the call sets music.id and builds the content URI from
                    // that same id.
                    music.uri = ContentUris.withAppendedId(contentUri, music.id = getLongColumn(cursor, MediaStore.Audio.Media._ID));

                    if (music.id > 0) {
                        // If the duration is missing, Long.parseLong(null) throws
                        // NumberFormatException, and the catch below drops the whole row.
                        retriever.setDataSource(context, music.uri);
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        music.duration = Long.parseLong(duration);
                    }
                    list.put(music.path, music);
                }
            } catch (Exception e) {
                // 单条记录读取失败时跳过
            }
        } while (cursor.moveToNext());
        cursor.close();
        try {
            retriever.release();
        } catch (java.io.IOException e) {
            // release 在新版本系统上声明了 IOException
        }
        // The order follows the HashMap, not the query's date order.
        return new ArrayList<>(list.values());
    }

    @Override
    public List<MediaGroup<? extends Media>> groupItems(int type, List<? extends Media> delegates) {
        // LinkedHashMap keeps groups in the order their first item appears.
        Map<Long, MediaGroup<Music>> lists = new LinkedHashMap<>();
        if (delegates == null || delegates.isEmpty()) {
            return new ArrayList<>(lists.values());
        }
        for (Media delegate : delegates) {
            // Every element must be a Music, or the cast throws ClassCastException.
            Music music = (Music) delegate;
            MediaGroup<Music> list;
            long groupId;
            String groupName;
            // 1：按歌手分组，2：按专辑分组
            if (type == 1) {
                groupId = music.artistId;
                groupName = music.artist;
            } else if (type == 2) {
                groupId = music.albumId;
                groupName = music.album;
            } else {
                // An unsupported type returns null instead of a list.
                return null;
            }
            // Example with type 1 and artist ids 7, 3, 7: two groups form, 7 with two items first
            // and then 3; rows without an artist id column all fall in group 0.
            list = lists.get(groupId);
            if (list == null) {
                // The group takes its name from its first member.
                list = new MediaGroup<>(groupName, type);
                lists.put(groupId, list);
            }
            list.add(music);
        }
        return new ArrayList<>(lists.values());
    }

}
