// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** nextInt(bound): in [0, bound) */
    int m_188503_(int bound);

    /** nextBoolean */
    boolean m_188499_();

    /** nextDouble: in [0, 1) */
    double m_188500_();

    /** nextFloat: in [0, 1) */
    float m_188501_();

    /** create: a new source with a random seed, backed by java.util.Random */
    static RandomSource m_216327_() {
        Random random = new Random();
        return new RandomSource() {
            @Override public int m_188503_(int bound) {
                if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
                return random.nextInt(bound);
            }
            @Override public boolean m_188499_() { return random.nextBoolean(); }
            @Override public double m_188500_() { return random.nextDouble(); }
            @Override public float m_188501_() { return random.nextFloat(); }
        };
    }
}
