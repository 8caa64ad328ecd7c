// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS,
    PLAYERS,
    AMBIENT
}
