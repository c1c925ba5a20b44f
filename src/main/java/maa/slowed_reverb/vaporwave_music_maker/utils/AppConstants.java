/*
 * Shared request codes, storage folder suffixes and the log tag used by the utility classes.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

public abstract class AppConstants {
    public static int requestCodeOne = 1111;
    public static int requestCodeTwo = 2222;

    public static String romanticFolder = "/CD_ROMANTIC";
    public static String tempFolderSuffix = "/CD_ROMANTIC_TEMP";

    public static String logTag = "VAPORLOG";

}
