package maa.slowed_reverb.vaporwave_music_maker.utils;

/**
 * The radio stations: names and stream urls, index for index.
 */
public abstract class RadioStations {
    public static String[] names = {"Plaza One", "Nightwave Plaza", "Vaporwave 24/7"};
    public static String[] urls = {"http://radio.plaza.one/mp3", "http://radio.plaza.one/ogg", "http://vaporwave.stream/mp3"};
}
