/*
 * Builds ffmpeg argument strings, without the program name, by putting the caller's paths and
 * numbers around fixed filter graphs. Each method is static and stands alone, with no shared state
 * and no required call order. Most strings start with "-y" so an existing output file is
 * overwritten. The speed filters assume 48 kHz input: asetrate relabels the sample rate and
 * aresample converts back, so speed and pitch change together. tempoAsetrateArgs differs from the
 * rest: each of its arguments starts with a space, and "-y" comes just before the output path.
 */
package audio.command;

import maa.slowed_reverb.vaporwave_music_maker.ui.activities.AddVideoActivity;

import app.dialogs.SaveOptionsDialog;

public abstract class FfmpegCommands {

    /**
     * At 0.125 Hz the volume pulse completes one cycle every 8 seconds.
     */
    public static String pulsatorCommand(String input, String output) {
        return "-y -i " + input + " -af apulsator=hz=0.125 " + output;
    }

    public static String bassBoostCommand(String input, String output) {
        // The stream is relabelled as 48000*1.25 = 60000 Hz and then converted back to 48000, so
        // it plays 1.25 times faster and higher; bass then adds 5 dB to the low end. A 44100 Hz
        // input would instead rise by 60000/44100, about 1.36.
        return "-y -i " + input + " -filter_complex asetrate=48000*1.25,aresample=48000,bass=g=5 " + output;
    }

    public static String nightcoreCommand(String input, String output) {
        // Like bassBoostCommand without the bass: speed and pitch rise together by 1.25.
        return "-y -i " + input + " -filter_complex asetrate=48000*1.25,aresample=48000 " + output;
    }

    public static String mixCommand(String input, String overlay, String output) {
        // The mix lasts as long as the first input.
        return "-y -i " + input + " -i " + overlay + " -filter_complex amix=inputs=2:duration=first " + output;
    }

    public static String mp3Command(String input, String output, String bitrate) {
        // The bitrate goes in verbatim, so it needs ffmpeg's unit suffix, such as "192k".
        return "-y -i " + input + " -acodec libmp3lame -ac 2 -ab " + bitrate + " -ar 48000 " + output;
    }

    public static String mp3HighQualityCommand(String input, String output) {
        return "-y -i " + input + " -codec:a libmp3lame -qscale:a 2 -acodec libmp3lame -ac 2 -ab 256k -ar 44100 " + output;
    }

    public static String mp3CustomCommand(String input, String output, int channels, int bitrate, int sampleRate) {
        // The numbers are appended as bare integers with no unit suffix, so the caller must pass
        // them in the units ffmpeg expects.
        return "-y -i " + input + " -acodec libmp3lame -ac " + channels + " -ab " + bitrate + " -ar " + sampleRate + " " + output;
    }

    public static String padSilenceCommand(String input, String output, int padBy) {
        // apad appends silence without end, and -t caps the total length, so padBy is the final
        // duration in seconds: a 3 s input with padBy 10 gives 7 s of silence, and a padBy shorter
        // than the input cuts it.
        return "-y -i " + input + " -af apad -t " + padBy + " " + output;
    }

    public static String convertFormatCommand(String input, String output, String format) {
        String encoding = "";

        // The match ignores case, and "m4a" and "acc" both select aac. Any other format leaves
        // encoding empty, so ffmpeg picks the encoder from the output file's extension.
        if (format.equalsIgnoreCase("m4a")) {
            encoding = "-c:a aac ";
        } else if (format.equalsIgnoreCase("acc")) {
            encoding = "-c:a aac ";
        } else if (format.equalsIgnoreCase("ogg")) {
            encoding = "-c:a libvorbis ";
        } else if (format.equalsIgnoreCase("wav")) {
            encoding = "-c:a pcm_s16le ";
        } else if (format.equalsIgnoreCase("flac")) {
            encoding = "-c:a flac ";
        } else if (format.equalsIgnoreCase("opus")) {
            encoding = "-c:a libopus ";
        }

        return "-y -i " + input + " " + encoding + output;
    }

    public static String videoScaleCommand(String input, String output, AddVideoActivity.Resolution resolution, SaveOptionsDialog.StretchMode stretch) {

        int width;
        int height;

        // Any resolution other than FULLHD gives 1280x720.
        if (resolution == AddVideoActivity.Resolution.FULLHD) {
            width = 1920;
            height = 1080;
        } else {
            width = 1280;
            height = 720;
        }
        // libx264 with yuv420p needs even dimensions, and faststart moves the index to the front
        // of the file.
        String command = "-y -i " + input + " -movflags faststart -c:v libx264 -crf 24 -pix_fmt yuv420p -vf ";
        // Stretched output ignores the aspect ratio; the trunc(x/2)*2 rounding leaves these even
        // constants unchanged.
        if (stretch == SaveOptionsDialog.StretchMode.STRETCHED) {
            String w = "trunc(" + width + "/2)*2";
            String h = "trunc(" + height + "/2)*2";

            command += "\"scale=" + w + ":" + h + "\" " + output;
        } else {
            // The video is scaled up until it covers the frame, and the excess is cropped from the
            // centre: a 1000x1000 source becomes 1920x1920, then 1920x1080.
            command += "\"scale=" + width + ":" + height + ":force_original_aspect_ratio=increase,crop=" + width + ":" + height + "\" " + output;
        }

        return command;
    }

    public static String videoPadCommand(String input, String output, int width, int height) {

        // ceil(x/2)*2 rounds odd sizes up to even, so 721 becomes 722; with no x or y given, the
        // padding goes to the right and bottom.
        String widthString = "ceil(" + width + "/2)*2";
        String heightString = "ceil(" + height + "/2)*2";

        return "-y -i " + input + " -movflags faststart -c:v libx264 -crf 24 -pix_fmt yuv420p -vf \"pad=" + widthString + ":" + heightString + "\" " + output;
    }

