package maa.slowed_reverb.vaporwave_music_maker.utils;

import com.blankj.utilcode.util.FileUtils;

public abstract class FileNames {

    /**
     * With millis 1234 and ".mp3", this gives FileUtils.getFileNameNoExtension(path) + "1234.mp3".
     */
    public static String createUniqueName(String path, String extension) {
        return FileUtils.getFileNameNoExtension(path).concat(System.currentTimeMillis() + extension);
    }

}
