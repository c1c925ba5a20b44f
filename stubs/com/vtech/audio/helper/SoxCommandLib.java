/*
 * Stand-in for the SoX helper library (not served by any registry this project reaches): runs the
 * machine's own sox binary with the command line, blocking until it ends.
 */
package com.vtech.audio.helper;

import com.arthenica.ffmpegkit.FFmpegKit;

import java.io.File;
import java.util.List;

public final class SoxCommandLib {

    private SoxCommandLib() {
    }

    /** The command starts with "sox"; returns sox's exit code. */
    public static int executeCommand(String command) {
        List<String> args = FFmpegKit.parseArguments(command);
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).start();
            process.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
            return process.waitFor();
        } catch (Exception e) {
            return 1;
        }
    }
}
