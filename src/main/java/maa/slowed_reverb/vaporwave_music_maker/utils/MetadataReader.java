/*
 * Reads a media file's duration, size, bitrate, mime type, rotation and track count into a plain
 * Metadata holder using MediaMetadataRetriever. readMetadata extracts each value as a string and
 * converts it through NumberParser. The retriever is created per call and released before
 * returning or throwing.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

public abstract class MetadataReader {

    /**
     * A holder for the read values. A fresh instance has all numbers at zero and a null mimeType,
     * which is what a failed read returns.
     */
    public static class Metadata {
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
     * Metadata with zeros and a null mimeType. Any other Throwable is rethrown, and a failed
     * release becomes a RuntimeException.
     */
    public static Metadata readMetadata(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Metadata metadata;
        try {
            // A path the retriever rejects with a RuntimeException falls into the first catch,
            // which gives an empty Metadata instead of failing.
            mediaMetadataRetriever.setDataSource(path);
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String bitrate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            String mimeType = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            String rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String tracks = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS);
            metadata = new Metadata();
            // Unlike the other fields, which use plain parsing, bitrate alone passes a default of
            // 1 to parseIntOrDefault.
            metadata.duration = NumberParser.parseLong(duration);
            metadata.width = NumberParser.parseInt(width);
            metadata.height = NumberParser.parseInt(height);
            metadata.bitrate = NumberParser.parseIntOrDefault(bitrate, 1);
            metadata.rotation = NumberParser.parseInt(rotation);
            metadata.tracks = NumberParser.parseInt(tracks);
            metadata.mimeType = mimeType;
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                mediaMetadataRetriever.release();
            } catch (IOException releaseError) {
                throw new RuntimeException(releaseError);
            }
            return new Metadata();
        } catch (Throwable t) {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException releaseError) {
                throw new RuntimeException(releaseError);
            }
            // Non-runtime throwables propagate to the caller, but only after release has run.
            throw t;
        }
        // Release sits outside the try so a failing release on success is wrapped here and not
        // mistaken for a read error.
        try {
            mediaMetadataRetriever.release();
            return metadata;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
