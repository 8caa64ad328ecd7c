// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    private final DamageSource fall = new DamageSource(DamageTypes.f_268671_, null);
    private final DamageSource magic = new DamageSource(standinKey("magic"), null);
    private final DamageSource generic = new DamageSource(standinKey("generic"), null);

    public DamageSources() {
    }

    static ResourceKey<DamageType> standinKey(String path) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", path));
    }

    /** fall */
    public DamageSource m_268989_() {
        return this.fall;
    }

    /** magic */
    public DamageSource m_269425_() {
        return this.magic;
    }

    /** generic */
    public DamageSource m_269264_() {
        return this.generic;
    }

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity attacker) {
        return new DamageSource(standinKey("mob_attack"), attacker);
    }
}
