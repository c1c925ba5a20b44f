/*
 * Queries MediaStore's external audio table for id, title, artist, album and album id, and turns
 * each row into a TrackItem with an album-art uri and a content uri. load fills an internal list,
 * and getSongs returns that same list, so callers must call load first and will see any later
 * reload through it.
 */
package media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import media.MusicLibrary.TrackItem;

/**
 * Reads the device's audio rows from MediaStore, sorted by title.
 */
public class SongLoader {

    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    private final ContentResolver resolver;
    private final List<TrackItem> songs = new ArrayList<>();

    public SongLoader(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public void load() {
        // Clearing first makes load replace the list rather than append to it, so a second call
        // does not duplicate rows.
        songs.clear();
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID};
        // A missing provider gives a null cursor, which counts as no songs.
        try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Audio.Media.TITLE + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                // These indexes follow the order of the columns array: 0 is _ID and 4 is ALBUM_ID,
                // so reordering the columns means changing these indexes too.
                long id = cursor.getLong(0);
                long albumId = cursor.getLong(4);
                songs.add(new TrackItem(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        ContentUris.withAppendedId(ALBUM_ART, albumId),
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)));
            }
        }
    }

    public List<TrackItem> getSongs() {
        return songs;
    }
}
