/*
 * Previews a song at a chosen rate and exports it with FFmpeg. onCreate reads the audio path from
 * the intent, binds views, builds a looping ExoPlayer, and then wires the speed seekbar and the
 * preset buttons. The speed seekbar holds the rate: presets and user drags set its progress,
 * getCurrentRate reads it back through the SpeedMapper, and updateSpeedLabels pushes that one
 * value to the player as both speed and pitch. Saving runs exportAudio on an RxJava io thread,
 * which copies the source and calls FFmpeg with the same value for pitch and tempo. The resulting
 * path then goes to AddVideoActivity on the main thread.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.StringUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.arthenica.ffmpegkit.FFmpegKit;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.SingleEmitter;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Locale;

import app.dialogs.LoadingDialog;

import audio.command.FfmpegCommands;

import data.GifLinks;

import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.AppConstants;
import maa.slowed_reverb.vaporwave_music_maker.utils.CacheFileCreator;
import maa.slowed_reverb.vaporwave_music_maker.utils.FileNames;
import maa.slowed_reverb.vaporwave_music_maker.utils.FontUtils;
import maa.slowed_reverb.vaporwave_music_maker.utils.RandomUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import speed.SpeedMapper;

public class TempoPitchActivity extends AppCompatActivity {

    /**
     * Pattern with a literal x suffix and at most two decimals, in the default locale: 1.0 prints
     * as 1x, 0.5 as 0.5x, 1.25 as 1.25x.
     */
    private static final NumberFormat speedFormat = new DecimalFormat("0.##x");
    private SimpleExoPlayer player;
    private String audioPath;
    private GifDrawable gifDrawable;
    private GifImageView gifBackground;
    private LoadingDialog loadingDialog;
    private Handler handler;
    private SeekBar seekbar, seekBarSpeed;
    private TextView minimumSpeed, currentSpeed, maximumSpeed, time_current, player_end_time;
    /**
     * Mirrors the play state last set through setPlaying; the once-a-second progress loop stops
     * rescheduling itself as soon as this is false.
     */
    private boolean playing = false;
    private ImageButton btnPlay;
    private Button save;

    public static String formatSpeed(double v) {
        return speedFormat.format(v);
    }

    /**
     * Converts between seekbar progress and playback rate in both directions; the 0.25 and 3.0
     * passed here match the minimum and maximum labels set in initSpeedControls.
     */
    private final SpeedMapper speedScale = new SpeedMapper.Impl(0.25, 3.0, 1.0, 10000);

    /**
     * The rate is always read back from the seekbar progress, so it is quantized to what the
     * mapper can represent; before the seekbar is bound it falls back to normal speed.
     */
    private double getCurrentRate() {
        if (seekBarSpeed == null) {
            return 1.0;
        }
        return speedScale.progressToSpeed(seekBarSpeed.getProgress());
    }

    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                double speed = speedScale.progressToSpeed(progress);

                // Only user drags are applied here, because programmatic setProgress calls report
                // fromUser as false; the setProgress inside setRate therefore re-enters this
                // listener without looping.
                if (fromUser) {
                    setRate(speed);
                    updateSpeedDisplay();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    /**
     * Hands the exported file to the next screen; the original song name is taken from the source
     * path, not from the exported file.
     */
    private void openAddVideo(String filePath) {
        Intent intent = new Intent(this, AddVideoActivity.class);
        intent.putExtra("audioPath", filePath);
        intent.putExtra("isOriginalAudio", false);
        intent.putExtra("isEffectCreator", false);
        intent.putExtra("originalSongName", FileUtils.getFileNameNoExtension(audioPath));
        startActivity(intent);
    }

    /**
     * Order matters: setupProgressBar reads the player duration, so this runs only after the
     * player has been prepared.
     */
    private void setupViews() {
        setupPlayButton();
        setupProgressBar();
        bindTimeViews();
    }

    private void setupPlayButton() {
        // Initialize and configure the play/pause button
        btnPlay = findViewById(R.id.btnPlay);
        btnPlay.requestFocus();
        btnPlay.setOnClickListener(this::onPlayClicked);
    }

    private void setupProgressBar() {
        // Initialize the SeekBar for progress tracking
        seekbar = findViewById(R.id.mediacontroller_progress);
        seekbar.requestFocus();
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean changed) {
                // Ignores programmatic updates from the progress loop; only user moves seek,
                // converting seconds of progress to milliseconds (e.g. 42 becomes 42000).
                if (!changed) return;
                player.seekTo(progress * 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Set the max value based on the duration of the media
        seekbar.setMax(0);
        // The max is in whole seconds; it is refreshed again by updateProgress once the player is
        // ready and reports a real duration.
        seekbar.setMax((int) player.getDuration() / 1000);
    }

    private void bindTimeViews() {
        time_current = findViewById(R.id.time_current);
        player_end_time = findViewById(R.id.player_end_time);
    }


    private void bindViews() {
        seekBarSpeed = findViewById(R.id.seekbar);
        minimumSpeed = findViewById(R.id.minimumText);
        maximumSpeed = findViewById(R.id.maximumText);
        currentSpeed = findViewById(R.id.currentText);
        ImageView closeAll = findViewById(R.id.closeAll);

        save = findViewById(R.id.save);
        save.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        closeAll.setOnClickListener(this::onCloseClicked);

        TextView title = findViewById(R.id.title);
        title.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);

        loadingDialog = new LoadingDialog(getApplicationContext(), this);
        gifBackground = findViewById(R.id.gif_bg);
        // Picks one link from the GifLinks list with RandomUtils and loads it as the animated
        // background.
        loadBackgroundGif(GifLinks.getLinks().get(RandomUtils.randomInt(0, GifLinks.getLinks().size() - 1)));
    }

    private void onPlayClicked(View view) {
        setPlaying(!playing);
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void onSaveClicked(View view) {
        loadingDialog.show(StringUtils.getString(R.string.saving));
        // The same rate is used for pitch and tempo, so the export changes both together, just
        // like the preview.
        double speed = getCurrentRate();
        runExport(speed, speed);
    }

    /**
     * Runs inside the emitter callback. The outcome is one value passed to the emitter: a file
     * path, or the caught exception through emitter.onError.
     */
    private void exportAudio(double pitch, double tempo, SingleEmitter emitter) {
        try {

            // The millisecond timestamp keeps each export's temporary input and output names
            // distinct from earlier runs.
            String cleanName = "input_" + System.currentTimeMillis() + "_.mp3";
            File tempInFile = CacheFileCreator.create(cleanName, AppConstants.tempFolderSuffix);
            cleanName = "output_" + System.currentTimeMillis() + "_.mp3";
            File tempOutFile = CacheFileCreator.create(cleanName, AppConstants.romanticFolder);

            // FFmpeg works on a copy of the source in the temp folder, so the original file is
            // only read.
            FileUtils.copy(audioPath, tempInFile.getAbsolutePath());

            // Default used when the player has not reported an audio format or reports a sample
            // rate of zero.
            int sampleRate = 44100;

            if (player.getAudioFormat() != null && player.getAudioFormat().sampleRate != 0) {
                sampleRate = player.getAudioFormat().sampleRate;
            }

            // Build and run the FFmpeg command
            FFmpegKit.execute(FfmpegCommands.tempoAsetrateArgs(tempInFile.getAbsolutePath(), tempOutFile.getAbsolutePath(), pitch, tempo, sampleRate));

            cleanName = FileNames.createUniqueName(audioPath, ".mp3");
            File exportedFile = CacheFileCreator.create(cleanName, AppConstants.romanticFolder);
            // On a successful copy to the unique name, the temporary output is removed and the
            // final path is emitted; if the copy fails, the temporary output path is emitted
            // instead, so a result is still delivered.
            if (FileUtils.copy(tempOutFile.getAbsolutePath(), exportedFile.getAbsolutePath())) {
                FileUtils.delete(tempOutFile);
                emitter.onSuccess(exportedFile.getAbsolutePath());
            } else {
                emitter.onSuccess(tempOutFile.getAbsolutePath());
            }


        } catch (Exception e) {

            // Any exception from file creation, copying or the command ends the Single through
            // onError.
            emitter.onError(e);
        }
    }

    /**
     * Presets only move the seekbar; because that change is not from the user, the listener does
     * not apply it, so updateSpeedDisplay is called to push the new rate to the labels and the
     * player.
     */
    private void onSlowClicked(View view) {
        setSeekProgress(0.91f);
        updateSpeedDisplay();
    }

    private void onSlowerClicked(View view) {
        setSeekProgress(0.87f);
        updateSpeedDisplay();
    }

    private void onSlowestClicked(View view) {
        setSeekProgress(0.82f);
        updateSpeedDisplay();
    }

    /**
     * Same flow as the slow presets, but with a rate above normal.
     */
    private void onNightcoreClicked(View view) {
        setSeekProgress(1.2f);
        updateSpeedDisplay();
    }

    /**
     * Returns both speed and pitch to normal.
     */
    private void onResetClicked(View view) {
        setSeekProgress(1);
        updateSpeedDisplay();
    }

    /**
     * Glide decodes the GIF and its raw byte buffer is rebuilt as a pl.droidsonroids GifDrawable,
     * which is started and shown; a failure there is only printed and leaves the background empty.
     */
    private void loadBackgroundGif(String gifUrl) {
        Glide.with(getApplicationContext()).asGif().load(gifUrl).centerCrop().into(new CustomTarget() {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
                try {
                    com.bumptech.glide.load.resource.gif.GifDrawable gifResource = (com.bumptech.glide.load.resource.gif.GifDrawable) resource;
                    gifDrawable = new GifDrawable(gifResource.getBuffer());
                    gifDrawable.start();
                    gifBackground.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
    }

    /**
     * Moving the seekbar is how a rate is stored; getCurrentRate later reads it back from there.
     */
    private void setRate(double rate) {
        setSeekProgress(rate);
    }

    /**
     * Builds the player, registers the listener, wraps the file in a looping source and prepares
     * it; only afterwards are the views set up and playback started, because both need a prepared
     * player.
     */
    private void preparePlayer(Uri path) {
        player = new SimpleExoPlayer.Builder(this).build();

        player.addListener(playerListener);

        // Opening the file data source resolves the URI that is handed to the media source; the
        // source is closed right after, since the factory creates its own data sources for
        // loading.
        DataSpec dataSpec = new DataSpec(path);
        FileDataSource fileDataSource = new FileDataSource();
        try {
            fileDataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }

        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(
                        this, Util.getUserAgent(this, getString(R.string.app_name)));


        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(fileDataSource.getUri());
        try {
            fileDataSource.close();
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }

        // Looping makes playback restart at the end instead of stopping, so the preview plays
        // continuously.
        LoopingMediaSource loopingSource = new LoopingMediaSource(mediaSource);
        player.prepare(loopingSource);
        setupViews();
        setPlaying(true);
    }

    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            Log.i("PlaybackParameterDialog", "onLoadingChanged");
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:
                    break;

                case Player.STATE_BUFFERING:
                    break;

                // Once ready the duration is known, so the seekbar max and time labels are
                // refreshed here.
                case Player.STATE_READY:
                    updateProgress();
                    break;

                case Player.STATE_ENDED:
                    // Rewinds to the start if the player ever reports the end despite the looping
                    // source.
                    player.seekTo(0);

                    break;
            }
        }


        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.i("PlaybackParameterDialog", "onTracksChanged");
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.i("PlaybackParameterDialog", "onPlaybackError: " + error.getMessage());
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }
    };


    /**
     * Runs the export and then handles the result in the observer. Both the success path and the error path
     * close the loading dialog before anything else is shown.
     */
    private void runExport(double pitch, double tempo) {
        // exportAudio runs on the io scheduler and the observer runs on the main thread, which is
        // needed to touch the dialog, show toasts and start the next activity.
        Single.create(emitter -> {
                    exportAudio(tempo, pitch, emitter);
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver() {
                    @Override
                    public void onSuccess(Object o) {

                        // Deletes the directory at the external music path plus the temp suffix
                        // after every successful export.
                        FileUtils.delete(FileUtils.getFileByPath(PathUtils.getExternalMusicPath() + AppConstants.tempFolderSuffix));

                        if (o == null) {
                            ToastUtils.showShort(StringUtils.getString(R.string.something_went_wrong));
                        }

                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        openAddVideo((String) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        ToastUtils.showShort(StringUtils.getString(R.string.something_went_wrong));
                    }
                });
    }

    private void updateSpeedDisplay() {
        double currentRate = getCurrentRate();
        updateSpeedLabels(currentRate);
    }

    /**
     * Updates the flag before calling updateProgress, because the progress loop checks it on each
     * tick; pausing only swaps the icon, and the loop ends on its next tick.
     */
    private void setPlaying(boolean playing) {

        this.playing = playing;
        player.setPlayWhenReady(playing);

        if (!this.playing) {
            btnPlay.setImageResource(R.drawable.ic_play);
        } else {
            updateProgress();
            btnPlay.setImageResource(R.drawable.ic_pause);
        }
    }

    /**
     * Both calls receive the same value, so after the second one the player speed and pitch both
     * equal the rate rounded to hundredths.
     */
    private void updateSpeedLabels(double rate) {
        currentSpeed.setText(formatSpeed(rate));

        applyPitch((float) rate);
        applySpeed((float) rate);
    }

    /**
     * Refreshes the labels at once, then starts a runnable on a lazily created handler that
     * updates the seekbar and times and reschedules itself every 1000 ms while the player exists
     * and is playing.
     */
    private void updateProgress() {

        // Update the max value of the SeekBar based on the duration of the media
        seekbar.setMax((int) player.getDuration() / 1000);
        // Also, update the current time and end time TextViews
        time_current.setText(formatTime((int) player.getCurrentPosition()));
        player_end_time.setText(formatTime((int) player.getDuration()));

        // Create a Handler to run the update every second
        if (handler == null) {
            handler = new Handler();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (player != null && playing) {
                    // Update the max value (in case the duration changes)
                    seekbar.setMax((int) player.getDuration() / 1000);
                    // Update the current position of the SeekBar (in seconds)
                    int currentPosition = (int) player.getCurrentPosition() / 1000;
                    seekbar.setProgress(currentPosition);
                    // Update the text views for current and end times
                    time_current.setText(formatTime((int) player.getCurrentPosition()));
                    player_end_time.setText(formatTime((int) player.getDuration()));
                    // Schedule the next update
                    handler.postDelayed(this, 1000); // Update every second
                }
            }
        });
    }

    /**
     * Uses the mapper's inverse so a rate such as 0.91 lands on the matching seekbar position.
     */
    private void setSeekProgress(double speed) {
        seekBarSpeed.setProgress(speedScale.speedToProgress(speed));
    }

    /**
     * Each view is null-checked, so this tolerates a layout without those views; the seekbar max
     * is the progress for 3.0 and it starts at the progress for 1.0.
     */
    private void initSpeedControls() {

        if (currentSpeed != null) currentSpeed.setText(formatSpeed(1.0));
        if (maximumSpeed != null) maximumSpeed.setText(formatSpeed(3.0));
        if (minimumSpeed != null) minimumSpeed.setText(formatSpeed(0.25));

        if (seekBarSpeed != null) {
            seekBarSpeed.setMax(speedScale.speedToProgress(3.0));
            seekBarSpeed.setProgress(speedScale.speedToProgress(1.0));
            seekBarSpeed.setOnSeekBarChangeListener(createSeekBarListener());
        }
    }

    private void initSpeedAndPresets() {
        initSpeedControls();
        setupPresetButtons();
    }

    private void setupPresetButtons() {
        Button slow = findViewById(R.id.slow);
        slow.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        slow.setOnClickListener(this::onSlowClicked);

        Button slower = findViewById(R.id.slower);
        slower.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        slower.setOnClickListener(this::onSlowerClicked);

        Button slowest = findViewById(R.id.slowest);
        slowest.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        slowest.setOnClickListener(this::onSlowestClicked);

        Button nightcoreButton = findViewById(R.id.presetNightcore);
        nightcoreButton.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        nightcoreButton.setOnClickListener(this::onNightcoreClicked);

        Button resetButton = findViewById(R.id.presetReset);
        resetButton.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        resetButton.setOnClickListener(this::onResetClicked);
    }

    /**
     * Integer division splits the milliseconds into parts: 65000 gives 01:05, and 3725000 gives 1
     * hour, 2 minutes, 5 seconds, printed as 1:02:05; the hours field appears only when nonzero.
     */
    private String formatTime(int miliseconds) {

        final StringBuilder stringBuilder = new StringBuilder();

        final Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());

        final int seconds = (miliseconds / 1000) % 60;

        final int minutes = (miliseconds / (1000 * 60)) % 60;

        final int hours = (miliseconds / (1000 * 60 * 60));

        stringBuilder.setLength(0);

        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Multiplies by 100, rounds and divides back: 0.876 becomes 87.6, then 88, then 0.88.
     */
    public double roundToHundredths(double value) {
        return (int) Math.round(value * 100) / 100d;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with ViewPump so its inflation interceptors apply to this screen's
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Builds parameters with the rounded current seekbar rate as speed and the rounded argument as
     * pitch, then logs pitch and speed as the player now reports them.
     */
    public void applyPitch(float pitchChange) {

        PlaybackParameters p = new PlaybackParameters((float) roundToHundredths(getCurrentRate()), (float) roundToHundredths(pitchChange));
        player.setPlaybackParameters(p);
        Log.d(AppConstants.logTag, player.getPlaybackParameters().pitch + " | " + player.getPlaybackParameters().speed);
    }

    /**
     * Mirror of applyPitch: the argument becomes the speed and the current seekbar rate becomes
     * the pitch.
     */
    public void applySpeed(float speedChange) {

        PlaybackParameters p = new PlaybackParameters((float) roundToHundredths(speedChange), (float) roundToHundredths(getCurrentRate()));
        player.setPlaybackParameters(p);
        Log.d(AppConstants.logTag, player.getPlaybackParameters().pitch + " | " + player.getPlaybackParameters().speed);
    }


    @Override
    public void onBackPressed() {
        // Playback is paused before leaving; the player itself is released in onDestroy.
        if (player != null)
            player.setPlayWhenReady(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tempo_pitch);


        audioPath = getIntent().getStringExtra("audioPath");
        bindViews();
        // Without an audio path no player is created and the speed controls stay unset.
        if (audioPath != null) {
            preparePlayer(Uri.fromFile(new File(audioPath)));
            initSpeedAndPresets();
        }

        save.setOnClickListener(this::onSaveClicked);
    }

    @Override
    protected void onDestroy() {
        // Dismissing first keeps the dialog from outliving the activity while an export is still
        // running.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The player and its once-a-second updates end with the screen.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (player != null)
            player.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Goes through setPlaying so the button icon and the progress updates stay in step with
        // the player. A screen opened without a song has no player.
        if (player != null && player.isPlaying()) setPlaying(false);
    }

    @Override
    protected void onResume() {
        // Playback is not resumed here; after a pause the user restarts it with the play button.
        super.onResume();
    }
}
