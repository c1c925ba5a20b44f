package media;

import android.net.Uri;

/**
 * The songs that MediaStore lists on the device.
 */
public abstract class MusicLibrary {

    /**
     * One audio row: its texts as MediaStore gives them, the album art uri and the row's own uri.
     */
    public static class TrackItem {
        private final String title;
        private final String artist;
        private final String album;
        private final Uri artUri;
        private final Uri source;

        public TrackItem(String title, String artist, String album, Uri artUri, Uri source) {
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.artUri = artUri;
            this.source = source;
        }

        public String getTitle() {
            return title;
        }

        public String getArtist() {
            return artist;
        }

        public String getAlbum() {
            return album;
        }

        public Uri getArtUri() {
            return artUri;
        }

        public Uri getSource() {
            return source;
        }
    }
}
