/*
 * Defines the effect types and builds the menu of built-in effects, each a shown name, its type
 * and the flag that EffectItem keeps as requiresAd. A new list is built on every call, in the
 * order the menu shows the effects.
 */
package effects;

import java.util.ArrayList;

import models.EffectItem;

/**
 * The built-in effects that the effects screen lists.
 */
public abstract class EffectCatalog {

    /**
     * These are the ids carried by EffectItem and EffectActionListener; _8D keeps a leading
     * underscore because a Java name cannot begin with a digit.
     */
    public enum EffectType {
        NO_EFFECT, _8D, ABSOLUTE_NIGHTCORE, ECHO_SUPER_SLOW, INDOOR_ECHO, SLOW_BASS, SLOWED_REVERB,
        LITE_SLOWED_REVERB, AESTHETIC_NIGHTCORE, SPEEDUP_REVERB, SLOWED_IMPULSE, VAPORWAVE_CHILL,
        JAPANESE_COMMERCIALS_VOICE, NO_VOCAL_JAPANESE_COMMERCIALS_VOICE, TEMPO_PITCH, EFFECTS_CREATOR,
        CREATED_EFFECT
    }

    /**
     * One item for each type but CREATED_EFFECT, which the saved effects use.
     */
    public static ArrayList<EffectItem> getEffects() {
        ArrayList<EffectItem> effects = new ArrayList<>();
        // The third argument is the requiresAd flag: the first ten items and Tempo / pitch pass
        // false, and the other five pass true.
        effects.add(new EffectItem("Original audio", EffectType.NO_EFFECT, false));
        effects.add(new EffectItem("8D audio", EffectType._8D, false));
        effects.add(new EffectItem("Absolute nightcore", EffectType.ABSOLUTE_NIGHTCORE, false));
        effects.add(new EffectItem("Echo super slow", EffectType.ECHO_SUPER_SLOW, false));
        effects.add(new EffectItem("Indoor echo", EffectType.INDOOR_ECHO, false));
        effects.add(new EffectItem("Slow bass", EffectType.SLOW_BASS, false));
        effects.add(new EffectItem("Slowed + reverb", EffectType.SLOWED_REVERB, false));
        effects.add(new EffectItem("Lite slowed + reverb", EffectType.LITE_SLOWED_REVERB, false));
        effects.add(new EffectItem("Aesthetic nightcore", EffectType.AESTHETIC_NIGHTCORE, false));
        effects.add(new EffectItem("Speed up + reverb", EffectType.SPEEDUP_REVERB, false));
        effects.add(new EffectItem("Slowed impulse", EffectType.SLOWED_IMPULSE, true));
        effects.add(new EffectItem("Vaporwave chill", EffectType.VAPORWAVE_CHILL, true));
        effects.add(new EffectItem("Japanese commercials", EffectType.JAPANESE_COMMERCIALS_VOICE, true));
        effects.add(new EffectItem("No vocal Japanese commercials", EffectType.NO_VOCAL_JAPANESE_COMMERCIALS_VOICE, true));
        effects.add(new EffectItem("Tempo / pitch", EffectType.TEMPO_PITCH, false));
        effects.add(new EffectItem("Effects creator", EffectType.EFFECTS_CREATOR, true));
        return effects;
    }
}
