package maa.slowed_reverb.vaporwave_music_maker.utils;

import com.blankj.utilcode.util.PathUtils;

import java.io.File;

/**
 * A new file, by name, in a folder under the public music, movies or pictures path; the folder
 * is made when missing.
 */
public abstract class CacheFileCreator {

    public static File create(String name, String folder) {
        return fileIn(PathUtils.getExternalMusicPath() + folder, name);
    }

    public static File createFile(String name, String folder) {
        return create(name, folder);
    }

    public static File createAudioFile(String name, String folder) {
        return create(name, folder);
    }

    public static File createGifFile(String name, String folder) {
        return fileIn(PathUtils.getExternalPicturesPath() + folder, name);
    }

    public static File createVideoFile(String name, String folder) {
        return fileIn(PathUtils.getExternalMoviesPath() + folder, name);
    }

    private static File fileIn(String folder, String name) {
        File dir = new File(folder);
        dir.mkdirs();
        return new File(dir, name);
    }
}
