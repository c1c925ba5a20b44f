package maa.slowed_reverb.vaporwave_music_maker.utils;

/**
 * Single-method hook with no arguments and no result, usable as a lambda.
 */
public interface Callback {

    void run();
}
