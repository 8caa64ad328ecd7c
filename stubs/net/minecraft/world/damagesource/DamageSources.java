// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final DamageSource fall = new DamageSource(DamageTypes.f_268671_, null);
    private final DamageSource magic = new DamageSource(standinKey("magic"), null);

    /**
     * Takes no registry, unlike the game's DamageSources; damage types here are bare keys from
     * standinKey.
     */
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

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity attacker) {
        return new DamageSource(standinKey("mob_attack"), attacker);
    }

    public DamageSource playerAttack(Player attacker) {
        return new DamageSource(standinKey("player_attack"), attacker);
    }
}
