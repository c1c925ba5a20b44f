package maa.slowed_reverb.vaporwave_music_maker.utils;

/**
 * Abstract class that declares no members, so offers nothing to call.
 */
public abstract class Helpers {

}
