package models;

/**
 * A Japanese commercial voice track: its raw audio and the length in seconds of each section
 * that the commercial effects cut the song into.
 */
public class CommercialTrack {
    private final int audioRes;
    private final int sectionSeconds;

    public CommercialTrack(int audioRes, int sectionSeconds) {
        this.audioRes = audioRes;
        this.sectionSeconds = sectionSeconds;
    }

    public int getAudioRes() {
        return audioRes;
    }

    public int getSectionSeconds() {
        return sectionSeconds;
    }
}
