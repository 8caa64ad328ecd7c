// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    @Nullable
    private final Entity entity;

    /**
     * One entity only; the game's DamageSource keeps causing and direct entities apart.
     */
    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    /** is(ResourceKey) */
    public boolean m_276093_(ResourceKey<DamageType> key) {
        return this.type.equals(key);
    }

    /** getEntity */
    @Nullable
    public Entity m_7639_() {
        return this.entity;
    }

    @Override
    public String toString() {
        return "DamageSource(" + this.type + (this.entity != null ? ", " + this.entity : "") + ")";
    }
}
