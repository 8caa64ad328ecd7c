package com.melvelio.slidersmod.entity;

import com.melvelio.slidersmod.SlidersMod;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Egyptian Vortex Entity - a vortex that always carries the Egyptian flag.
 */
public class EgyptianVortexEntity extends VortexEntity {

    public EgyptianVortexEntity(EntityType<?> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    public EgyptianVortexEntity(Level world, double x, double y, double z, UUID ownerUUID, ItemStack timerStack) {
        // The base constructor runs first, so the flag set below overwrites whatever value it
        // left.
        super(world, x, y, z, ownerUUID, timerStack);

        // Set IS_EGYPTIAN_VORTEX flag after base constructor
        this.f_19804_.m_135381_(VortexEntity.IS_EGYPTIAN_VORTEX, true);

        SlidersMod.LOGGER.info("EgyptianVortexEntity created at {}, {}, {}", x, y, z);
    }

    @Override
    public boolean isEgyptianVortex() {
        // Returns true regardless of the synced IS_EGYPTIAN_VORTEX value.
        return true;
    }

    /**
     * Override createAestheticVortex to preserve Egyptian flag.
     */
    @Override
    protected VortexEntity createAestheticVortex(ServerLevel destinationWorld, double x, double y, double z) {
        // Create aesthetic vortex using base constructor but with Egyptian flag
        VortexEntity aestheticVortex = new VortexEntity(
            destinationWorld,
            x, y, z,
            true,   // isReturnPortal
            true,   // hasBeenUsed
            false,  // isLoganVortex
            false,  // isExodusVortex
            true    // isEgyptianVortex
        );

        // The aesthetic vortex is a plain VortexEntity, not this class, so only its synced flag
        // marks it Egyptian; the override above does not apply to it.
        SlidersMod.LOGGER.info("EgyptianVortexEntity: Aesthetic vortex created with Egyptian flag at {}, {}, {}", x, y, z);
        return aestheticVortex;
    }
}
