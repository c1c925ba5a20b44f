/*
 * Lets the user tune speed, reverb, five reverb-shape controls and an output bitrate, then renders
 * the song with those settings. Seek bar listeners turn raw progress into the shown values and
 * into the speedPercent and reverbPercent fields; the other controls are read straight from their
 * bars at save time. Saving runs processAudio on an RxJava io thread. There a SoX command writes
 * an intermediate WAV, and FFmpegKit encodes it to MP3 at the chosen bitrate while its statistics
 * update the loading dialog. The main thread then shows an interstitial and opens AddVideoActivity
 * with the MP3 and a path-free copy of the SoX command.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.Statistics;
import com.blankj.utilcode.util.ToastUtils;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.vtech.audio.helper.SoxCommandLib;

import java.util.ArrayList;

import audio.command.SoxCommands;
import app.dialogs.LoadingDialog;
import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.ui.views.seekbars.FloatSeekBar;
import maa.slowed_reverb.vaporwave_music_maker.ui.views.seekbars.SimpleSeekBar;
import maa.slowed_reverb.vaporwave_music_maker.utils.AdManager;
import maa.slowed_reverb.vaporwave_music_maker.utils.AppConstants;
import maa.slowed_reverb.vaporwave_music_maker.utils.AppHelper;
import maa.slowed_reverb.vaporwave_music_maker.utils.CacheFileCreator;
import maa.slowed_reverb.vaporwave_music_maker.utils.FontUtils;
import maa.slowed_reverb.vaporwave_music_maker.utils.MetadataReader;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.observers.DisposableSingleObserver;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class EffectCreator extends AppCompatActivity {

    /**
     * Source audio path and song title, both taken from the launching intent in initViews;
     * inputPath is also read for metadata in onCreate.
     */
    private String inputPath;
    private String songName;

    /**
     * Length reported by MetadataReader for inputPath; updateProgress divides FFmpeg's reported
     * time by it, and a value of zero or less shows the message without a percentage.
     */
    private long audioDuration;

    private TextView hfDampingLabel, roomScaleLabel, stereoDepthLabel, preDelayLabel, wetGainLabel, bitrateLabel;
    private TextView speedValueView, reverbValueView, hfDampingValueView, roomScaleValueView, stereoDepthValueView, preDelayValueView, wetGainValueView;
    private SimpleSeekBar speedSeekBar, reverbSeekBar, hfDampingSeekBar, roomScaleSeekBar, stereoDepthSeekBar, preDelaySeekBar;
    private FloatSeekBar wetGainSeekBar;

    private Button saveButton;

    /**
     * Starts at 100 to match the speed bar's initial progress of 100, which mapToRange turns into
     * 100; processAudio passes it as a factor, so 100 becomes 1.0f.
     */
    private int speedPercent = 100;
    /**
     * Defaults to 0, matching the reverb bar's starting progress.
     */
    private int reverbPercent;

    /**
     * After processAudio runs, holds the template with placeholder paths and a bitrate suffix,
     * which openAddVideo forwards.
     */
    private String soxCommand;

    private LoadingDialog loadingDialog;
    private MaterialSpinner bitrateSpinner;
    private ArrayList bitrateNames;
    /**
     * Bits per second, defaulting to 128000 to match the first spinner entry; bitrateToString and
     * the suffix appended in processAudio both read it.
     */
    private int bitrate = 128000;

    private AdManager adManager;


    /**
     * Converts a value in min..max into a 0..100 percentage using integer arithmetic, e.g. val 50
     * in 0..100 gives (50-0)*100/100 = 50; max equal to min would divide by zero.
     */
    private int toProgress(int val, int min, int max, int step) {
        return (val - min) * 100 / (max - min);
    }

    /**
     * Shows the loading dialog, runs processAudio on an io thread and handles its outcome on the
     * main thread. An error dismisses the dialog and shows the exception message as a toast, while
     * success hands the MP3 path to the ad step.
     */
    private void applyEffect(String path) {
        loadingDialog.show(StringUtils.getString(R.string.applying_reverb_effect));

        Single.create(emitter -> processAudio(path, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver() {
                    @Override
                    public void onSuccess(Object result) {
                        showAdThenOpenEditor((String) result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Appending "" turns a null message into the text "null" rather than
                        // passing null to the toast.
                        ToastUtils.showShort(e.getMessage() + "");
                        Log.d(AppConstants.logTag, "createEffect throw error : " + e.getMessage());
                    }

                    // Dismisses the dialog before the interstitial so it does not sit over the ad;
                    // both ad outcomes run the same cleanup and navigation, so the editor opens
                    // whether or not the ad appears.
                    public void showAdThenOpenEditor(String path) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        adManager.showInterstitial(new AdManager.AdCallback() {
                            @Override
                            public void onAdFailed() {
                                Log.d(AppConstants.logTag, "CORRECT NAME = " + AppHelper.buildFileName(songName, ".mp3"));
                                AppHelper.checkFoldersDeleted();
                                openAddVideo(path);
                            }

                            @Override
                            public void onAdClosed() {
                                Log.d(AppConstants.logTag, "CORRECT NAME = " + AppHelper.buildFileName(songName, ".mp3"));
                                AppHelper.checkFoldersDeleted();
                                openAddVideo(path);
                            }
                        });
                    }
                });
    }

    /**
     * Maps the four bitrates the spinner offers to FFmpeg's kilobit notation, e.g. 192000 gives
     * "192k"; any other value falls back to "128k".
     */
    private String bitrateToString(int bitrate) {
        if (bitrate == 128000)
            return "128k";
        else if (bitrate == 192000)
            return "192k";
        else if (bitrate == 256000)
            return "256k";
        else if (bitrate == 320000)
            return "320k";
        else
            return "128k";
    }

    /**
     * Scales a 0..100 progress linearly onto from..to with rounding, then truncates toward zero to
     * a multiple of step. For speed (to 100, from 60), progress 50 gives round(50*40/100) = 20,
     * plus 60 = 80, and progress 0 gives 60. For wet gain (10, -10), progress 50 gives 0 and
     * progress 0 gives -10.
     */
    private int mapToRange(int progress, int to, int from, int step) {
        return (Math.round(progress * (to - from) / 100f) + from) / step * step;
    }

    /**
     * Opens AddVideoActivity with the processed MP3 path, flags marking it as effect output rather
     * than the original audio, the song title, and the placeholder SoX template for reuse there.
     */
    private void openAddVideo(String path) {
        Intent i = new Intent(this, AddVideoActivity.class);
        i.putExtra("audioPath", path);
        i.putExtra("isOriginalAudio", false);
        i.putExtra("isEffectCreator", true);
        i.putExtra("originalSongName", songName);
        i.putExtra("SoXCommand", soxCommand);
        startActivity(i);
    }

    /**
     * Reads the intent extras, binds the views and sets starting positions: speed 100, reverb 0,
     * HF damping 50, room scale and stereo depth 100, pre-delay 0 and wet gain 0.0. onCreate
     * attaches the progress listeners only after this method returns.
     */
    private void initViews(){
        inputPath = getIntent().getStringExtra("audioPath");
        songName = getIntent().getStringExtra("originalSongName");
        Log.d(AppConstants.logTag, "originalSongName = " + songName);

        loadingDialog = new LoadingDialog(getApplicationContext(), this);

        TextView title = findViewById(R.id.bigTitle);
        title.setTypeface(FontUtils.loadMolotFont(getApplicationContext()), Typeface.BOLD_ITALIC);

        speedSeekBar = findViewById(R.id.seekBarSpeed);
        speedSeekBar.setMax(100);
        speedSeekBar.setProgress(100);

        reverbSeekBar = findViewById(R.id.seekBarReverb);
        reverbSeekBar.setMax(100);
        reverbSeekBar.setProgress(0);

        hfDampingSeekBar = findViewById(R.id.seekBarHFDamping);
        hfDampingSeekBar.setMax(100); // Adjusted for a step of 1%
        // toProgress(50, 0, 100, 1) is 50, so damping starts halfway.
        hfDampingSeekBar.setProgress(toProgress(50, 0, 100, 1));

        roomScaleSeekBar = findViewById(R.id.seekBarRoomScale);
        roomScaleSeekBar.setMax(100); // Adjusted for a step of 1%
        roomScaleSeekBar.setProgress(toProgress(100, 0, 100, 1));

        stereoDepthSeekBar = findViewById(R.id.seekBarStereoDepth);
        stereoDepthSeekBar.setMax(100); // Adjusted for a step of 1%
        stereoDepthSeekBar.setProgress(toProgress(100, 0, 100, 1));

        preDelaySeekBar = findViewById(R.id.seekBarPreDelay);
        preDelaySeekBar.setMax(200); // Adjusted for a step of 1ms (200ms range)
        // toProgress(0, 0, 200, 1) is 0, so pre-delay starts at the bottom of its range.
        preDelaySeekBar.setProgress(toProgress(0, 0, 200, 1));

        wetGainSeekBar = findViewById(R.id.seekBarWetGain);
        wetGainSeekBar.setValue(0.0f); // Initial point for wet gain

        speedValueView = findViewById(R.id.speedValue);
        speedValueView.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);

        reverbValueView = findViewById(R.id.reverbValue);
        reverbValueView.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);

        hfDampingValueView = findViewById(R.id.HFDampingValue);
        hfDampingValueView.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);

        roomScaleValueView = findViewById(R.id.roomScaleValue);
        roomScaleValueView.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);

        stereoDepthValueView = findViewById(R.id.stereoDepthValue);
        stereoDepthValueView.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);

        preDelayValueView = findViewById(R.id.preDelayValue);
        preDelayValueView.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);

        wetGainValueView = findViewById(R.id.wetGainValue);
        wetGainValueView.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);

        hfDampingLabel = findViewById(R.id.tv_hf_damping);
        AppHelper.marqueeText(hfDampingLabel);

        roomScaleLabel = findViewById(R.id.tv_room_scale);
        AppHelper.marqueeText(roomScaleLabel);

        stereoDepthLabel = findViewById(R.id.tv_stereo_depth);
        AppHelper.marqueeText(stereoDepthLabel);

        preDelayLabel = findViewById(R.id.tv_pre_delay);
        AppHelper.marqueeText(preDelayLabel);

        wetGainLabel = findViewById(R.id.tv_wet_gain);
        AppHelper.marqueeText(wetGainLabel);

        bitrateLabel = findViewById(R.id.tv_bitrate);
        AppHelper.marqueeText(bitrateLabel);

        // bitrateNames and bitrateValues are parallel lists. The spinner shows the names and
        // onBitrateSelected uses the selected position to index the values, so both must be filled
        // in the same order.
        bitrateSpinner = findViewById(R.id.bitrateChooser);
        bitrateNames = new ArrayList<>();
        ArrayList bitrateValues = new ArrayList<>();
        bitrateNames.add("128kbps");
        bitrateValues.add(128000);
        bitrateNames.add("192kbps");
        bitrateValues.add(192000);
        bitrateNames.add("256kbps");
        bitrateValues.add(256000);
        bitrateNames.add("320kbps");
        bitrateValues.add(320000);

        bitrateSpinner.setItems(bitrateNames);
        bitrateSpinner.setOnItemSelectedListener((view, position, id, item) -> onBitrateSelected(bitrateValues, view, position, id, item));

        saveButton = findViewById(R.id.saveAsAudio);
        saveButton.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);

    }

    /**
     * Runs on the io thread. Creates a WAV in the temp folder for the SoX output and an MP3 in the
     * output folder, applies SoX from the input to the WAV, then encodes the WAV to MP3. Any
     * exception, including one from file creation, is passed to emitter.onError instead of
     * propagating.
     */
    private void processAudio(String inputPath, SingleEmitter emitter) {
        try {
            String inputPathNoSpaces = CacheFileCreator.createFile("audioNoSpace" + System.currentTimeMillis() + "_.wav", AppConstants.tempFolderSuffix).getAbsolutePath();
            String outputPath = CacheFileCreator.createFile("final_" + System.currentTimeMillis() + "_.mp3", AppConstants.romanticFolder).getAbsolutePath();

            // Speed goes in as a factor (80 becomes 0.8f) and reverb as its mapped percent. The
            // other four controls pass the bars' raw progress, and wet gain is truncated to an
            // int.
            soxCommand = SoxCommands.speedReverbFullCommand(inputPath,
                    inputPathNoSpaces,
                    speedPercent / 100f,
                    reverbPercent,
                    hfDampingSeekBar.getProgress(),
                    roomScaleSeekBar.getProgress(),
                    stereoDepthSeekBar.getProgress(),
                    preDelaySeekBar.getProgress(),
                    (int)wetGainSeekBar.getValue());

            Log.d(AppConstants.logTag, "Effect Creator cmd = " + soxCommand);
            SoxCommandLib.executeCommand(soxCommand);

            //Prepare command for sending to next activity
            soxCommand = soxCommand.replace(inputPath, "CDROMANTIC_AUDIO_INPUT_PATH");
            // Together with the line above, swaps the concrete paths for placeholder tokens so the
            // receiver can substitute its own; the bitrate is then appended between dollar signs,
            // e.g. " $192000$".
            soxCommand = soxCommand.replace(inputPathNoSpaces, "CDROMANTIC_AUDIO_OUTPUT_PATH");
            soxCommand = soxCommand + " $" + bitrate + "$";
            Log.d(AppConstants.logTag, "Effect Creator cmd = " + soxCommand);

            // Registers the statistics callback before the encode starts so that encode reports
            // progress to the dialog.
            enableProgressReporting(loadingDialog);
            // Command to convert .wav to .mp3 with the selected bitrate
            String ffmpegCommand = "-y -i " + inputPathNoSpaces + " -b:a " + bitrateToString(bitrate) + " -map a " + outputPath;
            // Execute the conversion command
            FFmpegKit.execute(ffmpegCommand);

            // FFmpegKit.execute blocks until FFmpeg finishes, so the path is emitted only after
            // encoding has ended.
            emitter.onSuccess(outputPath);
        } catch (Exception e) {
            emitter.onError(e);

        }
    }

    // Bitrate

    private void onBitrateSelected(ArrayList bitrateValues, MaterialSpinner view, int position, long id, Object item) {
        // The position indexes bitrateValues, e.g. position 2 gives 256000; the value is read at
        // the next save.
        bitrate = (Integer) bitrateValues.get(position);
    }

    private void onCloseClicked(View v) {
        finish();
    }

    /**
     * Maps progress onto 60..100 percent and colors the label: exactly 100 is black, below 80
     * orange, 80 to 92 green, 93 to 99 red.
     */
    private void onSpeedChanged(int progress) {
        speedPercent = mapToRange(progress, 100, 60, 1);
        speedValueView.setText(speedPercent + "%");

        if (speedPercent == 100){
            speedValueView.setTextColor(ColorUtils.getColor(R.color.black));
        } else if (speedPercent < 80) {
            speedValueView.setTextColor(ColorUtils.getColor(R.color.md_orange_500));
        } else if (speedPercent < 93) {
            speedValueView.setTextColor(ColorUtils.getColor(R.color.md_green_500));
        } else {
            speedValueView.setTextColor(ColorUtils.getColor(R.color.md_red_500));
        }
    }

    /**
     * Reverb uses progress unchanged as 0..100. Colors: 0 black, 1 to 39 orange, 41 to 69 green;
     * 40, and 70 upward, fall to the red branch.
     */
    private void onReverbChanged(int progress) {
        reverbPercent = mapToRange(progress, 100, 0, 1);
        reverbValueView.setText(reverbPercent + "%");

        if (reverbPercent == 0){
            reverbValueView.setTextColor(ColorUtils.getColor(R.color.black));
        } else if (reverbPercent < 40) {
            reverbValueView.setTextColor(ColorUtils.getColor(R.color.md_orange_500));
        } else if (reverbPercent > 40 && reverbPercent < 70) {
            reverbValueView.setTextColor(ColorUtils.getColor(R.color.md_green_500));
        } else {
            reverbValueView.setTextColor(ColorUtils.getColor(R.color.md_red_500));
        }
    }

    /**
     * This handler and the next three only refresh their labels; processAudio reads the bars'
     * progress directly when saving.
     */
    private void onHfDampingChanged(int progress) {
        hfDampingValueView.setText(progress + "%");
    }

    private void onRoomScaleChanged(int progress) {
        roomScaleValueView.setText(progress + "%");
    }

    private void onStereoDepthChanged(int progress) {
        stereoDepthValueView.setText(progress + "%");
    }

    private void onPreDelayChanged(int progress) {
        preDelayValueView.setText(progress + "ms");
    }

    /**
     * Shows wet gain as whole decibels from -10 to 10, e.g. progress 75 gives round(75*20/100) =
     * 15, minus 10 = 5 dB.
     */
    private void onWetGainChanged(int progress) {
        wetGainValueView.setText(mapToRange(progress, 10, -10, 1) + "dB");
    }


    private void onSaveClicked(View v) {
        applyEffect(inputPath);
    }

    // This function is triggered by FFmpegKitConfig as execution progress (in execution time)
    private void postProgress(LoadingDialog progressDialog, Statistics statistics) {
        // Statistics arrive off the main thread, so the dialog update is posted to the UI thread.
        runOnUiThread(() -> {
            updateProgress(statistics, progressDialog);
        });
    }

    /**
     * Treats the statistics time plus one against audioDuration as a percentage, e.g. time 29 with
     * duration 60 gives 30/60*100 = 50. That number is shown by replacing the ellipsis in the
     * string with " (50%)". At 100 or above, the message is left as it was.
     */
    private void updateProgress(Statistics statistics, LoadingDialog progressDialog) {
        if (audioDuration > 0) {
            double processedTimeSeconds = statistics.getTime() + 1.0;

            // Calculate the progress as a percentage
            double totalDurationSeconds = (float) audioDuration;
            int progress = (int) ((processedTimeSeconds / totalDurationSeconds) * 100);

            // Update the dialog message
            if (progress < 100)
                progressDialog.updateMessage(StringUtils.getString(R.string.change_bitrate).replace("…", " (" + progress + "%)"));
        } else {
            progressDialog.updateMessage(StringUtils.getString(R.string.change_bitrate));
        }
    }

    /**
     * The callback is set on FFmpegKitConfig rather than on one session, so it stays in place for
     * later FFmpegKit runs.
     */
    public void enableProgressReporting(LoadingDialog progressDialog) {
        // Set a progress callback to handle the stats
        FFmpegKitConfig.enableStatisticsCallback(statistics -> postProgress(progressDialog, statistics));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so layouts inflated by this activity pass through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_creator);

        // Must precede the listener wiring below, which uses the views initViews assigns.
        initViews();


        findViewById(R.id.closeAll).setOnClickListener(this::onCloseClicked);
        speedSeekBar.setProgressListener(this::onSpeedChanged);
        reverbSeekBar.setProgressListener(this::onReverbChanged);
        hfDampingSeekBar.setProgressListener(this::onHfDampingChanged);
        roomScaleSeekBar.setProgressListener(this::onRoomScaleChanged);
        stereoDepthSeekBar.setProgressListener(this::onStereoDepthChanged);
        preDelaySeekBar.setProgressListener(this::onPreDelayChanged);
        wetGainSeekBar.setProgressListener(this::onWetGainChanged);

        // Created before the save button is wired, since showAdThenOpenEditor calls it.
        adManager = new AdManager(this);

        saveButton.setOnClickListener(this::onSaveClicked);


        // Read once after setup; updateProgress uses it to turn FFmpeg's time into a percentage.
        audioDuration = MetadataReader.readMetadata(inputPath).duration;

        Log.d(AppConstants.logTag, "AUDIO ==> " + audioDuration);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards pause and resume to the ad manager.
        if (adManager != null) {
            adManager.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adManager != null) {
            adManager.onResume();
        }
    }
}
