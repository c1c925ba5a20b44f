/* Stand-in for FFmpegKit's global configuration: one statistics callback for every run. */
package com.arthenica.ffmpegkit;

public final class FFmpegKitConfig {
    static volatile StatisticsCallback statisticsCallback;

    private FFmpegKitConfig() {
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }
}
