package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * BaseApplication on a host whose external storage is mounted with free space, as a phone's is;
 * Robolectric's starts out removed, and the public music, movies and pictures paths would then
 * be empty.
 */
public class MountedStorageApplication extends BaseApplication {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 4 GiB free in 4 KiB blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2 << 20, 1 << 20, 1 << 20);
        super.onCreate();
    }
}
