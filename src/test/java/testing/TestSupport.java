package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Idles the main looper until the condition holds, while background work goes on; the
     * clock moves on with it, as the player's work is timed by it.
     */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not reached in " + timeoutMs + " ms");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 20000);
    }

    /** Waits until the app starts an activity, and returns its intent. */
    public static Intent waitForStartedActivity(long timeoutMs) {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, timeoutMs);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The live playback threads of ExoPlayers; each player has one until it is released. */
    public static Set<Thread> playbackThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("ExoPlayer:Playback")).collect(Collectors.toSet());
    }

    /** ffprobe's values for the entries asked, as CSV without section names. */
    public static String probe(String path, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", path).trim();
    }

    /** The text of the latest toast; ToastUtils shows it in a view of its own. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Measures and lays out a view at a phone's size, so lists bind their rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** A stereo sine tone made by sox as WAV, and by ffmpeg from it for any other extension. */
    public static File tone(File dir, String name, double seconds) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        File wav = name.endsWith(".wav") ? file : new File(dir, name + ".tmp.wav");
        run("sox", "-n", "-r", "44100", "-c", "2", wav.getAbsolutePath(), "synth", String.valueOf(seconds), "sine", "440");
        if (wav != file) {
            run("ffmpeg", "-v", "error", "-y", "-i", wav.getAbsolutePath(), file.getAbsolutePath());
            wav.delete();
        }
        return file;
    }

    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(command[0] + " failed: " + output, 0, process.waitFor());
        return output;
    }
}
