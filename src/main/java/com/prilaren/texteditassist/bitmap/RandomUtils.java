package com.prilaren.texteditassist.bitmap;

import java.util.Random;

public class RandomUtils {

    private static final Random random = new Random();

    /** A value from min to max, both included. */
    public static int nextInt(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + random.nextInt(max - min + 1);
    }

    /** A value from min (included) to max. */
    public static float randomBetween(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }
}
