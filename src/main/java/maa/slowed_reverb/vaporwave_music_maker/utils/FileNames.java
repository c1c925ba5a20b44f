package maa.slowed_reverb.vaporwave_music_maker.utils;

import com.blankj.utilcode.util.e_2;

public abstract class FileNames {

    /**
     * With millis 1234 and ".mp3", this gives e_2.s(str) + "1234.mp3".
     */
    public static String createUniqueName(String str, String str2) {
        return e_2.s(str).concat(System.currentTimeMillis() + str2);
    }

}
