/*
 * Declares the mod's entity types and queues them in one Forge DeferredRegister under the
 * "slidersmod" namespace, so each registry name becomes an id such as slidersmod:vortex. Each
 * field holds a RegistryObject whose supplier builds an EntityType from a constructor reference,
 * MobCategory.MISC and a chain of builder calls. The supplier runs when the registry event fires,
 * not when this class loads. Three builder profiles appear: the vortex types, the .obj model types
 * and the collision type, which differ only in the numbers and calls on their chains. Calling
 * get() on a handle before registration fails.
 */
package com.melvelio.slidersmod.init;

import com.melvelio.slidersmod.entity.CustomShowcaseVortexObjEntity;
import com.melvelio.slidersmod.entity.CustomVortexEntity;
import com.melvelio.slidersmod.entity.EgyptianVortexBackObjEntity;
import com.melvelio.slidersmod.entity.EgyptianVortexBorderObjEntity;
import com.melvelio.slidersmod.entity.EgyptianVortexObjEntity;
import com.melvelio.slidersmod.entity.ExodusVortexBackObjEntity;
import com.melvelio.slidersmod.entity.ExodusVortexBorderObjEntity;
import com.melvelio.slidersmod.entity.ExodusVortexEntity;
import com.melvelio.slidersmod.entity.ExodusVortexObjEntity;
import com.melvelio.slidersmod.entity.LoganVortexBorderObjEntity;
import com.melvelio.slidersmod.entity.LoganVortexEntity;
import com.melvelio.slidersmod.entity.LoganVortexObjEntity;
import com.melvelio.slidersmod.entity.OgVortexBackObjEntity;
import com.melvelio.slidersmod.entity.OgVortexBorderObjEntity;
import com.melvelio.slidersmod.entity.OgVortexObjEntity;
import com.melvelio.slidersmod.entity.ProtoVortexBorderObjEntity;
import com.melvelio.slidersmod.entity.ProtoVortexObjEntity;
import com.melvelio.slidersmod.entity.VortexCollisionObjEntity;
import com.melvelio.slidersmod.entity.VortexEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static fields, so loading the class creates the register and the RegistryObject
 * handles but builds no EntityType.
 */
public class ModEntities {
    /**
     * The register does nothing until it is attached to the mod event bus, after which Forge's
     * registry event calls every supplier below. A name registered twice in this register throws
     * during class initialization, so each name string must stay unique.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES,
            "slidersmod");

    // --- Vortex entities ---
    public static final RegistryObject<EntityType<VortexEntity>> VORTEX_ENTITY =
        ENTITY_TYPES.register("vortex",
            () -> EntityType.Builder
                .<VortexEntity>m_20704_(VortexEntity::new, MobCategory.MISC)
                .m_20699_(3.0F, 3.0F)
                .m_20702_(64)
                .m_20717_(1)
                .setShouldReceiveVelocityUpdates(false)
                .m_20719_()
                .m_20712_("vortex"));

    /**
     * Uses the vortex profile: 3.0F and 3.0F, then 64, then m_20717_(1), then
     * setShouldReceiveVelocityUpdates(false) so Forge's tracker sends no motion updates for it,
     * then m_20719_(). The constructor reference must fit the builder's factory shape, which takes
     * the EntityType and the Level.
     */
    public static final RegistryObject<EntityType<CustomVortexEntity>> CUSTOM_VORTEX_ENTITY =
        ENTITY_TYPES.register("custom_vortex",
            () -> EntityType.Builder
                .<CustomVortexEntity>m_20704_(CustomVortexEntity::new, MobCategory.MISC)
                .m_20699_(3.0F, 3.0F)
                .m_20702_(64)
                .m_20717_(1)
                .setShouldReceiveVelocityUpdates(false)
                .m_20719_()
                .m_20712_("custom_vortex"));

    /**
     * The string passed to m_20712_ matches the registry name here, as in every entry of this
     * class. The registry name is the id stored with saved entities, so renaming it leaves ones
     * already saved without a type.
     */
    public static final RegistryObject<EntityType<LoganVortexEntity>> LOGAN_VORTEX_ENTITY =
        ENTITY_TYPES.register("logan_vortex",
            () -> EntityType.Builder
                .<LoganVortexEntity>m_20704_(LoganVortexEntity::new, MobCategory.MISC)
                .m_20699_(3.0F, 3.0F)
                .m_20702_(64)
                .m_20717_(1)
                .setShouldReceiveVelocityUpdates(false)
                .m_20719_()
                .m_20712_("logan_vortex"));

