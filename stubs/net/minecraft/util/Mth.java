// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** clamp(double) */
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) { return m_14008_(value, min, max); }

    /** clamp(float) */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(int) */
    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    /** lerp(delta, start, end) */
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) { return m_14139_(delta, start, end); }

    /** nextInt(random, min, max): uniform in [min, max]; min when max &lt; min */
    public static int m_216271_(RandomSource random, int min, int max) {
        return min >= max ? min : random.m_188503_(max - min + 1) + min;
    }
}
