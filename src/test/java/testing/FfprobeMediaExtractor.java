/*
 * Replaces Robolectric's MediaExtractor so that setDataSource reads a real file: it runs ffprobe
 * on the path for the audio streams' codec, sample rate, channels and bit rate, one CSV line per
 * stream, and builds a MediaFormat for each. getTrackCount and getTrackFormat read that list, and
 * selectTrack does nothing.
 */
package testing;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's MediaExtractor knows only the tracks a test registers; this one reads a real
 * file's audio tracks with ffprobe, as a device's extractor would.
 */
@Implements(MediaExtractor.class)
public class FfprobeMediaExtractor {
    /**
     * Maps ffprobe codec names to MIME types; a name not listed becomes "audio/" plus the name.
     */
    private static final Map<String, String> MIME = Map.of("pcm_s16le", "audio/raw", "pcm_s32le", "audio/raw",
            "mp3", MediaFormat.MIMETYPE_AUDIO_MPEG, "aac", MediaFormat.MIMETYPE_AUDIO_AAC,
            "vorbis", MediaFormat.MIMETYPE_AUDIO_VORBIS, "flac", MediaFormat.MIMETYPE_AUDIO_FLAC,
            "opus", MediaFormat.MIMETYPE_AUDIO_OPUS);

    private final List<MediaFormat> tracks = new ArrayList<>();

    @Implementation
    protected void setDataSource(String path) throws IOException {
        // Cleared first so an extractor given a second path holds only that file's tracks.
        tracks.clear();
        String out;
        try {
            out = TestSupport.run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries",
                    "stream=codec_name,sample_rate,channels,bit_rate", "-of", "csv=p=0", path);
        } catch (Throwable e) {
            throw new IOException("ffprobe can't read " + path, e);
        }
        for (String line : out.trim().split("\n")) {
            String[] f = line.trim().split(",");
            // Lines with fewer than three fields are skipped; empty output splits into one empty
            // line, giving no tracks.
            if (f.length < 3) continue;
            MediaFormat format = MediaFormat.createAudioFormat(MIME.getOrDefault(f[0], "audio/" + f[0]),
                    Integer.parseInt(f[1]), Integer.parseInt(f[2]));
            // The bit rate is set only when it is all digits, so a non-numeric value leaves it
            // unset.
            if (f.length > 3 && f[3].matches("\\d+")) format.setInteger(MediaFormat.KEY_BIT_RATE, Integer.parseInt(f[3]));
            tracks.add(format);
        }
    }

    @Implementation
    protected int getTrackCount() {
        return tracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        // An index outside the list throws IndexOutOfBoundsException.
        return tracks.get(index);
    }

    @Implementation
    protected void selectTrack(int index) {
    }
}
