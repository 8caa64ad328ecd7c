/*
 * Cancels the final spawn step of any Monster in the level whose dimension id is exactly
 * "slidersmod:peaceful_overworld", and logs each blocked spawn; other dimensions and non-Monster
 * entities are left alone.
 */
package com.melvelio.slidersmod.events;

import com.melvelio.slidersmod.SlidersMod;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event handlers that block hostile mob spawns in the peaceful_overworld dimension
 */
@Mod.EventBusSubscriber(modid = "slidersmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PeacefulDimensionEvents {

    private static final String PEACEFUL_DIMENSION_NAME = "slidersmod:peaceful_overworld";

    @SubscribeEvent
    public static void onMobSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // Non-server levels are skipped, so the dimension lookup below runs only on the server.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }

        // The full namespaced id is compared, so renaming the dimension means changing the
        // constant too.
        String dimName = serverLevel.m_46472_().m_135782_().toString();
        if (!dimName.equals(PEACEFUL_DIMENSION_NAME)) {
            return;
        }

        // Don't spawn hostile mobs in Peaceful dimension
        if (isHostileMob(event.getEntity())) {
            SlidersMod.LOGGER.info("Blocking hostile mob {} in peaceful dimension", event.getEntity().m_6095_().m_20676_().getString());
            event.setSpawnCancelled(true);
        }
    }

    private static boolean isHostileMob(Entity entity) {
        // Only subclasses of Monster count as hostile here; anything else passes, whatever its
        // behavior.
        return entity instanceof Monster;
    }
}
