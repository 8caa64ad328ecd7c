package com.melvelio.slidersmod.entity;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.dimension.DimensionManager;
import com.melvelio.slidersmod.init.ModEntities;

import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A Logan vortex.
 * 
 * This is a specialized subclass of VortexEntity that is always flagged as a Logan vortex.
 */
public class LoganVortexEntity extends VortexEntity {

    public LoganVortexEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Creates a Logan vortex at the specified location.
     * @param level The level to create the vortex in
     * @param x X position
     * @param y Y position  
     * @param z Z position
     * @param ownerUUID UUID of the player who owns/triggered this vortex
     * @param timerStack The player's timer for random destination generation
     */
    public LoganVortexEntity(Level level, double x, double y, double z, UUID ownerUUID, ItemStack timerStack) {
        super(ModEntities.LOGAN_VORTEX_ENTITY.get(), level);
        this.m_6034_(x, y, z);
        // ownerUUID, timerStack and cachedDestination are inherited fields that are filled in
        // here.
        this.ownerUUID = ownerUUID;
        this.timerStack = timerStack.m_41777_();
        this.f_19804_.m_135381_(VortexEntity.LIFETIME, 0);
        this.f_19804_.m_135381_(VortexEntity.IS_RETURN_PORTAL, false);
        // Mark this as a Logan-type vortex
        this.f_19804_.m_135381_(VortexEntity.IS_LOGAN_VORTEX, true);

        // Generate random destination (server-side only)
        if (!level.f_46443_) {
            ServerLevel serverLevel = (ServerLevel) level;
            this.cachedDestination = DimensionManager.generateRandomDestination(
                    serverLevel.m_7654_(),
                    DimensionManager.getTimerTier(timerStack),
                    true);
            // The generated destination may be null, so the log prints "null" instead of
            // dereferencing it.
            SlidersMod.LOGGER.info("LoganVortexEntity created with destination: {} (IsLoganVortex=true)", 
                    cachedDestination != null ? (Object) cachedDestination.dimension.m_135782_() : "null");
            
            // Apply stability from the stack
            applyPortalStabilityFromStack(serverLevel);
        }
    }

    /**
     * Creates an UpgradedLoganVortex with a targeted destination.
     * @param level The level to create the vortex in
     * @param x X position
     * @param y Y position
     * @param z Z position
     * @param ownerUUID UUID of the player who owns/triggered this vortex
     * @param timerStack The player's timer (used for stability inheritance)
     * @param targetX Target X coordinate in Overworld
     * @param targetZ Target Z coordinate in Overworld
     * @param precisionRange Range for random precision
     */
    public LoganVortexEntity(Level level, double x, double y, double z, UUID ownerUUID, 
                             ItemStack timerStack, int targetX, int targetZ, int precisionRange) {
        super(ModEntities.LOGAN_VORTEX_ENTITY.get(), level);
        this.m_6034_(x, y, z);
        this.ownerUUID = ownerUUID;
        this.timerStack = timerStack.m_41777_();
        this.f_19804_.m_135381_(VortexEntity.LIFETIME, 0);
        this.f_19804_.m_135381_(VortexEntity.IS_RETURN_PORTAL, false);
        this.f_19804_.m_135381_(VortexEntity.IS_LOGAN_VORTEX, true); // Keep Logan type

        // Generate targeted destination (server-side only)
        if (!level.f_46443_) {
            ServerLevel serverLevel = (ServerLevel) level;
            
            // Calculate random precision offset
            Random random = new Random();
            // The offset is uniform in [-precisionRange, precisionRange]. For example, range 5
            // gives nextInt(11), which is 0..10, so the offset is -5..5. Range 0 always gives 0. A
            // negative range makes the bound non-positive, and nextInt throws.
            int offsetX = random.nextInt(precisionRange * 2 + 1) - precisionRange;
            int offsetZ = random.nextInt(precisionRange * 2 + 1) - precisionRange;
            int finalX = targetX + offsetX;
            int finalZ = targetZ + offsetZ;
            
            // Create targeted destination in Overworld
            ResourceKey<Level> overworldKey = Level.f_46428_;
            ServerLevel overworld = serverLevel.m_7654_().m_129880_(overworldKey);
            
            // Without an Overworld, cachedDestination stays unset, but stability is still applied
            // below.
            if (overworld != null) {
                BlockPos targetPos = DimensionManager.findSafeSpawnLocation(overworld, finalX, finalZ);
                this.cachedDestination = new DimensionManager.RandomDestination(overworldKey, targetPos);
                SlidersMod.LOGGER.info("UpgradedLoganVortex created with targeted destination: Overworld @ ({}, {}, {}) [Target: ({}, {}), Precision:  {}]",
                        targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_(), targetX, targetZ, precisionRange);
            }
            
            // Apply stability from the stack
            applyPortalStabilityFromStack(serverLevel);
        }
    }

    /**
     * Creates a Logan vortex without a destination, e.g. an aesthetic closing vortex.
     * @param level The level to create the vortex in
     * @param x X position
     * @param y Y position  
     * @param z Z position
     * @param isReturnPortal Whether this is a return portal
     * @param alreadyUsed True if this vortex has already been used (for aesthetic closing)
     */
    public LoganVortexEntity(Level level, double x, double y, double z, boolean isReturnPortal, boolean alreadyUsed) {
        super(ModEntities.LOGAN_VORTEX_ENTITY.get(), level);
        this.m_6034_(x, y, z);
        this.f_19804_.m_135381_(VortexEntity.LIFETIME, 0);
        this.f_19804_.m_135381_(VortexEntity.IS_RETURN_PORTAL, isReturnPortal);
        this.f_19804_.m_135381_(VortexEntity.IS_LOGAN_VORTEX, true);
        // An aesthetic vortex starts out used, with usedAtTick 0, so it can only close. It gets no
        // owner, timer or destination.
        if (alreadyUsed) {
            this.f_19804_.m_135381_(VortexEntity.HAS_BEEN_USED, true);
            this.usedAtTick = 0; // Already used
            SlidersMod.LOGGER.info("LoganVortexEntity aesthetic vortex created as already used");
        }
    }

    /**
     * Creates a Logan vortex that has not been used yet.
     * @param level The level to create the vortex in
     * @param x X position
     * @param y Y position  
     * @param z Z position
     * @param isReturnPortal Whether this is a return portal
     */
    public LoganVortexEntity(Level level, double x, double y, double z, boolean isReturnPortal) {
        // Delegates to the full constructor with alreadyUsed false.
        this(level, x, y, z, isReturnPortal, false);
    }

    /**
     * This is always true for LoganVortexEntity
     */
    @Override
    public boolean isLoganVortex() {
        return true;
    }

    /**
     * Override to create a LoganVortexEntity for aesthetic closing.
     * This ensures the aesthetic vortex inherits Logan behavior.
     */
    @Override
    protected VortexEntity createAestheticVortex(ServerLevel targetLevel, double x, double y, double z) {
        // Closing copies are always return portals that start out used, and they keep the Logan
        // type.
        return new LoganVortexEntity(targetLevel, x, y, z, true, true);
    }
}
