/*
 * Inflates the effect creator layout and checks that its wet-gain FloatSeekBar maps values
 * linearly between -10 and 10 dB and back.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.views.seekbars;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import maa.slowed_reverb.vaporwave_music_maker.R;

@RunWith(RobolectricTestRunner.class)
public class FloatSeekBarTest {

    @Test
    public void wetGainBarOfTheCreatorLayoutSpansMinusTenToTenDecibels() {
        // The AppTheme wrapper lets the layout's appcompat views inflate outside an activity.
        View layout = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
                .inflate(R.layout.activity_effect_creator, null);
        FloatSeekBar wetGain = layout.findViewById(R.id.seekBarWetGain);

        wetGain.setValue(-10f);
        assertEquals(0, wetGain.getProgress());
        wetGain.setValue(10f);
        assertEquals(wetGain.getMax(), wetGain.getProgress());
        wetGain.setValue(0f);
        assertEquals(wetGain.getMax() / 2, wetGain.getProgress());
        // A quarter of the range: -10 + 20 × 0.25 = -5 dB.
        wetGain.setProgress(wetGain.getMax() / 4);
        assertEquals(-5f, wetGain.getValue(), 0.001f);
    }
}
