/*
 * Plays a looping ambient sound that follows one vortex entity. The constructor copies the
 * entity's coordinates so the sound starts in the right place. Each m_7788_ call then copies them
 * again, or, once the entity's m_213877_ check is true, calls m_119609_ and leaves the position
 * where it was.
 */
package com.melvelio.slidersmod.client.sound;

import com.melvelio.slidersmod.entity.VortexEntity;
import com.melvelio.slidersmod.init.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class VortexAmbientSoundInstance extends AbstractTickableSoundInstance {

    /**
     * Kept for the life of the sound, since every update reads its coordinates and removal state.
     */
    private final VortexEntity vortex;

    public VortexAmbientSoundInstance(VortexEntity vortex) {
        super(ModSounds.VORTEX_AMBIENT.get(), SoundSource.AMBIENT, RandomSource.m_216327_());
        this.vortex = vortex;
        this.f_119578_ = true;  // loops
        this.f_119579_ = 0;     // no delay
        this.f_119573_ = 0.8f;  // volume
        this.f_119575_ = vortex.m_20185_();
        this.f_119576_ = vortex.m_20186_();
        this.f_119577_ = vortex.m_20189_();
        this.f_119580_ = SoundInstance.Attenuation.LINEAR;
    }

    @Override
    public void m_7788_() {
        if (vortex.m_213877_()) {
            this.m_119609_(); // stop sound once the entity is removed
            return;
        }

        // update position in case vortex moves
        this.f_119575_ = vortex.m_20185_();
        this.f_119576_ = vortex.m_20186_();
        this.f_119577_ = vortex.m_20189_();
    }

    @Override
    public boolean m_7784_() {
        return true;
    }
}
