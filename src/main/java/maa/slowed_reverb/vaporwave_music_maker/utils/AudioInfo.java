package maa.slowed_reverb.vaporwave_music_maker.utils;

/**
 * What the player read from a song: duration in seconds, sample rate, channels and bitrate.
 */
public class AudioInfo {
    public final int duration;
    public final int sampleRate;
    public final int channels;
    public final int bitrate;

    public AudioInfo(int duration, int sampleRate, int channels, int bitrate) {
        this.duration = duration;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitrate = bitrate;
    }
}
