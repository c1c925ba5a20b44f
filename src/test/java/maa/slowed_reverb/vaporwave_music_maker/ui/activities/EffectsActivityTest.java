/*
 * Robolectric tests of EffectsActivity, the screen that applies a chosen effect to a song and
 * hands the resulting MP3 to AddVideoActivity. Each test builds the screen with intent() and
 * open() on a generated tone or a broken file. It taps catalogue or saved-effect rows found by
 * effectRow(), then waits for the started Intent through TestSupport and checks the MP3 with
 * ffprobe in addVideoMp3Seconds(). Saved effects are seeded through PreferenceHelper under the
 * "allSavedEffects" key before the screen opens, because the screen reads them from there. Dialogs
 * and toasts are read afterwards through ShadowDialog and TestSupport.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.dialogs.CommercialDialogFragment;
import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.PreferenceHelper;
import models.SavedEffect;
import testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Gives every data source a 4000 ms duration and no preparation delay. Without this,
        // Robolectric's fake MediaPlayer would not know the file and could not prepare it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    /** The intent with which MainActivity opens the screen on the song. */
    private static Intent intent(File song) {
        // The three extras are the song path, its file Uri and the display name the screen passes
        // on to AddVideoActivity.
        return new Intent(RuntimeEnvironment.getApplication(), EffectsActivity.class)
                .putExtra("audioPath", song.getAbsolutePath())
                .putExtra("audioUri", Uri.fromFile(song).toString())
                .putExtra("originalSongName", "My Song");
    }

    private static void waitUntilSongRead(EffectsActivity activity) {
        // The screen hides its contentLoading view (INVISIBLE) once the player has read the song,
        // so that change marks when the screen is usable.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.contentLoading).getVisibility() == View.INVISIBLE);
    }

    /** Opens the screen as MainActivity does; a WAV is awaited until the player has read it. */
    private EffectsActivity open(File song) {
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class, intent(song)).setup().get();
        // Only WAV files are awaited, so MP3 and broken inputs return as soon as setup() finishes.
        if (song.getName().endsWith(".wav"))
            waitUntilSongRead(activity);
        return activity;
    }

    private static View effectRow(EffectsActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.effectsRc);
        // A RecyclerView binds holders only for laid-out rows. Each position is therefore scrolled
        // to and laid out before findViewHolderForAdapterPosition is asked for it, which would
        // otherwise return null. The first row whose buttonEffect text equals the name is
        // returned.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            TestSupport.layout(list);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.buttonEffect)).getText().toString().equals(name)) return row;
        }
        // Fails the test with the missing name instead of a NullPointerException later.
        throw new AssertionError("no effect named " + name);
    }

    private static void tapEffect(EffectsActivity activity, String name) {
        effectRow(activity, name).findViewById(R.id.llEffect).performClick();
    }

    /** The effect's MP3, handed to AddVideoActivity: its length in seconds, checked to be MP3. */
    private static double addVideoMp3Seconds(Intent next) throws Exception {
        assertEquals(AddVideoActivity.class.getName(), next.getComponent().getClassName());
        // The default true makes the check fail if the extra is absent, so a missing extra cannot
        // pass as false.
        assertFalse(next.getBooleanExtra("isOriginalAudio", true));
        assertEquals("My Song", next.getStringExtra("originalSongName"));
        String path = next.getStringExtra("audioPath");
        assertTrue(path + " exists", new File(path).isFile());
        assertTrue(path.endsWith(".mp3"));
        // With csv=p=0, ffprobe prints the audio stream's codec name and then the format's
        // duration, one per line. Splitting on whitespace yields them at index 0 and 1.
        String[] probe = TestSupport.run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries",
                "stream=codec_name:format=duration", "-of", "csv=p=0", path).trim().split("\\s+");
        assertEquals("mp3", probe[0]);
        return Double.parseDouble(probe[1]);
    }

    private static String dialogText(Dialog dialog) {
        // Every loader dialog in these tests shows its message in a TextView with id text.
        return ((TextView) dialog.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void inAppTabListsTheCatalogueWithAdLabels() throws Exception {
        EffectsActivity activity = open(TestSupport.tone(folder.getRoot(), "My Song.wav", 1));

        // The in-app catalogue has 16 entries. Effects that need an ad show proLabel1 reading "
        // AD" with a leading space, and the others keep it GONE.
        assertEquals(16, ((RecyclerView) activity.findViewById(R.id.effectsRc)).getAdapter().getItemCount());
        TextView adLabel = effectRow(activity, "Slowed impulse").findViewById(R.id.proLabel1);
        assertEquals(View.VISIBLE, adLabel.getVisibility());
        assertEquals(" AD", adLabel.getText().toString());
        assertEquals(View.GONE, effectRow(activity, "8D audio").findViewById(R.id.proLabel1).getVisibility());
    }

    @Test
    public void anFfmpegEffectOpensAddVideoWithItsMp3AndTheDialogCloses() throws Exception {
        EffectsActivity activity = open(TestSupport.tone(folder.getRoot(), "My Song.wav", 3));

        tapEffect(activity, "8D audio");
        // The 8D effect keeps the 3-second length within 0.2 s. The loader is then read to confirm
        // its message and that it was dismissed.
        assertEquals(3.0, addVideoMp3Seconds(TestSupport.waitForStartedActivity(60000)), 0.2);
        Dialog loader = ShadowDialog.getLatestDialog();
        assertEquals("Applying 8D effect…", dialogText(loader));
        assertFalse(loader.isShowing());
    }

    @Test
    public void aSoxEffectIsEncodedToMp3() throws Exception {
        EffectsActivity activity = open(TestSupport.tone(folder.getRoot(), "My Song.wav", 3));

        tapEffect(activity, "Slowed + reverb");
        // speed 0.8 stretches 3 s to 3.75 s, and the reverb adds its tail.
        double seconds = addVideoMp3Seconds(TestSupport.waitForStartedActivity(60000));
        assertTrue(seconds + " s", seconds > 3.7 && seconds < 4.5);
        // The latest dialog is the MP3 conversion loader, the last step before AddVideoActivity is
        // started.
        assertEquals("Converting to MP3…", dialogText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void anEffectThatAsksForAnAdIsAppliedAfterTheAdWaterfallFails() throws Exception {
        EffectsActivity activity = open(TestSupport.tone(folder.getRoot(), "My Song.wav", 3));

        tapEffect(activity, "Slowed impulse");
        double seconds = addVideoMp3Seconds(TestSupport.waitForStartedActivity(60000));
        assertTrue(seconds + " s", seconds > 3.5);
        // The first dialog shown is the ad loader. It must be dismissed, and the effect must still
        // produce an MP3, even though no ad could be served.
        Dialog adLoader = ShadowDialog.getShownDialogs().get(0);
        assertEquals("Loading…", dialogText(adLoader));
        assertFalse(adLoader.isShowing());
    }

    @Test
    public void anMp3SongIsConvertedToWavBeforeTheEffect() throws Exception {
        // An MP3 song is not awaited in open(), so the tap happens while the player may still be
        // reading it.
        EffectsActivity activity = open(TestSupport.tone(folder.getRoot(), "My Song.mp3", 3));

        tapEffect(activity, "Indoor echo");
        // The echo's 0.7 rate and 1.1 tempo make 3 s last 3.9 s.
        assertEquals(3.9, addVideoMp3Seconds(TestSupport.waitForStartedActivity(60000)), 0.3);
    }

    @Test
    public void theCommercialEffectsPlayAndApplyATrackFromTheirDialog() throws Exception {
        // A 10-second tone is long enough that the > 15 s bound holds at either speed of the final
        // chain step.
        EffectsActivity activity = open(TestSupport.tone(folder.getRoot(), "My Song.wav", 10));

        for (String effect : Arrays.asList("Japanese commercials", "No vocal Japanese commercials")) {
            tapEffect(activity, effect);
            // Idling the main looper commits the fragment transaction, so the dialog can be found
            // by its "EffectsActivity" tag.
            shadowOf(Looper.getMainLooper()).idle();
            CommercialDialogFragment dialog = (CommercialDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EffectsActivity");
            RecyclerView tracks = dialog.getView().findViewById(R.id.listview);
            TestSupport.layout(tracks);
            assertEquals(2, tracks.getAdapter().getItemCount());
            View row = tracks.findViewHolderForAdapterPosition(1).itemView;
            ImageView play = row.findViewById(R.id.playTrigger);

            play.performClick();
            // Play swaps the row's icon to ic_pause, checked through the drawable's resource id.
            assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
            row.findViewById(R.id.title).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Tapping a track title removes the dialog fragment before the chain runs.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("EffectsActivity"));
            // Vaporwave chill ends each chain: slowed to 0.7-0.8 with 5 s of reverb tail.
            double seconds = addVideoMp3Seconds(TestSupport.waitForStartedActivity(60000));
            // With 5 s of tail, 10 s at 0.8 lasts 12.5 + 5 = 17.5 s and at 0.7 lasts about 14.3 +
            // 5 = 19.3 s, both above 15.
            assertTrue(effect + ": " + seconds + " s", seconds > 15);
        }
    }

    @Test
    public void aCommercialDialogLeftOpenWhileTheAppIsAwayStillPlaysItsTracks() throws Exception {
        // The controller is kept so the activity can be paused and resumed while the dialog is
        // open.
        ActivityController<EffectsActivity> screen = Robolectric.buildActivity(EffectsActivity.class,
                intent(TestSupport.tone(folder.getRoot(), "My Song.wav", 1))).setup();
        EffectsActivity activity = screen.get();
        waitUntilSongRead(activity);
        tapEffect(activity, "Japanese commercials");
        shadowOf(Looper.getMainLooper()).idle();

        // After pause and resume the same tagged fragment must still be there, with a working play
        // button.
        screen.pause().resume();
        CommercialDialogFragment dialog = (CommercialDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EffectsActivity");
        RecyclerView tracks = dialog.getView().findViewById(R.id.listview);
        TestSupport.layout(tracks);
        assertEquals(2, tracks.getAdapter().getItemCount());
        ImageView play = tracks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.playTrigger);
        play.performClick();
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theSongIsReadByAPlayerThatIsReleasedOnceItHasReported() throws Exception {
        // Snapshots the playback threads before the screen opens. The wait below ends once every
        // thread started since then has finished, meaning the player that read the song was
        // released.
        Set<Thread> before = TestSupport.playbackThreads();
        open(TestSupport.tone(folder.getRoot(), "My Song.wav", 1));
        TestSupport.waitUntil(() -> before.containsAll(TestSupport.playbackThreads()));
    }

    @Test
    public void originalTempoAndCreatorEntriesOpenTheirScreens() throws Exception {
        File song = TestSupport.tone(folder.getRoot(), "My Song.wav", 1);
        EffectsActivity activity = open(song);

        tapEffect(activity, "Original audio");
        Intent original = TestSupport.waitForStartedActivity(60000);
        assertEquals(AddVideoActivity.class.getName(), original.getComponent().getClassName());
        // Original audio passes the song's own path with isOriginalAudio true, without rendering
        // anything.
        assertEquals(song.getAbsolutePath(), original.getStringExtra("audioPath"));
        assertTrue(original.getBooleanExtra("isOriginalAudio", false));

        tapEffect(activity, "Tempo / pitch");
        Intent tempo = TestSupport.waitForStartedActivity(60000);
        assertEquals(TempoPitchActivity.class.getName(), tempo.getComponent().getClassName());
        assertEquals(song.getAbsolutePath(), tempo.getStringExtra("audioPath"));

        tapEffect(activity, "Effects creator");
        Intent creator = TestSupport.waitForStartedActivity(60000);
        assertEquals(EffectCreator.class.getName(), creator.getComponent().getClassName());
        File prepared = new File(creator.getStringExtra("audioPath"));
        assertTrue(prepared.getName().endsWith(".wav"));
        // The creator gets a separate prepared .wav. Because the input is already WAV, its byte
        // length matches the source.
        assertEquals(song.length(), prepared.length());
    }

    @Test
    public void savedEffectsListNewestFirstApplyTheirCommandAndCanBeRemoved() throws Exception {
        PreferenceHelper store = new PreferenceHelper(RuntimeEnvironment.getApplication());
        String command = "sox -t wav CDROMANTIC_AUDIO_INPUT_PATH CDROMANTIC_AUDIO_OUTPUT_PATH speed %s reverb 0 50 100 100 0 0 $128000$";
        // "older" is stored first and "newer" second. The list is expected to show them reversed,
        // newest first.
        store.putObjectList("allSavedEffects", new ArrayList<>(Arrays.asList(
                new SavedEffect("older", String.format(command, "2.0")), new SavedEffect("newer", String.format(command, "0.5")))));
        EffectsActivity activity = open(TestSupport.tone(folder.getRoot(), "My Song.wav", 2));

        activity.findViewById(R.id.yourEffects).performClick();
        RecyclerView saved = activity.findViewById(R.id.yourEffectsRecyclerView);
        TestSupport.layout(saved);
        assertEquals(View.GONE, activity.findViewById(R.id.noEffectCreated).getVisibility());
        assertEquals("newer", ((TextView) saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buttonEffect)).getText().toString());

        saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llEffect).performClick();
        // speed 0.5 doubles the 2 s song.
        assertEquals(4.0, addVideoMp3Seconds(TestSupport.waitForStartedActivity(60000)), 0.3);

        // Display position 1 is the stored "older" entry, so only "newer" must remain in the store
        // after removal.
        saved.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.removeEffect).performClick();
        assertEquals(1, saved.getAdapter().getItemCount());
        assertEquals(1, store.getObjectList("allSavedEffects").size());
        assertEquals("newer", store.getObjectList("allSavedEffects").get(0).getName());
        TestSupport.layout(saved);
        saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.removeEffect).performClick();
        assertEquals(0, saved.getAdapter().getItemCount());
        // Once the last effect is removed the list is empty and noEffectCreated becomes visible
        // again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noEffectCreated).getVisibility());
    }

    @Test
    public void removingASavedEffectKeepsTheStoredOrderAndASecondTapOnItsRowIsIgnored() throws Exception {
        PreferenceHelper store = new PreferenceHelper(RuntimeEnvironment.getApplication());
        store.putObjectList("allSavedEffects", new ArrayList<>(Arrays.asList(
                new SavedEffect("first", "speed 1 $128$"), new SavedEffect("second", "speed 1 $128$"), new SavedEffect("third", "speed 1 $128$"))));
        EffectsActivity activity = open(TestSupport.tone(folder.getRoot(), "My Song.wav", 1));
        activity.findViewById(R.id.yourEffects).performClick();
        RecyclerView saved = activity.findViewById(R.id.yourEffectsRecyclerView);
        TestSupport.layout(saved);

        View trash = saved.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.removeEffect);
        trash.performClick();
        // Tapped again before the list has laid out its rows anew.
        trash.performClick();
        assertEquals(2, saved.getAdapter().getItemCount());
        List<SavedEffect> stored = store.getObjectList("allSavedEffects");
        assertEquals(2, stored.size());
        assertEquals("first", stored.get(0).getName());
        assertEquals("third", stored.get(1).getName());
    }

    @Test
    public void withNoSavedEffectTheNoEffectLabelShows() throws Exception {
        // No effects are seeded, so the store holds nothing under "allSavedEffects".
        EffectsActivity activity = open(TestSupport.tone(folder.getRoot(), "My Song.wav", 1));

        activity.findViewById(R.id.yourEffects).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noEffectCreated).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.yourEffectsRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aStepThatFailsClosesTheDialogAndShowsTheToast() throws Exception {
        File broken = new File(folder.getRoot(), "My Song.mp3");
        // A file named .mp3 but holding plain text makes a processing step fail.
        java.nio.file.Files.write(broken.toPath(), "not audio".getBytes());
        EffectsActivity activity = open(broken);

        tapEffect(activity, "8D audio");
        TestSupport.waitUntil(() -> "Something went wrong".equals(TestSupport.latestToast()), 30000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the failure the toast shows, the loader is dismissed and no next screen has been
        // started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
