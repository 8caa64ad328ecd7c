/*
 * Creates Exodus vortexes, which always report the Exodus flag and tie destinations to string
 * seeds kept in DimensionSeedRegistry. The seed constructor looks its seed up and falls back to a
 * random tier-based destination when getDestination returns null. The other timer constructor
 * always picks a random destination. createAestheticVortex builds a return portal from the cached
 * destination. That portal's constructor registers a fresh unique seed mapping to the same
 * dimension and position, readable through getGeneratedSeed.
 */
package com.melvelio.slidersmod.entity;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.dimension.DimensionManager;
import com.melvelio.slidersmod.init.ModEntities;
import com.melvelio.slidersmod.system.DimensionSeedRegistry;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Exodus Vortex Entity
 */
public class ExodusVortexEntity extends VortexEntity {

    // Seed generated and registered for this vortex's destination
    private String generatedSeed = "";

    /**
     * Leaves generatedSeed empty and sets no flags here, though isExodusVortex still answers true.
     */
    public ExodusVortexEntity(EntityType<?> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    // Constructor that resolves the destination from a seed
    public ExodusVortexEntity(Level world, double x, double y, double z, UUID ownerUUID, ItemStack timerStack, String seed) {
        super(ModEntities.EXODUS_VORTEX_ENTITY.get(), world);
        this.m_6034_(x, y, z);
        this.ownerUUID = ownerUUID;
        this.timerStack = timerStack.m_41777_();

        // Lifetime starts at 0
        this.f_19804_.m_135381_(VortexEntity.LIFETIME, 0);
        this.f_19804_.m_135381_(VortexEntity.IS_RETURN_PORTAL, false);
        this.f_19804_.m_135381_(VortexEntity.IS_EXODUS_VORTEX, true);

        // On a non-client level the world is cast to ServerLevel; on the client, cachedDestination
        // is not set here.
        if (!world.f_46443_) {
            ServerLevel serverLevel = (ServerLevel) world;
            DimensionSeedRegistry registry = DimensionSeedRegistry.get(serverLevel.m_7654_());
            DimensionSeedRegistry.SeedDestination destination = registry.getDestination(seed);

            // A registered seed gives the exact dimension and position stored with it. Otherwise
            // an error is logged and a random destination is picked for the timer's tier, so the
            // vortex still has somewhere to go.
            if (destination != null) {
                this.cachedDestination = new DimensionManager.RandomDestination(destination.dimension, destination.position);
                SlidersMod.LOGGER.info("ExodusVortexEntity created with seed {} -> destination: {} at {}",
                    seed, destination.dimension.m_135782_(), destination.position);
            } else {
                SlidersMod.LOGGER.error("Invalid seed {}! Destination not found, falling back to random destination.", seed);
                this.cachedDestination = DimensionManager.generateRandomDestination(
                    serverLevel.m_7654_(),
                    DimensionManager.getTimerTier(timerStack),
                    false
                );
            }
        }
    }

    // Constructor with a random destination
    public ExodusVortexEntity(Level world, double x, double y, double z, UUID ownerUUID, ItemStack timerStack) {
        super(ModEntities.EXODUS_VORTEX_ENTITY.get(), world);
        this.m_6034_(x, y, z);
        this.ownerUUID = ownerUUID;
        this.timerStack = timerStack.m_41777_();

        // Lifetime starts at 0
        this.f_19804_.m_135381_(VortexEntity.LIFETIME, 0);
        this.f_19804_.m_135381_(VortexEntity.IS_RETURN_PORTAL, false);
        this.f_19804_.m_135381_(VortexEntity.IS_EXODUS_VORTEX, true);

        // No registry lookup happens here; the destination comes only from the timer tier.
        if (!world.f_46443_) {
            ServerLevel serverLevel = (ServerLevel) world;

            // Generate random destination using destination tiers
            this.cachedDestination = DimensionManager.generateRandomDestination(
                serverLevel.m_7654_(),
                DimensionManager.getTimerTier(timerStack),
                false
            );

            SlidersMod.LOGGER.info("ExodusVortexEntity created with random destination: {} (IsExodusVortex=true)",
                cachedDestination != null ? cachedDestination.dimension.m_135782_() : "null");
        }
    }

    // Aesthetic vortex constructor (used by createAestheticVortex)
    public ExodusVortexEntity(Level world, double x, double y, double z, boolean isBacksidePortal, boolean hasBeenUsed,
                                ResourceKey<Level> destinationDimension, BlockPos destinationPos) {
        // No owner or timer stack is set. destinationDimension and destinationPos serve only to
        // register a seed.
        super(ModEntities.EXODUS_VORTEX_ENTITY.get(), world);
        this.m_6034_(x, y, z);

        // Lifetime starts at 0
        this.f_19804_.m_135381_(VortexEntity.LIFETIME, 0);

        this.f_19804_.m_135381_(VortexEntity.IS_RETURN_PORTAL, isBacksidePortal);

        this.f_19804_.m_135381_(VortexEntity.IS_EXODUS_VORTEX, true);

        if (hasBeenUsed) {
            this.f_19804_.m_135381_(VortexEntity.HAS_BEEN_USED, true);
            this.usedAtTick = 0;
        }

        // Register a fresh unique seed for the destination of a return portal
        if (!world.f_46443_ && isBacksidePortal) {
            ServerLevel serverLevel = (ServerLevel) world;
            DimensionSeedRegistry registry = DimensionSeedRegistry.get(serverLevel.m_7654_());
            String seed = registry.generateUniqueSeed();

            this.generatedSeed = seed;

            registry.registerSeed(seed, destinationDimension, destinationPos);
            SlidersMod.LOGGER.info("ExodusVortexEntity aesthetic vortex created: Generated seed {} for {} at {}",
                seed, destinationDimension.m_135782_(), destinationPos);
        }
    }

    // Simplified constructor; destination defaults to the overworld origin
    public ExodusVortexEntity(Level world, double x, double y, double z, boolean isBacksidePortal) {
        // On the server with isBacksidePortal true, this registers a seed that resolves to the
        // overworld at 0,0,0.
        this(world, x, y, z, isBacksidePortal, false, Level.f_46428_, BlockPos.f_121853_);
    }

    @Override
    public boolean isExodusVortex() {
        return true;
    }

    /**
     * The return portal receives this vortex's cached destination, so the seed it registers names
     * that dimension and position. Owner and timer are not passed on.
     */
    @Override
    protected VortexEntity createAestheticVortex(ServerLevel destinationWorld, double x, double y, double z) {
        // Create aesthetic vortex with the cached destination
        if (cachedDestination != null) {
            ExodusVortexEntity aestheticVortex = new ExodusVortexEntity(
                destinationWorld,
                x, y, z,
                true,  // isReturnPortal
                true,  // hasBeenUsed
                cachedDestination.dimension,
                cachedDestination.pos
            );

            return aestheticVortex;
        } else {
            // The fallback still builds a return portal, so on the server its seed points to the
            // overworld origin.
            SlidersMod.LOGGER.error("Cannot create aesthetic ExodusVortex: cachedDestination is null!");
            // Fallback
            return new ExodusVortexEntity(destinationWorld, x, y, z, true);
        }
    }

    /**
     * Empty string unless this instance was built as a server-side return portal by the aesthetic
     * constructor.
     */
    public String getGeneratedSeed() {
        return generatedSeed;
    }
}
