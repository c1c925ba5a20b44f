/*
 * Installs MultiDex and, at process start, initializes the ad SDKs, app-open ads, the default font
 * and the utility library. It also deletes leftover final_ audio files from the music folder. It
 * holds lastInterstitialShown, the static time that AdManager reads and writes to space
 * interstitials apart.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.LogUtils;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.File;
import java.util.Date;

import maa.slowed_reverb.vaporwave_music_maker.R;
import androidx.multidex.MultiDex;

public class BaseApplication extends Application {

    private static AppOpenManager appOpenManager;
    /**
     * Null until the first AdMob interstitial request; AdManager treats null as no wait needed.
     */
    public static Date lastInterstitialShown;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so MultiDex is installed before the SDK setup
        // below.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
        MobileAds.initialize(this, initializationStatus -> {
            LogUtils.i("JDOE", "ADMOB SDK HAS BEEN INITIALIZED");
        });
        appOpenManager = new AppOpenManager(this);

        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Windows Regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        deleteFinalAudio();
        AppHelper.checkFoldersDeleted();
        Utils.init(this);
    }

    private void deleteFinalAudio() {
        String rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + AppConstants.romanticFolder;
        File file = new File(rootPath);
        // listFiles returns null when the folder is missing or is not a directory, and then
        // nothing is deleted. Only the folder's direct entries are checked; subfolders are not
        // descended into.
        File[] files = new File(file.getAbsolutePath()).listFiles();
        if (files != null) {
            for (File file1 : files) {
                deleteTargetFile(file1);
            }
        }
    }

    private void deleteTargetFile(File file) {
        // Deletes only names starting with final_ whose paths end in .wav or .mp3, and the check
        // is case-sensitive. So final_song.mp3 is removed, while song_final.mp3 and final_song.MP3
        // stay.
        if (FileUtils.getFileName(file.getAbsolutePath()).startsWith("final_") && file.getAbsolutePath().endsWith(".wav")
                || FileUtils.getFileName(file.getAbsolutePath()).startsWith("final_") && file.getAbsolutePath().endsWith(".mp3")) {
            FileUtils.delete(file);
        }
    }
}
