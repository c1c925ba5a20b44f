/*
 * Parses int and long text, returning a default instead of throwing. Null or empty text gives the
 * default at once, and text the parse rejects prints a stack trace and gives the default, so
 * parseInt("12a") returns 0.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.text.TextUtils;

public abstract class NumberParser {
    public static int parseInt(String s) {
        return parseIntOrDefault(s, 0);
    }

    public static int parseIntOrDefault(String s, int defValue) {
        if (TextUtils.isEmpty(s))
            return defValue;
        int potential = defValue;
        try {
            potential = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return potential;
    }

    public static long parseLong(String s) {
        return parseLongOrDefault(s, 0);
    }

    public static long parseLongOrDefault(String s, long defValue) {
        if (TextUtils.isEmpty(s))
            return defValue;
        long potential = defValue;
        try {
            potential = Long.parseLong(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return potential;
    }

}
