// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.core.particles;

/** A particle type with no options: it is its own options (nothing is shown). */
public class SimpleParticleType implements ParticleOptions {
    public SimpleParticleType() {
    }
}
