// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    /** getEffect */
    public MobEffect m_19544_() {
        return this.effect;
    }

    /** getAmplifier */
    public int m_19564_() {
        return this.amplifier;
    }

    /** Counts one tick down; false once it has run out. A duration of -1 is infinite: it never runs out. */
    public boolean standinTick() {
        if (this.duration == -1) {
            return true;
        }
        if (this.duration > 0) {
            this.duration--;
        }
        return this.duration > 0;
    }

    @Override
    public String toString() {
        return this.effect + " x" + (this.amplifier + 1) + ", " + (this.duration == -1 ? "infinite" : "duration " + this.duration);
    }
}
