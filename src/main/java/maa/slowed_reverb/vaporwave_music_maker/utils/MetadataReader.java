package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

public abstract class MetadataReader {

    public static class Metadata2 {
        public String mimeType;
        public int width;
        public int height;
        public long duration;
        public int rotation;
        public int tracks;
        public int bitrate;

        @Override
        public String toString() {
            return "Metadata{mimeType='" + this.mimeType + "', width=" + this.width + ", height=" + this.height + ", duration=" + this.duration + ", rotation=" + this.rotation + ", tracks=" + this.tracks + ", bitrate=" + this.bitrate + '}';
        }
    }

    /**
     * The retriever is released on every path. A RuntimeException while reading gives an empty
     * Metadata2 with zeros and a null mimeType. Any other Throwable is rethrown, and a failed
     * release becomes a RuntimeException.
     */
    public static Metadata2 readMetadata(String str) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Metadata2 metadata;
        try {
            mediaMetadataRetriever.setDataSource(str);
            // extractMetadata returns null for a key the file lacks.
            String extractMetadata = mediaMetadataRetriever.extractMetadata(9);
            String extractMetadata2 = mediaMetadataRetriever.extractMetadata(18);
            String extractMetadata3 = mediaMetadataRetriever.extractMetadata(19);
            String extractMetadata4 = mediaMetadataRetriever.extractMetadata(20);
            String extractMetadata5 = mediaMetadataRetriever.extractMetadata(12);
            String extractMetadata6 = mediaMetadataRetriever.extractMetadata(24);
            String extractMetadata7 = mediaMetadataRetriever.extractMetadata(10);
            metadata = new Metadata2();
            metadata.duration = NumberParser.parseLong(extractMetadata);
            metadata.width = NumberParser.parseInt(extractMetadata2);
            metadata.height = NumberParser.parseInt(extractMetadata3);
            metadata.bitrate = NumberParser.parseIntOrDefault(extractMetadata4, 1);
            metadata.rotation = NumberParser.parseInt(extractMetadata6);
            metadata.tracks = NumberParser.parseInt(extractMetadata7);
            // Kept as the raw string and not parsed, so it may be null.
            metadata.mimeType = extractMetadata5;
        } catch (RuntimeException e2) {
            e2.printStackTrace();
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e3) {
                throw new RuntimeException(e3);
            }
            return new Metadata2();
        } catch (Throwable th) {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e4) {
                throw new RuntimeException(e4);
            }
            throw th;
        }
        try {
            mediaMetadataRetriever.release();
            return metadata;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
