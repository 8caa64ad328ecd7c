// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;

public interface DamageTypes {
    ResourceKey<DamageType> f_268671_ = DamageSources.standinKey("fall");
}
