/*
 * Tests the tempo and pitch screen, started with an "audioPath" extra that points at a 3-second
 * WAV tone made with sox in a temporary folder. start builds and sets up the activity, and when a
 * song is given it waits until the end-time label reads 00:03, the tone's length, so the player
 * has read the file. The tests check the play toggle, the presets against the slider and the
 * player's speed and pitch, saving through to AddVideoActivity with the output's duration checked
 * by ffprobe, the release of the player on leaving, and a failed save when no song was given.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Set;

import maa.slowed_reverb.vaporwave_music_maker.R;
import testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class TempoPitchActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the controller rather than the activity so tests can drive pause, stop and destroy
     * themselves.
     */
    private ActivityController<TempoPitchActivity> start(File song) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TempoPitchActivity.class);
        // With a null song no extra is set and start does not wait, as there is no duration to
        // show.
        if (song != null) intent.putExtra("audioPath", song.getAbsolutePath());
        ActivityController<TempoPitchActivity> screen = Robolectric.buildActivity(TempoPitchActivity.class, intent).setup();
        if (song != null)
            TestSupport.waitUntil(() -> "00:03".equals(((TextView) screen.get().findViewById(R.id.player_end_time)).getText().toString()));
        return screen;
    }

    private TempoPitchActivity open(File song) {
        return start(song).get();
    }

    private static String text(TempoPitchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void thePlayerIsPreparedAndThePlayButtonTogglesPlayAndPause() throws Exception {
        TempoPitchActivity activity = open(TestSupport.tone(folder.getRoot(), "song.wav", 3));
        SimpleExoPlayer player = ReflectionHelpers.getField(activity, "player");
        ImageButton play = activity.findViewById(R.id.btnPlay);

        // Playback is requested as soon as the player is prepared, so the button starts on the
        // pause icon.
        assertTrue(player.getPlayWhenReady());
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertFalse(player.getPlayWhenReady());
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(player.getPlayWhenReady());
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Any second from 0 to 3 is accepted, since the clock moves on during the waits.
        assertTrue(text(activity, R.id.time_current).matches("00:0[0-3]"));
    }

    @Test
    public void presetsMoveTheSliderAndThePlayersSpeedAndPitch() throws Exception {
        TempoPitchActivity activity = open(TestSupport.tone(folder.getRoot(), "song.wav", 3));
        SimpleExoPlayer player = ReflectionHelpers.getField(activity, "player");
        SeekBar slider = activity.findViewById(R.id.seekbar);

        assertEquals("0.25x", text(activity, R.id.minimumText));
        assertEquals("3x", text(activity, R.id.maximumText));
        assertEquals("1x", text(activity, R.id.currentText));
        // Progress starts at exactly half the slider's max, where 1x sits even though 0.25x to 3x
        // is not centred on 1.
        assertEquals(slider.getMax() / 2, slider.getProgress());

        int[] buttons = {R.id.slow, R.id.slower, R.id.slowest, R.id.presetNightcore, R.id.presetReset};
        // Labels drop trailing zeros, so the reset reads "1x" and not "1.0x".
        String[] labels = {"0.91x", "0.87x", "0.82x", "1.2x", "1x"};
        float[] speeds = {0.91f, 0.87f, 0.82f, 1.2f, 1f};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(labels[i], text(activity, R.id.currentText));
            PlaybackParameters parameters = player.getPlaybackParameters();
            assertEquals(speeds[i], parameters.speed, 0.001f);
            assertEquals(speeds[i], parameters.pitch, 0.001f);
        }
    }

    @Test
    public void saveWritesTheSongAtTheChosenSpeedAndOpensAddVideo() throws Exception {
        TempoPitchActivity activity = open(TestSupport.tone(folder.getRoot(), "song.wav", 3));

        activity.findViewById(R.id.presetNightcore).performClick();
        activity.findViewById(R.id.save).performClick();
        // The save runs in the background; this polls up to 20 s for the next started activity and
        // takes its intent.
        Intent next = TestSupport.waitForStartedActivity(20000);
        assertEquals(AddVideoActivity.class.getName(), next.getComponent().getClassName());
        // The original name is the file name without its ".wav" extension.
        assertEquals("song", next.getStringExtra("originalSongName"));
        String path = next.getStringExtra("audioPath");
        // The output is an MP3 even though the input was WAV.
        assertTrue(path.endsWith(".mp3"));
        // 1.2x plays 3 s in 2.5 s.
        assertEquals(2.5, Double.parseDouble(TestSupport.probe(path, "format=duration")), 0.1);
        // The progress dialog shown for the save must be closed by the time the next screen
        // starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingTheScreenReleasesItsPlayerAndNeedsNoSong() throws Exception {
        // Playback threads before the screen exists; after destroy, none beyond these may remain.
        Set<Thread> before = TestSupport.playbackThreads();
        start(TestSupport.tone(folder.getRoot(), "song.wav", 3)).pause().stop().destroy();
        TestSupport.waitUntil(() -> before.containsAll(TestSupport.playbackThreads()));

        ActivityController<TempoPitchActivity> withoutSong = start(null);
        // Back is pressed between pause and stop, so a screen with no player must still finish
        // without a crash.
        withoutSong.pause();
        withoutSong.get().onBackPressed();
        withoutSong.stop().destroy();
        assertTrue(withoutSong.get().isFinishing());
    }

    @Test
    public void aFailedSaveClosesTheDialogAndShowsTheToast() {
        // Opened without a song, the screen has no player for the save to read.
        TempoPitchActivity activity = open(null);

        // With no player the save fails, and the toast is polled since the failure is reported
        // after the click.
        activity.findViewById(R.id.save).performClick();
        TestSupport.waitUntil(() -> "Something went wrong".equals(TestSupport.latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // getNextStartedActivity returns null when no activity was started, so AddVideoActivity
        // never opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
