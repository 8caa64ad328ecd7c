// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.core.particles;

/** What a particle looks like; particles are never drawn. */
public interface ParticleOptions {
}
