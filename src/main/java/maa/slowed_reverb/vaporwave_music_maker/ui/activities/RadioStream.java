package maa.slowed_reverb.vaporwave_music_maker.ui.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media.AudioAttributesCompat;

import com.blankj.utilcode.util.StringUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.AppConstants;
import maa.slowed_reverb.vaporwave_music_maker.utils.FocusAwarePlayer;
import maa.slowed_reverb.vaporwave_music_maker.utils.FontUtils;
import maa.slowed_reverb.vaporwave_music_maker.utils.MetadataDisplay;
import maa.slowed_reverb.vaporwave_music_maker.utils.ProgressBarUtils;
import maa.slowed_reverb.vaporwave_music_maker.utils.RadioStations;
import maa.slowed_reverb.vaporwave_music_maker.utils.RandomUtils;

import app.dialogs.LoadingDialog;
import app.dialogs.StationDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import data.GifLinks;

import speed.SpeedMapper;

import models.StationItem;

public class RadioStream extends AppCompatActivity implements MetadataOutput {
    /**
     * The x is a literal suffix and up to two decimals are shown: 1.0 shows as 1x, 0.87 as 0.87x.
     */
    private static final NumberFormat speedFormat = new DecimalFormat("0.##x");
    private static final NumberFormat percentFormat = new DecimalFormat("##%");
    private SeekBar seekBar;
    private TextView minimumText;
    private TextView maximumText;
    private TextView currentText;
    private ImageButton presetResetButton;
    private Button nightcoreButton;
    private Button slowestButton;
    private Button slowerButton;
    private Button slowButton;
    /**
     * The range is 0.25x to 3.00x with 1.00x as the default. resetLabels and initialSpeed repeat
     * these numbers, so change them together.
     */
    private final SpeedMapper speedMapper = new SpeedMapper.Impl(0.25, 3.00, 1.00, 10000);
    private final double initialSpeed = 1.00;

    private ImageView stationsView;
    private TextView loadingText;
    private ImageView closeView;
    private ProgressBar gifLoadingBar;
    private GifImageView gifView;
    private LoadingDialog loadingDialog;
    private StationDialog presetPicker;
    private GifDrawable gifDrawable;
    private GifImageView bgGifView;
    private TextView titleText;

    private FocusAwarePlayer player;
    private MetadataDisplay metadataDisplay;

    private StationItem selectedPreset;
    private String streamUrl = RadioStations.urls[0];
    private String currentStation = "";
    private boolean isPlaying = false;

    private void bindViews() {
        stationsView = findViewById(R.id.stations);
        loadingText = findViewById(R.id.loadingProgress);
        seekBar = findViewById(R.id.seekbar);
        minimumText = findViewById(R.id.minimumText);
        maximumText = findViewById(R.id.maximumText);
        currentText = findViewById(R.id.currentText);
        closeView = findViewById(R.id.closeAll);
        titleText = findViewById(R.id.title);
        gifView = findViewById(R.id.gifView);
        gifLoadingBar = findViewById(R.id.progressGifLoading);
        ProgressBarUtils.tintIndeterminate(gifLoadingBar, getApplicationContext());
        titleText.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        loadingDialog = new LoadingDialog(getApplicationContext(), this);
        bgGifView = findViewById(R.id.gif_bg);
        // Picks one background GIF from GifLinks each time the views are bound.
        String randomBg = GifLinks.getLinks().get(RandomUtils.randomInt(0, GifLinks.getLinks().size() - 1));
        loadBackgroundGif(randomBg);
        playButton = findViewById(R.id.btnPlay);
        playButton.requestFocus();
        playButton.setOnClickListener(this::onPlayPauseClicked);
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
        // Marquee scrolling needs single-line text and the selected state. Without
        // setSelected(true), a long title would only be cut off.
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleText.setSelected(true);
        titleText.setSingleLine(true);
        presetPicker = new StationDialog(getApplicationContext(), this);
        presetResetButton = findViewById(R.id.presetReset);
        nightcoreButton = findViewById(R.id.presetNightcore);
        slowestButton = findViewById(R.id.slowest);
        slowerButton = findViewById(R.id.slower);
        slowButton = findViewById(R.id.slow);
    }

