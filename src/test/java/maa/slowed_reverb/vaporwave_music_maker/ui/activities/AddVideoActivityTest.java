/*
 * Robolectric tests of the screen that turns an effect's result into a saved audio file, or into
 * an MP4 video over a looping GIF. Each test opens the screen with the extras the effect screens
 * send, waits until Save as video is enabled as the sign that a GIF has loaded, then drives
 * buttons, the format spinner, dialogs and activity results. New outputs are found by comparing
 * the Music or Movies CD_ROMANTIC folder before and after a save, and are checked through the
 * ffmpeg command and TestSupport's probe. Toasts and the progress dialog tell success from
 * failure.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.jaredrummler.materialspinner.MaterialSpinner;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.dialogs.LoadingDialog;
import data.GifLinks;
import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.PreferenceHelper;
import testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AddVideoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The Music/CD_ROMANTIC folder, where tests place their input songs and where the screen
     * writes saved audio.
     */
    private File music;

    @Before
    public void setUp() throws Exception {
        // The rate dialog is tested on its own; elsewhere it would cover the screen after 5 s.
        SPUtils.getInstance().put("key_namerate", true);
        music = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "CD_ROMANTIC");
    }

    /** The intent with which the effect screens open the screen on the song. */
    private static Intent intent(File song, boolean original, boolean creator) {
        // The SoX command is sent only in the creator case; its $128000$ tail is the bitrate, and
        // the save-effect test expects it stored unchanged.
        return new Intent(RuntimeEnvironment.getApplication(), AddVideoActivity.class)
                .putExtra("audioPath", song.getAbsolutePath())
                .putExtra("isOriginalAudio", original)
                .putExtra("isEffectCreator", creator)
                .putExtra("originalSongName", "My Song")
                .putExtra("SoXCommand", creator ? "sox -t wav CDROMANTIC_AUDIO_INPUT_PATH CDROMANTIC_AUDIO_OUTPUT_PATH speed 0.8 $128000$" : null);
    }

    /** Opens the screen on the song and waits for its GIF. */
    private static AddVideoActivity open(File song, boolean original, boolean creator) {
        AddVideoActivity activity = Robolectric.buildActivity(AddVideoActivity.class, intent(song, original, creator)).setup().get();
        waitForGif(activity);
        return activity;
    }

    /** Opens the screen as the effect screens do, on an effect's MP3, and waits for its GIF. */
    private AddVideoActivity open(boolean original, boolean creator) throws Exception {
        // Writes a fresh two-second tone on each call, and the saved video's audio check relies on
        // that 2.0 s length.
        return open(TestSupport.tone(music, "final_1_.mp3", 2), original, creator);
    }

    private static void waitForGif(AddVideoActivity activity) {
        // The save button's enabled state serves as the signal that a GIF has finished loading.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.saveAsVideo).isEnabled());
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void pick(MaterialSpinner spinner, String item) {
        spinner.performClick();
        // The spinner's dropdown is read by reflection under the field name listView, after the
        // click has opened it.
        ListView items = ReflectionHelpers.getField(spinner, "listView");
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(item)) {
                // A name that matches no item leaves the selection unchanged and does not fail.
                items.performItemClick(null, i, i);
                return;
            }
        }
    }

    @Test
    public void aRandomGifLoadsIntoBothViewsAndRandomLoadsAnother() throws Exception {
        AddVideoActivity activity = open(false, false);

        // The random choice, read by reflection from gifLink, must be one of the links shipped in
        // the assets.
        assertTrue(GifLinks.getLinks().contains(ReflectionHelpers.<String>getField(activity, "gifLink")));
        Object drawable = ((ImageView) activity.findViewById(R.id.gifView)).getDrawable();
        assertTrue(drawable instanceof pl.droidsonroids.gif.GifDrawable);
        // The same drawable instance fills both the foreground view and the background view.
        assertSame(drawable, ((ImageView) activity.findViewById(R.id.gif_bg)).getDrawable());

        // A GIF that Glide holds in memory may come back at once, so only the new drawable is awaited.
        activity.findViewById(R.id.randomGif).performClick();
        TestSupport.waitUntil(() -> drawable != ((ImageView) activity.findViewById(R.id.gifView)).getDrawable()
                && activity.findViewById(R.id.saveAsVideo).isEnabled());
    }

    @Test
    public void chooseGifReturnsTheTappedLinkAndClosingChangesNothing() throws Exception {
        AddVideoActivity activity = open(false, false);
        // The link held before choosing is kept to prove that a cancelled chooser leaves it alone.
        String before = ReflectionHelpers.getField(activity, "gifLink");

        activity.findViewById(R.id.chooseGIF).performClick();
        Intent request = nextStarted();
        // The chooser is built from the very intent the screen started, so it receives whatever
        // extras the screen sent.
        GifChooserActivity closed = Robolectric.buildActivity(GifChooserActivity.class, request).setup().get();
        closed.findViewById(R.id.closeAll).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
        // The cancel is handed to the screen by hand, as a result with no data.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(before, ReflectionHelpers.getField(activity, "gifLink"));

        activity.findViewById(R.id.chooseGIF).performClick();
        request = nextStarted();
        GifChooserActivity chooser = Robolectric.buildActivity(GifChooserActivity.class, request).setup().get();
        RecyclerView gifs = chooser.findViewById(R.id.gifRecyclerView);
        TestSupport.layout(gifs);
        assertEquals(GifLinks.getLinks().size(), gifs.getAdapter().getItemCount());
        // Position 2 is the third link in GifLinks.
        gifs.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(GifLinks.getLinks().get(2), result.getStringExtra("gifLink"));
        // The chooser's own result code and intent are passed on, so the screen sees exactly what
        // the tap produced.
        shadowOf(activity).receiveResult(request, shadowOf(chooser).getResultCode(), result);
        waitForGif(activity);
        assertEquals(GifLinks.getLinks().get(2), ReflectionHelpers.getField(activity, "gifLink"));
    }

    @Test
    public void selectGifLoadsAPickedGifThatSavesAsVideoAndRefusesOtherImages() throws Exception {
        AddVideoActivity activity = open(false, false);
        File gif = new File(folder.getRoot(), "mine.gif");
        // ffmpeg draws a 40x30 yellow GIF lasting one second at two frames per second, and a
        // single-frame PNG of the same colour.
        TestSupport.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=yellow:s=40x30:d=1:r=2", gif.getAbsolutePath());
        File png = new File(folder.getRoot(), "photo.png");
        TestSupport.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=yellow:s=40x30", "-frames:v", "1", png.getAbsolutePath());

        activity.findViewById(R.id.selectGIf).performClick();
        Intent gallery = nextStarted();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A PNG coming back from the gallery must be refused with a toast.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals("Please select a GIF", TestSupport.latestToast());

        activity.findViewById(R.id.selectGIf).performClick();
        gallery = nextStarted();
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        waitForGif(activity);
        pl.droidsonroids.gif.GifDrawable loaded = (pl.droidsonroids.gif.GifDrawable) ((ImageView) activity.findViewById(R.id.gifView)).getDrawable();
        // An intrinsic width of 40 shows that the picked file is on screen, not an asset GIF.
        assertEquals(40, loaded.getIntrinsicWidth());
        assertTrue(ReflectionHelpers.<String>getField(activity, "gifLink").endsWith(".gif"));

        File video = saveVideo(activity, R.id.original, 0, 0);
        File frame = new File(folder.getRoot(), "frame.rgb");
        // Dumps the centre 2x2 pixels of the first frame as raw RGB bytes.
        TestSupport.run("ffmpeg", "-v", "error", "-i", video.getAbsolutePath(), "-frames:v", "1", "-vf", "crop=2:2",
                "-f", "rawvideo", "-pix_fmt", "rgb24", frame.getAbsolutePath());
        byte[] rgb = Files.readAllBytes(frame.toPath());
        // The first pixel must be yellow, with high red and green and low blue; the byte array is
        // printed if the check fails.
        assertTrue(Arrays.toString(rgb), (rgb[0] & 0xff) > 200 && (rgb[1] & 0xff) > 200 && (rgb[2] & 0xff) < 60);
        // The second row of the probe output is the audio stream, since the video stream comes
        // first.
        String[] audio = TestSupport.probe(video.getAbsolutePath(), "stream=codec_name,duration").split("\n")[1].split(",");
        assertEquals("aac", audio[0]);
        // The audio keeps the song's two seconds, to within a tenth of a second.
        assertEquals(2.0, Double.parseDouble(audio[1]), 0.1);
    }

    /** Saves the video with the resolution (and, for HD and Full HD, the dialog's choices). */
    private File saveVideo(AddVideoActivity activity, int resolution, int stretch, int quality) {
        File movies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "CD_ROMANTIC");
        // Names present before the save are left out, so exactly the new video is found even after
        // earlier saves in the same test.
        List<String> before = movies.exists() ? Arrays.asList(movies.list()) : List.of();
        activity.findViewById(resolution).performClick();
        activity.findViewById(R.id.saveAsVideo).performClick();
        // A zero stretch means Original, which saves without the options dialog; HD and Full HD
        // open that dialog and need a stretch, a quality and OK.
        if (stretch != 0) {
            Dialog options = ShadowDialog.getLatestDialog();
            options.findViewById(stretch).performClick();
            options.findViewById(quality).performClick();
            options.findViewById(R.id.ok).performClick();
        }
        // Resetting toasts first stops an older Saved toast from ending the wait early; encoding
        // may take up to 60 seconds.
        ShadowToast.reset();
        TestSupport.waitUntil(() -> "Saved".equals(TestSupport.latestToast()), 60000);
        File[] made = movies.listFiles((dir, name) -> !before.contains(name));
        assertEquals(1, made.length);
        return made[0];
    }

    @Test
    public void saveAsVideoMakesAnMp4OfEachResolutionAndClearsTheTempFolders() throws Exception {
        AddVideoActivity activity = open(false, false);

        File original = saveVideo(activity, R.id.original, 0, 0);
        // Original comes out here as 96x64 video with an aac audio stream; trailing commas from
        // the audio row's empty fields are removed before comparing.
        assertEquals("h264,96,64\naac", TestSupport.probe(original.getAbsolutePath(), "stream=codec_name,width,height").replaceAll(",+\n", "\n").replaceAll(",+$", ""));
        File hd = saveVideo(activity, R.id.hd, R.id.stretched, R.id.medium);
        // HD must come out as 1280x720, and Full HD below as 1920x1080.
        assertTrue(TestSupport.probe(hd.getAbsolutePath(), "stream=codec_name,width,height").startsWith("h264,1280,720"));
        File fullHd = saveVideo(activity, R.id.fullhd, R.id.cropped, R.id.high);
        assertTrue(TestSupport.probe(fullHd.getAbsolutePath(), "stream=codec_name,width,height").startsWith("h264,1920,1080"));

        // After all three saves, no CD_ROMANTIC_TEMP folder may remain in Music, Movies or
        // Pictures.
        for (String dir : new String[]{Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_PICTURES})
            assertFalse(new File(Environment.getExternalStoragePublicDirectory(dir), "CD_ROMANTIC_TEMP").exists());
    }

    @Test
    public void withNoGifLoadedYetSaveAsVideoSaysSo() throws Exception {
        // Past a fresh Glide, only the GIF on screen comes back at once; any other loads later.
        Glide.tearDown();
        AddVideoActivity activity = open(false, false);
        // Random is tapped up to 50 times, until a tap leaves the button disabled, meaning a GIF
        // is still loading.
        for (int i = 0; i < 50 && activity.findViewById(R.id.saveAsVideo).isEnabled(); i++)
            activity.findViewById(R.id.randomGif).performClick();

        activity.findViewById(R.id.saveAsVideo).performClick();
        // performClick calls the listener even on a disabled view, so the handler's own check
        // produces this toast.
        assertEquals("The GIF is not loaded yet", TestSupport.latestToast());
    }

    @Test
    public void saveAsAudioWritesEachFormatNamedAfterTheSong() throws Exception {
        AddVideoActivity activity = open(false, false);
        MaterialSpinner formats = activity.findViewById(R.id.audioExtensions);
        String[][] expected = {{"MP3", "mp3", "mp3"}, {"WAV", "wav", "pcm_s16le"}, {"OGG", "ogg", "vorbis"},
                {"AAC", "aac", "aac"}, {"OPUS", "opus", "opus"}, {"FLAC", "flac", "flac"}};
        for (String[] format : expected) {
            // The files already in Music are noted before each format, so each save is told apart
            // from the ones before it.
            List<String> before = Arrays.asList(music.list());
            pick(formats, format[0]);
            ShadowToast.reset();
            activity.findViewById(R.id.saveAsAudio).performClick();
            TestSupport.waitUntil(() -> "Audio saved".equals(TestSupport.latestToast()), 30000);
            // The saved file is named after originalSongName, My Song, and carries the chosen
            // extension.
            File[] made = music.listFiles((dir, name) -> name.startsWith("My Song") && name.endsWith("." + format[1]) && !before.contains(name));
            assertEquals(format[0], 1, made.length);
            // The codec is checked too; for example, WAV must hold pcm_s16le and OGG must hold
            // vorbis.
            assertEquals(format[0], format[2], TestSupport.probe(made[0].getAbsolutePath(), "stream=codec_name"));
        }
    }

    @Test
    public void aSongThatFfmpegCannotReadIsReportedAsSavedNeitherAsAudioNorAsVideo() throws Exception {
        music.mkdirs();
        File song = new File(music, "final_2_.mp3");
        // Text bytes under an .mp3 name give a song that ffmpeg cannot read.
        Files.write(song.toPath(), "not audio".getBytes());
        AddVideoActivity activity = open(song, false, false);
        LoadingDialog progress = ReflectionHelpers.getField(activity, "progressDialog");

        pick(activity.findViewById(R.id.audioExtensions), "WAV");
        ShadowToast.reset();
        activity.findViewById(R.id.saveAsAudio).performClick();
        // Since no toast is expected, failure is detected as the progress dialog having been
        // created and then closed; the dialog field check makes sure it appeared at all.
        TestSupport.waitUntil(() -> ReflectionHelpers.getField(progress, "dialog") != null && !progress.isShowing(), 30000);
        // A failed audio save shows no toast, neither success nor error.
        assertNull(TestSupport.latestToast());
        assertEquals(0, music.listFiles((dir, name) -> name.startsWith("My Song")).length);

        activity.findViewById(R.id.original).performClick();
        activity.findViewById(R.id.saveAsVideo).performClick();
        TestSupport.waitUntil(() -> TestSupport.latestToast() != null, 60000);
        // Unlike the audio path, the video path reports its failure with a toast.
        assertEquals("Something went wrong", TestSupport.latestToast());
    }

    @Test
    public void closingTheScreenReleasesItsPlayer() throws Exception {
        // Playback threads already running before this screen opened are noted, so only the
        // screen's own threads are expected to end.
        Set<Thread> before = TestSupport.playbackThreads();
        ActivityController<AddVideoActivity> screen = Robolectric.buildActivity(AddVideoActivity.class,
                intent(TestSupport.tone(music, "final_1_.mp3", 2), false, false)).setup();
        waitForGif(screen.get());

        screen.pause().stop().destroy();
        // Destroying the screen must end every playback thread it started.
        TestSupport.waitUntil(() -> before.containsAll(TestSupport.playbackThreads()));
    }

    @Test
    public void forOriginalAudioOnlyVideoCanBeSaved() throws Exception {
        AddVideoActivity activity = open(true, false);

        // With original audio only video is offered, so the audio button and the format spinner
        // are disabled and the save-effect button is hidden.
        assertFalse(activity.findViewById(R.id.saveAsAudio).isEnabled());
        assertFalse(activity.findViewById(R.id.audioExtensions).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.saveEffect).getVisibility());
    }

    @Test
    public void theCreatorsEffectIsSavedByNameOnceAndListedInYourEffects() throws Exception {
        AddVideoActivity activity = open(false, true);
        View saveEffect = activity.findViewById(R.id.saveEffect);
        assertEquals(View.VISIBLE, saveEffect.getVisibility());
        // Opening in creator mode stores the saveEffectTutorial key.
        assertTrue(SPUtils.getInstance().contains("saveEffectTutorial"));

        saveEffect.performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.saveEffectBtn).performClick();
        // An empty name is refused with a toast.
        assertEquals("Please type a name for the effect", TestSupport.latestToast());

        saveEffect.performClick();
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.edit_query)).setText("Dreamy");
        named.findViewById(R.id.saveEffectBtn).performClick();
        assertEquals("Effect added", TestSupport.latestToast());
        assertFalse(named.isShowing());
        saveEffect.performClick();
        // A second tap after saving reports that the effect is already saved.
        assertEquals("Effect already saved", TestSupport.latestToast());

        // The stored entry under allSavedEffects keeps the whole SoX command, placeholders and
        // bitrate tail included.
        assertEquals("sox -t wav CDROMANTIC_AUDIO_INPUT_PATH CDROMANTIC_AUDIO_OUTPUT_PATH speed 0.8 $128000$",
                new PreferenceHelper(activity).getObjectList("allSavedEffects").get(0).getPath());
        File song = TestSupport.tone(folder.getRoot(), "any.wav", 1);
        Intent effects = new Intent(RuntimeEnvironment.getApplication(), EffectsActivity.class)
                .putExtra("audioPath", song.getAbsolutePath()).putExtra("audioUri", Uri.fromFile(song).toString());
        EffectsActivity list = Robolectric.buildActivity(EffectsActivity.class, effects).setup().get();
        // The saved effect must then appear by name in EffectsActivity's Your effects list.
        list.findViewById(R.id.yourEffects).performClick();
        RecyclerView saved = list.findViewById(R.id.yourEffectsRecyclerView);
        TestSupport.layout(saved);
        assertEquals("Dreamy", ((TextView) saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buttonEffect)).getText().toString());
    }

    @Test
    public void theRateDialogShowsAfterFiveSecondsUntilAChoiceIsMade() throws Exception {
        SPUtils.getInstance().remove("key_namerate");
        // Later and Close both dismiss the dialog, but only Close stores key_namerate as true.
        for (int choice : new int[]{R.id.laterbtn, R.id.closebtn}) {
            ActivityController<AddVideoActivity> screen = Robolectric.buildActivity(AddVideoActivity.class,
                    new Intent().putExtra("originalSongName", "My Song")).setup();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Dialog rate = ShadowDialog.getLatestDialog();
            assertEquals("Enjoying the app? Rate it!", ((TextView) rate.findViewById(R.id.titledialog)).getText().toString());
            rate.findViewById(choice).performClick();
            assertFalse(rate.isShowing());
            assertEquals(choice == R.id.closebtn, SPUtils.getInstance().getBoolean("key_namerate", false));
            screen.destroy();
        }
        // Clearing the shadow dialogs stops an earlier dialog from passing as a new one.
        ShadowDialog.reset();
        Robolectric.buildActivity(AddVideoActivity.class, new Intent()).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After Close, six seconds pass without any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
