/*
 * Plays a looping sound fixed at the centre of one block, at volume 0.7 with linear attenuation.
 * Its position is set once in the constructor and never changes, because m_7788_ is empty.
 */
package com.melvelio.slidersmod.client.sound;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class BlockLoopSoundInstance extends AbstractTickableSoundInstance {

    private final BlockPos blockPos;
    private final float originalVolume = 0.7f;

    public BlockLoopSoundInstance(SoundEvent soundEvent, SoundSource category, BlockPos blockPos) {
        super(soundEvent, category, RandomSource.m_216327_());
        
        this.blockPos = blockPos;
        
        // Adding 0.5 to each coordinate puts the sound at the block's centre; for example, block
        // (10, 64, -3) gives (10.5, 64.5, -2.5).
        this.f_119575_ = blockPos.m_123341_() + 0.5f;
        this.f_119576_ = blockPos.m_123342_() + 0.5f;
        this.f_119577_ = blockPos.m_123343_() + 0.5f;

        this.f_119573_ = originalVolume; 
        this.f_119578_ = true; 
        this.f_119579_ = 0;
        
        this.f_119580_ = SoundInstance.Attenuation.LINEAR;
    }

    @Override
    public void m_7788_() {
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }
}
