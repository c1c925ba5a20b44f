/*
 * Opens a media file with MediaExtractor, selects the first audio track whose decoder can be
 * created and configured, and keeps that track's format. The getters read that format and
 * substitute 1 channel, 44100 Hz and 128000 bit/s when a key is absent; release frees the codec
 * and extractor.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

public class AudioDecoder {
    private MediaFormat format;
    private MediaCodec codec;
    private MediaExtractor extractor = new MediaExtractor();

    public AudioDecoder(String path) {
        try {
            extractor.setDataSource(path);
            int numTracks = extractor.getTrackCount();
            for (int i = 0; i < numTracks; ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // A track whose decoder can't be created is skipped and the search goes on.
                if (mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    try {
                        codec = MediaCodec.createDecoderByType(mime);
                        codec.configure(format, null, null, 0);
                        this.format = format;
                        return;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Reached only when no track gave an audio decoder.
            if (codec == null) {
                throw new IllegalArgumentException("No decoder for file format");
            } else {
                codec.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Read failures become an unchecked IllegalArgumentException carrying the path and
            // cause.
            throw new IllegalArgumentException("Cannot read " + path, e);
        }
    }

    /**
     * Frees the native codec and extractor; call once probing is done.
     */
    public void release() {
        if (codec != null)
            codec.release();
        extractor.release();
    }

    public int getChannelCount() {
        return format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 1;
    }

    public int getSampleRate() {
        return format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
    }

    public int getBitrate() {
        return format.containsKey(MediaFormat.KEY_BIT_RATE) ? format.getInteger(MediaFormat.KEY_BIT_RATE) : 128000;
    }
}
