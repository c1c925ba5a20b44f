package maa.slowed_reverb.vaporwave_music_maker.utils;

import com.blankj.utilcode.util.FileUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Decides by file extension, ignoring case, which audio files the effects can read.
 */
public abstract class AudioFormatUtils {
    private static final List<String> SUPPORTED = Arrays.asList("mp3", "wav", "ogg", "aac", "m4a", "flac", "opus", "wma", "amr");

    public static boolean isSupportedFormat(String path) {
        return SUPPORTED.contains(FileUtils.getFileExtension(path).toLowerCase());
    }

    public static boolean isWav(String path) {
        return FileUtils.getFileExtension(path).equalsIgnoreCase("wav");
    }
}
