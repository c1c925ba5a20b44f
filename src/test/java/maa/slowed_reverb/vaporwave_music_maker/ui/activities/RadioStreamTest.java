/*
 * Drives the radio screen under Robolectric against three local streams that replace the static
 * station URL list for each test: one with a stream title, one without a title, and one with a
 * different title. Each test opens the screen, idles the main looper until loading ends, then
 * checks what plays, the title shown, the play button's icon, the speed presets and the station
 * picker. Tests read the screen's private "player" field by reflection to see the player's state.
 * setUp swaps the list before any screen is built, and tearDown restores it and closes the streams
 * so later tests see the real stations.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.FocusAwarePlayer;
import maa.slowed_reverb.vaporwave_music_maker.utils.RadioStations;
import radio.LocalStation;
import testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class RadioStreamTest {

    /**
     * A fresh directory for each test, given to every LocalStation as its root; JUnit deletes it
     * after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Read when the instance is built, before setUp replaces the static list, so tearDown can put
     * it back; JUnit builds a new instance for each test.
     */
    private final String[] urls = RadioStations.urls;
    private LocalStation titled;
    private LocalStation untitled;
    private LocalStation other;

    @Before
    public void setUp() throws Exception {
        titled = LocalStation.withTone(folder.getRoot(), "Macintosh Plus - Floral Shoppe");
        // A null title gives the station that the tests expect to show the app name instead of a
        // stream title.
        untitled = LocalStation.withTone(folder.getRoot(), null);
        other = LocalStation.withTone(folder.getRoot(), "Saint Pepsi - Enjoy Yourself");
        // The tests rely on this order: the first url plays on open, and picker positions 1 and 2
        // are expected to play the untitled and the other stream.
        RadioStations.urls = new String[]{titled.url(), untitled.url(), other.url()};
    }

    @After
    public void tearDown() {
        // Restored before the closes, so the list is back even if a close throws.
        RadioStations.urls = urls;
        titled.close();
        untitled.close();
        other.close();
    }

    private static String text(RadioStream activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the radio as MainActivity does and waits until the first station plays. */
    private static RadioStream open() {
        // setup() runs create, start and resume; the wait then idles the looper until the spinner
        // is gone and the stations button is enabled, failing after 20 s.
        RadioStream activity = Robolectric.buildActivity(RadioStream.class).setup().get();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.loadingProgress).getVisibility() == View.GONE
                && activity.findViewById(R.id.stations).isEnabled());
        return activity;
    }

    @Test
    public void theFirstStationPlaysWithItsStreamTitleAndPlayToggles() {
        RadioStream activity = open();
        // Tied to the private field name "player"; renaming that field breaks these tests.
        FocusAwarePlayer player = ReflectionHelpers.getField(activity, "player");

        // The title comes from the stream after playback starts, so it is polled rather than
        // checked once.
        TestSupport.waitUntil(() -> text(activity, R.id.title).equals("Macintosh Plus - Floral Shoppe"));
        assertTrue(activity.findViewById(R.id.seekbar).isEnabled());
        ImageButton play = activity.findViewById(R.id.btnPlay);
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // The icon changes at once on a click, but the player's state changes asynchronously, so
        // each icon check is followed by a polled player check.
        TestSupport.waitUntil(player::isPlaying);
        play.performClick();
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        TestSupport.waitUntil(() -> !player.isPlaying());
        play.performClick();
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        TestSupport.waitUntil(player::isPlaying);
    }

    @Test
    public void aPickedStationPlaysAtOneTimesWithoutATitleShowsTheAppName() {
        RadioStream activity = open();
        TestSupport.waitUntil(() -> text(activity, R.id.title).equals("Macintosh Plus - Floral Shoppe"));
        // Slowing first makes the later "1x" prove that picking a station resets the speed.
        activity.findViewById(R.id.slowest).performClick();
        assertEquals("0.82x", text(activity, R.id.currentText));

        activity.findViewById(R.id.stations).performClick();
        Dialog stations = ShadowDialog.getLatestDialog();
        RecyclerView list = stations.findViewById(R.id.radioStationList);
        // Without a measure and layout the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null.
        TestSupport.layout(list);
        assertEquals(RadioStations.names.length, list.getAdapter().getItemCount());
        // Position 1 is the second picker entry, expected to play the stream with no title.
        TextView second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title);
        assertEquals(RadioStations.names[1], second.getText().toString());
        second.performClick();

        assertFalse(stations.isShowing());
        assertEquals("1x", text(activity, R.id.currentText));
        FocusAwarePlayer player = ReflectionHelpers.getField(activity, "player");
        assertEquals(1f, player.getPlaybackParameters().speed, 0.001f);
        // With no stream title the title view is expected to fall back to the app name.
        TestSupport.waitUntil(() -> text(activity, R.id.title).equals("Vaporwave Music Maker"));
    }

    @Test
    public void anotherStationStopsTheOneThatWasPlaying() {
        RadioStream activity = open();
        // Kept as its own reference because picking a station may put a new player in the field,
        // which the test reads again after the switch.
        FocusAwarePlayer first = ReflectionHelpers.getField(activity, "player");
        TestSupport.waitUntil(first::isPlaying);

        activity.findViewById(R.id.stations).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.radioStationList);
        TestSupport.layout(list);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.title).performClick();

        // Checked straight after the click, without idling the looper, so the old stream must stop
        // synchronously.
        assertFalse(first.isPlaying());
        TestSupport.waitUntil(() -> text(activity, R.id.title).equals("Saint Pepsi - Enjoy Yourself"));
        FocusAwarePlayer second = ReflectionHelpers.getField(activity, "player");
        TestSupport.waitUntil(second::isPlaying);
        // Checked again once the new stream plays, so the old one has not started again.
        assertFalse(first.isPlaying());
        assertEquals("Saint Pepsi - Enjoy Yourself", text(activity, R.id.title));
    }

    @Test
    public void closingWhileBufferingOrDestroyingTheScreenLeavesNoStreamPlaying() {
        // Closed right after it is made, while its stream is still buffering.
        RadioStream closed = Robolectric.buildActivity(RadioStream.class).create().get();
        // create() alone never resumes the screen, so the stream is still buffering when close is
        // clicked.
        FocusAwarePlayer buffering = ReflectionHelpers.getField(closed, "player");
        SimpleExoPlayer stream = ReflectionHelpers.getField(buffering, "player");
        closed.findViewById(R.id.closeAll).performClick();
        // Waiting until the stream is ready shows that finishing buffering after close does not
        // start playback.
        TestSupport.waitUntil(() -> stream.getPlaybackState() == Player.STATE_READY);
        assertFalse(buffering.isPlaying());

        // Playback threads before the second screen exists; after destroy, no thread outside this
        // set may remain, i.e. the screen's player was released.
        Set<Thread> before = TestSupport.playbackThreads();
        ActivityController<RadioStream> screen = Robolectric.buildActivity(RadioStream.class).setup();
        FocusAwarePlayer player = ReflectionHelpers.getField(screen.get(), "player");
        TestSupport.waitUntil(player::isPlaying);
        screen.pause().stop().destroy();
        TestSupport.waitUntil(() -> before.containsAll(TestSupport.playbackThreads()));
    }

    @Test
    public void speedPresetsSetThePlayersSpeedAndPitch() {
        RadioStream activity = open();
        FocusAwarePlayer player = ReflectionHelpers.getField(activity, "player");

        int[] buttons = {R.id.slow, R.id.slower, R.id.slowest, R.id.presetNightcore, R.id.presetReset};
        // Pitch is expected to equal speed for each preset, so the two move together.
        float[] speeds = {0.91f, 0.87f, 0.82f, 1.2f, 1f};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            PlaybackParameters parameters = player.getPlaybackParameters();
            assertEquals(speeds[i], parameters.speed, 0.001f);
            assertEquals(speeds[i], parameters.pitch, 0.001f);
        }
    }

    @Test
    public void closeAndBackStopPlaybackAndFinish() {
        // The same check runs once for the close button and once for back, each with a newly
        // opened screen.
        for (boolean back : new boolean[]{false, true}) {
            RadioStream activity = open();
            FocusAwarePlayer player = ReflectionHelpers.getField(activity, "player");
            TestSupport.waitUntil(player::isPlaying);

            if (back) activity.onBackPressed();
            else activity.findViewById(R.id.closeAll).performClick();
            assertTrue(activity.isFinishing());
            TestSupport.waitUntil(() -> !player.isPlaying());
        }
    }
}
