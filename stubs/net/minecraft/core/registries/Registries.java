// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;

/** The keys of the registries. */
public final class Registries {
    /** DIMENSION */
    public static final ResourceKey<Registry<Level>> f_256858_ = ResourceKey.m_135788_(new ResourceLocation("minecraft", "dimension"));
    public static final ResourceKey<Registry<Level>> DIMENSION = f_256858_;
    /** CREATIVE_MODE_TAB */
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = ResourceKey.m_135788_(new ResourceLocation("minecraft", "creative_mode_tab"));
    /** ENTITY_TYPE */
    public static final ResourceKey<Registry<EntityType<?>>> f_256939_ = ResourceKey.m_135788_(new ResourceLocation("minecraft", "entity_type"));
    /** DAMAGE_TYPE */
    public static final ResourceKey<Registry<DamageType>> f_268580_ = ResourceKey.m_135788_(new ResourceLocation("minecraft", "damage_type"));

    private Registries() {
    }
}
