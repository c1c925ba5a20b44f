/*
 * Routes playback start and stop through Android audio focus. setPlayWhenReady(true) first
 * requests focus and starts the player only if the request is granted, while false abandons focus
 * and then pauses. Focus changes reach onFocusChange, which runs the callback on a full or
 * transient loss; this class never pauses the player itself. Most other methods pass straight to
 * the wrapped player, and release gives up focus before releasing it.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.media.AudioManager;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;

/**
 * Wraps the player: asks for audio focus when playback starts, gives it up when playback stops,
 * and calls the callback when focus is lost.
 */
public class FocusAwarePlayer {
    private final SimpleExoPlayer player;
    private final AudioManager audioManager;
    private final AudioFocusRequestCompat focusRequest;
    private final Callback onFocusLost;

    public FocusAwarePlayer(AudioAttributesCompat attributes, AudioManager audioManager, SimpleExoPlayer player, Callback onFocusLost) {
        this.player = player;
        this.audioManager = audioManager;
        this.onFocusLost = onFocusLost;
        // One request is built here and reused, so requesting and abandoning always refer to the
        // same object; AUDIOFOCUS_GAIN asks for focus with no set duration.
        this.focusRequest = new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                .setAudioAttributes(attributes)
                .setOnAudioFocusChangeListener(this::onFocusChange)
                .build();
    }

    private void onFocusChange(int change) {
        // Ducking losses and regaining focus are ignored; only these two losses run the callback.
        if (change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
            onFocusLost.run();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady) {
            // A refused request leaves the player as it was, so asking to play then silently does
            // nothing.
            if (AudioManagerCompat.requestAudioFocus(audioManager, focusRequest) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                return;
        } else {
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest);
        }
        player.setPlayWhenReady(playWhenReady);
    }

    public void addListener(Player.EventListener listener) {
        player.addListener(listener);
    }

    public void prepare(MediaSource source) {
        player.prepare(source);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        player.setPlaybackParameters(parameters);
    }

    public PlaybackParameters getPlaybackParameters() {
        return player.getPlaybackParameters();
    }

    public void release() {
        AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest);
        player.release();
    }
}
