/*
 * Stand-in for the song picker helper (not served by any registry): turns a picked uri into a
 * readable file path, copying a content uri's bytes into the app's cache, and reports it.
 */
package picker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SongPicker {
    private final Activity activity;
    private final SongPickerListener listener;
    private final Context context;

    public SongPicker(Activity activity, SongPickerListener listener, Context context) {
        this.activity = activity;
        this.listener = listener;
        this.context = context;
    }

    public void pickSong(Uri uri, int sdk) {
        listener.onLoadingStarted();
        if (uri == null) {
            listener.onSongPicked(null, false, false, false, null);
            return;
        }
        if ("file".equals(uri.getScheme())) {
            listener.onSongPicked(uri.getPath(), false, false, false, uri.getPath());
            return;
        }
        try {
            File folder = new File(context.getCacheDir(), "picked");
            folder.mkdirs();
            File file = new File(folder, displayName(uri));
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            }
            listener.onSongPicked(file.getAbsolutePath(), false, false, false, file.getAbsolutePath());
        } catch (Exception e) {
            listener.onSongPicked(null, false, false, false, null);
        }
    }

    private String displayName(Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        } catch (Exception ignored) {
        }
        String last = uri.getLastPathSegment();
        return last == null ? "song" : new File(last).getName();
    }
}
