/*
 * Returns uniform random ints in [min, max] from one shared Random.
 */
package com.dortafen.childay.util;

import java.util.Random;

/**
 * Random工具
 */
public class RandomUtil {

    private static Random rnd = new Random();

    /**
     * 随机数.[min,max]
     *
     * @param min
     * @param max
     * @return
     */
    public static int nextInt(int min, int max) {
        // With min 3 and max 5, c is 3, so the results run from 3 to 5.
        int c = max - min + 1;
        if (c < 0)
            throw new IllegalArgumentException("max必须大于等于min");
        return rnd.nextInt(c) + min;
    }

}
