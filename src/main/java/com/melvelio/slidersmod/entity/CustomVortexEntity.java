/*
 * Builds custom-look vortex entities whose type flags and visuals come either from a timer item's
 * tag or from explicit constructor flags. The timer constructor copies the stack, mirrors four
 * boolean flags into synced data, and applies model, texture and tint from the tag. On the server
 * it then resolves a destination through the parent class. The flag overloads all funnel into one
 * full constructor that sets flags and the used state but no owner, timer or destination.
 * createAestheticVortex uses that chain to build a matching return portal in the destination
 * world.
 */
package com.melvelio.slidersmod.entity;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.init.ModEntities;
import com.melvelio.slidersmod.util.CustomVortexVisuals;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class CustomVortexEntity extends VortexEntity {

    public CustomVortexEntity(EntityType<?> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    // Main constructor for vortexes opened with a timer
    public CustomVortexEntity(Level world, double x, double y, double z, UUID ownerUUID, ItemStack timerStack) {
        super(ModEntities.CUSTOM_VORTEX_ENTITY.get(), world);
        this.m_6034_(x, y, z);
        this.ownerUUID = ownerUUID;
        // The stack is copied, so later changes to the player's item do not alter the tag this
        // vortex keeps.
        this.timerStack = timerStack.m_41777_();

        // Lifetime starts at 0
        this.f_19804_.m_135381_(VortexEntity.LIFETIME, 0);
        this.f_19804_.m_135381_(VortexEntity.IS_RETURN_PORTAL, false);

        // Copy the vortex type flags from the timer's NBT
        boolean isLoganVortex = timerStack.m_41784_().m_128471_("IsLoganVortex");
        boolean isProtoVortex = timerStack.m_41784_().m_128471_("IsProtoVortex");
        boolean isExodusVortex = timerStack.m_41784_().m_128471_("IsExodusVortex");
        boolean isEgyptianVortex = timerStack.m_41784_().m_128471_("IsEgyptianVortex");
        this.f_19804_.m_135381_(VortexEntity.IS_LOGAN_VORTEX, isLoganVortex);
        this.f_19804_.m_135381_(VortexEntity.IS_EXODUS_VORTEX, isExodusVortex);
        this.f_19804_.m_135381_(VortexEntity.IS_EGYPTIAN_VORTEX, isEgyptianVortex);
        this.f_19804_.m_135381_(VortexEntity.IS_PROTO_VORTEX, isProtoVortex);
        applyCustomVisuals(timerStack);

        // Destination lookup runs only on a server level, and the log prints null when resolution
        // yields nothing.
        if (!world.f_46443_ && world instanceof ServerLevel serverLevel) {
            boolean isDamaged = this.timerStack.m_41784_().m_128471_("IsDamagedVortex");
            this.cachedDestination = resolveInitialDestination(serverLevel, isLoganVortex, isDamaged);
            SlidersMod.LOGGER.info("Custom vortex created with destination: {} (IsLoganVortex={}, IsProtoVortex={})",
                cachedDestination != null ? cachedDestination.dimension.m_135782_() : "null", isLoganVortex, isProtoVortex);
        }
    }

    // Overload: Without Logan flag
    public CustomVortexEntity(Level world, double x, double y, double z, boolean isBacksidePortal, boolean hasBeenUsed) {
        // Each overload fills the remaining flags with false and delegates, ending at the
        // ten-argument constructor.
        this(world, x, y, z, isBacksidePortal, hasBeenUsed, false, false, false, false);
    }

    // Overload: With Logan flag
    public CustomVortexEntity(Level world, double x, double y, double z, boolean isBacksidePortal, boolean hasBeenUsed, boolean isLoganVortex) {
        this(world, x, y, z, isBacksidePortal, hasBeenUsed, isLoganVortex, false, false, false);
    }

    // Overload: With Logan and Exodus flags
    public CustomVortexEntity(Level world, double x, double y, double z, boolean isBacksidePortal, boolean hasBeenUsed, boolean isLoganVortex, boolean isExodusVortex) {
        this(world, x, y, z, isBacksidePortal, hasBeenUsed, isLoganVortex, isExodusVortex, false, false);
    }

    // Overload: With Logan, Exodus, and Egyptian flags
    public CustomVortexEntity(Level world, double x, double y, double z, boolean isBacksidePortal, boolean hasBeenUsed, boolean isLoganVortex, boolean isExodusVortex, boolean isEgyptianVortex) {
        this(world, x, y, z, isBacksidePortal, hasBeenUsed, isLoganVortex, isExodusVortex, isEgyptianVortex, false);
    }

    // Full constructor with all vortex type flags
    public CustomVortexEntity(Level world, double x, double y, double z, boolean isBacksidePortal, boolean hasBeenUsed, boolean isLoganVortex, boolean isExodusVortex, boolean isEgyptianVortex, boolean isProtoVortex) {
        super(ModEntities.CUSTOM_VORTEX_ENTITY.get(), world);
        this.m_6034_(x, y, z);

        // Lifetime starts at 0
        this.f_19804_.m_135381_(VortexEntity.LIFETIME, 0);

        this.f_19804_.m_135381_(VortexEntity.IS_RETURN_PORTAL, isBacksidePortal);

        this.f_19804_.m_135381_(VortexEntity.IS_LOGAN_VORTEX, isLoganVortex);
        this.f_19804_.m_135381_(VortexEntity.IS_EXODUS_VORTEX, isExodusVortex);
        this.f_19804_.m_135381_(VortexEntity.IS_EGYPTIAN_VORTEX, isEgyptianVortex);
        this.f_19804_.m_135381_(VortexEntity.IS_PROTO_VORTEX, isProtoVortex);

        // Only a used vortex gets HAS_BEEN_USED set and usedAtTick zeroed; an unused one keeps the
        // parent's defaults for both.
        if (hasBeenUsed) {
            this.f_19804_.m_135381_(VortexEntity.HAS_BEEN_USED, true);
            this.usedAtTick = 0;
        }
    }

    /**
     * Delegates to the six-argument overload with hasBeenUsed false, so all four type flags end up
     * false.
     */
    public CustomVortexEntity(Level world, double x, double y, double z, boolean isBacksidePortal) {
        this(world, x, y, z, isBacksidePortal, false);
    }

    /**
     * The five-argument constructor makes a used return portal with every flag false. The four
     * flags are then overwritten from this vortex, and the custom model, texture, tint and
     * showcase slot are copied, so both ends look alike.
     */
    @Override
    protected VortexEntity createAestheticVortex(ServerLevel destinationWorld, double x, double y, double z) {
        // hasBeenUsed=true for aesthetic vortex
        CustomVortexEntity aesthtic = new CustomVortexEntity(destinationWorld, x, y, z, true, true);

        // Match the parent's flags for the aesthetic vortex
        aesthtic.f_19804_.m_135381_(VortexEntity.IS_LOGAN_VORTEX, this.f_19804_.m_135370_(VortexEntity.IS_LOGAN_VORTEX));
        aesthtic.f_19804_.m_135381_(VortexEntity.IS_EXODUS_VORTEX, this.f_19804_.m_135370_(VortexEntity.IS_EXODUS_VORTEX));
        aesthtic.f_19804_.m_135381_(VortexEntity.IS_EGYPTIAN_VORTEX, this.f_19804_.m_135370_(VortexEntity.IS_EGYPTIAN_VORTEX));
        aesthtic.f_19804_.m_135381_(VortexEntity.IS_PROTO_VORTEX, this.f_19804_.m_135370_(VortexEntity.IS_PROTO_VORTEX));
        aesthtic.setCustomModelId(this.getCustomModelId());
        aesthtic.setCustomTextureId(this.getCustomTextureId());
        aesthtic.setCustomTint(this.getCustomTint());
        aesthtic.setCustomShowcaseSlot(this.getCustomShowcaseSlot(), this.getCustomShowcaseSlotId());

        return aesthtic;
    }

    /**
     * An empty stack leaves model, texture and tint at whatever VortexEntity defines. Otherwise
     * all three are read from the tag, and only the model and texture ids are stored.
     */
    private void applyCustomVisuals(ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }
        CompoundTag tag = stack.m_41784_();
        var model = CustomVortexVisuals.readModel(tag);
        var texture = CustomVortexVisuals.readTexture(tag);
        int tint = CustomVortexVisuals.readTint(tag);
        this.setCustomModelId(model.id());
        this.setCustomTextureId(texture.id());
        this.setCustomTint(tint);
    }
}
