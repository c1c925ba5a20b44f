/*
 * Tints a progress bar's indeterminate drawable black.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import maa.slowed_reverb.vaporwave_music_maker.R;

public abstract class ProgressBarUtils {

    public static void tintIndeterminate(ProgressBar bar, Context context) {
        Drawable drawable = bar.getIndeterminateDrawable();
        // SRC_IN keeps the drawable's shape from its alpha and paints it wholly in the color
        // resolved from the given context.
        drawable.setColorFilter(ContextCompat.getColor(context, R.color.black), PorterDuff.Mode.SRC_IN);
    }
}
