/*
 * Robolectric tests of the EffectCreator screen, each opened by open() on a generated 2-second
 * WAV. The first test moves each SeekBar and reads back its label's text and colour band through
 * move(). The other two press Save through saveAndWait() and inspect the Intent that is started
 * next. That Intent carries the SoX command string and an MP3 path, which is checked with ffprobe
 * for its duration and bit rate.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import maa.slowed_reverb.vaporwave_music_maker.R;
import testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class EffectCreatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds the Intent with the same audioPath and originalSongName extras the screen reads.
     * setup() takes the activity through create, start and resume, so its views and listeners are
     * ready when it returns.
     */
    private EffectCreator open() throws Exception {
        File song = TestSupport.tone(folder.getRoot(), "prepared.wav", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectCreator.class)
                .putExtra("audioPath", song.getAbsolutePath()).putExtra("originalSongName", "My Song");
        return Robolectric.buildActivity(EffectCreator.class, intent).setup().get();
    }

    /** Moves a bar and returns its label's text and colour. */
    private static String move(EffectCreator activity, int bar, int progress, int label) {
        ((SeekBar) activity.findViewById(bar)).setProgress(progress);
        // The label is read after setProgress, so it shows whatever the bar's change listener
        // wrote for that progress.
        TextView view = activity.findViewById(label);
        int color = view.getCurrentTextColor();
        // Maps the text colour onto one of four named resource colours. Any other colour yields
        // "other", so an unexpected colour fails the assertEquals calls instead of matching a
        // band.
        String band = color == color(R.color.black) ? "black" : color == color(R.color.md_orange_500) ? "orange"
                : color == color(R.color.md_green_500) ? "green" : color == color(R.color.md_red_500) ? "red" : "other";
        return view.getText() + " " + band;
    }

    /**
     * Resolves the colour resource against the application context, giving the packed ARGB int
     * that getCurrentTextColor() is compared with.
     */
    private static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    @Test
    public void eachLabelFollowsItsBarWithTheSpeedAndReverbColourBands() throws Exception {
        EffectCreator activity = open();

        // The speed pairs fit label = round(60 + 0.4 × progress). Progress 48 gives 79.2, shown as
        // 79 in orange. Progress 50 gives 80, where green starts. Progress 82 gives 92.8, shown as
        // 93 in red. Progress 100 gives 100 in black.
        assertEquals("60% orange", move(activity, R.id.seekBarSpeed, 0, R.id.speedValue));
        assertEquals("79% orange", move(activity, R.id.seekBarSpeed, 48, R.id.speedValue));
        assertEquals("80% green", move(activity, R.id.seekBarSpeed, 50, R.id.speedValue));
        assertEquals("93% red", move(activity, R.id.seekBarSpeed, 82, R.id.speedValue));
        assertEquals("100% black", move(activity, R.id.seekBarSpeed, 100, R.id.speedValue));

        // The reverb label equals the progress. The expected bands are orange at 39, red at 40,
        // green at 55, red again at 70 and black at 0.
        assertEquals("39% orange", move(activity, R.id.seekBarReverb, 39, R.id.reverbValue));
        assertEquals("40% red", move(activity, R.id.seekBarReverb, 40, R.id.reverbValue));
        assertEquals("55% green", move(activity, R.id.seekBarReverb, 55, R.id.reverbValue));
        assertEquals("70% red", move(activity, R.id.seekBarReverb, 70, R.id.reverbValue));
        assertEquals("0% black", move(activity, R.id.seekBarReverb, 0, R.id.reverbValue));

        // These bars are checked only for their text prefix, so their colours are not pinned down.
        assertTrue(move(activity, R.id.seekBarHFDamping, 30, R.id.HFDampingValue).startsWith("30% "));
        assertTrue(move(activity, R.id.seekBarRoomScale, 45, R.id.roomScaleValue).startsWith("45% "));
        assertTrue(move(activity, R.id.seekBarStereoDepth, 60, R.id.stereoDepthValue).startsWith("60% "));
        assertTrue(move(activity, R.id.seekBarPreDelay, 150, R.id.preDelayValue).startsWith("150ms "));
        // The wet gain pairs fit progress / 5 − 10. Progress 0 gives −10 dB and progress 75 gives
        // 15 − 10 = 5 dB.
        assertTrue(move(activity, R.id.seekBarWetGain, 0, R.id.wetGainValue).startsWith("-10dB "));
        assertTrue(move(activity, R.id.seekBarWetGain, 75, R.id.wetGainValue).startsWith("5dB "));
    }

    private static Intent saveAndWait(EffectCreator activity) {
        activity.findViewById(R.id.saveAsAudio).performClick();
        // Waits up to 30 000 ms because the rendering finishes off the main thread before the next
        // activity is started.
        return TestSupport.waitForStartedActivity(30000);
    }

    @Test
    public void saveRendersTheMp3AndHandsOnTheReusableSoxCommand() throws Exception {
        EffectCreator activity = open();
        ((SeekBar) activity.findViewById(R.id.seekBarSpeed)).setProgress(50);

        Intent next = saveAndWait(activity);
        assertEquals(AddVideoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isEffectCreator", false));
        assertEquals("My Song", next.getStringExtra("originalSongName"));
        // The command keeps placeholder tokens for the input and output paths rather than real
        // paths. The bitrate in bits per second sits between dollar signs, and the 0.8 speed comes
        // from the bar's progress of 50.
        assertEquals("sox -t wav CDROMANTIC_AUDIO_INPUT_PATH CDROMANTIC_AUDIO_OUTPUT_PATH speed 0.8 reverb 0 50 100 100 0 0 $128000$",
                next.getStringExtra("SoXCommand"));
        String mp3 = next.getStringExtra("audioPath");
        // 80% speed plays 2 s in 2.5 s; the untouched spinner's first item gives 128 kbps.
        assertEquals(2.5, Double.parseDouble(TestSupport.probe(mp3, "format=duration")), 0.1);
        // ±8000 bps allows for the encoder's measured bit rate drifting from the nominal 128 kbps.
        assertEquals(128000, Integer.parseInt(TestSupport.probe(mp3, "format=bit_rate")), 8000);
        // The loading dialog shown while saving must be dismissed once the next screen is
        // launched.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theBitrateSpinnerSetsTheBitrate() throws Exception {
        EffectCreator activity = open();
        MaterialSpinner spinner = activity.findViewById(R.id.bitrateChooser);
        spinner.performClick();
        // Reads the spinner's field named listView by reflection to reach the items of its popup,
        // which performClick() has just opened.
        ListView items = ReflectionHelpers.getField(spinner, "listView");
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Clicks only the entry whose text is "320kbps". If none matches, nothing is clicked
            // and the assertions below fail on the default 128 kbps.
            if (items.getAdapter().getItem(i).toString().equals("320kbps")) items.performItemClick(null, i, i);
        }

        Intent next = saveAndWait(activity);
        // The chosen bitrate reaches the command in bits per second, 320 kbps becoming $320000$.
        assertTrue(next.getStringExtra("SoXCommand").endsWith(" $320000$"));
        assertEquals(320000, Integer.parseInt(TestSupport.probe(next.getStringExtra("audioPath"), "format=bit_rate")), 8000);
    }
}
