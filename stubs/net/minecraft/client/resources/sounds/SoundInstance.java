// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound to play on the client. */
public interface SoundInstance {
    /** getLocation */
    ResourceLocation m_7904_();

    /** isLooping */
    boolean m_7775_();

    enum Attenuation {
        NONE,
        LINEAR
    }
}
