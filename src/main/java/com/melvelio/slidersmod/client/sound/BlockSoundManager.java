/*
 * Tracks client sounds by block, with at most one map entry per position. Each position is packed
 * to a long with m_121878_ and used as the key in one static map that every method shares. Start
 * adds entries, the stop methods remove them, and the query methods read them. An entry stays
 * until stopBlockSound or stopAllBlockSounds runs, even after the sound has ended on its own.
 */
package com.melvelio.slidersmod.client.sound;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class BlockSoundManager {
    private static final Long2ObjectMap<SoundInstance> soundMap = new Long2ObjectOpenHashMap<>();

    public static void startBlockSound(BlockPos blockPos, SoundEvent soundEvent) {
        long posKey = blockPos.m_121878_();
        
        // Prevent overlapping sounds at the same location
        SoundInstance existing = soundMap.get(posKey);
        // A new sound starts only when nothing is stored for this position, or when the m_120403_
        // check (the same one isSoundPlaying reports) is false for the stored sound; otherwise the
        // call does nothing.
        if (existing != null && Minecraft.m_91087_().m_91106_().m_120403_(existing)) {
            return; 
        }

        BlockLoopSoundInstance sound = new BlockLoopSoundInstance(
                soundEvent,
                SoundSource.BLOCKS,
                blockPos
        );

        Minecraft.m_91087_().m_91106_().m_120367_(sound);
        // Overwrites any earlier entry for this position.
        soundMap.put(posKey, sound);
    }

    public static void stopBlockSound(BlockPos blockPos) {
        long posKey = blockPos.m_121878_();
        SoundInstance sound = soundMap.get(posKey);
        if (sound != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(sound);
            soundMap.remove(posKey);
        }
    }

    public static boolean isSoundPlaying(BlockPos blockPos) {
        long posKey = blockPos.m_121878_();
        SoundInstance sound = soundMap.get(posKey);
        return sound != null && Minecraft.m_91087_().m_91106_().m_120403_(sound);
    }

    public static void stopAllBlockSounds() {
        var iterator = soundMap.values().iterator();
        while (iterator.hasNext()) {
            SoundInstance sound = iterator.next();
            Minecraft.m_91087_().m_91106_().m_120399_(sound);
        }
        // Cleared only after every stored sound has been passed to m_120399_, so no stored sound
        // is dropped without that call.
        soundMap.clear();
    }

    public static SoundInstance getSoundInstance(BlockPos blockPos) {
        return soundMap.get(blockPos.m_121878_());
    }
}
