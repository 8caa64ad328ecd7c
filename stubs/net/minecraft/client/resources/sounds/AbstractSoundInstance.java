// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** Sound parameters kept as fields (volume, pitch, position, looping, delay, attenuation). */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected float f_119573_ = 1.0F;   // volume
    protected double f_119575_;         // x
    protected double f_119576_;         // y
    protected double f_119577_;         // z
    protected boolean f_119578_;        // looping
    protected int f_119579_;            // delay
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    private final SoundEvent sound;
    private final SoundSource source;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.source = source;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s (%s%s) at %.1f %.1f %.1f, volume %.2f", sound.standinLocation(), source,
                f_119578_ ? ", looping" : "", f_119575_, f_119576_, f_119577_, f_119573_);
    }

    @Override
    public boolean m_7775_() {
        return f_119578_;
    }
}
