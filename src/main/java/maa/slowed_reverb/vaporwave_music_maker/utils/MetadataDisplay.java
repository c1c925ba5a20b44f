/*
 * Scans a Metadata block in order and shows the first ICY entry that has a non-empty title; if no
 * entry has one, it runs the fallback instead.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.widget.TextView;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

/**
 * Shows a stream's ICY title; without one, the fallback sets the title.
 */
public class MetadataDisplay {

    public void updateMetadata(TextView titleView, Metadata metadata, Callback fallback) {
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            // A null or empty title is skipped so that a later entry can still supply one.
            if (entry instanceof IcyInfo && ((IcyInfo) entry).title != null && !((IcyInfo) entry).title.isEmpty()) {
                titleView.setText(((IcyInfo) entry).title);
                return;
            }
        }
        fallback.run();
    }
}