    /**
     * Last of the vortex profile. The .obj entries below drop m_20717_,
     * setShouldReceiveVelocityUpdates and m_20719_, and pass 2.0F, 2.0F and 128 where the vortex
     * types pass 3.0F, 3.0F and 64.
     */
    public static final RegistryObject<EntityType<ExodusVortexEntity>> EXODUS_VORTEX_ENTITY =
        ENTITY_TYPES.register("exodus_vortex",
            () -> EntityType.Builder
                .<ExodusVortexEntity>m_20704_(ExodusVortexEntity::new, MobCategory.MISC)
                .m_20699_(3.0F, 3.0F)
                .m_20702_(64)
                .m_20717_(1)
                .setShouldReceiveVelocityUpdates(false)
                .m_20719_()
                .m_20712_("exodus_vortex"));

    // --- Entity-based .obj models ---
    public static final RegistryObject<EntityType<EgyptianVortexObjEntity>> EGYPTIAN_VORTEX_OBJ_ENTITY =
        ENTITY_TYPES.register("egyptian_vortex_obj",
            () -> EntityType.Builder
                .<EgyptianVortexObjEntity>m_20704_(EgyptianVortexObjEntity::new, MobCategory.MISC)
                .m_20699_(2.0F, 2.0F)
                .m_20702_(128)
                .m_20712_("egyptian_vortex_obj"));

    /**
     * Since setShouldReceiveVelocityUpdates is not called on this chain, the builder keeps Forge's
     * default for velocity updates rather than the false set on the vortex types.
     */
    public static final RegistryObject<EntityType<LoganVortexObjEntity>> LOGAN_VORTEX_OBJ_ENTITY =
        ENTITY_TYPES.register("logan_vortex_obj",
            () -> EntityType.Builder
                .<LoganVortexObjEntity>m_20704_(LoganVortexObjEntity::new, MobCategory.MISC)
                .m_20699_(2.0F, 2.0F)
                .m_20702_(128)
                .m_20712_("logan_vortex_obj"));

    /**
     * The .obj entries repeat the same three calls with 2.0F, 2.0F and 128, and no shared helper
     * builds them, so a change to that profile has to be copied into each entry by hand.
     */
    public static final RegistryObject<EntityType<OgVortexObjEntity>> OG_VORTEX_OBJ_ENTITY =
        ENTITY_TYPES.register("og_vortex_obj",
            () -> EntityType.Builder
                .<OgVortexObjEntity>m_20704_(OgVortexObjEntity::new, MobCategory.MISC)
                .m_20699_(2.0F, 2.0F)
                .m_20702_(128)
                .m_20712_("og_vortex_obj"));

    // --- Custom showcase entity-based .obj models ---
    public static final RegistryObject<EntityType<CustomShowcaseVortexObjEntity>> CUSTOM_SHOWCASE_VORTEX_OBJ_ENTITY =
        ENTITY_TYPES.register("custom_showcase_vortex_obj",
            () -> EntityType.Builder
                .<CustomShowcaseVortexObjEntity>m_20704_(CustomShowcaseVortexObjEntity::new, MobCategory.MISC)
                .m_20699_(2.0F, 2.0F)
                .m_20702_(128)
                .m_20712_("custom_showcase_vortex_obj"));

    // --- Border entity-based .obj models ---
    public static final RegistryObject<EntityType<OgVortexBorderObjEntity>> OG_VORTEX_BORDER_OBJ_ENTITY =
        ENTITY_TYPES.register("og_vortex_border_obj",
            () -> EntityType.Builder
                .<OgVortexBorderObjEntity>m_20704_(OgVortexBorderObjEntity::new, MobCategory.MISC)
                .m_20699_(2.0F, 2.0F)
                .m_20702_(128)
                .m_20712_("og_vortex_border_obj"));

    /**
     * Each border model gets its own entity class and its own EntityType, so the border and the
     * main model of the same vortex are distinct types that are registered and spawned separately.
     */
    public static final RegistryObject<EntityType<LoganVortexBorderObjEntity>> LOGAN_VORTEX_BORDER_OBJ_ENTITY =
        ENTITY_TYPES.register("logan_vortex_border_obj",
            () -> EntityType.Builder
                .<LoganVortexBorderObjEntity>m_20704_(LoganVortexBorderObjEntity::new, MobCategory.MISC)
                .m_20699_(2.0F, 2.0F)
                .m_20702_(128)
                .m_20712_("logan_vortex_border_obj"));

    /**
     * Registered before its ProtoVortexObjEntity counterpart further down. Field order only sets
     * the order in which suppliers are added to the register, not whether either type exists.
     */
    public static final RegistryObject<EntityType<ProtoVortexBorderObjEntity>> PROTO_VORTEX_BORDER_OBJ_ENTITY =
        ENTITY_TYPES.register("proto_vortex_border_obj",
            () -> EntityType.Builder
                .<ProtoVortexBorderObjEntity>m_20704_(ProtoVortexBorderObjEntity::new, MobCategory.MISC)
                .m_20699_(2.0F, 2.0F)
                .m_20702_(128)
                .m_20712_("proto_vortex_border_obj"));

