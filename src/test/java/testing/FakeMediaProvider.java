/*
 * Stands in for MediaStore's audio provider, backed by a static list of rows that tests fill with
 * real files. install clears the list and registers the provider under the media authority, so
 * each test must call it before addSong. addSong gives each row the next id and returns the audio
 * table uri with that id appended; query filters rows by that id and maps them onto the requested
 * columns, and openFile opens the row's file read-only. The write methods change nothing.
 */
package testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * MediaStore's audio table for tests: rows are real files that a test made. Answers the song
 * list, a row's _data, and opens a row's file for reading as a picked content uri.
 */
public class FakeMediaProvider extends ContentProvider {
    /**
     * Each row holds id, title, artist, album, album id, file path and display name, in the order
     * of the column names in query.
     */
    private static final List<Object[]> rows = new ArrayList<>();

    /** Registers the provider under the "media" authority, with no rows. */
    public static void install() {
        rows.clear();
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Adds a song row and returns its content uri. */
    public static Uri addSong(File file, String title, String artist, String album) {
        // Ids start at 1 and follow the row count, so they stay unique only because rows are
        // cleared and appended, never removed one by one.
        long id = rows.size() + 1;
        rows.add(new Object[]{id, title, artist, album, 7L, file.getAbsolutePath(), file.getName()});
        return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] all = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA, OpenableColumns.DISPLAY_NAME};
        String[] columns = projection == null ? all : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            // The table uri external/audio/media has three path segments and returns every row; a
            // uri with an id appended has four and returns only the row with that id.
            if (uri.getPathSegments().size() > 3 && !uri.getLastPathSegment().equals(String.valueOf(row[0]))) continue;
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Requested columns that are not among these seven are left null.
                for (int j = 0; j < all.length; j++) if (all[j].equals(columns[i])) values[i] = row[j];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        for (Object[] row : rows) {
            // Only the last path segment is matched, and the file opens read-only whatever mode is
            // asked.
            if (uri.getLastPathSegment().equals(String.valueOf(row[0])))
                return ParcelFileDescriptor.open(new File((String) row[5]), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports the same audio type.
        return "audio/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
