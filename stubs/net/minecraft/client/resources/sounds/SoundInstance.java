// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.resources.sounds;

/** A sound to play on the client. */
public interface SoundInstance {
    /** isLooping */
    boolean m_7775_();

    enum Attenuation {
        LINEAR
    }
}
