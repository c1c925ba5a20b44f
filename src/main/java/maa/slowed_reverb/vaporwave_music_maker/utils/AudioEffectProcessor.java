/*
 * Applies one chosen audio effect preset to a song file off the main thread, then opens the next
 * screen with the result. The constructor probes the file with AudioPlayer and stores the
 * duration, sample rate and channel count that later steps read. applyEffect starts a Single on
 * the io scheduler. processInput copies the file into temp storage, converts non-wav input first
 * through ConversionCallback, and dispatches to a per-effect method that chains FFmpegKit and SoX
 * commands through timestamp-named files. The effect methods end in exportToMp3, whose output path
 * reaches the emitter, and the main-thread subscriber launches AddVideoActivity or EffectCreator.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.FileUtils;
import com.vtech.audio.helper.SoxCommandLib;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.SingleEmitter;

import java.io.File;

import maa.slowed_reverb.vaporwave_music_maker.R;
import app.dialogs.LoadingDialog;
import audio.command.FfmpegCommands;
import audio.command.SoxCommands;
import effects.EffectCatalog;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.PathUtils;
import maa.slowed_reverb.vaporwave_music_maker.ui.activities.AddVideoActivity;
import maa.slowed_reverb.vaporwave_music_maker.ui.activities.EffectCreator;

public class AudioEffectProcessor {

    /**
     * Set by the AudioPlayer callbacks: true after onNotReady, false after onReady. It is passed
     * to AudioConverter.convert together with audioInfo.
     */
    private boolean hasError = false;
    /**
     * Path of the temp copy made by processInput; effects on wav input read this copy rather than
     * the original.
     */
    private String inputPath;
    /**
     * The user's original file: probed in the constructor, copied by processInput, and used by
     * exportToMp3 to name the final file.
     */
    private String inputFilePath;
    /**
     * Built in onReady and null until then; AudioConverter.convert receives whatever value it
     * holds at that moment.
     */
    private AudioInfo audioInfo;
    /**
     * Filled in onReady and 0 before it; sampleRate feeds applyEchoSuperSlow and durationMs feeds
     * the bitrate-warning arithmetic.
     */
    private int durationMs, sampleRate, channelCount;
    private Activity activity;
    private LoadingDialog loader;
    /**
     * Set by an EFFECTS_CREATOR branch on the worker thread, then read and reset by handleResult
     * on the main thread, choosing EffectCreator over AddVideoActivity for that one result.
     */
    boolean openInEffectCreator = false;

    public AudioEffectProcessor(Activity activity, LoadingDialog loader, String audioPath, FrameLayout layoutTransparentOverlayLoading) {
        this.loader = loader;
        this.activity = activity;
        this.inputFilePath = audioPath;

        AudioPlayer audioPlayer = new AudioPlayer();
        // prepare reports through this callback, so the fields below are filled after the
        // constructor returns; the loading overlay is hidden on both outcomes.
        audioPlayer.prepare(activity, Uri.fromFile(new File(audioPath)), new AudioPlayer.ReadyCallback() {
            @Override
            public void onReady(int duration, int sampleRate, int channelCount, int bitsPerSample) {
                durationMs = duration;
                AudioEffectProcessor.this.sampleRate = sampleRate;
                AudioEffectProcessor.this.channelCount = channelCount;
                audioInfo = new AudioInfo(durationMs, AudioEffectProcessor.this.sampleRate, AudioEffectProcessor.this.channelCount, bitsPerSample);
                hasError = false;
                layoutTransparentOverlayLoading.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onNotReady() {
                hasError = true;
                layoutTransparentOverlayLoading.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Runs a user-built SoX effect. command carries SoX arguments followed by a bitrate wrapped in
     * dollar signs: for "speed 0.8 reverb $192000$", SoX gets "speed 0.8 reverb" and FFmpeg gets
     * "192000". SoX writes a temp wav, FFmpeg re-encodes it at that bitrate into romanticFolder,
     * and exportToMp3 finishes with the same bitrate parsed to an int.
     */
    final void runSoxCommand(String inputPath, SingleEmitter callback, String command) {
        Log.d(AppConstants.logTag, "SELECTED COMMAND  :" + command);
        String outputFile = CacheFileCreator.create("final_" + System.currentTimeMillis() + "_output.wav", AppConstants.romanticFolder).getAbsolutePath();
        String outputFile2 = CacheFileCreator.create("final_output_" + System.currentTimeMillis() + "_nobitrate.wav", AppConstants.tempFolderSuffix).getAbsolutePath();
        activity.runOnUiThread(this::showApplyingEffectMessage);
        // replacePlaceholders puts the input path and the temp output path into the extracted
        // argument string.
        String cmd = SoxCommands.replacePlaceholders(inputPath, outputFile2, extractCommand(command));
        SoxCommandLib.executeCommand(cmd);

        // Registered before FFmpegKit.execute so that statistics from this run drive
        // showBitrateWarning.
        setFfmpegStatisticsListener(loader, activity);

        String finalcmd = FfmpegCommands.mp3Command(outputFile2, outputFile, extractBitrate(command));
        FFmpegKit.execute(finalcmd);
        // Cleared, so the warning stays off later runs' progress.
        FFmpegKitConfig.enableStatisticsCallback(null);

        Log.d(AppConstants.logTag, "FILE SIZE ====> " + FileUtils.getSize(outputFile));
        // outputFile ends in .wav, so exportToMp3 takes its conversion branch; a bitrate that is
        // not an integer throws NumberFormatException here.
        exportToMp3(outputFile, callback, (Integer.parseInt((extractBitrate(command)))));
    }

    /**
     * One SoX pass straight into romanticFolder, then export at a fixed 320000, where the other
     * presets pass 0.
     */
    final void processLiteSlowedReverb(String inputFile, SingleEmitter callback) {
        String output = CacheFileCreator.create("final_" + System.currentTimeMillis() + "_output.wav", AppConstants.romanticFolder).getAbsolutePath();
        activity.runOnUiThread(this::showSlowedReverbMessage);
        SoxCommandLib.executeCommand(SoxCommands.liteReverbCommand(inputFile, output));
        exportToMp3(output, callback, 320000);
    }

    /**
     * One SoX pass with slowReverbCommand into romanticFolder, then export.
     */
    final void processAestheticNightcore(String inputFile, SingleEmitter callback) {
        String output = CacheFileCreator.create("final_" + System.currentTimeMillis() + "_output.wav", AppConstants.romanticFolder).getAbsolutePath();
        activity.runOnUiThread(this::showNightcoreMessageAlt);
        SoxCommandLib.executeCommand(SoxCommands.slowReverbCommand(inputFile, output));
        exportToMp3(output, callback, 0);
    }

    /**
     * Two FFmpeg stages: slow the input into a temp wav, then mix it with the bundled impulse
     * recording into romanticFolder. The impulse is first copied from R.raw.impulse to a file,
     * because reverbMixCommand takes a file path.
     */
    final void processSlowedImpulse(String inputFile, SingleEmitter callback) {
        String output1 = CacheFileCreator.create("slowedAudio" + System.currentTimeMillis() + "_.wav", AppConstants.tempFolderSuffix).getAbsolutePath();
        activity.runOnUiThread(this::showSlowingMessageSecond);
        String slowCommand = FfmpegCommands.slowCommand(inputFile, output1);
        FFmpegKit.execute(slowCommand);
        LogUtils.i("MAXXDA", "=> slowEffect " + FileUtils.getSize(output1));

        activity.runOnUiThread(this::showAddingImpulseMessage);
        String impulseFile = CacheFileCreator.create("impulseAudio" + System.currentTimeMillis() + "_.wav", AppConstants.tempFolderSuffix).getAbsolutePath();
        ResourceUtils.copyFileFromRaw(R.raw.impulse, impulseFile);
        String output2 = CacheFileCreator.create("withImpulse" + System.currentTimeMillis() + "_.wav", AppConstants.romanticFolder).getAbsolutePath();
        String reverbWait = FfmpegCommands.reverbMixCommand(output1, output2, impulseFile);
        FFmpegKit.execute(reverbWait);

        exportToMp3(output2, callback, 0);
    }

    /**
     * One SoX pass with speedReverbCommand into romanticFolder, then export.
     */
    final void processSlowedReverb(String inputFile, SingleEmitter callback) {
        String output = CacheFileCreator.create("final_" + System.currentTimeMillis() + "_output.wav", AppConstants.romanticFolder).getAbsolutePath();
        activity.runOnUiThread(this::showSlowedReverbMessageAlt);
        SoxCommandLib.executeCommand(SoxCommands.speedReverbCommand(inputFile, output));
        exportToMp3(output, callback, 0);
    }

    /**
     * FFmpeg resamples the input into a temp wav, SoX adds reverb into romanticFolder, and the
     * result is exported; each stage reads the file the previous stage wrote.
     */
    final void processSpeedupReverb(String inputFile, SingleEmitter callback) {
        String output1 = CacheFileCreator.create("nightcoreAudio_" + System.currentTimeMillis() + "_.wav", AppConstants.tempFolderSuffix).getAbsolutePath();
        activity.runOnUiThread(this::showSpeedingUpMessage);
        String speedupCommand = FfmpegCommands.soxrResampleCommand(inputFile, output1);
        FFmpegKit.execute(speedupCommand);

        activity.runOnUiThread(this::showReverbMessage);
        String output2 = CacheFileCreator.create("reverbAudio" + System.currentTimeMillis() + "_.wav", AppConstants.romanticFolder).getAbsolutePath();
        SoxCommandLib.executeCommand(SoxCommands.reverbCommand(output1, output2));
        exportToMp3(output2, callback, 0);
    }

    /**
     * Three chained SoX stages, each reading the file the previous one wrote: speed change, padded
     * reverb, then phaser. The speed factor is drawn between 0.7 and 0.8 and the padReverbCommand
     * integer between 60 and 90 on every call, so two runs on the same song differ. It is also the
     * last step of both Japanese commercial effects.
     */
    final void processVaporwaveChill(String inputPath, SingleEmitter callback) {
        String song = CacheFileCreator.create("speed_" + System.currentTimeMillis() + "_output.wav", AppConstants.tempFolderSuffix).getAbsolutePath();
        String song1 = CacheFileCreator.create("phaser_" + System.currentTimeMillis() + "_output.wav", AppConstants.tempFolderSuffix).getAbsolutePath();
        String output = CacheFileCreator.create("final_" + System.currentTimeMillis() + "_output.wav", AppConstants.romanticFolder).getAbsolutePath();

        activity.runOnUiThread(this::showSlowingMessageThird);
        String slowCommand = SoxCommands.speedCommand(RandomUtils.randomFloat(0.7f, 0.8f), inputPath, song);
        SoxCommandLib.executeCommand(slowCommand);
        activity.runOnUiThread(this::showReverbMessageAlt);
        String padReverbCommand = SoxCommands.padReverbCommand(
                RandomUtils.randomInt(60, 90), song, song1);
        SoxCommandLib.executeCommand(padReverbCommand);
        activity.runOnUiThread(this::showPhaserMessage);
        String phaserCommand = SoxCommands.phaserCommand(song1, output);
        SoxCommandLib.executeCommand(phaserCommand);
        exportToMp3(output, callback, 0);
    }

    /**
     * Returns the text before the first '$', trimmed. With no '$', indexOf gives -1 and substring
     * throws StringIndexOutOfBoundsException.
     */
    private String extractCommand(String input) {
        int index = input.indexOf("$");
        String command = input.substring(0, index);
        command = command.replace("$", "");
        Log.d(AppConstants.logTag, "CORRECT COMMAND  :" + command.trim());
        return command.trim();
    }

    /**
     * Returns the text between the first and second '$': "abc $128000$ x" gives "128000". With
     * fewer than two '$', the inner indexOf returns -1 and substring throws.
     */
    private String extractBitrate(String input) {
        int index = input.indexOf("$");
        String bitrate = input.substring(index + 1);
        Log.d(AppConstants.logTag, "CORRECT BITRATE  :" + bitrate.substring(0, bitrate.indexOf("$")));
        return bitrate.substring(0, bitrate.indexOf("$"));
    }


    /**
     * isEffectCreator is false on every call from here; isOriginalAudio is true only for the
     * NO_EFFECT path.
     */
    private void launchAddVideoScreen(String audioPath, boolean isOriginalAudio, String originalFileName) {
        Intent intent = new Intent(activity, AddVideoActivity.class);
        intent.putExtra("audioPath", audioPath);
        intent.putExtra("isOriginalAudio", isOriginalAudio);
        intent.putExtra("isEffectCreator", false);
        intent.putExtra("originalSongName", originalFileName);
        activity.startActivity(intent);
    }

    /**
     * Converted wav path for non-wav input, null until the first such run and replaced on each
     * later one; ConversionCallback reads it directly for several effects.
     */
    String wavInputPath;

    /**
     * Opens the editor for the EFFECTS_CREATOR result, with the path and song name as extras.
     */
    private void launchEffectCreator(String audioPath, String originalFileName) {
        Intent intent = new Intent(activity, EffectCreator.class);
        intent.putExtra("audioPath", audioPath);
        intent.putExtra("originalSongName", originalFileName);
        activity.startActivity(intent);
    }

    private void showConvertingMp3Message() {
        loader.updateMessage(StringUtils.getString(R.string.converting_to_mp3));
    }

    private void showConvertAudioMessage() {
        loader.updateMessage(StringUtils.getString(R.string.ConvertAudio));
    }

    /**
     * Runs inside the emitter passed from applyEffect. Wav input is dispatched right away. Other
     * input is first converted, and ConversionCallback continues the same dispatch. Any exception
     * thrown in the synchronous part goes to callback.onError.
     */
    private void processInput(EffectCatalog.EffectType effect, String command, int watermarkResId, int sectionSeconds, SingleEmitter callback) {
        try {
            // The copy keeps the original extension under a timestamped name, so later command
            // strings get this generated path rather than the user's.
            String outputFile = CacheFileCreator.create("inputNoSpace_" + System.currentTimeMillis() + "_" + "." + FileUtils.getFileExtension(inputFilePath), AppConstants.tempFolderSuffix).getAbsolutePath();
            FileUtils.copy(inputFilePath, outputFile);
            inputPath = outputFile;

            // The check uses the original path; the copy has the same extension.
            if (!AudioFormatUtils.isWav(inputFilePath)) {
                activity.runOnUiThread(this::showConvertAudioMessage);
                // Removes the previous run's converted wav before a new name is stored, so repeat
                // runs on one processor do not pile up converted files.
                if (FileUtils.isFileExists(wavInputPath) && FileUtils.getLength(wavInputPath) > 0)
                    FileUtils.delete(wavInputPath);
                wavInputPath = CacheFileCreator.create("inputWavFormat_" + System.currentTimeMillis() + "_.wav", AppConstants.tempFolderSuffix).getAbsolutePath();
                // The effect continues in ConversionCallback.onSuccess once conversion is done;
                // audioInfo and hasError come from the constructor's probe.
                AudioConverter.convert(audioInfo, hasError,
                        inputPath, wavInputPath, "wav", new ConversionCallback(this, effect, callback, command, watermarkResId, sectionSeconds));
            } else {
                switch (effect) {
                    case _8D:
                        applyEightD(inputPath, callback);
                        break;
                    case ABSOLUTE_NIGHTCORE:
                        applyNightcore(inputPath, callback);
                        break;
                    case ECHO_SUPER_SLOW:
                        applyEchoSuperSlow(inputPath, callback);
                        break;
                    case INDOOR_ECHO:
                        applyIndoorEcho(inputPath, callback);
                        break;
                    case JAPANESE_COMMERCIALS_VOICE:
                        // The watermark resource is copied to a temp mp3 because the FFmpeg
                        // commands take file paths.
                        String watermarkPath = CacheFileCreator.create("jpc" + System.currentTimeMillis() + ".mp3", AppConstants.tempFolderSuffix).getAbsolutePath();
                        ResourceUtils.copyFileFromRaw(watermarkResId, watermarkPath);
                        applyJapaneseCommercialVoice(inputPath, callback, watermarkPath, sectionSeconds);
                        break;
                    case NO_VOCAL_JAPANESE_COMMERCIALS_VOICE:
                        String watermarkPath1 = CacheFileCreator.create("jpc" + System.currentTimeMillis() + ".mp3", AppConstants.tempFolderSuffix).getAbsolutePath();
                        ResourceUtils.copyFileFromRaw(watermarkResId, watermarkPath1);
                        applyNoVocalJapaneseCommercialVoice(inputPath, callback, watermarkPath1);
                        break;
                    case SLOW_BASS:
                        applySlowBass(inputPath, callback);
                        break;
                    case SLOWED_REVERB:
                        processSlowedReverb(inputPath, callback);
                        break;
                    case LITE_SLOWED_REVERB:
                        processLiteSlowedReverb(inputPath, callback);
                        break;
                    case AESTHETIC_NIGHTCORE:
                        processAestheticNightcore(inputPath, callback);
                        break;
                    case SPEEDUP_REVERB:
                        processSpeedupReverb(inputPath, callback);
                        break;
                    case SLOWED_IMPULSE:
                        processSlowedImpulse(inputPath, callback);
                        break;
                    case VAPORWAVE_CHILL:
                        processVaporwaveChill(inputPath, callback);
                        break;
                    case CREATED_EFFECT:
                        runSoxCommand(inputPath, callback, command);
                        break;
                    case EFFECTS_CREATOR:
                        // No processing: the flag routes this copy to EffectCreator in
                        // handleResult.
                        openInEffectCreator = true;
                        callback.onSuccess(inputPath);

                        break;
                }
            }
        } catch (Exception e) {
            // Covers exceptions from the synchronous steps above, including those thrown inside
            // the effect methods when they run on this direct path.
            callback.onError(e);
        }
    }

    private void showEightDMessage() {
        loader.updateMessage(StringUtils.getString(R.string.applying_8d_effect));
    }

    private void showNightcoreMessage() {
        loader.updateMessage(StringUtils.getString(R.string.applying_nightcore_effect));
    }

    private void showApplyingEffectMessage() {
        loader.updateMessage(StringUtils.getString(R.string.applyingEffect));
    }

    private void showSlowingMessage() {
        loader.updateMessage(StringUtils.getString(R.string.slowing_audio));
    }

    private void showEchoMessage() {
        loader.updateMessage(StringUtils.getString(R.string.applying_echo_effect));
    }

    private void showIndoorMessage() {
        loader.updateMessage(StringUtils.getString(R.string.applying_indoor_effect));
    }

    private void showSlowedReverbMessage() {
        loader.updateMessage(StringUtils.getString(R.string.applying_slowed_reverb_effect));
    }

    private void showNightcoreMessageAlt() {
        loader.updateMessage(StringUtils.getString(R.string.applying_nightcore_effect));
    }

    private void showRemovingVocalMessage() {
        loader.updateMessage(StringUtils.getString(R.string.removing_vocal));
    }

    private void showAddingJapaneseAudioMessage() {
        loader.updateMessage(StringUtils.getString(R.string.adding_japanese_audio));
    }

    /**
     * Turns FFmpeg progress into a number and shows the change-bitrate hint when it is below 100,
     * that is when getTime() + 1 < durationMs / 1000. With durationMs 180000, time 0 gives
     * (1/180000)*100000, which the int cast makes 0, so the hint shows; time 179 gives 100, so it
     * does not. With durationMs 0 the division yields Infinity, which casts to Integer.MAX_VALUE,
     * so nothing shows.
     */
    private void showBitrateWarning(Statistics statistics, LoadingDialog loader) {
        int commandExecutionTime = (int) (((statistics.getTime() + 1.0) / (float) durationMs) * 1000 * 100);
        if (commandExecutionTime < 100)
            loader.updateMessage(StringUtils.getString(R.string.change_bitrate));
    }

    /**
     * The loader update is posted to the UI thread, since statistics are delivered while execute
     * runs on the worker thread.
     */
    private void postBitrateWarning(Activity activity, LoadingDialog loader, Statistics statistics) {
        activity.runOnUiThread(() -> showBitrateWarning(statistics, loader));
    }

    private void showSlowingMessageAlt() {
        loader.updateMessage(StringUtils.getString(R.string.slowing_audio));
    }

    private void showSlowingMessageSecond() {
        loader.updateMessage(StringUtils.getString(R.string.slowing_audio));
    }

    private void showAddingImpulseMessage() {
        loader.updateMessage(StringUtils.getString(R.string.adding_impulse));
    }

    private void showSlowedReverbMessageAlt() {
        loader.updateMessage(StringUtils.getString(R.string.applying_slowed_reverb_effect));
    }

    private void showSpeedingUpMessage() {
        loader.updateMessage(StringUtils.getString(R.string.speedingup_audio));
    }

    private void showReverbMessage() {
        loader.updateMessage(StringUtils.getString(R.string.applying_reverb_effect));
    }

    private void showSlowingMessageThird() {
        loader.updateMessage(StringUtils.getString(R.string.slowing_audio));
    }

    private void showReverbMessageAlt() {
        loader.updateMessage(StringUtils.getString(R.string.applying_reverb_effect));
    }

    private void showPhaserMessage() {
        loader.updateMessage(StringUtils.getString(R.string.applying_phaser_effect));
    }


    /**
     * FFmpeg writes an mp3 directly, so exportToMp3 takes its copy branch without re-encoding.
     */
    final void applyEightD(String inputFile, SingleEmitter callback) {
        String outputFilePath = CacheFileCreator.create("_8d" + System.currentTimeMillis() + "_.mp3", AppConstants.tempFolderSuffix).getAbsolutePath();
        activity.runOnUiThread(this::showEightDMessage);
        String slowCommand = FfmpegCommands.pulsatorCommand(inputFile, outputFilePath);
        FFmpegKit.execute(slowCommand);
        exportToMp3(outputFilePath, callback, 0);
    }

    /**
     * One FFmpeg pass to a temp mp3; exportToMp3 then copies it out without converting.
     */
    public void applyNightcore(String inputFile, SingleEmitter callback) {
        String outputFilePath = CacheFileCreator.create("nightcoreAudio_" + System.currentTimeMillis() + "_.mp3", AppConstants.tempFolderSuffix).getAbsolutePath();
        activity.runOnUiThread(this::showNightcoreMessage);
        String slowCommand = FfmpegCommands.nightcoreCommand(inputFile, outputFilePath);
        FFmpegKit.execute(slowCommand);
        exportToMp3(outputFilePath, callback, 0);
    }

    /**
     * Two FFmpeg stages into mp3 files: a tempo and rate change using the probed sampleRate, then
     * echo into romanticFolder. sampleRate is 0 if the probe has not reported yet.
     */
    public void applyEchoSuperSlow(String inputFile, SingleEmitter callback) {
        String outputFilePath1 = CacheFileCreator.create("slowedAudio_" + System.currentTimeMillis() + "_.mp3", AppConstants.tempFolderSuffix).getAbsolutePath();
        String outputFilePath2 = CacheFileCreator.create("outputAudio_" + System.currentTimeMillis() + "_.mp3", AppConstants.romanticFolder).getAbsolutePath();
        activity.runOnUiThread(this::showSlowingMessage);
        String slowCommand = FfmpegCommands.tempoAsetrateArgs(inputFile, outputFilePath1, 0.65, 1.5,
                sampleRate);
        FFmpegKit.execute(slowCommand);
        activity.runOnUiThread(this::showEchoMessage);
        String echoCommand = FfmpegCommands.echoCommand(outputFilePath1, outputFilePath2);
        FFmpegKit.execute(echoCommand);
        exportToMp3(outputFilePath2, callback, 0);
    }

    /**
     * One FFmpeg pass to a temp mp3, then the copy branch of exportToMp3.
     */
    public void applyIndoorEcho(String inputFile, SingleEmitter callback) {
        String outputFilePath = CacheFileCreator.create("inDoorAudio_" + System.currentTimeMillis() + "_.mp3", AppConstants.tempFolderSuffix).getAbsolutePath();
        activity.runOnUiThread(this::showIndoorMessage);
        String slowCommand = FfmpegCommands.echoSlowCommand(inputFile, outputFilePath);
        FFmpegKit.execute(slowCommand);
        exportToMp3(outputFilePath, callback, 0);

    }

    /**
     * Combines the input and the watermark clip with sectionsConcatCommand using sectionSeconds.
     * It then runs the vaporwave chain on the combined wav, which ends in exportToMp3.
     */
    public void applyJapaneseCommercialVoice(String inputFile, SingleEmitter callback, String watermarkPath, int sectionSeconds) {
        String outputFilePath = CacheFileCreator.create("withWaterMark_" + System.currentTimeMillis() + ".wav", AppConstants.tempFolderSuffix).getAbsolutePath();
        String sectionsConcat = FfmpegCommands.sectionsConcatCommand(
                inputFile, watermarkPath, sectionSeconds, outputFilePath);
        FFmpegKit.execute(sectionsConcat);
        processVaporwaveChill(outputFilePath, callback);
    }

    /**
     * Three FFmpeg stages, then the vaporwave chain: monoCommand on the input, padSilenceCommand
     * on the watermark, and a mix of both into noVocalFile2. The mix reads both earlier outputs,
     * so it must run last.
     */
    public void applyNoVocalJapaneseCommercialVoice(String inputFile, SingleEmitter callback, String watermarkPath) {
        String noVocalFile1 = CacheFileCreator.create("noVocal_" + System.currentTimeMillis() + "_.wav", AppConstants.tempFolderSuffix).getAbsolutePath();        // Output No Vocal Audio
        String noVocalFile2 = CacheFileCreator.create("noVocalWithWaterMark_" + System.currentTimeMillis() + "_.wav", AppConstants.tempFolderSuffix).getAbsolutePath(); // No Vocal Output With Water Mark
        String jpCommercialAudio = CacheFileCreator.create("jpCommercialAudio_" + System.currentTimeMillis() + "_.wav", AppConstants.tempFolderSuffix).getAbsolutePath(); // Japanese Commercial Wav

        activity.runOnUiThread(this::showRemovingVocalMessage);
        String monoCommand = FfmpegCommands.monoCommand(inputFile, noVocalFile1);
        FFmpegKit.execute(monoCommand);

        activity.runOnUiThread(this::showAddingJapaneseAudioMessage);
        String padSilenceCommand = FfmpegCommands.padSilenceCommand(watermarkPath, jpCommercialAudio, 20);
        FFmpegKit.execute(padSilenceCommand);

        String mixCommand = FfmpegCommands.mixCommand(
                noVocalFile1, jpCommercialAudio, noVocalFile2);
        FFmpegKit.execute(mixCommand);
        processVaporwaveChill(noVocalFile2, callback);
    }

    /**
     * FFmpegKitConfig holds one process-wide statistics callback, so this one stays in force for
     * later executions until runSoxCommand clears it.
     */
    public void setFfmpegStatisticsListener(LoadingDialog loader, Activity activity) {
        FFmpegKitConfig.enableStatisticsCallback(statistics -> postBitrateWarning(activity, loader, statistics));
    }

    /**
     * The execution state is logged. A failed or cancelled run goes to callback.onError, and
     * only a successful one reaches exportToMp3.
     */
    public void applySlowBass(String inputFilePath, SingleEmitter callback) {
        String outFile = CacheFileCreator.create("slowedBassAudio_" + System.currentTimeMillis() + "_.mp3", AppConstants.tempFolderSuffix).getAbsolutePath();
        activity.runOnUiThread(this::showSlowingMessageAlt);
        String slowedBassAudio = FfmpegCommands.bassBoostCommand(inputFilePath, outFile);
        FFmpegSession execution = FFmpegKit.execute(slowedBassAudio);
        // This is the only pipeline here that checks an FFmpeg return code before continuing.
        if (ReturnCode.isSuccess(execution.getReturnCode())) {
            Log.d(AppConstants.logTag, "Command execution completed successfully.");
        } else if (ReturnCode.isCancel(execution.getReturnCode())) {
            Log.d(AppConstants.logTag, "Command execution cancelled by user.");
        } else {
            Log.d(AppConstants.logTag, String.format("Command failed with state %s and rc %s.%s", execution.getState(), execution.getReturnCode(), execution.getFailStackTrace()));
        }
        if (!ReturnCode.isSuccess(execution.getReturnCode())) {
            callback.onError(new IllegalStateException("Bass boost failed"));
            return;
        }
        exportToMp3(outFile, callback, 0);
    }

    /**
     * Branches on whether audioFile is an mp3. Both success paths give callback.onSuccess a
     * uniquely named file in romanticFolder, derived from inputFilePath, not audioFile itself.
     */
    public void exportToMp3(String audioFile, SingleEmitter callback, int bitrate) {
        // The extension decides the branch: mp3 output is copied as it is, and any other format is
        // re-encoded.
        if (FileUtils.getFileExtension(audioFile).equalsIgnoreCase("mp3")) {
            String realFile = CacheFileCreator.create(FileNames.createUniqueName(inputFilePath, ".mp3"), AppConstants.romanticFolder).getAbsolutePath();
            // The copy is made first, then the temp folder and the source are deleted, so the
            // result survives the cleanup.
            FileUtils.copy(audioFile, realFile);

            // Removes the whole temp folder under the external music path, not only this run's
            // files.
            FileUtils.delete(FileUtils.getFileByPath(PathUtils.getExternalMusicPath() + AppConstants.tempFolderSuffix));
            FileUtils.delete(audioFile);

            callback.onSuccess(realFile);
            LogUtils.i("MADAEQS", "==> is MP3");
        } else {

            // Intermediate mp3 in romanticFolder; after a successful conversion it is copied to
            // the song-named file and then deleted.
            String outputMp3 = CacheFileCreator.create("final_" + System.currentTimeMillis() + "_output.mp3", AppConstants.romanticFolder).getAbsolutePath();
            activity.runOnUiThread(this::showConvertingMp3Message);
            AudioConverter.convertToMp3(audioFile, outputMp3, new AudioConverter.ConvertCallback() {
                @Override
                public void onSuccess(String convertedFile) {
                    String realFile = CacheFileCreator.create(FileNames.createUniqueName(inputFilePath, ".mp3"), AppConstants.romanticFolder).getAbsolutePath();
                    FileUtils.copy(convertedFile, realFile);

                    FileUtils.delete(FileUtils.getFileByPath(PathUtils.getExternalMusicPath() + AppConstants.tempFolderSuffix));
                    FileUtils.delete(convertedFile);

                    LogUtils.i("MADAEQS", "==> onConversionSuccess");
                    callback.onSuccess(realFile);
                }

                @Override
                public void onFailure(Exception error) {
                    // On failure the callback still receives the pre-mp3 file, renamed after the
                    // song, rather than null, so the user gets a result.
                    String renamed = FileNames.createUniqueName(inputFilePath, ".wav");
                    FileUtils.rename(audioFile, renamed);

                    FileUtils.delete(FileUtils.getFileByPath(PathUtils.getExternalMusicPath() + AppConstants.tempFolderSuffix));

                    callback.onSuccess(new File(new File(audioFile).getParent(), renamed).getAbsolutePath());
                }
            }, bitrate);
        }
    }

    /**
     * NO_EFFECT skips all processing and sends the original file with isOriginalAudio true. Every
     * other type shows the loader, then runs processInput through a Single.
     */
    public void applyEffect(EffectCatalog.EffectType effectType, int watermarkResId, int sectionSeconds, String fileName,  String command) {
        if (effectType == EffectCatalog.EffectType.NO_EFFECT) {
            launchAddVideoScreen(inputFilePath, true, fileName);
        } else {
            loader.show(StringUtils.getString(R.string.Processing));
            // processInput runs on an io thread, and results are observed on the main thread,
            // where the dialog and the activities are touched.
            Single.create(emitter -> processInput(effectType,  command, watermarkResId, sectionSeconds, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver() {
                        @Override
                        public void onSuccess(Object o) {
                            // The cast holds because every emitting path passes a String path or
                            // null.
                            handleResult((String) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Checks isShowing so that a dialog that is already closed is not
                            // dismissed again.
                            if (loader.isShowing())
                                loader.dismiss();
                            ToastUtils.showShort(StringUtils.getString(R.string.something_went_wrong));
                        }

                        public void handleResult(String result) {
                            // A null result, such as ConversionCallback.onFailure emits, shows the
                            // error toast; execution then continues to the launch below with null.
                            if (result == null) {
                                ToastUtils.showShort(StringUtils.getString(R.string.something_went_wrong));
                            }
                            if (loader.isShowing())
                                loader.dismiss();

                            // Reset before launching, so the next run goes to AddVideoActivity
                            // unless EFFECTS_CREATOR sets the flag again.
                            if (openInEffectCreator) {
                                openInEffectCreator = false;
                                launchEffectCreator(result, fileName);
                            } else {
                                launchAddVideoScreen(result, false, fileName);
                            }
                        }
                    });
        }
    }

}
