/*
 * Reports a tapped radio station by passing the whole StationItem, name and url together.
 */
package listener;

import models.StationItem;

public interface StationClickListener {
    void onStationClick(StationItem station);
}