    private ImageButton playButton;
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // While buffering, the play button is hidden and the station and speed controls are
            // disabled. READY and IDLE bring them back.
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    Log.d(AppConstants.logTag, "STATE_BUFFERING");
                    loadingText.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                    disableControls();
                    break;
                case Player.STATE_READY:
                    loadingText.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    Log.d(AppConstants.logTag, "STATE_READY");
                    enableControls();
                    break;
                case Player.STATE_IDLE:
                    Log.d(AppConstants.logTag, "STATE_IDLE");
                    loadingText.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    enableControls();
                    break;
                case Player.STATE_ENDED:
                    // When the stream ends, playback jumps back to the start and playWhenReady is
                    // left unchanged.
                    player.seekTo(0);
                    break;
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Prepare your player for playback, once you have set the player state to ready
            // you can start implementing your play button in your application.
            Log.i("PlaybackParameterDialog", "onLoadingChanged");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups,
                                    TrackSelectionArray trackSelections) {
            // When a track change occurs, it's caught here.
            Log.i("PlaybackParameterDialog", "onTracksChanged");
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // If an error occurs, this method is called. The error contains the type
            // of error that occurred.
            Log.i("PlaybackParameterDialog", "onPlaybackError: " + error.getMessage());
        }
    };

    /**
     * Formats a speed as a label
     *
     * @param speed the speed to work with
     * @return String the speed label
     */
    public static String formatSpeed(double speed) {
        return speedFormat.format(speed);
    }

    /**
     * Basically gets the slider position in a live stream
     *
     * @return double the seekbar speed produced
     */
    private double getSliderSpeed() {
        // Returns 1x until the slider has been bound.
        return seekBar == null
                ? initialSpeed
                : speedMapper.progressToSpeed(seekBar.getProgress());
    }

    /**
     * Creates the listener that applies speed changes made by the user
     *
     * @return the listener
     */
    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                double speed = speedMapper.progressToSpeed(progress);
                // Only drags by the user apply a speed. Preset and reset buttons call setProgress
                // themselves, which arrives here with fromUser false, so those callers call
                // applySliderSpeed explicitly.
                if (fromUser) {
                    // Snaps the slider to the mapper's progress for this speed. Any callback this
                    // triggers is programmatic and is ignored above.
                    setSpeed(speed);
                    applySliderSpeed();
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
     * @param view  The view we are using to perform this action
     */
    private void onPlayPauseClicked(View view) {
        // Just flip the switch lol
        setPlaying(!isPlaying);
    }

    /**
     * @param view  The view we are using to perform this action
     */
    private void onResetClicked(View view) {
        // Setting the progress programmatically skips the user path in the slider listener, so the
        // speed is applied here explicitly.
        setSliderFromSpeed(initialSpeed);
        applySliderSpeed();
    }

    /**
     * @param preset - the preset method
     */
    private void onPresetSelected(StationItem preset) {
        selectedPreset = preset;
        // This builds a new player for the station URL. It must run before the reset click that
        // follows, so that 1x is applied to the new player rather than the old one. The click also
        // brings the slider back in line with the new player's default speed.
        preparePlayer(preset.getUrl());
        // Lil hack, basically to reset the seekbar/ speed
        presetResetButton.performClick();
    }

    /**
     * @param view - the view we are working with
     */
    private void onStationsClicked(View view) {
        if (presetPicker != null) {
            if (!presetPicker.isShowing()) {
                // The dialog opens only if it is not already showing, so repeated taps do not
                // stack dialogs.
                presetPicker.show(this::onPresetSelected);
            }
        }
    }

    /**
     * @param view  The view we are using to perform this action
     */
    private void onCloseClicked(View view) {
        if (player != null) {
            // Playback is stopped before the screen finishes, also while it is still buffering.
            player.setPlayWhenReady(false);
        }
        finish();
    }

    private void setTitleText() {
        titleText.setText(StringUtils.getString(R.string.app_name));
    }

    private void stopPlayback() {
        setPlaying(false);
    }

    /**
     * @param view  The view we are using to perform this action
     */
    private void onSlowClicked(View view) {
        // This is a float literal stored as a double. roundTo2 removes the widening error before
        // the value reaches the player.
        final double slowSpeed = 0.91f;
        setSliderFromSpeed(slowSpeed);
        applySliderSpeed();
    }

    /**
     * @param view  The view we are using to perform this action
     */
    private void onSlowerClicked(View view) {
        final double slowerSpeed = 0.87f;
        setSliderFromSpeed(slowerSpeed);
        applySliderSpeed();
    }

    /**
     * @param view  The view we are using to perform this action
     */
    private void onSlowestClicked(View view) {
        final double slowestSpeed = 0.82f;
        setSliderFromSpeed(slowestSpeed);
        applySliderSpeed();
    }

    /**
     * @param view  The view we are using to perform this action
     */
    private void onNightcoreClicked(View view) {
        final double nightcoreSpeed = 1.2f;
        setSliderFromSpeed(nightcoreSpeed);
        applySliderSpeed();
    }

    /**
     * Handles loading up the background of this activity
     *
     * @param url - the gif url
     */
    private void loadBackgroundGif(final String url) {
        Glide.with(getApplicationContext())
                .asGif()
                .load(url)
                .centerCrop().into(new CustomTarget() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        ToastUtils.showShort(StringUtils.getString(R.string.something_went_wrong));
                    }

                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        onGifReady((com.bumptech.glide.load.resource.gif.GifDrawable) resource, transition);
                    }

                    public void onGifReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, Transition transition) {
                        try {
                            // Create the GIF from the loaded resource
                            gifDrawable = new GifDrawable(resource.getBuffer());
                            gifDrawable.start();
                            // Load the gif
                            bgGifView.setImageDrawable(gifDrawable);
                            // One drawable feeds both views, so they animate in step. The loading
                            // bar hides only after this succeeds.
                            gifView.setImageDrawable(gifDrawable);
                            gifLoadingBar.setVisibility(View.GONE);
                        } catch (IOException e) {
                            // On failure the loading bar stays visible and a toast is shown
                            // instead.
                            e.printStackTrace();
                            ToastUtils.showShort(StringUtils.getString(R.string.something_went_wrong));
                        }
                    }
                });
    }

    /**
     * Moves the slider to the given speed
     *
     * @param speed the speed to show
     */
    private void setSpeed(final double speed) {
        setSliderFromSpeed(speed);
    }

    /**
     * Prepares and starts playing back media. Without this, media can't be heard, therefore this
     * method must be executed before any playback.
     * @param url - the url to the stream
     */
    private void preparePlayer(String url) {
        AudioManager audioManager =
                (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        AudioAttributesCompat audioAttributes =
                new AudioAttributesCompat.Builder()
                        .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                        .build();
        // The player of the station before stops; release gives up its focus first.
        if (player != null) player.release();
        SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder(this).build();
        // The player is wrapped with music/media audio attributes. Its callback is stopPlayback,
        // which pauses and shows the play icon again.
        player = new FocusAwarePlayer(audioAttributes, audioManager, exoPlayer, this::stopPlayback);
        player.addListener(playerListener);
        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
        // This is the MediaSource representing the media to be played.
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource
                .Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(url));
        // Prepare the player with the source.
        player.prepare(videoSource);
        // Play is requested right after prepare, so audio starts as soon as enough has buffered.
        setPlaying(true);
        // This is created before registering as a metadata output, because onMetadata dereferences
        // it.
        metadataDisplay = new MetadataDisplay();
        exoPlayer.addMetadataOutput(this);
    }

    /**
     * This handles converting and applying the speed to our player
     */
    private void applySliderSpeed() {
        double speed = getSliderSpeed();
        updateSpeedLabels(speed);
    }

    /**
     * This handles setting the play state of the application
     *
     * @param isPlaying true if you want to play it else false
     */
    private void setPlaying(boolean isPlaying) {
        // The player is used without a null check, so preparePlayer must have run before this.
        this.isPlaying = isPlaying;
        // Toggle the playback here
        player.setPlayWhenReady(isPlaying);
        if (!this.isPlaying) {
            playButton.setImageResource(R.drawable.ic_play);
        } else {
            playButton.setImageResource(R.drawable.ic_pause);
        }
    }

    /**
     * Sets the speed and the labels accordingly
     * @param speed the speed to apply
     */
    private void updateSpeedLabels(double speed) {
        currentText.setText(formatSpeed(speed));
        // The speed and the pitch both end up as the rounded slider speed, so pitch follows tempo.
        // At 0.87x the audio plays slower and lower.
        applyPitch((float) speed);
        applySpeed((float) speed);
    }

    /**
     * Function will handle setting the seekbar accoridingly
     *
     * @param speed - the speed to show
     */
    private void setSliderFromSpeed(double speed) {
        seekBar.setProgress(speedMapper.speedToProgress(speed));
    }

    /**
     * handles resetting the labels
     */
    private void resetLabels() {
        if (currentText != null) {
            currentText.setText(formatSpeed(initialSpeed));
        }
        if (maximumText != null) {
            // Trailing zeros are dropped, so 3.00 shows as 3x.
            maximumText.setText(formatSpeed(3.00));
        }
        if (minimumText != null) {
            minimumText.setText(formatSpeed(0.25));
        }
        if (seekBar != null) {
            // The maximum is the progress for 3.00x, so the far right of the slider is the top
            // speed.
            seekBar.setMax(speedMapper.speedToProgress(3.00));
            seekBar.setProgress(speedMapper.speedToProgress(initialSpeed));
            // The listener is attached only after the initial progress has been set.
            seekBar.setOnSeekBarChangeListener(createSeekBarListener());
        }
    }

    /**
     * All the buttons baby
     */
    private void initPresetButtons() {
        resetLabels();
        setupPresetClicks();
    }

    /**
     * Sets fonts and click listeners for the speed preset buttons
     */
    private void setupPresetClicks() {
        slowButton.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        if (slowButton != null) {
            slowButton.setOnClickListener(this::onSlowClicked);
        }
        slowerButton.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        if (slowerButton != null) {
            slowerButton.setOnClickListener(this::onSlowerClicked);
        }
        slowestButton.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        if (slowestButton != null) {
            slowestButton.setOnClickListener(this::onSlowestClicked);
        }
        nightcoreButton.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        if (nightcoreButton != null) {
            nightcoreButton.setOnClickListener(this::onNightcoreClicked);
        }
    }

    /**
     * Disables the station and speed controls
     */
    public void disableControls() {
        stationsView.setEnabled(false);
        presetResetButton.setEnabled(false);
        seekBar.setEnabled(false);
        slowerButton.setEnabled(false);
        slowButton.setEnabled(false);
        slowestButton.setEnabled(false);
        nightcoreButton.setEnabled(false);
    }

    /**
     * Enables the station and speed controls
     */
    public void enableControls() {
        stationsView.setEnabled(true);
        presetResetButton.setEnabled(true);
        seekBar.setEnabled(true);
        slowerButton.setEnabled(true);
        slowButton.setEnabled(true);
        slowestButton.setEnabled(true);
        nightcoreButton.setEnabled(true);
    }

    /**
     * Prevents speeds like 1.1333333333334x
     */
    public double roundTo2(double val) {
        // Example: 1.1333 * 100 = 113.33, which rounds to 113 and gives 1.13. Preset float
        // literals such as 0.87f widen to about 0.8700000047 and come back out as 0.87.
        return (int) Math.round(val * 100) / 100d;
    }

    /**
     * Wraps the base context before attaching it
     *
     * @param newBase - the base context
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before it is attached, so every resource lookup in this activity
        // goes through the wrapped context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * We place the pitch here to ensure if any of this changes (pitch/ speed) its rapidly
     * applied
     *
     * @param pitch the pitch to apply
     */
    public void applyPitch(float pitch) {
        double speed = getSliderSpeed();
        // The speed comes from the slider here, not from the argument. The argument only supplies
        // the pitch.
        PlaybackParameters PITCH = new PlaybackParameters((float) roundTo2(speed), (float) roundTo2(pitch));
        this.player.setPlaybackParameters(PITCH);
        // Log Pitch
        Log.d(AppConstants.logTag, player.getPlaybackParameters().pitch + " | " + player.getPlaybackParameters().speed);
    }

    /**
     * We place the speed here to ensure if any of this changes (pitch/ speed) its rapidly
     * applied
     *
     * @param speed the speed to apply
     */
    public void applySpeed(float speed) {
        double pitch = getSliderSpeed();
        // Here the argument is the speed and the slider supplies the pitch.
        PlaybackParameters SPEED = new PlaybackParameters((float) roundTo2(speed), (float) roundTo2(pitch));
        this.player.setPlaybackParameters(SPEED);
        // Log Pitch
        Log.d(AppConstants.logTag, player.getPlaybackParameters().pitch + " | " + player.getPlaybackParameters().speed);
    }

    /**
     * Called when the back button is pressed
     */
    @Override
    public void onBackPressed() {
        closeView.performClick();
        super.onBackPressed();
    }

    /**
     * Method for overriding, and setting up the initial application state
     *
     * @param savedInstanceState The last saved instance state of the Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_stream);
        // Views must be bound before preparePlayer, because setPlaying changes the play button's
        // icon.
        bindViews();
        /*
           Initializes everything needed for app startup
         */
        preparePlayer(streamUrl);
        // This runs after preparePlayer. It only moves the slider programmatically, so nothing
        // changes the player's speed until the user acts.
        initPresetButtons();
        // Set on click listener
        if (presetResetButton != null) {
            // onPresetSelected relies on performClick on this button, so this listener must be set
            // for a station change to reset the speed.
            presetResetButton.setOnClickListener(this::onResetClicked);
        }
        stationsView.setOnClickListener(this::onStationsClicked);
        closeView.setOnClickListener(this::onCloseClicked);
    }

    /**
     * When the app is revisited, call this
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * When the app is paused, call this
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stream, its decoder and the audio focus end with the screen.
        if (player != null)
            player.release();
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {
        // Update the title from the stream metadata
        metadataDisplay.updateMetadata(titleText, metadata, this::setTitleText);
    }
}
