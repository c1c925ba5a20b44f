/*
 * Builds a new list of the Japanese commercial voice tracks on each call, each a raw audio
 * resource paired with a 4-second section length.
 */
package data;

import java.util.ArrayList;

import maa.slowed_reverb.vaporwave_music_maker.R;
import models.CommercialTrack;

public abstract class CommercialData {

    public static ArrayList<CommercialTrack> getTracks() {
        ArrayList<CommercialTrack> tracks = new ArrayList<>();
        tracks.add(new CommercialTrack(R.raw.jp_commercial_1, 4));
        tracks.add(new CommercialTrack(R.raw.jp_commercial_2, 4));
        return tracks;
    }
}
