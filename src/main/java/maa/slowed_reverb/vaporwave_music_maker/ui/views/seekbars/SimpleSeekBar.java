/*
 * Wraps an AppCompat seek bar so callers can subscribe with a one-method ProgressListener instead
 * of the three-method OnSeekBarChangeListener.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.views.seekbars;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SimpleSeekBar extends AppCompatSeekBar {


    public SimpleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressListener(final ProgressListener listener) {
        // Replaces any listener set earlier. Every progress change is passed on, whether it comes
        // from the user or from setProgress, and touch start and stop are ignored.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public interface ProgressListener {
        void onProgressChanged(int newValue);
    }
}
