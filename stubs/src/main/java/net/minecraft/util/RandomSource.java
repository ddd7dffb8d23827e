// Stand-in for Minecraft 1.21.1: a seeded random source giving java.util.Random's numbers.
package net.minecraft.util;

import java.util.Random;

/**
 * A final class here, where Minecraft's is an interface.
 */
public final class RandomSource {
    private final Random random;

    private RandomSource(long seed) {
        this.random = new Random(seed);
    }

    public static RandomSource create(long seed) {
        return new RandomSource(seed);
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    public boolean nextBoolean() {
        return random.nextBoolean();
    }
}
