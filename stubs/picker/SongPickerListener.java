/* Stand-in for the song picker helper's listener (the helper is not served by any registry). */
package picker;

import java.util.ArrayList;

public interface SongPickerListener {
    void onStateChanged(int state);

    void onCancelled();

    void onLoadingStarted();

    void onSongPicked(String path, boolean isOnline, boolean isSd, boolean isCustomPath, String outputPath);

    void onSongListReady(ArrayList list, boolean success, String error);
}
