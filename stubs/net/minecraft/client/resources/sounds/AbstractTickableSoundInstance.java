// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound ticked each client tick until it stops itself. */
public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance {
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        super(sound, source, random);
    }

    /** tick */
    public abstract void m_7788_();

    /** canStartSilent */
    public boolean m_7784_() {
        return false;
    }

    /** isStopped */
    public boolean m_7801_() {
        return stopped;
    }

    /** stop */
    protected final void m_119609_() {
        this.stopped = true;
        this.f_119578_ = false;
    }
}