    public static String reverbMixCommand(String input, String output, String impulse) {
        // afir convolves the input with the impulse file to make the reverb, which is then mixed
        // with the dry input at weights 10 to 7.
        return "-y -i " + input + " -i " + impulse + " -filter_complex \"[0][1]afir=dry=10:wet=10[reverb];[0][reverb]amix=inputs=2:weights=10 7\" " + output;
    }

    public static String echoSlowCommand(String input, String output) {
        // 0.7 slows and lowers the audio, and atempo 1.1 speeds up the tempo alone, for a net
        // speed of 0.77. The three echo taps at 40, 50 and 70 ms decay by 0.4, 0.3 and 0.2.
        return "-y -i " + input + " -filter_complex asetrate=48000*0.7,aresample=48000,atempo=1.1,\"aecho=0.8:0.9:40|50|70:0.4|0.3|0.2\" " + output;
    }

    public static String beepOverlayCommand(String input, String beepPath, String output) {
        // amovie loads the beep inside the graph and loop=0 repeats it without end, so
        // duration=shortest ends at the main input's end; volume=2 raises the level of the
        // two-input mix.
        return "-y -i " + input + " -filter_complex amovie=" + beepPath + ":loop=0,asetpts=N/SR/TB[beep];[0][beep]amix=duration=shortest,volume=2 " + output;

    }

    public static String sectionsConcatCommand(String mainPath, String overlayPath, int desiredLength, String output) {
        // adelay takes milliseconds, while atrim takes seconds.
        int delay = desiredLength * 1000;

        // For desiredLength 5: s1 is 0 to 5 s, s2 is 5 to 10 s at 10% volume, and s3 runs from 10
        // s to the end. The first 5 s of the overlay are delayed by 5000 ms on both channels, so
        // they play over the quiet section.
        return "-y -i " + mainPath + " -i " + overlayPath +
                " -filter_complex [0]atrim=0:" + desiredLength + "[s1];[0]atrim=" + desiredLength + ":" + desiredLength * 2 + ",asetpts=N/SR/TB,volume=0.1[s2];[0]atrim=" + desiredLength * 2 + ",asetpts=N/SR/TB[s3];[1]atrim=duration=" + desiredLength + ",adelay=" + delay + "|" + delay + "[v2];" +
                "[s1][s2][s3]concat=n=3:v=0:a=1[b];[b][v2]amix[a] -map [a] " + output;
    }

    public static String loopVideoCommand(String videoPath, String audioPath, String output, SaveOptionsDialog.Speed speed) {
        // Any speed other than ULTRAFAST uses the "fast" preset.
        String s = speed == SaveOptionsDialog.Speed.ULTRAFAST ? "ultrafast" : "fast";
        // -stream_loop -1 repeats the video without end and -shortest stops at the audio's end;
        // the output takes its video from the first input and its audio from the second.
        return "-y -stream_loop -1 " +
                "-i " + videoPath + " -i " + audioPath +
                " -shortest -c:v libx264 -preset " + s + " -crf 24" +
                " -pix_fmt yuv420p -map 0:v:0 -map 1:a:0" +
                " -y " + output;
    }

    public static String monoCommand(String input, String output) {
        // pan inverts the right channel before the downmix to one channel, so sound that is
        // identical in both channels largely cancels.
        return "-y -i " + input + " -af pan=stereo|c0=c0|c1=-1*c1 -ac 1 " + output;
    }

    public static String echoCommand(String input, String output) {
        // The echo taps at 500 and 1000 ms decay by 0.2 and 0.1.
        return "-y -i " + input + " -filter_complex aecho=0.8:0.9:500|1000:0.2|0.1 " + output;
    }

    public static String tempoAsetrateArgs(String input, String output, double speed, double tempo, int sampleRate) {
        StringBuilder dataArgs = new StringBuilder();

        // With speed 0.8 and sampleRate 44100, arg6 becomes "asetrate=44100*0.8,aresample=44100".
        String arg1 = "-i", arg2 = input, arg3 = "-filter:a", arg4 = "atempo=" + tempo,
                arg5 = "-af", arg6 = "asetrate=" + sampleRate + "*" + speed + ",aresample=" + sampleRate;

        String[] tempostrArgs = new String[]{arg1, arg2, arg3, arg4, arg5, arg6, "-shortest", "-v", "warning", "-nostdin", "-y", output};

        // Each argument is preceded by a space.
        for (String data : tempostrArgs)
            dataArgs.append(" ").append(data);

        return dataArgs.toString();
    }

    public static String normalizeCommand(String input, String output) {
        // This uses the same 0.77 net slowdown as echoSlowCommand, plus 10 dB of bass and
        // dynaudnorm with a 150 ms frame and a Gaussian window of 15.
        return "-y -i " + input + " -filter_complex asetrate=48000*0.7,aresample=48000,atempo=1.1,bass=g=10,dynaudnorm=f=150:g=15 " + output;
    }

    public static String slowCommand(String input, String output) {
        // With no aresample, the output keeps the relabelled rate of 33600 Hz and plays slower and
        // lower.
        return "-y -i " + input + " -filter_complex asetrate=48000*0.7 " + output;
    }

    public static String soxrResampleCommand(String input, String output) {
        // The stream is relabelled to 1.15*44100 = 50715 Hz and then resampled with soxr back to
        // 44.1 kHz, so it plays 1.15 times faster and higher.
        return "-y -i " + input + " -filter_complex \"[0:a:0]asetrate=1.15*44.1k,aresample=resampler=soxr:precision=24:osf=s32:tsf=s32p:osr=44.1k\" " + output;
    }
}
