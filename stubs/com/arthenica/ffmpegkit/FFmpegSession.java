/* Stand-in for FFmpegKit's session: the outcome of one blocking ffmpeg run. */
package com.arthenica.ffmpegkit;

public class FFmpegSession {
    private final FFmpegKit.ProcessResult result;

    FFmpegSession(FFmpegKit.ProcessResult result) {
        this.result = result;
    }

    public ReturnCode getReturnCode() {
        return new ReturnCode(result.exitCode);
    }

    public SessionState getState() {
        return result.failure == null ? SessionState.COMPLETED : SessionState.FAILED;
    }

    public String getFailStackTrace() {
        return result.failure;
    }
}
