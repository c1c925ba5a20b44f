/*
 * Shared by the picker stand-ins (EasyImage, the song picker): copies what a picked uri points at
 * into a file in the app's cache, named as the provider names it.
 */
package standin;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ContentCopy {
    private ContentCopy() {
    }

    /** The copy lands in the cache folder given; without a display name it takes fallbackName. */
    public static File toCache(Context context, Uri uri, String folder, String fallbackName) throws IOException {
        return copy(context, uri, folder, displayName(context, uri, fallbackName));
    }

    /** Copies what the uri points at into the cache folder given, under the name given. */
    public static File copy(Context context, Uri uri, String folder, String name) throws IOException {
        File dir = new File(context.getCacheDir(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file;
    }

    public static String displayName(Context context, Uri uri, String fallbackName) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        } catch (Exception ignored) {
        }
        String last = uri.getLastPathSegment();
        return last == null ? fallbackName : new File(last).getName();
    }
}
