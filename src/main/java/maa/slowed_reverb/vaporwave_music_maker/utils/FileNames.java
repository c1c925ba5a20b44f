package maa.slowed_reverb.vaporwave_music_maker.utils;

import com.blankj.utilcode.util.FileUtils;

public abstract class FileNames {

    /**
     * With millis 1234 and ".mp3", this gives FileUtils.getFileNameNoExtension(str) + "1234.mp3".
     */
    public static String createUniqueName(String str, String str2) {
        return FileUtils.getFileNameNoExtension(str).concat(System.currentTimeMillis() + str2);
    }

}
