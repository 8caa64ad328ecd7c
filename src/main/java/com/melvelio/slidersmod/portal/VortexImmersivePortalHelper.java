/*
 * Builds, on the server, the pieces of a vortex that players see and collide with: an Immersive
 * Portals portal reached through the PortalBridge, a front border decoration entity, an optional
 * back decoration entity, and front and back collision volume entities. attachVisuals is the main
 * entry point. It asks resolveTarget for a ShowcaseTarget, which is either a default target picked
 * by texture or vortex family, or a custom showcase entity kept in the showcase dimension, with a
 * roll angle. It then reuses or spawns the portal and resizes it, spawns decorations chosen first
 * by custom texture appearance and then by family, and binds every resulting UUID to the vortex.
 * The class keeps no mutable state of its own: the bound UUIDs, the remembered target size and the
 * showcase slot all live on the VortexEntity. That remembered size must be stored by attachVisuals
 * before the vortex-based updatePortalSize can scale a growing portal correctly.
 */
package com.melvelio.slidersmod.portal;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.entity.CustomShowcaseVortexObjEntity;
import com.melvelio.slidersmod.entity.EgyptianVortexBackObjEntity;
import com.melvelio.slidersmod.entity.EgyptianVortexBorderObjEntity;
import com.melvelio.slidersmod.entity.ExodusVortexBackObjEntity;
import com.melvelio.slidersmod.entity.ExodusVortexBorderObjEntity;
import com.melvelio.slidersmod.entity.LoganVortexBorderObjEntity;
import com.melvelio.slidersmod.entity.OgVortexBackObjEntity;
import com.melvelio.slidersmod.entity.OgVortexBorderObjEntity;
import com.melvelio.slidersmod.entity.ProtoVortexBorderObjEntity;
import com.melvelio.slidersmod.entity.VortexCollisionObjEntity;
import com.melvelio.slidersmod.entity.VortexEntity;
import com.melvelio.slidersmod.init.ModEntities;
import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.portal.bridge.PortalBridge;
import com.melvelio.slidersmod.portal.bridge.PortalBridgeManager;
import com.melvelio.slidersmod.util.CustomVortexVisuals;
import com.melvelio.slidersmod.util.TimerUpgradeData;
import com.melvelio.slidersmod.world.VortexShowcaseManager;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class VortexImmersivePortalHelper {

    /** Final size of the portal once fully expanded */
    public static final double TARGET_PORTAL_SIZE = 3.0;
    
    /** Starting size when portal is first created (preview phase) */
    public static final double PREVIEW_PORTAL_SIZE = 0.05;
    
    /** Number of ticks for portal to grow from preview to full size */
    public static final int PORTAL_GROWTH_TICKS = 15;

    /**
     * Height in blocks added to the placement centre when no anchor is supplied for a custom
     * showcase model, so a vortex centred at (10, 64, -5) puts its showcase at (10, 104, -5) in
     * the showcase dimension.
     */
    private static final double CUSTOM_SHOWCASE_VERTICAL_OFFSET = 40.0;
    /**
     * Collision mesh used for every vortex outside the Egyptian/Proto family; attachVisuals picks
     * between this and the Egyptian mesh using the same useEgyptianFamily flag for both the front
     * and the back volume.
     */
    private static final ResourceLocation OG_COLLISION_MODEL = ResourceLocation.fromNamespaceAndPath(
            "slidersmod",
            "models/entity/vortexcollision.obj"
    );
    private static final ResourceLocation EGYPTIAN_COLLISION_MODEL = ResourceLocation.fromNamespaceAndPath(
            "slidersmod",
            "models/entity/egyptianvortexcollision.obj"
    );

    /** Tag identifying vortex-owned portals */
    public static final String VORTEX_PORTAL_TAG = "slidersmod:vortex_portal";

    /** Delay before back decoration starts rendering (30 ticks = 1.5 seconds) */
    private static final int BACK_DECORATION_SPAWN_DELAY_TICKS = 30;
    
    /** Fade-out duration of the back decoration (30 ticks = 1.5 seconds) */
    private static final int BACK_DECORATION_FADE_OUT_TICKS = 30;

    /**
     * Private constructor, since the class only offers static helpers.
     */
    private VortexImmersivePortalHelper() {
    }

    /**
     * Result of prepareShowcaseTarget: customEntityId is null when the model variant is not custom
     * or when the showcase entity could not be created, and in both cases target is the variant's
     * default showcase target.
     */
    public record ShowcasePreparation(VortexPortalTargets.ShowcaseTarget target, @Nullable UUID customEntityId) {
    }

    /**
     * Minimal appearance data for spawning portal decorations.
     */
    private record DecorationAppearance(CustomVortexVisuals.TextureVariant variant, String textureId, int tint) {}

    /**
     * Extracts decoration appearance from a vortex that uses custom tintable textures.
     * Returns null if the vortex has no custom texture or a non-tintable one.
     */
    @Nullable
    private static DecorationAppearance resolveDecorationAppearance(VortexEntity vortex) {
        // Only tintable custom textures produce an appearance, so a vortex with a built-in texture
        // ends up with null and its decorations keep their own look.
        String textureId = vortex.getCustomTextureId();
        if (textureId == null || textureId.isEmpty()) {
            return null;
        }

        // The texture id is parsed into a variant here, and attachVisuals later sorts the result
        // into the OG, Egyptian or Exodus decoration groups by that variant.
        CustomVortexVisuals.TextureVariant variant = CustomVortexVisuals.TextureVariant.byId(textureId);
        if (!variant.tintable()) {
            return null;
        }

        return new DecorationAppearance(variant, textureId, vortex.getCustomTint());
    }

    /**
     * Spawns a small, hidden preview portal (size 0.05).
     */
    public static Optional<UUID> spawnPreviewPortal(ServerLevel level, VortexPortalPlacement placement, VortexPortalTargets.ShowcaseTarget target) {
        // Starts at 0.05 and hidden, so the portal exists but cannot be seen while the caller
        // grows it toward TARGET_PORTAL_SIZE with updatePortalSize.
        return spawnShowcasePortal(level, placement, target, PREVIEW_PORTAL_SIZE, false);
    }

    /**
     * Spawns a full-size, visible portal.
     */
    public static Optional<UUID> spawnFullPortal(ServerLevel level, VortexPortalPlacement placement, VortexPortalTargets.ShowcaseTarget target) {
        // attachVisuals uses this when no valid existing portal id is passed in, so a newly
        // created portal appears at once at 3.0 and visible.
        return spawnShowcasePortal(level, placement, target, TARGET_PORTAL_SIZE, true);
    }

    /**
     * Creates the entity that renders a custom tunnel model inside the showcase dimension, which
     * the portal then looks into; the entity is added to the showcase level, not to the caller's
     * level, and failure returns null rather than an empty Optional.
     */
    private static CustomShowcaseVortexObjEntity spawnCustomShowcase(ServerLevel level,
                                                                     VortexPortalPlacement placement,
                                                                     CustomVortexVisuals.ModelVariant variant,
                                                                     int tint,
                                                                     @Nullable Vec3 forcedAnchor) {
        MinecraftServer server = level.m_7654_();
        // The showcase level is looked up from the server on every call, so this works whichever
        // level the vortex itself is in.
        ServerLevel showcaseLevel = server.m_129880_(VortexShowcaseManager.dimensionKey());
        if (showcaseLevel == null) {
            SlidersMod.LOGGER.error("Unable to access showcase dimension for custom vortex.");
            return null;
        }

        // Calculate anchor (showcase position with vertical offset)
        Vec3 anchor = forcedAnchor != null ? forcedAnchor :
            new Vec3(placement.center().f_82479_, placement.center().f_82480_ + CUSTOM_SHOWCASE_VERTICAL_OFFSET, placement.center().f_82481_);

        // Ensure chunk is loaded at target position
        BlockPos anchorPos = BlockPos.m_274446_(anchor);
        // The chunk at the anchor is requested before the entity is created, so the spawn lands in
        // a loaded chunk.
        showcaseLevel.m_46745_(anchorPos);

        CustomShowcaseVortexObjEntity entity = ModEntities.CUSTOM_SHOWCASE_VORTEX_OBJ_ENTITY.get().m_20615_(showcaseLevel);
        if (entity == null) {
            SlidersMod.LOGGER.error("Unable to create custom_showcase_vortex_obj entity.");
            return null;
        }

        entity.configure(variant, tint);
        // Identity axes: the showcase model always faces world X/Y/Z, matching the fixed (1,0,0)
        // and (0,1,0) axes written into the custom ShowcaseTargets below.
        entity.configureOrientation(new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1));
        entity.m_7678_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 0.0F, 0.0F);
        // Gravity is turned off and noPhysics set so the model stays exactly at the anchor instead
        // of falling or being pushed.
        entity.m_20242_(true);
        entity.f_19794_ = true;
        showcaseLevel.m_7967_(entity);
        return entity;
    }

    /**
     * Non-custom model variants need no entity and get their default showcase target straight
     * away. Custom ones get a showcase entity plus a target pointing at it, with a roll of 0 and
     * the variant's portal width and height.
     */
    public static ShowcasePreparation prepareShowcaseTarget(ServerLevel level,
                                                            VortexPortalPlacement placement,
                                                            CustomVortexVisuals.ModelVariant modelVariant,
                                                            int tint,
                                                            @Nullable Vec3 customAnchor) {
        if (!modelVariant.isCustom()) {
            return new ShowcasePreparation(modelVariant.defaultTexture().showcaseTarget(), null);
        }

        // The anchor is resolved here, not only inside spawnCustomShowcase, because the same point
        // must be both the entity position and the target's anchorCenter.
        Vec3 anchor = customAnchor != null
                ? customAnchor
                : new Vec3(
                        placement.center().f_82479_,
                        placement.center().f_82480_ + CUSTOM_SHOWCASE_VERTICAL_OFFSET,
                        placement.center().f_82481_
                );

        CustomShowcaseVortexObjEntity entity = spawnCustomShowcase(level, placement, modelVariant, tint, anchor);
        if (entity == null) {
            // If the entity cannot be spawned, the caller still gets a usable default target, with
            // a null entity id to show that nothing needs cleaning up.
            return new ShowcasePreparation(modelVariant.defaultTexture().showcaseTarget(), null);
        }

        VortexPortalTargets.ShowcaseTarget target = new VortexPortalTargets.ShowcaseTarget(
                VortexShowcaseManager.dimensionKey(),
                anchor,
                new Vec3(1.0D, 0.0D, 0.0D),
                new Vec3(0.0D, 1.0D, 0.0D),
                modelVariant.portalWidth(),
                modelVariant.portalHeight(),
                false,
                false,
                0
        );

        return new ShowcasePreparation(target, entity.m_20148_());
    }

    /**
     * Spawns a portal with a specific size.
     */
    public static Optional<UUID> spawnShowcasePortal(ServerLevel level, VortexPortalPlacement placement, VortexPortalTargets.ShowcaseTarget target, double initialSize, boolean visible) {
        // All portal creation goes through the active bridge from PortalBridgeManager, which holds
        // the portal-library-specific code; the returned Optional carries the new portal's UUID.
        return PortalBridgeManager.get().spawnPortal(level, placement, target, initialSize, visible);
    }

    /**
     * Front border for the OG family and for every OG-group custom texture. With a non-null
     * appearance the border takes the vortex's texture id and tint, and with null it keeps its
     * default look.
     */
    public static Optional<UUID> spawnOgBorderDecoration(ServerLevel level, VortexPortalPlacement placement, @Nullable DecorationAppearance appearance) {
        OgVortexBorderObjEntity entity = ModEntities.OG_VORTEX_BORDER_OBJ_ENTITY.get().m_20615_(level);
        if (entity == null) {
            SlidersMod.LOGGER.error("Unable to create og_vortex_border_obj entity.");
            return Optional.empty();
        }

        Vec3 center = placement.center();
        // The border sits at the placement centre with no offset and is oriented by the
        // placement's width, height and normal axes, so it frames the portal plane.
        entity.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        entity.configureOrientation(placement.axisW(), placement.axisH(), placement.normal());
        entity.m_20242_(true);
        // Like every spawned piece here, gravity is off and noPhysics is set so the decoration
        // stays fixed at the placement.
        entity.f_19794_ = true;

        if (appearance != null) {
            entity.setCustomAppearance(appearance.textureId(), appearance.tint());
        }

        level.m_7967_(entity);
        // The UUID is returned so attachVisuals can bind it to the vortex, which keeps track of
        // the decoration through that id.
        return Optional.of(entity.m_20148_());
    }

    /**
     * The Logan border takes no appearance, so a Logan vortex always uses its built-in look.
     */
    public static Optional<UUID> spawnLoganBorderDecoration(ServerLevel level, VortexPortalPlacement placement) {
        LoganVortexBorderObjEntity entity = ModEntities.LOGAN_VORTEX_BORDER_OBJ_ENTITY.get().m_20615_(level);
        if (entity == null) {
            SlidersMod.LOGGER.error("Unable to create logan_vortex_border_obj entity.");
            return Optional.empty();
        }

        Vec3 center = placement.center();
        entity.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        entity.configureOrientation(placement.axisW(), placement.axisH(), placement.normal());
        entity.m_20242_(true);
        entity.f_19794_ = true;
        
        level.m_7967_(entity);
        return Optional.of(entity.m_20148_());
    }

    /**
     * Exodus front border; the appearance is applied before the entity is added to the level, so
     * its first state already has the custom texture and tint.
     */
    public static Optional<UUID> spawnExodusBorderDecoration(ServerLevel level, VortexPortalPlacement placement, @Nullable DecorationAppearance appearance) {
        ExodusVortexBorderObjEntity entity = ModEntities.EXODUS_VORTEX_BORDER_OBJ_ENTITY.get().m_20615_(level);
        if (entity == null) {
            SlidersMod.LOGGER.error("Unable to create exodus_vortex_border_obj entity.");
            return Optional.empty();
        }
        Vec3 center = placement.center();
        entity.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        entity.configureOrientation(placement.axisW(), placement.axisH(), placement.normal());
        if (appearance != null) {
            entity.setCustomAppearance(appearance.textureId(), appearance.tint());
        }
        entity.m_20242_(true);
        entity.f_19794_ = true;
        level.m_7967_(entity);
        return Optional.of(entity.m_20148_());
    }

    /**
     * Egyptian front border, also used for Egyptian-group custom textures; takes an optional
     * appearance in the same way as the OG and Exodus borders.
     */
    public static Optional<UUID> spawnEgyptianBorderDecoration(ServerLevel level, VortexPortalPlacement placement, @Nullable DecorationAppearance appearance) {
        EgyptianVortexBorderObjEntity entity = ModEntities.EGYPTIAN_VORTEX_BORDER_OBJ_ENTITY.get().m_20615_(level);
        if (entity == null) {
            SlidersMod.LOGGER.error("Unable to create egyptian_vortex_border_obj entity.");
            return Optional.empty();
        }
        Vec3 center = placement.center();
        entity.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        entity.configureOrientation(placement.axisW(), placement.axisH(), placement.normal());
        if (appearance != null) {
            entity.setCustomAppearance(appearance.textureId(), appearance.tint());
        }
        entity.m_20242_(true);
        entity.f_19794_ = true;
        level.m_7967_(entity);
        return Optional.of(entity.m_20148_());
    }

    /**
     * The Proto border takes no appearance. In attachVisuals a Proto vortex is checked before an
     * Egyptian one, so Proto gets this border even though it shares the Egyptian back decoration
     * and collision model.
     */
    public static Optional<UUID> spawnProtoBorderDecoration(ServerLevel level, VortexPortalPlacement placement) {
        ProtoVortexBorderObjEntity entity = ModEntities.PROTO_VORTEX_BORDER_OBJ_ENTITY.get().m_20615_(level);
        if (entity == null) {
            SlidersMod.LOGGER.error("Unable to create proto_vortex_border_obj entity.");
            return Optional.empty();
        }
        Vec3 center = placement.center();
        entity.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        entity.configureOrientation(placement.axisW(), placement.axisH(), placement.normal());
        entity.m_20242_(true);
        entity.f_19794_ = true;
        level.m_7967_(entity);
        return Optional.of(entity.m_20148_());
    }

    /**
     * Spawns an invisible collision entity, offset along the placement normal, whose role, damage
     * and knockback are passed to configureRole. attachVisuals uses offset 0 with no damage or
     * knockback for FRONT, and offset 0.25 with damage 6 and knockback 0.7 for BACK.
     */
    public static Optional<UUID> spawnCollisionVolume(ServerLevel level,
                                               VortexPortalPlacement placement,
                                               VortexCollisionObjEntity.CollisionRole role,
                                               double normalOffset,
                                               float damage,
                                               float knockback,
                                               ResourceLocation modelId) {
        VortexCollisionObjEntity entity = ModEntities.VORTEX_COLLISION_OBJ_ENTITY.get().m_20615_(level);
        if (entity == null) {
            SlidersMod.LOGGER.error("Unable to create vortex_collision_obj entity.");
            return Optional.empty();
        }

        // The normal is normalised before scaling so normalOffset is measured in blocks: a normal
        // of (0,0,2) becomes (0,0,1), and an offset of 0.25 moves the centre by (0,0,0.25).
        Vec3 normal = placement.normal().m_82541_();
        Vec3 center = placement.center().m_82549_(normal.m_82490_(normalOffset));
        // configurePlacement receives the raw placement normal for orientation; only the position
        // uses the normalised and offset copy.
        entity.configurePlacement(center, placement.axisW(), placement.axisH(), placement.normal());
        entity.configureRole(role, damage, knockback);
        entity.setCollisionModel(modelId);
        entity.m_20242_(true);
        entity.f_19794_ = true;
        level.m_7967_(entity);
        return Optional.of(entity.m_20148_());
    }

    /**
     * Spawns the OG back decoration offset along the placement normal.
     * @param ownerId UUID of the owner vortex
     */
    public static Optional<UUID> spawnOgBackDecoration(ServerLevel level,
                                                 VortexPortalPlacement placement,
                                                 double normalOffset,
                                                 @Nullable DecorationAppearance appearance,
                                                 @Nullable UUID ownerId) {
        // Creates the OG back decoration; ownerId links it to its vortex, and the value may be
        // null.
        OgVortexBackObjEntity entity = ModEntities.OG_VORTEX_BACK_OBJ_ENTITY.get().m_20615_(level);
        if (entity == null) {
            SlidersMod.LOGGER.error("Unable to create og_vortex_back_obj entity.");
            return Optional.empty();
        }

        Vec3 normal = placement.normal().m_82541_();
        // attachVisuals passes 0.6, so for a unit normal (0,0,1) the decoration centre sits at
        // placement centre + (0,0,0.6).
        Vec3 center = placement.center().m_82549_(normal.m_82490_(normalOffset));
        entity.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        entity.configureOrientation(placement.axisW(), placement.axisH(), placement.normal());
        // The 30-tick delay is handed to the entity so the back piece does not render until 1.5
        // seconds after it spawns.
        entity.setSpawnDelay(BACK_DECORATION_SPAWN_DELAY_TICKS);
        if (appearance != null) {
            entity.setCustomAppearance(appearance.textureId(), appearance.tint());
        }
        entity.m_20242_(true);
        entity.f_19794_ = true;
        // The owner is set before the entity enters the level, so the entity knows its vortex from
        // its first tick.
        entity.setOwnerVortex(ownerId);
        level.m_7967_(entity);
        return Optional.of(entity.m_20148_());
    }

    /**
     * Spawns the Exodus back decoration offset along the placement normal.
     * @param ownerId UUID of the owner vortex
     */
    public static Optional<UUID> spawnExodusBackDecoration(ServerLevel level,
                                                 VortexPortalPlacement placement,
                                                 double normalOffset,
                                                 @Nullable DecorationAppearance appearance,
                                                 @Nullable UUID ownerId) {
        // Exodus back decoration; it follows the same offset, delay, appearance and owner steps as
        // the OG back decoration.
        ExodusVortexBackObjEntity entity = ModEntities.EXODUS_VORTEX_BACK_OBJ_ENTITY.get().m_20615_(level);
        if (entity == null) {
            SlidersMod.LOGGER.error("Unable to create exodus_vortex_back_obj entity.");
            return Optional.empty();
        }

        Vec3 normal = placement.normal().m_82541_();
        Vec3 center = placement.center().m_82549_(normal.m_82490_(normalOffset));
        entity.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        entity.configureOrientation(placement.axisW(), placement.axisH(), placement.normal());
        entity.setSpawnDelay(BACK_DECORATION_SPAWN_DELAY_TICKS);
        if (appearance != null) {
            entity.setCustomAppearance(appearance.textureId(), appearance.tint());
        }
        entity.m_20242_(true);
        entity.f_19794_ = true;
        entity.setOwnerVortex(ownerId);
        level.m_7967_(entity);
        return Optional.of(entity.m_20148_());
    }

    /**
     * Spawns the Egyptian back decoration offset along the placement normal.
     * @param ownerId UUID of the owner vortex
     */
    public static Optional<UUID> spawnEgyptianBackDecoration(ServerLevel level,
                                                 VortexPortalPlacement placement,
                                                 double normalOffset,
                                                 @Nullable DecorationAppearance appearance,
                                                 @Nullable UUID ownerId) {
        // Egyptian back decoration, also used for the Proto family because attachVisuals groups
        // Proto with Egyptian through useEgyptianFamily.
        EgyptianVortexBackObjEntity entity = ModEntities.EGYPTIAN_VORTEX_BACK_OBJ_ENTITY.get().m_20615_(level);
        if (entity == null) {
            SlidersMod.LOGGER.error("Unable to create egyptian_vortex_back_obj entity.");
            return Optional.empty();
        }

        Vec3 normal = placement.normal().m_82541_();
        Vec3 center = placement.center().m_82549_(normal.m_82490_(normalOffset));
        entity.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        entity.configureOrientation(placement.axisW(), placement.axisH(), placement.normal());
        entity.setSpawnDelay(BACK_DECORATION_SPAWN_DELAY_TICKS);
        if (appearance != null) {
            entity.setCustomAppearance(appearance.textureId(), appearance.tint());
        }
        entity.m_20242_(true);
        entity.f_19794_ = true;
        entity.setOwnerVortex(ownerId);
        level.m_7967_(entity);
        return Optional.of(entity.m_20148_());
    }

    /**
     * Attaches the immersive portal, the front/back border decorations and the
     * collision volumes to a vortex.
     */
    public static void attachVisuals(ServerLevel level, VortexEntity vortex, VortexPortalPlacement placement, @Nullable UUID existingPortalId) {
        // The target has to be resolved first: its width and height are stored on the vortex so
        // the vortex-based updatePortalSize can later scale them, and the same target is used to
        // spawn and resize the portal.
        VortexPortalTargets.ShowcaseTarget target = resolveTarget(level, vortex, placement);
        vortex.rememberPortalTargetSize(target.width(), target.height());

        // Check if vortex uses custom texture (needs appearance matching for back/front decorations)
        DecorationAppearance appearance = resolveDecorationAppearance(vortex);
        // OG-group appearance, set only for CUSTOM_OG and CUSTOM_1 to CUSTOM_6; every other
        // texture leaves it null.
        DecorationAppearance finalOgAppearance = (appearance != null &&
                (appearance.variant() == CustomVortexVisuals.TextureVariant.CUSTOM_OG
                || appearance.variant() == CustomVortexVisuals.TextureVariant.CUSTOM_1
                || appearance.variant() == CustomVortexVisuals.TextureVariant.CUSTOM_2
                || appearance.variant() == CustomVortexVisuals.TextureVariant.CUSTOM_3
                || appearance.variant() == CustomVortexVisuals.TextureVariant.CUSTOM_4
                || appearance.variant() == CustomVortexVisuals.TextureVariant.CUSTOM_5
                || appearance.variant() == CustomVortexVisuals.TextureVariant.CUSTOM_6)) ? appearance : null;
        // These two are set only for CUSTOM_1 or CUSTOM_2, textures the OG-group check above also
        // accepts.
        DecorationAppearance finalCustom1Appearance = (appearance != null && appearance.variant() == CustomVortexVisuals.TextureVariant.CUSTOM_1) ? appearance : null;
        DecorationAppearance finalCustom2Appearance = (appearance != null && appearance.variant() == CustomVortexVisuals.TextureVariant.CUSTOM_2) ? appearance : null;
        // Egyptian-group appearance, set only for CUSTOM_EGYPTIAN and ECUSTOM_1 to ECUSTOM_5.
        DecorationAppearance finalEgyptianAppearance = (appearance != null &&
                (appearance.variant() == CustomVortexVisuals.TextureVariant.CUSTOM_EGYPTIAN
                || appearance.variant() == CustomVortexVisuals.TextureVariant.ECUSTOM_1
                || appearance.variant() == CustomVortexVisuals.TextureVariant.ECUSTOM_2
                || appearance.variant() == CustomVortexVisuals.TextureVariant.ECUSTOM_3
                || appearance.variant() == CustomVortexVisuals.TextureVariant.ECUSTOM_4
                || appearance.variant() == CustomVortexVisuals.TextureVariant.ECUSTOM_5)) ? appearance : null;
        // Exodus-group appearance, set only for CUSTOM_EXODUS, EXCUSTOM_1 and EXCUSTOM_2. A given
        // texture sets at most one of the OG, Egyptian and Exodus groups.
        DecorationAppearance finalExodusAppearance = (appearance != null &&
                (appearance.variant() == CustomVortexVisuals.TextureVariant.CUSTOM_EXODUS
                || appearance.variant() == CustomVortexVisuals.TextureVariant.EXCUSTOM_1
                || appearance.variant() == CustomVortexVisuals.TextureVariant.EXCUSTOM_2)) ? appearance : null;

        // Store anchor and apply lighting
        Vec3 center = placement.center();
        // The Y coordinate is floored before the block position is built, so a centre of (10.5,
        // 64.9, -3.2) gives a light anchor of (10, 64, -4).
        BlockPos anchor = BlockPos.m_274561_(center.f_82479_, Math.floor(center.f_82480_), center.f_82481_);
        vortex.setLightAnchor(anchor);

        // === PORTAL (if Immersive Portals available) ===
        PortalBridge bridge = PortalBridgeManager.get();
        // With a bridge available, an existing portal is reused if it is still valid; otherwise a
        // full-size one is spawned.
        if (bridge.isAvailable()) {
            UUID portalId = existingPortalId;
            // The visual is reserved before spawning and released below if no portal ends up
            // bound, so the vortex never keeps a reservation with no portal behind it.
            vortex.reserveImmersivePortalVisual();

            if (portalId == null || !bridge.isPortalValid(level, portalId)) {
                portalId = spawnFullPortal(level, placement, target).orElse(null);
            }

            boolean portalAttached = false;
            if (portalId != null) {
                // Visibility and size are applied even to a reused portal, which may still be a
                // hidden 0.05 preview, so it is shown and set to the 3.0 target size.
                bridge.setPortalVisibility(level, portalId, true);
                bridge.updatePortalSize(level, portalId, target, TARGET_PORTAL_SIZE);
                vortex.bindImmersivePortal(portalId);
                portalAttached = true;
            }

            if (!portalAttached) {
                vortex.cancelImmersivePortalReservationIfUnbound();
            }
        } else {
            // With no bridge available the vortex is unbound and its reservation cleared, and any
            // portal id the caller passed in is discarded through the bridge.
            vortex.bindImmersivePortal(null);
            vortex.cancelImmersivePortalReservationIfUnbound();
            if (existingPortalId != null) {
                bridge.discardPortal(level, existingPortalId);
            }
        }

        // === FRONT BORDER DECORATION ===
        boolean useEgyptianFamily = vortex.isEgyptianVortex() || vortex.isProtoVortex();
        boolean isExodusFamily = vortex.isExodusVortex();

        // A custom appearance wins over the vortex family, so a tintable Egyptian texture on an OG
        // vortex gets the Egyptian border. Only when no appearance applies do Logan, Proto,
        // Egyptian and Exodus, in that order, choose the border, and anything else falls back to
        // the OG border.
        if (finalOgAppearance != null) {
            spawnOgBorderDecoration(level, placement, finalOgAppearance).ifPresent(vortex::bindDecoration);
        } else if (finalCustom1Appearance != null) {
            spawnOgBorderDecoration(level, placement, finalCustom1Appearance).ifPresent(vortex::bindDecoration);
        } else if (finalCustom2Appearance != null) {
            spawnOgBorderDecoration(level, placement, finalCustom2Appearance).ifPresent(vortex::bindDecoration);
        } else if (finalEgyptianAppearance != null) {
            spawnEgyptianBorderDecoration(level, placement, finalEgyptianAppearance).ifPresent(vortex::bindDecoration);
        } else if (finalExodusAppearance != null) {
            spawnExodusBorderDecoration(level, placement, finalExodusAppearance).ifPresent(vortex::bindDecoration);
        } else if (vortex.isLoganVortex()) {
            spawnLoganBorderDecoration(level, placement).ifPresent(vortex::bindDecoration);
        } else if (vortex.isProtoVortex()) {
            spawnProtoBorderDecoration(level, placement).ifPresent(vortex::bindDecoration);
        } else if (vortex.isEgyptianVortex()) {
            spawnEgyptianBorderDecoration(level, placement, finalEgyptianAppearance).ifPresent(vortex::bindDecoration);
        } else if (isExodusFamily) {
            spawnExodusBorderDecoration(level, placement, finalExodusAppearance).ifPresent(vortex::bindDecoration);
        } else {
            spawnOgBorderDecoration(level, placement, finalOgAppearance).ifPresent(vortex::bindDecoration);
        }

        // === BACK BORDER DECORATION ===
        boolean wantsBackDecoration = vortex.wantsBackDecoration();
        if (wantsBackDecoration) {
            // Distance in blocks along the placement normal at which each back decoration is
            // centred.
            double BACK_OFFSET = 0.6; // 0.6 blocks toward the back
            // The vortex's own UUID is passed as owner so each back decoration can be tied back to
            // this vortex.
            UUID vortexId = vortex.m_20148_(); // Link to owner vortex
            // An Exodus appearance picks the Exodus back piece first. With no appearance at all
            // the family decides, with Exodus checked before the Egyptian/Proto group. An Egyptian
            // appearance picks the Egyptian back piece, and any remaining OG-group appearance
            // picks the OG back piece.
            if (finalExodusAppearance != null) {
                spawnExodusBackDecoration(level, placement, BACK_OFFSET, finalExodusAppearance, vortexId).ifPresent(vortex::bindBackDecoration);
            } else if (finalEgyptianAppearance == null && finalOgAppearance == null && finalCustom1Appearance == null && finalCustom2Appearance == null) {
                // No custom appearance: pick the back decoration by vortex family
                if (isExodusFamily) {
                    spawnExodusBackDecoration(level, placement, BACK_OFFSET, finalExodusAppearance, vortexId).ifPresent(vortex::bindBackDecoration);
                } else if (useEgyptianFamily) {
                    spawnEgyptianBackDecoration(level, placement, BACK_OFFSET, finalEgyptianAppearance, vortexId).ifPresent(vortex::bindBackDecoration);
                } else {
                    spawnOgBackDecoration(level, placement, BACK_OFFSET, finalOgAppearance, vortexId).ifPresent(vortex::bindBackDecoration);
                }
            } else if (finalEgyptianAppearance != null) {
                spawnEgyptianBackDecoration(level, placement, BACK_OFFSET, finalEgyptianAppearance, vortexId).ifPresent(vortex::bindBackDecoration);
            } else {
                // Takes the first non-null of the OG, CUSTOM_1 and CUSTOM_2 appearances, so the
                // back piece shares the front border's texture and tint.
                DecorationAppearance backAppearance = finalOgAppearance != null ? finalOgAppearance : 
                        (finalCustom1Appearance != null ? finalCustom1Appearance : finalCustom2Appearance);
                spawnOgBackDecoration(level, placement, BACK_OFFSET, backAppearance, vortexId).ifPresent(vortex::bindBackDecoration);
            }
        } else {
            SlidersMod.LOGGER.warn("Vortex {} does NOT want back decoration!", vortex.getClass().getSimpleName());
            // The back decoration binding is cleared explicitly, so the vortex holds no back
            // decoration id.
            vortex.bindBackDecoration(null);
        }

        // The front volume uses offset 0 and zero damage and knockback, so it sits in the portal
        // plane.
        if (vortex.wantsFrontCollisionVolume()) {
            ResourceLocation model = useEgyptianFamily ? EGYPTIAN_COLLISION_MODEL : OG_COLLISION_MODEL;
            spawnCollisionVolume(level, placement, VortexCollisionObjEntity.CollisionRole.FRONT, 0.0D, 0.0F, 0.0F, model)
                    .ifPresent(vortex::bindCollisionVolume);
        } else {
            // Binding null when the volume is not wanted clears any earlier collision id on the
            // vortex.
            vortex.bindCollisionVolume(null);
        }

        if (vortex.wantsBackCollisionVolume()) {
            ResourceLocation model = useEgyptianFamily ? EGYPTIAN_COLLISION_MODEL : OG_COLLISION_MODEL;
            // The back volume is pushed 0.25 blocks along the normal and given damage 6 and
            // knockback 0.7 through configureRole.
            spawnCollisionVolume(level, placement, VortexCollisionObjEntity.CollisionRole.BACK, 0.25D, 6.0F, 0.7F, model)
                    .ifPresent(vortex::bindBackCollisionVolume);
        } else {
            vortex.bindBackCollisionVolume(null);
        }
    }

    /**
     * Chooses the portal's ShowcaseTarget and its roll angle. A tintable custom texture maps to a
     * matching custom model showcase, then a custom model id is tried, then a stored built-in
     * texture, then the default for the vortex type. Exodus textures and models end up with roll
     * 0.
     */
    private static VortexPortalTargets.ShowcaseTarget resolveTarget(ServerLevel vortexLevel, VortexEntity vortex, VortexPortalPlacement placement) {
        String customModelId = vortex.getCustomModelId();
        String customTextureId = vortex.getCustomTextureId();
        int portalRoll = 0;
        boolean exodusFamily = vortex.isExodusVortex();
        
        ItemStack stack = vortex.getTimerStack();
        // Roll is only chosen for non-Exodus vortices that carry a non-empty timer stack;
        // otherwise it stays 0.
        if (!exodusFamily && stack != null && !stack.m_41619_()) {
            if (TimerUpgradeData.hasVortexRotatorUpgrade(stack)) {
                // With the rotator upgrade the player-set roll from the timer is used.
                portalRoll = CustomTimerItem.getPortalRoll(stack);
            } else {
                // Without the upgrade the roll is random in 30-degree steps: nextInt(12) gives 0
                // to 11, so a draw of 7 gives 210 degrees, and the largest possible value is 330.
                portalRoll = vortexLevel.m_213780_().m_188503_(12) * 30;
            }
        }

        CustomVortexVisuals.TextureVariant storedVariant = null;
        if (customTextureId != null && !customTextureId.isEmpty()) {
            storedVariant = CustomVortexVisuals.TextureVariant.byId(customTextureId);
        }

        if (storedVariant == CustomVortexVisuals.TextureVariant.EXODUS
                || storedVariant == CustomVortexVisuals.TextureVariant.CUSTOM_EXODUS
                || storedVariant == CustomVortexVisuals.TextureVariant.EXCUSTOM_1
                || storedVariant == CustomVortexVisuals.TextureVariant.EXCUSTOM_2) {
            // Exodus textures never roll, whatever roll was chosen above from the timer.
            portalRoll = 0;
        }

        // Check if this is a custom texture that needs the custom showcase
        boolean isTintableCustom = storedVariant != null && switch (storedVariant) {
            // These are the texture variants drawn by a custom showcase model; any other variant,
            // or no stored variant, uses a fixed showcase target instead.
            case CUSTOM_OG, CUSTOM_1, CUSTOM_2, CUSTOM_3, CUSTOM_4, CUSTOM_5, CUSTOM_6, CUSTOM_EGYPTIAN, ECUSTOM_1, ECUSTOM_2, ECUSTOM_3, ECUSTOM_4, ECUSTOM_5, CUSTOM_EXODUS, EXCUSTOM_1, EXCUSTOM_2 -> true;
            default -> false;
        };

        // Custom textures map onto their matching custom model
        if (isTintableCustom) {
            CustomVortexVisuals.ModelVariant customModelVariant;
            // Each custom texture maps to the model variant of the same name. CUSTOM_OG has no
            // case of its own, so it reaches the default branch and maps to CUSTOM_ORIGINAL.
            switch (storedVariant) {
                case CUSTOM_EGYPTIAN -> customModelVariant = CustomVortexVisuals.ModelVariant.CUSTOM_EGYPTIAN;
                case ECUSTOM_1 -> customModelVariant = CustomVortexVisuals.ModelVariant.ECUSTOM_1;
                case ECUSTOM_2 -> customModelVariant = CustomVortexVisuals.ModelVariant.ECUSTOM_2;
                case ECUSTOM_3 -> customModelVariant = CustomVortexVisuals.ModelVariant.ECUSTOM_3;
                case ECUSTOM_4 -> customModelVariant = CustomVortexVisuals.ModelVariant.ECUSTOM_4;
                case ECUSTOM_5 -> customModelVariant = CustomVortexVisuals.ModelVariant.ECUSTOM_5;
                case CUSTOM_1 -> customModelVariant = CustomVortexVisuals.ModelVariant.CUSTOM_1;
                case CUSTOM_2 -> customModelVariant = CustomVortexVisuals.ModelVariant.CUSTOM_2;
                case CUSTOM_3 -> customModelVariant = CustomVortexVisuals.ModelVariant.CUSTOM_3;
                case CUSTOM_4 -> customModelVariant = CustomVortexVisuals.ModelVariant.CUSTOM_4;
                case CUSTOM_5 -> customModelVariant = CustomVortexVisuals.ModelVariant.CUSTOM_5;
                case CUSTOM_6 -> customModelVariant = CustomVortexVisuals.ModelVariant.CUSTOM_6;
                case CUSTOM_EXODUS -> {
                    customModelVariant = CustomVortexVisuals.ModelVariant.CUSTOM_EXODUS;
                    // Roll is forced to 0 again here, so the custom Exodus model showcase is never
                    // rotated.
                    portalRoll = 0;
                }
                case EXCUSTOM_1 -> {
                    customModelVariant = CustomVortexVisuals.ModelVariant.EXCUSTOM_1;
                    portalRoll = 0;
                }
                case EXCUSTOM_2 -> {
                    customModelVariant = CustomVortexVisuals.ModelVariant.EXCUSTOM_2;
                    portalRoll = 0;
                }
                default -> customModelVariant = CustomVortexVisuals.ModelVariant.CUSTOM_ORIGINAL;
            }
            return createCustomShowcaseTarget(vortexLevel, vortex, placement, customModelVariant, portalRoll);
        }

        // Also check if model variant is custom
        if (!isTintableCustom && customModelId != null && !customModelId.isEmpty()) {
            // A custom model id without a tintable custom texture still leads to a custom
            // showcase, provided the parsed variant reports itself as custom.
            CustomVortexVisuals.ModelVariant parsedVariant = CustomVortexVisuals.ModelVariant.byId(customModelId);
            if (parsedVariant.isCustom()) {
                // Exodus-family custom models lose their roll, the same as Exodus textures.
                if (parsedVariant.family() == CustomVortexVisuals.PortalFamily.EXODUS) {
                    portalRoll = 0;
                }
                return createCustomShowcaseTarget(vortexLevel, vortex, placement, parsedVariant, portalRoll);
            }
        }

        if (storedVariant != null) {
            // A stored built-in texture decides the target before the vortex type is consulted,
            // with the chosen roll applied on top.
            return applyRollToTarget(storedVariant.showcaseTarget(), portalRoll);
        }

        // Fallback to default for vortex type
        if (vortex.isLoganVortex()) {
            return applyRollToTarget(VortexPortalTargets.LOGAN, portalRoll);
        }
        if (vortex.isProtoVortex()) {
            return applyRollToTarget(VortexPortalTargets.PROTO, portalRoll);
        }
        if (vortex.isExodusVortex()) {
            return applyRollToTarget(VortexPortalTargets.EXODUS, portalRoll);
        }
        if (vortex.isEgyptianVortex()) {
            return applyRollToTarget(VortexPortalTargets.EGYPTIAN, portalRoll);
        }
        return applyRollToTarget(VortexPortalTargets.ORIGINAL, portalRoll);
    }
    
    /**
     * Returns a target with its roll replaced by rollDegrees. The input object is returned
     * unchanged only when both rolls are already 0. A target with roll 90 and rollDegrees 0 is
     * rebuilt with roll 0, so the target's own roll never survives.
     */
    public static VortexPortalTargets.ShowcaseTarget applyRollToTarget(VortexPortalTargets.ShowcaseTarget target, int rollDegrees) {
        if (rollDegrees == 0 && target.rollDegrees() == 0) {
            return target;
        }
        return new VortexPortalTargets.ShowcaseTarget(
                target.dimension(),
                target.anchorCenter(),
                target.axisW(),
                target.axisH(),
                target.width(),
                target.height(),
                target.flipFacing(),
                target.usePlacementAxes(),
                rollDegrees
        );
    }

    /**
     * Finds or creates the vortex's custom showcase entity at its stored showcase slot and returns
     * a target aimed at it with the given roll. Every fallback returns the variant's default
     * target without the roll.
     */
    private static VortexPortalTargets.ShowcaseTarget createCustomShowcaseTarget(ServerLevel vortexLevel,
                                                                                 VortexEntity vortex,
                                                                                 VortexPortalPlacement placement,
                                                                                 CustomVortexVisuals.ModelVariant variant,
                                                                                 int portalRoll) {
        MinecraftServer server = vortexLevel.m_7654_();
        ServerLevel showcase = server.m_129880_(VortexShowcaseManager.dimensionKey());
        if (showcase == null) {
            SlidersMod.LOGGER.error("Unable to access vortex showcase dimension for custom tunnel.");
            return variant.defaultTexture().showcaseTarget();
        }
        
        // The showcase slot must already be stored on the vortex; unlike prepareShowcaseTarget,
        // this path does not derive an anchor from the placement.
        Vec3 anchor = vortex.getCustomShowcaseSlot();
        if (anchor == null) {
            SlidersMod.LOGGER.warn("createCustomShowcaseTarget: customShowcaseSlot is NULL! Falling back to default showcase target for {}", variant.id());
            return variant.defaultTexture().showcaseTarget(); // Fallback to default showcase target
        }

        // Try to find existing entity
        CustomShowcaseVortexObjEntity entity = null;
        UUID entityId = vortex.getCustomShowcaseEntityId();
        if (entityId != null) {
            // The bound entity is looked up by UUID in the showcase level, and an entity of
            // another type with that id is ignored, so a new showcase is spawned.
            Entity existing = showcase.m_8791_(entityId);
            if (existing instanceof CustomShowcaseVortexObjEntity found) {
                entity = found;
            }
        }

        if (entity == null) {
            // Not found, spawn a new one for the portal showcase
            entity = spawnCustomShowcase(vortexLevel, placement, variant, vortex.getCustomTint(), anchor);
            if (entity == null) {
                return variant.defaultTexture().showcaseTarget();
            }
            vortex.bindCustomShowcase(entity.m_20148_());
        } else {
            // Found existing, just ensure it's up to date
            entity.configure(variant, vortex.getCustomTint());
            entity.configureOrientation(new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1));
            entity.m_7678_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 0.0F, 0.0F);
        }

        // The axes are fixed to world X and Y to match the identity orientation given to the
        // showcase entity.
        return new VortexPortalTargets.ShowcaseTarget(
                VortexShowcaseManager.dimensionKey(),
                anchor,
                new Vec3(1, 0, 0),
                new Vec3(0, 1, 0),
                variant.portalWidth(),
                variant.portalHeight(),
                false,
                false,
                portalRoll
        );
    }

    /**
     * Updates the portal size for the given showcase target.
     */
    public static void updatePortalSize(ServerLevel level, UUID portalId, VortexPortalTargets.ShowcaseTarget target, double size) {
        // Resizes against a full ShowcaseTarget; attachVisuals uses this bridge call directly to
        // bring a portal to TARGET_PORTAL_SIZE.
        PortalBridgeManager.get().updatePortalSize(level, portalId, target, size);
    }

    public static void updatePortalSize(VortexEntity vortex, ServerLevel level, UUID portalId, double size) {
        // Scales the remembered target size by how far size has grown toward 3.0: size 1.5 gives a
        // ratio of 0.5, so a remembered width of 4 and height of 6 become 2 and 3. attachVisuals
        // has to have stored that size first.
        double ratio = size / TARGET_PORTAL_SIZE;
        double width = vortex.getPortalTargetWidth() * ratio;
        double height = vortex.getPortalTargetHeight() * ratio;
        PortalBridgeManager.get().updatePortalSize(level, portalId, width, height);
    }

    public static void setPortalVisibility(ServerLevel level, UUID portalId, boolean visible) {
        // Forwarded to the active bridge; attachVisuals uses it to show a reused portal.
        PortalBridgeManager.get().setPortalVisibility(level, portalId, visible);
    }

    public static void discardPortal(ServerLevel level, UUID portalId) {
        // Forwarded to the active bridge; attachVisuals uses it to drop a passed-in portal when no
        // bridge is available.
        PortalBridgeManager.get().discardPortal(level, portalId);
    }

    public static boolean isPortalValid(ServerLevel level, @Nullable UUID portalId) {
        // A null id is treated as invalid without asking the bridge.
        if (portalId == null) {
            return false;
        }
        return PortalBridgeManager.get().isPortalValid(level, portalId);
    }

    public static void cleanupResidualPortals(ServerLevel level, Vec3 center, double radius, double maxSize) {
        // Forwarded to the active bridge with the scan centre, radius and maximum portal size.
        PortalBridgeManager.get().cleanupResidualPortals(level, center, radius, maxSize);
    }

    /**
     * Cleanup of orphaned portals that may have escaped normal cleanup.
     * 
     * @param level The server level to scan
     * @param scanRadius The radius to scan for orphaned portals
     * @param vortexRadius Max size for vortex portals
     */
    public static void cleanupOrphanedPortals(ServerLevel level, double scanRadius, double vortexRadius) {
        // Forwarded to the active bridge, which scans scanRadius and treats vortexRadius as the
        // maximum size of vortex portals.
        PortalBridgeManager.get().cleanupOrphanedPortals(level, scanRadius, vortexRadius);
    }
}
