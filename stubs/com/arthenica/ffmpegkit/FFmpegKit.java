/*
 * Stand-in for FFmpegKit (not served by any registry this project reaches): runs the machine's
 * own ffmpeg binary with the command's arguments, blocking until it ends.
 */
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs ffmpeg as a separate process found on the PATH, not in-process as the real library does.
 * Statistics carry only the media time, read from the "time=" text in ffmpeg's output, with none
 * of the frame, size, bitrate or speed values of the real class.
 */
public final class FFmpegKit {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private FFmpegKit() {
    }

    public static FFmpegSession execute(String command) {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.addAll(parseArguments(command));
        return new FFmpegSession(run(args));
    }

    /** Splits on white space; a part in double quotes stays whole, without its quotes. */
    public static List<String> parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (char c : command.trim().toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (any) args.add(current.toString());
                current.setLength(0);
                any = false;
            } else {
                current.append(c);
                any = true;
            }
        }
        if (any) args.add(current.toString());
        return args;
    }

    /** Runs ffmpeg; each "time=" that it reports reaches the statistics callback. */
    private static ProcessResult run(List<String> args) {
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = reader.read()) != -1) {
                    if (c == '\r' || c == '\n') {
                        report(line);
                        line.setLength(0);
                    } else {
                        line.append((char) c);
                    }
                }
                report(line);
            }
            return new ProcessResult(process.waitFor(), null);
        } catch (Exception e) {
            return new ProcessResult(1, e.toString());
        }
    }

    private static void report(CharSequence line) {
        StatisticsCallback callback = FFmpegKitConfig.statisticsCallback;
        Matcher m = TIME.matcher(line);
        if (callback != null && m.find()) {
            // For time=00:01:02.50 this gives (0*3600 + 1*60 + 2.5) * 1000 = 62500 ms.
            double ms = (Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                    + Double.parseDouble(m.group(3))) * 1000;
            callback.apply(new Statistics(ms));
        }
    }

    static final class ProcessResult {
        final int exitCode;
        final String failure;

        ProcessResult(int exitCode, String failure) {
            this.exitCode = exitCode;
            this.failure = failure;
        }
    }
}