    /**
     * The type argument on m_20704_ fixes the builder's generic type. A mismatch between it, the
     * constructor reference and the field's declared EntityType fails to compile rather than at
     * runtime.
     */
    public static final RegistryObject<EntityType<EgyptianVortexBorderObjEntity>> EGYPTIAN_VORTEX_BORDER_OBJ_ENTITY =
        ENTITY_TYPES.register("egyptian_vortex_border_obj",
            () -> EntityType.Builder
                .<EgyptianVortexBorderObjEntity>m_20704_(EgyptianVortexBorderObjEntity::new, MobCategory.MISC)
                .m_20699_(2.0F, 2.0F)
                .m_20702_(128)
                .m_20712_("egyptian_vortex_border_obj"));

    /**
     * MobCategory.MISC, used by every entry here, is not one of the categories the game's natural
     * spawner fills, so these types appear only where code spawns them.
     */
    public static final RegistryObject<EntityType<ExodusVortexBorderObjEntity>> EXODUS_VORTEX_BORDER_OBJ_ENTITY =
        ENTITY_TYPES.register("exodus_vortex_border_obj",
            () -> EntityType.Builder
                .<ExodusVortexBorderObjEntity>m_20704_(ExodusVortexBorderObjEntity::new, MobCategory.MISC)
                .m_20699_(2.0F, 2.0F)
                .m_20702_(128)
                .m_20712_("exodus_vortex_border_obj"));

    // --- Back entity-based .obj models ---
    public static final RegistryObject<EntityType<OgVortexBackObjEntity>> OG_VORTEX_BACK_OBJ_ENTITY =
        ENTITY_TYPES.register("og_vortex_back_obj",
            () -> EntityType.Builder
                .<OgVortexBackObjEntity>m_20704_(OgVortexBackObjEntity::new, MobCategory.MISC)
                .m_20699_(2.0F, 2.0F)
                .m_20702_(128)
                .m_20712_("og_vortex_back_obj"));

    /**
     * In this class only the og, egyptian and exodus vortices have back models; no logan or proto
     * back type is registered.
     */
    public static final RegistryObject<EntityType<EgyptianVortexBackObjEntity>> EGYPTIAN_VORTEX_BACK_OBJ_ENTITY =
        ENTITY_TYPES.register("egyptian_vortex_back_obj",
            () -> EntityType.Builder
                .<EgyptianVortexBackObjEntity>m_20704_(EgyptianVortexBackObjEntity::new, MobCategory.MISC)
                .m_20699_(2.0F, 2.0F)
                .m_20702_(128)
                .m_20712_("egyptian_vortex_back_obj"));

    /**
     * Last of the back models. The collision entry below breaks from the .obj profile: it passes
     * 1.0F and 1.0F, keeps 128, adds m_20717_(1), and calls neither
     * setShouldReceiveVelocityUpdates nor m_20719_.
     */
    public static final RegistryObject<EntityType<ExodusVortexBackObjEntity>> EXODUS_VORTEX_BACK_OBJ_ENTITY =
        ENTITY_TYPES.register("exodus_vortex_back_obj",
            () -> EntityType.Builder
                .<ExodusVortexBackObjEntity>m_20704_(ExodusVortexBackObjEntity::new, MobCategory.MISC)
                .m_20699_(2.0F, 2.0F)
                .m_20702_(128)
                .m_20712_("exodus_vortex_back_obj"));

    // --- Vortex collision entity ---
    public static final RegistryObject<EntityType<VortexCollisionObjEntity>> VORTEX_COLLISION_OBJ_ENTITY =
        ENTITY_TYPES.register("vortex_collision_obj",
            () -> EntityType.Builder
                .<VortexCollisionObjEntity>m_20704_(VortexCollisionObjEntity::new, MobCategory.MISC)
                .m_20699_(1.0F, 1.0F)
                .m_20702_(128)
                .m_20717_(1)
                .m_20712_("vortex_collision_obj"));

    // --- Proto vortex entity-based .obj model ---
    public static final RegistryObject<EntityType<ProtoVortexObjEntity>> PROTO_VORTEX_OBJ_ENTITY =
        ENTITY_TYPES.register("proto_vortex_obj",
            () -> EntityType.Builder
                .<ProtoVortexObjEntity>m_20704_(ProtoVortexObjEntity::new, MobCategory.MISC)
                .m_20699_(2.0F, 2.0F)
                .m_20702_(128)
                .m_20712_("proto_vortex_obj"));

    // --- Exodus vortex entity-based .obj model ---
    public static final RegistryObject<EntityType<ExodusVortexObjEntity>> EXODUS_VORTEX_OBJ_ENTITY =
        ENTITY_TYPES.register("exodus_vortex_obj",
            () -> EntityType.Builder
                .<ExodusVortexObjEntity>m_20704_(ExodusVortexObjEntity::new, MobCategory.MISC)
                .m_20699_(2.0F, 2.0F)
                .m_20702_(128)
                .m_20712_("exodus_vortex_obj"));
}
