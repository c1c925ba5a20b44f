package maa.slowed_reverb.vaporwave_music_maker.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import maa.slowed_reverb.vaporwave_music_maker.utils.RadioStations;
import radio.LocalStation;
import testing.FakeMediaProvider;

/**
 * The start command (./start): launches one activity as Android would, after BaseApplication,
 * with the permissions that the app asks for granted and MediaStore's songs from a folder,
 * idles the main looper, prints the texts on screen and writes a PNG of the window. Surefire
 * skips it unless it is named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "MainActivity");
        String className = name.contains(".") ? name : name.equals("MainActivity")
                ? "maa.slowed_reverb.vaporwave_music_maker.MainActivity"
                : "maa.slowed_reverb.vaporwave_music_maker.ui.activities." + name;
        if (className.endsWith(".RadioStream")) {
            // The stations are on this machine: no run reaches the internet.
            LocalStation station = LocalStation.withTone(new File("target"), "Local station");
            RadioStations.urls = new String[]{station.url(), station.url(), station.url()};
        }
        // The user's Allow: the app gets the permissions that it asks for.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // MediaStore's songs: each audio file in the folder given (./start's SONGS), titled by its file name.
        FakeMediaProvider.install();
        File[] songs = new File(System.getProperty("start.songs", "")).listFiles(File::isFile);
        if (songs != null) {
            Arrays.sort(songs);
            for (File song : songs) FakeMediaProvider.addSong(song, song.getName(), null, null);
        }
        Intent intent = new Intent(app, Class.forName(className));
        for (String extra : System.getProperty("start.extras", "").split("\u0001")) {
            int eq = extra.indexOf('=');
            if (eq <= 0) continue;
            String key = extra.substring(0, eq), value = extra.substring(eq + 1);
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(className), intent).setup().get();
        // A second of the app's own time, for the players and loaders to come back.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + className + " started" + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println(id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
