/*
 * Reports the CommercialTrack the user picked, handing over its audio resource and section length
 * together.
 */
package listener;

import models.CommercialTrack;

public interface TrackSelectListener {
    void onTrackSelected(CommercialTrack track);
}
