/* Stand-in for FFmpegKit's statistics: the media time that ffmpeg has reached, in ms. */
package com.arthenica.ffmpegkit;

public class Statistics {
    private final double time;

    public Statistics(double time) {
        this.time = time;
    }

    public double getTime() {
        return time;
    }
}
