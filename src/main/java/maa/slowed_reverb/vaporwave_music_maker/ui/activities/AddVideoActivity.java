/*
 * Plays a processed audio file on a loop beside an animated GIF background, and saves the audio
 * either alone in a chosen format or combined with the GIF into an MP4 through FFmpegKit. The
 * intent supplies the audio path, the SoX command and the song name. The GIF comes from a random
 * GifLinks entry, from GifChooserActivity's result, or from a local picture picked through
 * MediaPicker, and its raw bytes are kept in gifBytes for export. The playing flag keeps the
 * player, the GIF animation and a once-a-second seek bar refresh in step. Both save buttons show
 * an interstitial first, and its callback calls saveAudioFile or startExport; FFmpeg work runs on
 * an RxJava io thread and its result comes back on the main thread, where the loading dialog is
 * dismissed.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media.AudioAttributesCompat;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Statistics;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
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
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

import audio.command.FfmpegCommands;

import data.GifLinks;

import app.dialogs.AddEffectDialog;
import app.dialogs.LoadingDialog;
import app.dialogs.SaveOptionsDialog;
import app.dialogs.SaveOptionsDialog.Speed;
import app.dialogs.SaveOptionsDialog.StretchMode;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.constant.MemoryConstants;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;

import maa.slowed_reverb.vaporwave_music_maker.MainActivity;
import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.AdManager;
import maa.slowed_reverb.vaporwave_music_maker.utils.AppConstants;
import maa.slowed_reverb.vaporwave_music_maker.utils.AppHelper;
import maa.slowed_reverb.vaporwave_music_maker.utils.CacheFileCreator;
import maa.slowed_reverb.vaporwave_music_maker.utils.FocusAwarePlayer;
import maa.slowed_reverb.vaporwave_music_maker.utils.FontUtils;
import maa.slowed_reverb.vaporwave_music_maker.utils.MediaPicker;
import maa.slowed_reverb.vaporwave_music_maker.utils.PreferenceHelper;
import maa.slowed_reverb.vaporwave_music_maker.utils.ProgressBarUtils;
import maa.slowed_reverb.vaporwave_music_maker.utils.RandomUtils;

import models.SavedEffect;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.observers.DisposableSingleObserver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class AddVideoActivity extends AppCompatActivity {

    /**
     * Tag for the player listener's log lines; the other logs in this class use
     * AppConstants.logTag.
     */
    private final String logTag = "AddVideoActivity";
    /**
     * Created in preparePlayer, which first releases any earlier one; it stays null when no audio
     * path arrives, which is why the close, back and destroy paths check it.
     */
    private FocusAwarePlayer player;
    private String originalSongName;
    private String audioPath;
    /**
     * SoX command from the intent. In this class it is only logged and stored with a saved effect;
     * it is never run here.
     */
    private String soxCommand;
    private SeekBar progressSeekBar;
    private ImageButton playButton, saveEffectButton;
    /**
     * Whether playback should run; the refresh loop in startProgressUpdates stops at its next tick
     * once this turns false.
     */
    private boolean playing = false;
    private GifImageView gifView;
    private TextView currentTimeText, endTimeText;
    private GifDrawable gifDrawable;
    /**
     * GIF duration in whole seconds, floored and never below 1.
     */
    private int durationSeconds = 1;
    /**
     * Untyped list of saved effects. It is reloaded from savedEffectsStore each time the effect
     * dialog opens, so a new entry is appended to what is already stored.
     */
    private ArrayList savedEffects;
    private RadioGroup resolutionGroup;
    private RadioButton originalRadio, hdRadio, fullHdRadio;
    /**
     * Current GIF source: a URL from GifLinks or the chooser, or a local file path.
     * prepareAndExport fetches it again when no bytes are cached.
     */
    private String gifLink;
    private LoadingDialog progressDialog;
    private ProgressBar progressBar;
    /**
     * Export size, HD until the radio group changes it. HD and FULLHD go through the options
     * dialog and videoScaleCommand; ORIGINAL goes through videoPadCommand.
     */
    private Resolution resolution = Resolution.HD;
    private PreferenceHelper savedEffectsStore;
    /**
     * Set after one effect is saved; from then on the save-effect button only shows a toast.
     */
    private boolean effectSaved = false;
    /**
     * Lower-case default, but the spinner stores its upper-case labels. saveAudioFile compares
     * case-insensitively, and the conversion lower-cases the extension.
     */
    private String audioFormat = "mp3";
    private MaterialSpinner formatSpinner;
    private Button chooseGifButton, saveAsVideoButton, saveAsAudioButton, randomGifButton, selectGifButton;
    /**
     * True when the audio is unprocessed; onCreate then disables the audio save button and the
     * format spinner, leaving only video export.
     */
    private boolean originalAudio;
    private boolean effectCreator;
    /**
     * Audio duration in ms, taken from the player in startProgressUpdates; it is the denominator
     * of the FFmpeg progress percentage.
     */
    private int videoDurationMs = 0;
    private SaveOptionsDialog encodingDialog;
    private AddEffectDialog effectsDialog;
    /**
     * Created lazily by the first startProgressUpdates call and cleared in onDestroy.
     */
    private Handler uiHandler;
    /**
     * Encoder preset and stretch mode for scaled exports. onEncodingOptionsChosen overwrites both,
     * while ORIGINAL exports always use ULTRAFAST.
     */
    private Speed encodingPreset = Speed.ULTRAFAST;
    private StretchMode stretchMode = StretchMode.STRETCHED;
    private GifImageView gifBackgroundView;
    /**
     * True when the current GIF came from a file; createVideo then uses localGifPath directly
     * instead of writing gifBytes to a temp file.
     */
    private boolean gifFromLocal = false;
    private MediaPicker mediaPicker;
    private String localGifPath;
    /**
     * Raw bytes of the current GIF, set by both load paths, so prepareAndExport can export without
     * a second download.
     */
    private byte[] gifBytes;
    private AdManager adManager;


    /**
     * Output size chosen by the radio group; videoScaleCommand receives the HD and FULLHD values.
     */
    public enum Resolution {
        ORIGINAL, HD, FULLHD;
    }

    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to this screen's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Reads the intent, starts looping playback when an audio path is present, loads a random GIF
     * and wires every button. The rate dialog is scheduled 5 seconds out unless the preference
     * key_namerate is already true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_video);
        bindViews();
        // Intent extras: audioPath, SoXCommand and originalSongName, plus two flags that read as
        // false when missing.
        audioPath = getIntent().getStringExtra("audioPath");
        soxCommand = getIntent().getStringExtra("SoXCommand");
        originalSongName = getIntent().getStringExtra("originalSongName");
        originalAudio = getIntent().getBooleanExtra("isOriginalAudio", false);
        effectCreator = getIntent().getBooleanExtra("isEffectCreator", false);
        Log.d(AppConstants.logTag, "SoX Command = " + soxCommand);
        Log.d(AppConstants.logTag, "Audio Path = " + audioPath + " / original song name = " + originalSongName + " / is original audio = " + originalAudio);
        // The save-effect button and its tap-target hint appear only when the screen is opened
        // from the effect creator.
        if (effectCreator) {
            saveEffectButton.setVisibility(View.VISIBLE);
            AppHelper.showTapTarget(
                    AddVideoActivity.this,
                    saveEffectButton,
                    StringUtils.getString(R.string.save_effect_msg),
                    StringUtils.getString(R.string.save_effect),
                    "saveEffectTutorial"
            );
        }
        // Without an audio path no player is built.
        if (audioPath != null)
            preparePlayer(Uri.fromFile(new File(audioPath)));
        // Index drawn between 0 and the last index of GifLinks, so the first background varies
        // between visits.
        gifLink = (String) GifLinks.getLinks().get(RandomUtils.randomInt(0, GifLinks.getLinks().size() - 1));
        loadGifFromUrl(gifLink);
        randomGifButton.setOnClickListener(this::onRandomGifClicked);
        adManager = new AdManager(this);
        saveAsVideoButton.setOnClickListener(this::onSaveVideoClicked);
        // Unprocessed audio can only be exported as video.
        if (originalAudio) {
            saveAsAudioButton.setEnabled(false);
            formatSpinner.setEnabled(false);
        }
        // The spinner labels double as the extension handed to the converter; only MP3 takes the
        // direct path in saveAudioFile.
        ArrayList<String> formats = new ArrayList<>();
        formats.add("MP3");
        formats.add("WAV");
        formats.add("OGG");
        formats.add("AAC");
        formats.add("OPUS");
        formats.add("FLAC");

        formatSpinner.setItems(formats);
        formatSpinner.setOnItemSelectedListener((view, position, id, item) -> onAudioFormatSelected(formats, view, position, id, item));

        saveAsAudioButton.setOnClickListener(this::showAdThenSaveAudio);

        chooseGifButton.setOnClickListener(this::onChooseGifClicked);
        if (!SPUtils.getInstance().getBoolean("key_namerate", false)) {
            new Handler().postDelayed(this::showRateDialog, 5000L);
        }
        selectGifButton.setOnClickListener(this::openImagePicker);
        resolutionGroup.setOnCheckedChangeListener(this::onResolutionChanged);
        saveEffectButton.setOnClickListener(this::onSaveEffectClicked);

    }

    /**
     * Keeps the picked label, such as "WAV", as audioFormat; position indexes the same list the
     * spinner was given.
     */
    private void onAudioFormatSelected(ArrayList formats, MaterialSpinner view, int position, long id, Object item) {
        audioFormat = (String) formats.get(position);
    }

    /**
     * The interstitial comes first; SaveAudioAdListener calls saveAudioFile whether the ad closes
     * or fails.
     */
    private void showAdThenSaveAudio(View v) {
        adManager.showInterstitial(new SaveAudioAdListener(this));
    }

    private void onChooseGifClicked(View view) {
        startGifChooser(AppConstants.requestCodeTwo);
    }

    /**
     * Runs 5 seconds after onCreate. It is skipped when the screen is finishing or the loading
     * dialog is showing, so it cannot appear over a save.
     */
    private void showRateDialog() {
        if (!isFinishing() && !progressDialog.isShowing())
            AppHelper.showRateDialog(AddVideoActivity.this);
    }

    /**
     * Picks a picture through MediaPicker; the result comes back through onActivityResult.
     */
    private void openImagePicker(View view) {
        mediaPicker.attachActivity(AddVideoActivity.this)
                .start(MediaPicker.PickType.PICTURES)
                .setRequestCode(AppConstants.requestCodeTwo);
    }

    /**
     * An unknown id leaves the current resolution as it is.
     */
    private void onResolutionChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.original:
                resolution = Resolution.ORIGINAL;
                break;

            case R.id.hd:
                resolution = Resolution.HD;
                break;

            case R.id.fullhd:
                resolution = Resolution.FULLHD;
                break;
        }

    }

    private void onSaveEffectClicked(View view) {
        if (effectSaved)
            ToastUtils.showShort(StringUtils.getString(R.string.effect_alread_saved));
        else
            showSavedEffects();
    }

    /**
     * Handed to FocusAwarePlayer in preparePlayer, so that callback pauses the GIF and resets the
     * play icon along with the audio.
     */
    private void pausePlayback() {
        setPlayingState(false);
    }

    // hna 3amal convert l audio
    private void convertAudioFormat(String ex, SingleEmitter<String> subscriber) {
        // Runs on an io thread. The source is first copied to a fresh temp file with a no-space
        // name for FFmpeg to read, and the output goes to AppConstants.romanticFolder as
        // convertedAudio_ plus the current millis and the lower-cased extension, for example
        // ".wav" for "WAV".
        try {
            String output = CacheFileCreator.createAudioFile("convertedAudio_" + System.currentTimeMillis() + "_" + "." + ex.toLowerCase(), AppConstants.romanticFolder).getAbsolutePath();
            String noSpacePath = CacheFileCreator.createAudioFile("inputNoSpace_" + System.currentTimeMillis() + "_" + ".mp3", AppConstants.tempFolderSuffix).getAbsolutePath();
            FileUtils.copy(audioPath, noSpacePath);

            // The statistics callback is registered before execute, so progress reaches the dialog
            // while the blocking call runs.
            runFfmpegWithProgress(progressDialog, R.string.saving);
            // FFmpegKit.execute blocks this io thread until the conversion ends.
            FFmpegSession session = FFmpegKit.execute(FfmpegCommands.convertFormatCommand(noSpacePath, output, ex.toLowerCase()));

            // Emitted once execute returns; a failed conversion goes to onError.
            if (!ReturnCode.isSuccess(session.getReturnCode()))
                throw new IllegalStateException("Conversion to " + ex + " failed");
            subscriber.onSuccess(output);
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }

    /**
     * Runs on the main thread. While videoDurationMs is still 0, the division yields Infinity, the
     * cast gives Integer.MAX_VALUE, and the message stays unchanged.
     */
    private void updateConversionProgress(Statistics stat, LoadingDialog progressDialog, int message) {
        // Example: with videoDurationMs 200000 and stat.getTime() at 99999, (99999 + 1) / 200000 * 100 =
        // 50. That yields "… " replaced by " (50%)". Values of 100 and above leave the message as
        // it is.
        int progressPercentage = (int) ((stat.getTime() + 1.0) / (float) videoDurationMs * 100.0);

        if (progressPercentage < 100) {
            progressDialog.updateMessage(StringUtils.getString(message).replace("…", " (" + progressPercentage + "%)"));
        }
    }

    /**
     * FFmpeg statistics arrive off the main thread, so the dialog update is posted to it.
     */
    private void postConversionProgress(LoadingDialog progressDialog, int message, Statistics stat) {
        runOnUiThread(() -> updateConversionProgress(stat, progressDialog, message));
    }

    /**
     * Fetches the GIF through Glide as raw bytes rather than as a drawable, so the same bytes feed
     * both the GifDrawable preview and a later export.
     */
    private void loadGifFromUrl(String url) {

        // The three GIF buttons stay disabled until the GIF has decoded or failed to, so a second
        // load cannot start in the meantime.
        randomGifButton.setEnabled(false);
        selectGifButton.setEnabled(false);
        chooseGifButton.setEnabled(false);

        // Glide.with on the application context ties the request to the application lifecycle
        // rather than to this activity.
        Glide.with(getApplicationContext())
                .as(byte[].class)
                .load(url)
                .centerCrop()
                .into(new CustomTarget() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // Clearing the target only hides the progress spinner.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        onBytesReady((byte[]) resource, transition);
                    }

                    public void onBytesReady(byte[] resource, Transition transition) {
                        try {
                            // The bytes are kept and gifFromLocal is reset, so a later export
                            // writes these bytes to a temp file instead of using an earlier local
                            // path.
                            gifBytes = resource;
                            gifFromLocal = false;
                            gifDrawable = new GifDrawable(resource);
                            gifView.setImageDrawable(gifDrawable);
                            // Starting and then seeking to frame 0 runs the animation from its
                            // first frame.
                            gifDrawable.start();
                            gifDrawable.seekToFrame(0);
                            progressBar.setVisibility(View.GONE);
                            // The foreground and background views share one drawable, so they
                            // animate and pause together.
                            gifBackgroundView.setImageDrawable(gifDrawable);


                            // Export is enabled only after a successful decode. durationSeconds is
                            // floored, so 2500 ms gives 2, and anything under a second becomes 1.
                            if (gifDrawable != null) {
                                saveAsVideoButton.setEnabled(true);
                                double duration = gifDrawable.getDuration() / 1000.0;
                                durationSeconds = (int) duration;
                                if (durationSeconds <= 0)
                                    durationSeconds = 1;
                            }
                            selectGifButton.setEnabled(true);
                            randomGifButton.setEnabled(true);
                            chooseGifButton.setEnabled(true);
                        } catch (IOException exception) {
                            exception.printStackTrace();
                            // Another GIF can be loaded; video export waits for one that decodes.
                            progressBar.setVisibility(View.GONE);
                            selectGifButton.setEnabled(true);
                            randomGifButton.setEnabled(true);
                            chooseGifButton.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Decodes a local GIF on an io thread and hands the drawable to onGifLoaded on the main
     * thread; the buttons are disabled first, as in loadGifFromUrl.
     */
    private void loadGifFromFile(String path) {

        randomGifButton.setEnabled(false);
        selectGifButton.setEnabled(false);
        chooseGifButton.setEnabled(false);

        Single.create(
                (SingleEmitter<GifDrawable> co) -> loadGifFromPath(path, co)
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSingleObserver<GifDrawable>() {
            @Override
            public void onSuccess(GifDrawable list) {
                onGifLoaded(list);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the GIF buttons come back, so another GIF can be picked; video
                // export stays disabled.
                Log.e("DEMO-STUDIO", "loadAllMusicFiles throw error : " + e.getMessage());
                selectGifButton.setEnabled(true);
                randomGifButton.setEnabled(true);
                chooseGifButton.setEnabled(true);
            }
        });
    }

    /**
     * Same display steps as the URL path; loadGifFromPath has already set gifBytes and
     * gifFromLocal.
     */
    private void onGifLoaded(GifDrawable gifDrawable) {
        this.gifDrawable = gifDrawable;
        gifView.setImageDrawable(this.gifDrawable);
        this.gifDrawable.start();
        this.gifDrawable.seekToFrame(0);
        progressBar.setVisibility(View.GONE);
        gifBackgroundView.setImageDrawable(this.gifDrawable);


        if (this.gifDrawable != null) {
            saveAsVideoButton.setEnabled(true);
            double duration = this.gifDrawable.getDuration() / 1000.0;
            durationSeconds = (int) duration;
            if (durationSeconds <= 0)
                durationSeconds = 1;
        }
        selectGifButton.setEnabled(true);
        randomGifButton.setEnabled(true);
        chooseGifButton.setEnabled(true);
    }

    /**
     * Called after the interstitial. An enabled export button stands for a decoded GIF; ORIGINAL
     * skips the options dialog and exports at once.
     */
    final void startExport() {
        if (!saveAsVideoButton.isEnabled()) {
            ToastUtils.showShort(StringUtils.getString(R.string.gif_not_leaded_yet));
            return;
        }

        // Free external space in MB. At 100 or less, for example 80, the space alert shows and
        // nothing is exported.
        double available = ConvertUtils.byte2MemorySize(SDCardUtils.getExternalAvailableSize(), MemoryConstants.MB);

        if (available <= 100) {
            ToastUtils.showLong(StringUtils.getString(R.string.space_alert));
        } else if (resolution == Resolution.HD || resolution == Resolution.FULLHD) {
            // scaled exports first ask for the stretch mode and encoding preset
            encodingDialog.show(gifDrawable.seekToFrameAndGet(0), this::onEncodingOptionsChosen);
        } else
            prepareAndExport();
    }


    /**
     * Builds a looping player for the audio file. It is called only from onCreate and releases any
     * previous player first.
     */
    private void preparePlayer(Uri uri) {
        if (player != null)
            player.release();
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        AudioAttributesCompat audioAttrs = new AudioAttributesCompat.Builder()
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .build();

        // The SimpleExoPlayer is wrapped together with media audio attributes and the
        // AudioManager, and pausePlayback is the callback FocusAwarePlayer receives.
        SimpleExoPlayer simpleplayer = new SimpleExoPlayer.Builder(this).build();
        player = new FocusAwarePlayer(
                audioAttrs,
                audioManager,
                simpleplayer,
                this::pausePlayback);
        player.addListener(playerListener);

        // Opening the FileDataSource resolves the URI it reports for the media source, and the
        // source is closed once that source is built. An open failure only shows a toast.
        DataSpec dataSpec = new DataSpec(uri);
        final FileDataSource fileDataSource = new FileDataSource();

        try {
            fileDataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            ToastUtils.showShort(R.string.something_went_wrong);
        }

        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
        ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(factory).createMediaSource(fileDataSource.getUri());
        try {
            fileDataSource.close();
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        // LoopingMediaSource repeats the track, so the audio keeps cycling under the GIF.
        LoopingMediaSource loopingSource = new LoopingMediaSource(source);
        player.prepare(loopingSource);

        // The controls are wired only once player exists, since setupSeekBar reads its duration;
        // playback then starts at once.
        initControls();
        setPlayingState(true);
    }

    /**
     * Called after the interstitial. MP3 needs no re-encoding: the file may be renamed to the song
     * name and is then passed to FileUtils.notifySystemToScan. Every other format goes through
     * FFmpeg.
     */
    final void saveAudioFile() {
        if (audioFormat.equalsIgnoreCase("mp3")) {
            // The rename is skipped when the song name already appears in FileUtils.getFileNameNoExtension(audioPath).
            if (originalSongName != null && !FileUtils.getFileNameNoExtension(audioPath).contains(originalSongName)) {
                String renamed = AppHelper.buildFileName(originalSongName, ".mp3");
                // The scan and later saves read the file under its new name.
                if (FileUtils.rename(audioPath, renamed))
                    audioPath = new File(new File(audioPath).getParent(), renamed).getAbsolutePath();
            }

            FileUtils.notifySystemToScan(audioPath);

            ToastUtils.showLong(StringUtils.getString(R.string.audio_saved));
        } else {
            saveConvertedAudio(audioFormat);
        }
    }

    /**
     * Shows the saving dialog and converts on an io thread, with the result delivered on the main
     * thread. On error the dialog is dismissed and the message only goes to a debug log.
     */
    private void saveConvertedAudio(String ex) {

        progressDialog.show(StringUtils.getString(R.string.saving));
        Single.create(
                (SingleEmitter<String> co) -> convertAudioFormat(ex, co)
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String success) {
                        onAudioSaved(success, ex);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        AppHelper.checkFoldersDeleted();
                        Log.d(AppConstants.logTag, "makeVideo throw error : " + e.getMessage());
                    }
                });
    }

    /**
     * With a song name, the converted file is renamed to it with the chosen extension, for example
     * ".flac" for "FLAC". Without one, the file is scanned under its generated name.
     */
    private void onAudioSaved(String success, String ex) {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (success != null) {
            if (originalSongName != null) {
                FileUtils.rename(success, AppHelper.buildFileName(originalSongName, "." + (ex.toLowerCase())));

            } else {
                FileUtils.notifySystemToScan(success);
            }
            ToastUtils.showLong(StringUtils.getString(R.string.audio_saved));
            AppHelper.checkFoldersDeleted();
        }
    }

    /**
     * Single switch for audio and GIF. setPlayWhenReady follows the flag, the GIF pauses or
     * resumes only when it is loaded and not already in that state, and the button icon shows the
     * next action.
     */
    private void setPlayingState(boolean playing) {
        this.playing = playing;
        player.setPlayWhenReady(this.playing);
        if (!this.playing) {
            if (gifDrawable != null && gifDrawable.isPlaying()) {
                gifDrawable.pause();
            }
            playButton.setImageResource(R.drawable.ic_play);

        } else {
            // Resuming restarts the refresh loop, which ended by itself when playing went false.
            startProgressUpdates();
            if (gifDrawable != null && !gifDrawable.isPlaying()) {
                gifDrawable.start();
            }
            playButton.setImageResource(R.drawable.ic_pause);
        }
    }

    /**
     * Fills the seek bar and time labels right away and records the duration for FFmpeg progress.
     * It then posts a runnable that repeats every 1000 ms while playing is true and player is set.
     * It is called from setPlayingState(true) and on STATE_READY.
     */
    private void startProgressUpdates() {
        // The seek bar counts whole seconds: a 185000 ms track gives a max of 185.
        progressSeekBar.setMax((int) player.getDuration() / 1000);
        currentTimeText.setText(formatDuration((int) player.getCurrentPosition()));
        endTimeText.setText(formatDuration((int) player.getDuration()));
        videoDurationMs = (int) player.getDuration();
        if (uiHandler == null)
            uiHandler = new Handler();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (player == null || !playing) return;
                progressSeekBar.setMax((int) player.getDuration() / 1000);
                int mCurrentPosition = (int) player.getCurrentPosition() / 1000;
                progressSeekBar.setProgress(mCurrentPosition);
                currentTimeText.setText(formatDuration((int) player.getCurrentPosition()));
                endTimeText.setText(formatDuration((int) player.getDuration()));

                uiHandler.postDelayed(this, 1000);
            }
        });
    }

    /**
     * Formats milliseconds as mm:ss, or as h:mm:ss from one hour up, dropping sub-second parts.
     * For example, 75000 gives "01:15" and 3725000 gives "1:02:05". Minutes wrap at 60 because
     * hours take the rest.
     */
    private String formatDuration(int millis) {
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        int seconds = millis / 1000;
        int minutes = (seconds / 60) % 60;
        int hours = (seconds / 3600);
        int s = seconds % 60;
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, s).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, s).toString();
        }
    }

    /**
     * Reloads the stored list before opening the dialog, and sets saveEffect as the listener that
     * receives the entered name.
     */
    private void showSavedEffects() {
        savedEffects = new ArrayList<>(savedEffectsStore.getObjectList("allSavedEffects"));
        effectsDialog.show();
        effectsDialog.setListener(this::saveEffect);
    }

    /**
     * The chooser's result returns in onActivityResult under this request code, with the URL in
     * the "gifLink" extra.
     */
    private void startGifChooser(int requestCode) {
        startActivityForResult(new Intent(this, GifChooserActivity.class), requestCode);
    }

    private void initControls() {
        setupPlayButton();
        setupSeekBar();
    }

    private void setupPlayButton() {
        playButton.requestFocus();
        playButton.setOnClickListener(this::onPlayButtonClicked);
    }

    /**
     * Looks up the bar again and sets its max from the player's duration in whole seconds.
     */
    private void setupSeekBar() {
        progressSeekBar = findViewById(R.id.mediacontroller_progress);
        progressSeekBar.requestFocus();
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Refresh-loop updates are not from the user and cause no seek; a drag seeks to
                // progress × 1000 ms because the bar counts seconds.
                if (!fromUser) {
                    return;
                }
                player.seekTo(progress * 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        progressSeekBar.setMax(0);
        progressSeekBar.setMax((int) player.getDuration() / 1000);
    }

    // hna findbyid l versions alkolna
    private void bindViews() {
        // Creates the dialogs, picker and preference store and looks up the views. onCreate calls
        // this before anything else, so these fields exist before any listener is wired.
        encodingDialog = new SaveOptionsDialog(getApplicationContext(), this);
        formatSpinner = findViewById(R.id.audioExtensions);
        effectsDialog = new AddEffectDialog(getApplicationContext(), this);
        savedEffectsStore = new PreferenceHelper(this);
        saveEffectButton = findViewById(R.id.saveEffect);
        ((TextView) findViewById(R.id.title)).setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        findViewById(R.id.closeAll).setOnClickListener(this::onCloseClicked);
        progressSeekBar = findViewById(R.id.mediacontroller_progress);
        playButton = findViewById(R.id.btnPlay);
        currentTimeText = findViewById(R.id.time_current);
        endTimeText = findViewById(R.id.player_end_time);
        gifView = findViewById(R.id.gifView);
        progressBar = findViewById(R.id.progressBar);
        ProgressBarUtils.tintIndeterminate(progressBar, getApplicationContext());
        saveAsVideoButton = findViewById(R.id.saveAsVideo);
        saveAsAudioButton = findViewById(R.id.saveAsAudio);
        chooseGifButton = findViewById(R.id.chooseGIF);
        randomGifButton = findViewById(R.id.randomGif);
        mediaPicker = new MediaPicker();
        selectGifButton = findViewById(R.id.selectGIf);
        progressDialog = new LoadingDialog(getApplicationContext(), this);
        saveAsAudioButton.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        saveAsVideoButton.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        chooseGifButton.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        randomGifButton.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        selectGifButton.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        gifBackgroundView = findViewById(R.id.gif_bg);
        // Video export stays off until a GIF decodes.
        saveAsVideoButton.setEnabled(false);
        resolutionGroup = findViewById(R.id.resolutionsOptions);
        originalRadio = findViewById(R.id.original);
        hdRadio = findViewById(R.id.hd);
        fullHdRadio = findViewById(R.id.fullhd);
        // Marquee scrolling of the full-HD label needs single-line text and a selected view; a
        // repeat limit of -1 scrolls without end.
        fullHdRadio.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        fullHdRadio.setSingleLine(true);
        fullHdRadio.setMarqueeRepeatLimit(-1);
        fullHdRadio.setSelected(true);
        originalRadio.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        fullHdRadio.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        hdRadio.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
    }

    // hna dialog saving effect ysamma lname bl dialog eno yselect
    private void saveEffect(String name) {
        // Called by the effects dialog with the entered name. The whole list, old entries plus
        // this one, is written back under "allSavedEffects", and effectSaved blocks a second save
        // from this screen.
        savedEffects.add(new SavedEffect(name, soxCommand));
        ToastUtils.showShort(StringUtils.getString(R.string.Effect_added));
        savedEffectsStore.putObjectList("allSavedEffects", savedEffects);
        effectSaved = true;
    }

    /**
     * Toggles between play and pause.
     */
    private void onPlayButtonClicked(View view) {
        setPlayingState(!playing);
    }

    /**
     * Stops the audio before finishing, since the player is released only later in onDestroy.
     */
    private void onCloseClicked(View view) {
        if (player != null)
            player.setPlayWhenReady(false);
        finish();
    }

    /**
     * Runs on an io thread. It marks the GIF as local, reads the file into gifBytes and decodes
     * the drawable from the path; any failure goes to onError.
     */
    private void loadGifFromPath(String filePath, SingleEmitter<GifDrawable> subscriber) {

        try {
            gifFromLocal = true;
            gifBytes = FileIOUtils.readFile2BytesByStream(FileUtils.getFileByPath(filePath));
            gifDrawable = new GifDrawable(filePath);
            subscriber.onSuccess(gifDrawable);
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }

    /**
     * Callback of the options dialog. The choices are stored in fields that createVideo reads, and
     * then the export begins.
     */
    private void onEncodingOptionsChosen(StretchMode stretch, Speed preset) {
        stretchMode = stretch;
        encodingPreset = preset;
        prepareAndExport();
    }

    /**
     * These message helpers reach the main thread through runOnUiThread calls in createVideo.
     */
    private void showMakingVideoOriginal() {
        progressDialog.updateMessage(StringUtils.getString(R.string.making_video));
    }

    private void showProcessingOriginal() {
        progressDialog.updateMessage(StringUtils.getString(R.string.Processing));
    }


    private void showMakingVideoScaled() {
        progressDialog.updateMessage(StringUtils.getString(R.string.making_video));
    }

    private void showProcessingScaled() {
        progressDialog.updateMessage(StringUtils.getString(R.string.Processing));
    }

    /**
     * Runs on an io thread. The audio is copied to a temp MP3, and the GIF is written out unless
     * it came from a file. FFmpeg then turns the GIF into a temp video and loops it with the audio
     * into the final MP4.
     */
    private void createVideo(byte[] gifBytes, SingleEmitter<String> sub) {
        try {
            FFmpegSession looped;

            // Timestamped names keep each export's files apart: temp files go to
            // AppConstants.tempFolderSuffix and the finished video to AppConstants.romanticFolder.
            String gifPath = CacheFileCreator.createGifFile("bg" + System.currentTimeMillis() + ".gif", AppConstants.tempFolderSuffix).getAbsolutePath();
            String noSpaceAudioPath = CacheFileCreator.createAudioFile("audioNoSpace_" + System.currentTimeMillis() + "_.mp3", AppConstants.tempFolderSuffix).getAbsolutePath();
            String vidPath = CacheFileCreator.createVideoFile("gif2video_" + System.currentTimeMillis() + ".mp4", AppConstants.tempFolderSuffix).getAbsolutePath();
            String finalPath = CacheFileCreator.createVideoFile("DEMO_STUDIO_VIDEO_" + System.currentTimeMillis() + ".mp4", AppConstants.romanticFolder).getAbsolutePath();

            // hna 3amal copy l audio f noSpaceAudioPath
            FileUtils.copy(audioPath, noSpaceAudioPath);
            LogUtils.i("FILE_AUDIO", "SIZE ==> " + FileUtils.getSize(audioPath));
            LogUtils.i("FILE_AUDIO", "SIZE ==> " + FileUtils.getSize(noSpaceAudioPath));


            // A downloaded GIF exists only as bytes, so it is written to gifPath first; if that
            // write throws, AppHelper.copyStream is tried instead.
            if (!gifFromLocal) {
                try {
                    BufferedOutputStream gifoutStream = new BufferedOutputStream(new FileOutputStream(gifPath));
                    gifoutStream.write(gifBytes, 0, gifBytes.length);
                    gifoutStream.flush();
                    gifoutStream.close();
                    Log.d(AppConstants.logTag, "GIF saved!");
                } catch (IOException e) {
                    ByteArrayInputStream gifStream = new ByteArrayInputStream(gifBytes);
                    boolean copied = AppHelper.copyStream(FileUtils.getFileByPath(gifPath), gifStream);
                    if (!copied)
                        sub.onSuccess(null);
                }
                Log.d(AppConstants.logTag, "FROM INTERNET");
            } else {
                // hna bnesta3mil l path ta3 l gif bdl ma ne7et l loaded gif
                Log.d(AppConstants.logTag, "FROM LOCAL STORAGE");
                gifPath = localGifPath;
            }

            // ORIGINAL keeps the GIF's own size by passing its intrinsic width and height to the
            // pad command, and always uses ULTRAFAST. The other resolutions scale with the chosen
            // stretch mode and preset.
            if (resolution == Resolution.ORIGINAL) {
                runOnUiThread(this::showMakingVideoOriginal);
                FFmpegKit.execute(FfmpegCommands.videoPadCommand(gifPath, vidPath, gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight()));
                runOnUiThread(this::showProcessingOriginal);
                // Progress is registered for the looping step, the one measured against the audio
                // length.
                runFfmpegWithProgress(progressDialog, R.string.Processing);
                looped = FFmpegKit.execute(FfmpegCommands.loopVideoCommand(vidPath, noSpaceAudioPath, finalPath, Speed.ULTRAFAST));

            } else {
                runOnUiThread(this::showMakingVideoScaled);
                FFmpegKit.execute(FfmpegCommands.videoScaleCommand(gifPath, vidPath, resolution, stretchMode));
                runOnUiThread(this::showProcessingScaled);
                runFfmpegWithProgress(progressDialog, R.string.Processing);
                looped = FFmpegKit.execute(FfmpegCommands.loopVideoCommand(vidPath, noSpaceAudioPath, finalPath, encodingPreset));

            }
            // The last step fails too when an earlier one did; an empty path reports the failure.
            sub.onSuccess(ReturnCode.isSuccess(looped.getReturnCode()) ? finalPath : "");
        } catch (Exception e) {
            sub.onError(e);
        }
    }

    /**
     * Result of the media picker. Only paths containing ".gif" are accepted; any other picture
     * shows a toast and leaves the current GIF in place.
     */
    private void onGifSelected(File file, Uri uri, String path, int requestCode) {
        // Falls back to the file's absolute path when the reported path is null, empty or rejected
        // by FileUtils.isFileExists.
        if (path == null || path.isEmpty() || !FileUtils.isFileExists(path))
            path = file.getAbsolutePath();

        if (path.contains(".gif")) {
            saveAsVideoButton.setEnabled(false);
            gifLink = path;
            localGifPath = path;
            loadGifFromFile(path);
        } else {
            ToastUtils.showShort(StringUtils.getString(R.string.select_gif));
        }
    }

    /**
     * Clears the preview, shows the spinner and disables export, then loads a new random URL. The
     * old bytes remain until the new load replaces them.
     */
    private void onRandomGifClicked(View view) {
        gifView.setImageDrawable(null);
        progressBar.setVisibility(View.VISIBLE);
        saveAsVideoButton.setEnabled(false);
        gifLink = (String) GifLinks.getLinks().get(RandomUtils.randomInt(0, GifLinks.getLinks().size() - 1));
        loadGifFromUrl(gifLink);
    }

    /**
     * SaveVideoAdListener calls startExport once the interstitial closes or fails.
     */
    private void onSaveVideoClicked(View v) {
        adManager.showInterstitial(new SaveVideoAdListener(this));
    }

    /**
     * Pauses the GIF and builds the video on an io thread. onVideoSaved or the error branch then
     * runs on the main thread and dismisses the dialog opened by prepareAndExport.
     */
    public void exportVideo(byte[] loadedGif) {
        gifDrawable.pause();
        Single.create(
                (SingleEmitter<String> co) -> createVideo(loadedGif, co)
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String success) {
                        onVideoSaved(success);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        AppHelper.checkFoldersDeleted();
                        Log.d(AppConstants.logTag, "makeVideo throw error : " + e.getMessage());
                    }

                });
    }

    /**
     * A null or empty path means the last FFmpeg step failed, and an error toast shows. Otherwise
     * the file goes to FileUtils.notifySystemToScan. Either way the GIF resumes.
     */
    private void onVideoSaved(String success) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (success != null && !success.isEmpty()) {
            FileUtils.notifySystemToScan(success);
            ToastUtils.showShort(StringUtils.getString(R.string.saved));
        } else {
            ToastUtils.showShort(StringUtils.getString(R.string.something_went_wrong));
        }
        gifDrawable.start();
        AppHelper.checkFoldersDeleted();
    }

    /**
     * Shows the preparing dialog, then exports the cached bytes. When none are cached, it fetches
     * gifLink as bytes through Glide with full disk caching and exports those.
     */
    public void prepareAndExport() {

        progressDialog.show(StringUtils.getString(R.string.preparing));
        if (gifBytes != null) {
            exportVideo(gifBytes);
        } else {
            Glide.with(getApplicationContext())
                    .as(byte[].class)
                    .load(gifLink)
                    .apply(new RequestOptions().decode(com.bumptech.glide.load.resource.gif.GifDrawable.class)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(new CustomTarget() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            onBytesReady((byte[]) resource, transition);
                        }

                        public void onBytesReady(byte[] resource, Transition transition) {
                            exportVideo(resource);
                        }
                    });
        }

    }

    // shows FFmpeg progress as a percentage of the audio duration in the dialog
    public void runFfmpegWithProgress(LoadingDialog progressDialog, int message) {
        // Sets FFmpegKitConfig's global statistics callback, so sessions started afterwards report
        // to this dialog and message.
        FFmpegKitConfig.enableStatisticsCallback(stat -> postConversionProgress(progressDialog, message, stat));
    }

    /**
     * Only RESULT_OK is handled. requestCodeTwo results are read as chooser results, and their
     * "gifLink" extra is loaded as a URL; results under any other code go to MediaPicker, which
     * calls onGifSelected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            if (requestCode == AppConstants.requestCodeTwo) {
                if (intent != null && intent.getExtras() != null) {
                    saveAsVideoButton.setEnabled(false);
                    gifLink = ((String) intent.getExtras().get("gifLink"));
                    loadGifFromUrl(gifLink);
                }
            } else {
                mediaPicker.onPickResult(requestCode, resultCode, intent, AddVideoActivity.this,
                        (file, uri, path, pickRequestCode) -> onGifSelected(file, uri, path, pickRequestCode));
            }
        }
    }

    /**
     * Stops playback and opens MainActivity before the default back handling finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (player != null)
            player.setPlayWhenReady(false);
        startActivity(new Intent(AddVideoActivity.this, MainActivity.class));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player and its once-a-second updates end with the screen.
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
        if (player != null)
            player.release();
        // Any open dialog is dismissed along with the activity, and then
        // AppHelper.checkFoldersDeleted runs, as after each save.
        if (encodingDialog != null && encodingDialog.isShowing()) {
            encodingDialog.dismiss();
        }

        if (effectsDialog != null && effectsDialog.isShowing()) {
            effectsDialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AppHelper.checkFoldersDeleted();
    }

    /**
     * AdManager follows the activity's pause and resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adManager != null) adManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adManager != null) adManager.onResume();
    }

    /**
     * Registered in preparePlayer. Only two states act: STATE_READY starts the refresh loop and
     * records the duration, and STATE_ENDED seeks to 0.
     */
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            Log.i(logTag, "onLoadingChanged");
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    break;
                case Player.STATE_ENDED:
                    player.seekTo(0);
                    break;
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_READY:
                    startProgressUpdates();
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.i(logTag, "onPlaybackError: " + error.getMessage());
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.i(logTag, "onTracksChanged");
        }
    };

}
