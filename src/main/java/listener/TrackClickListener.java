/*
 * Reports a tapped song by its Uri, the only value the listener receives.
 */
package listener;

import android.net.Uri;

public interface TrackClickListener {
    void onTrackClick(Uri source);
}
