/*
 * Runs audio conversions through FFmpegKit and reports the outcome to a ConvertCallback.
 * FFmpegKit.execute blocks until the command ends, so each callback fires on the calling thread
 * before the method returns. MP3 conversion first probes the source with AudioDecoder, builds a
 * command from its channels, sample rate and bitrate, and falls back to a fixed high-quality
 * command if that fails.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;

import audio.command.FfmpegCommands;

public abstract class AudioConverter {

    private static AudioInfo source;
    private static boolean keepSource;
    private static AudioDecoder decoder;

    /**
     * Stores source and keepSource in static fields shared by all callers, then runs
     * convertWithFormat.
     */
    public static void convert(AudioInfo source, boolean keepSource, String src, String dst, String targetFormat,
                               ConvertCallback callback) {
        AudioConverter.source = source;
        AudioConverter.keepSource = keepSource;
        convertWithFormat(src, dst, callback, targetFormat);
    }

    /**
     * Exceptions thrown while probing, such as AudioDecoder's IllegalArgumentException for an
     * unreadable file, reach the callback here with the exception; command failures are reported
     * inside with a null error.
     */
    public static void convertToMp3(String src, String dst, ConvertCallback callback, int currentBitrate) {
        try {
            convertCustomMp3(src, dst, callback, currentBitrate);

            Log.d(AppConstants.logTag, "Convert to MP3 with FFMPEG is successfully completed.");
        } catch (Exception e) {
            Log.d(AppConstants.logTag, "Convert to MP3 with FFMPEG is failed and the reason :" + e.getMessage());

            callback.onFailure(e);
        }
    }

    /**
     * Success passes dst to onSuccess; cancellation and any other failure both call onFailure with
     * null.
     */
    public static void convertWithFormat(String src, String dst, ConvertCallback callback, String format) {
        FFmpegSession session = FFmpegKit.execute(FfmpegCommands.convertFormatCommand(src, dst, format));

        if (ReturnCode.isSuccess(session.getReturnCode())) {
            Log.d(AppConstants.logTag, "Command execution completed successfully.");
            callback.onSuccess(dst);
        } else if (ReturnCode.isCancel(session.getReturnCode())) {
            Log.d(AppConstants.logTag, "Command execution cancelled by user.");
            callback.onFailure(null);
        } else {
            callback.onFailure(null);
            Log.d(AppConstants.logTag, String.format("Command failed with state %s and rc %s.%s", session.getState(), session.getReturnCode(), session.getFailStackTrace()));
        }

    }

    private static void convertCustomMp3(String src, String dst, ConvertCallback callback, int targetBitrate) {
        decoder = new AudioDecoder(src);

        int channels = decoder.getChannelCount();
        int samplingRate = decoder.getSampleRate();
        int decodedBitrate = decoder.getBitrate();
        // Released right after probing, before ffmpeg opens the same file.
        decoder.release();
        int selectedBitrate;

        // A target of 0 keeps the source bitrate: a 320000 source stays 320000, while a target of
        // 192000 is used as given.
        if (targetBitrate == 0)
            selectedBitrate = decodedBitrate;
        else
            selectedBitrate = targetBitrate;


        FFmpegSession session = FFmpegKit.execute(FfmpegCommands.mp3CustomCommand(src, dst, channels, selectedBitrate, samplingRate));


        if (ReturnCode.isSuccess(session.getReturnCode())) {
            callback.onSuccess(dst);
        } else {
            convertHighQualityMp3(src, dst, callback);
        }
    }

    private static void convertHighQualityMp3(String src, String dst, ConvertCallback callback) {
        FFmpegSession session = FFmpegKit.execute(FfmpegCommands.mp3HighQualityCommand(src, dst));


        if (ReturnCode.isSuccess(session.getReturnCode())) {
            callback.onSuccess(dst);
        } else {
            callback.onFailure(null);
        }
    }

    public interface ConvertCallback {
        void onSuccess(String convertedFile);

        void onFailure(Exception error);
    }
}
