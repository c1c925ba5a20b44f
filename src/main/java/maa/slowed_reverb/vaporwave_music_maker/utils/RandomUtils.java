/*
 * Random numbers in a range: randomInt(1, 6) returns 1 to 6 inclusive; randomFloat returns min up
 * to, not including, max.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

import java.util.Random;

public abstract class RandomUtils {
    public static int randomInt(int min, int max) {
        Random random = new Random();
        // Max below min makes the bound zero or negative, so nextInt throws
        // IllegalArgumentException.
        return random.nextInt((max - min) + 1) + min;
    }

    public static float randomFloat(float min, float max) {
        return min + (new Random().nextFloat() * (max - min));
    }
}
