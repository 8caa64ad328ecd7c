// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        this.scale = scale;
    }
}
