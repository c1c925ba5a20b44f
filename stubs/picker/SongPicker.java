/*
 * Stand-in for the song picker helper (not served by any registry): turns a picked uri into a
 * readable file path, copying a content uri's bytes into the app's cache, and reports it.
 */
package picker;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.File;

import standin.ContentCopy;

public class SongPicker {
    private final SongPickerListener listener;
    private final Context context;

    public SongPicker(Activity activity, SongPickerListener listener, Context context) {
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
            File file = ContentCopy.toCache(context, uri, "picked", "song");
            listener.onSongPicked(file.getAbsolutePath(), false, false, false, file.getAbsolutePath());
        } catch (Exception e) {
            listener.onSongPicked(null, false, false, false, null);
        }
    }
}
