/*
 * Maps the integer progress of an AppCompat seek bar onto a float range whose bounds come from
 * styled XML attributes. The constructor reads the bounds once, getValue and setValue convert
 * between progress and the float, and the listener setter passes on the raw integer progress
 * through SimpleSeekBar's listener type.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.views.seekbars;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.ui.theme.ThemeAttrs;

public class FloatSeekBar extends AppCompatSeekBar {
    private float maxValue = 1.0f;
    private float minValue = 0f;


    public FloatSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, ThemeAttrs.attributeIds);
        int n = a.getIndexCount();
        for (int i = 0; i < n; ++i) {
            int innerAttr = a.getIndex(i);
            // Only positions 0 and 1 of ThemeAttrs.attributeIds are read, into maxValue and
            // minValue; an attribute not set in XML leaves its field default of 1.0 or 0.0.
            if (innerAttr == 0)
                maxValue = a.getFloat(innerAttr, 1.0f);
            else if (innerAttr == 1)
                minValue = a.getFloat(innerAttr, 0.0f);
        }
        a.recycle();
    }

    public void setProgressListener(final SimpleSeekBar.ProgressListener listener) {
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

    public float getValue() {
        // Linear interpolation: with min 0.5, max 2 and getMax 100, progress 50 gives percent 0.5
        // and a value of 0.5 + 1.5 * 0.5 = 1.25.
        float percent = getProgress() / (float) getMax();
        return minValue + (maxValue - minValue) * percent;
    }

    public void setValue(float value) {
        float percent = (value - minValue) / (maxValue - minValue);
        // The int cast truncates, so setValue(1.26) in that range gives 50.67 and lands on
        // progress 50.
        setProgress((int) (percent * getMax()));
    }
}
