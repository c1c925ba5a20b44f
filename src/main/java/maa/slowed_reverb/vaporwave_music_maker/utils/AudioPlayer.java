/*
 * Probes a local audio file with ExoPlayer and reports its duration, sample rate, channel count
 * and bitrate through a ReadyCallback. prepare checks that the file opens, builds a progressive
 * media source, prepares a player and waits for its first ready state, then releases the player,
 * so an instance holds a player only while a probe is pending.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.app.Activity;
import android.net.Uri;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;

import com.blankj.utilcode.util.StringUtils;
import maa.slowed_reverb.vaporwave_music_maker.R;

public class AudioPlayer {
    /**
     * Non-null only between prepare and the first ready state or open failure.
     */
    private SimpleExoPlayer player;

    public void prepare(Activity activity, Uri uri, final ReadyCallback callback) {
        // A player from an earlier call that has not reported yet is released before it is
        // replaced.
        if (player != null)
            player.release();
        player = new SimpleExoPlayer.Builder(activity).build();
        DataSpec dataSpec = new DataSpec(uri);
        FileDataSource fileDataSource = new FileDataSource();
        try {
            // Opening the file resolves the URI that getUri reads below. A file that can't be
            // opened is reported as not ready.
            fileDataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
            player.release();
            player = null;
            callback.onNotReady();
            return;
        }
        // The data source factory, given a user agent built from the app name, is what the media
        // source reads through.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(activity, Util.getUserAgent(activity,
                StringUtils.getString(R.string.app_name)));

        ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(fileDataSource.getUri());
        try {
            // The probe source was needed only for the URI; close failures are printed and
            // ignored.
            fileDataSource.close();
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }

        player.prepare(audioSource);

        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The callback runs once, at the first STATE_READY; the player is then released.
                if (playbackState == Player.STATE_READY) {
                    if (player != null && player.getAudioFormat() != null) {
                        // Duration arrives in milliseconds and is truncated to whole seconds:
                        // 215700 ms gives 215.
                        int duration = (int) (player.getDuration() / 1000.0);
                        callback.onReady(duration, player.getAudioFormat().sampleRate,
                                player.getAudioFormat().channelCount,
                                player.getAudioFormat().bitrate);
                    } else {
                        // A ready player without an audio format is reported as not ready.
                        callback.onNotReady();
                    }
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                }
            }
        });
    }

    public interface ReadyCallback {
        void onReady(int duration, int sampleRate, int channels, int bitRate);

        void onNotReady();
    }
}
