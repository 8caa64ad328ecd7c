// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.core.particles;

/** The particle types the mod spawns (they show nothing here). */
public final class ParticleTypes {
    public static final SimpleParticleType f_123744_ = new SimpleParticleType();
    public static final SimpleParticleType f_123745_ = new SimpleParticleType();
    public static final SimpleParticleType f_123755_ = new SimpleParticleType();
    public static final SimpleParticleType f_123759_ = new SimpleParticleType();
    public static final SimpleParticleType f_123762_ = new SimpleParticleType();
    public static final SimpleParticleType f_175827_ = new SimpleParticleType();
    public static final SimpleParticleType f_175830_ = new SimpleParticleType();
    public static final SimpleParticleType POOF = new SimpleParticleType();
    public static final SimpleParticleType SMOKE = new SimpleParticleType();

    private ParticleTypes() {
    }
}
