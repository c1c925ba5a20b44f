/*
 * Loads the two typefaces bundled under assets/fonts; each call reads the asset again, as nothing
 * is cached.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.content.Context;
import android.graphics.Typeface;

public abstract class FontUtils {

    public static Typeface loadMolotFont(Context activity) {
        return Typeface.createFromAsset(activity.getAssets(), "fonts/Molot.otf");
    }

    public static Typeface loadWindowsFont(Context activity) {
        return Typeface.createFromAsset(activity.getAssets(), "fonts/Windows Regular.ttf");
    }
}
