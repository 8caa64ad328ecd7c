/*
 * Implements a timed portal entity that, on the server, moves players, living entities and dropped
 * items that enter its radius to a destination chosen once when it is built, and then closes when
 * a level-time deadline passes. Building it from a timer stack resolves that destination and any
 * fixed lifetime. The per-call override m_8119_ drives collision checks, immunity countdowns, the
 * deadline test and the expiry penalties on the owner's timer. A player pass also creates or
 * reuses a linked return vortex in the target dimension, edits the owner's inventory timer found
 * through resolveOwnerTimer, and calls DimensionManager.scheduleReturn. Closing runs through
 * requestCloseWithAnimation, tickClosingAnimation and finalizeClosing, which discard the helper
 * entities bound by UUID, while the NBT read and write overrides persist the state.
 */
package com.melvelio.slidersmod.entity;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.advancements.AchievementManager;
import com.melvelio.slidersmod.client.sound.VortexAmbientSoundInstance;
import com.melvelio.slidersmod.config.SlidersModConfig;
import com.melvelio.slidersmod.dimension.DimensionManager;
import com.melvelio.slidersmod.init.ModEntities;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.item.CustomTimerDamagedItem;
import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.item.EgyptianTimerDamagedItem;
import com.melvelio.slidersmod.item.EgyptianTimerItem;
import com.melvelio.slidersmod.item.ExodusTimerDamagedItem;
import com.melvelio.slidersmod.item.ExodusTimerItem;
import com.melvelio.slidersmod.item.LoganTimerDamagedItem;
import com.melvelio.slidersmod.item.LoganTimerItem;
import com.melvelio.slidersmod.item.OriginalTimerDamagedItem;
import com.melvelio.slidersmod.item.OriginalTimerItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3Item;
import com.melvelio.slidersmod.portal.VortexImmersivePortalHelper;
import com.melvelio.slidersmod.portal.VortexPortalPlacement;
import com.melvelio.slidersmod.portal.VortexPortalTracker;
import com.melvelio.slidersmod.system.ForceVortexManager;
import com.melvelio.slidersmod.system.StuckTimerManager;
import com.melvelio.slidersmod.util.ClassicTimerHelper;
import com.melvelio.slidersmod.util.TimerUpgradeData;
import com.melvelio.slidersmod.world.VortexShowcaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Server-only state lives in plain fields and is written to NBT by m_7380_. Values the client also
 * sees are held in the synced entity data declared just below, and m_8097_ registers their
 * defaults: the lifetime counter, the portal kind flags, the skin ids, the tint and the
 * immersive-visual flag.
 */
public class VortexEntity extends Entity {

    /**
     * Counter raised by one on each server call of m_8119_ and copied into usedAtTick on use; it
     * does not decide closing, which comes from closeAtGameTime.
     */
    protected static final EntityDataAccessor<Integer> LIFETIME =
            SynchedEntityData.m_135353_(VortexEntity.class, EntityDataSerializers.f_135028_);
    /**
     * In m_8119_ it selects detectEntityPassThrough rather than the teleporting collision check,
     * and teleportPlayer also branches on it when handling the owner's timer;
     * createAestheticVortex sets it through its constructor.
     */
    protected static final EntityDataAccessor<Boolean> IS_RETURN_PORTAL =
            SynchedEntityData.m_135353_(VortexEntity.class, EntityDataSerializers.f_135035_);
    /**
     * In m_8119_ it chooses the deadline base: last use plus MAX_LIFETIME_AFTER_USE instead of
     * spawn plus MAX_LIFETIME. When set, it also suppresses the expiry penalties on the owner's
     * timer.
     */
    protected static final EntityDataAccessor<Boolean> HAS_BEEN_USED =
            SynchedEntityData.m_135353_(VortexEntity.class, EntityDataSerializers.f_135035_);
    /**
     * The Logan, Exodus, Egyptian and proto flags are copied onto any aesthetic vortex made from
     * this one and saved to NBT; the timer constructor fills them from boolean tags of the same
     * names on the source stack.
     */
    protected static final EntityDataAccessor<Boolean> IS_LOGAN_VORTEX =
            SynchedEntityData.m_135353_(VortexEntity.class, EntityDataSerializers.f_135035_);
    protected static final EntityDataAccessor<Boolean> IS_EXODUS_VORTEX =
            SynchedEntityData.m_135353_(VortexEntity.class, EntityDataSerializers.f_135035_);
    protected static final EntityDataAccessor<Boolean> IS_EGYPTIAN_VORTEX =
            SynchedEntityData.m_135353_(VortexEntity.class, EntityDataSerializers.f_135035_);
    protected static final EntityDataAccessor<Boolean> IS_PROTO_VORTEX =
            SynchedEntityData.m_135353_(VortexEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Raid portals skip the expiry check in m_8119_ and are ignored by markAsUsed, so passing
     * through them neither marks them used nor moves their deadline.
     */
    protected static final EntityDataAccessor<Boolean> IS_RAID_PORTAL =
            SynchedEntityData.m_135353_(VortexEntity.class, EntityDataSerializers.f_135035_);
    /**
     * True while a bound or reserved immersive portal supplies the visual.
     * requestCloseWithAnimation uses it to choose the animated close, and it is cleared when the
     * bound portal is discarded or found invalid.
     */
    protected static final EntityDataAccessor<Boolean> USES_IMMERSIVE_PORTAL =
            SynchedEntityData.m_135353_(VortexEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Skin model and texture ids use the empty string for none: the setters map null to it and
     * m_7380_ omits the key when empty.
     */
    protected static final EntityDataAccessor<String> CUSTOM_MODEL_ID =
            SynchedEntityData.m_135353_(VortexEntity.class, EntityDataSerializers.f_135030_);
    protected static final EntityDataAccessor<String> CUSTOM_TEXTURE_ID =
            SynchedEntityData.m_135353_(VortexEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Tint defaults to 0xFFFFFF both here and when the CustomTint key is missing on load.
     */
    protected static final EntityDataAccessor<Integer> CUSTOM_TINT =
            SynchedEntityData.m_135353_(VortexEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Ticks added to the spawn time to get the deadline of a vortex nobody has used; with a spawn
     * time of 5000 it closes once the level time reaches 5600.
     */
    private static final int MAX_LIFETIME = 600;
    /**
     * Ticks added to the latest use time. Each markAsUsed call pushes the deadline again, so uses
     * at 1000 and 1150 give deadlines of 1200 and then 1350, unless a fixed lifetime is in force.
     */
    private static final int MAX_LIFETIME_AFTER_USE = 200;

    /**
     * Half-width of the cube used to gather candidate entities. The fallback contact test compares
     * m_20280_ against 2.25, which is this radius squared.
     */
    protected static final float VORTEX_RADIUS = 1.5f;
    /**
     * Threshold for tryAwardSlideEnhancementChip: a chip is given only when the roll from the
     * player's m_217043_ does not exceed 0.20.
     */
    private static final float SLIDE_CHIP_CHANCE = 0.20f;
    /**
     * Timer-tag key holding a dimension id string; quantum-gate timers use it to pick a fixed
     * target dimension before any random choice.
     */
    private static final String QUANTUM_GATE_TARGET_DIM_TAG = "QuantumGateTargetDimension";
    /**
     * Closing timing counted in calls of tickClosingAnimation: the portal holds its size for
     * BORDER_FADE_DELAY_TICKS calls and then shrinks over PORTAL_SHRINK_TICKS calls, so closing
     * finishes on the twelfth call.
     */
    private static final int PORTAL_SHRINK_TICKS = 8;
    private static final int BORDER_FADE_TICKS = 10;
    private static final int BORDER_FADE_DELAY_TICKS = 4;

    /**
     * Player allowed to schedule the return trip and targeted by the expiry penalties; null for
     * vortexes built from flags until setOwnerUUID or loading sets it.
     */
    protected UUID ownerUUID;
    /**
     * Resolved once at construction on the server, set by setCachedDestination or restored from
     * NBT. While it is null the teleport methods return without moving anything.
     */
    protected DimensionManager.RandomDestination cachedDestination;
    /**
     * Stack kept by this vortex, taken from the source through m_41777_. Tag edits here stay on
     * the vortex, and changes meant for the player's own item go through resolveOwnerTimer. It
     * starts empty, which blocks the expiry penalties and makes teleportPlayer close the vortex.
     */
    protected ItemStack timerStack = ItemStack.f_41583_;
    /**
     * LIFETIME value at the latest use, 0 for vortexes created already used, -1 before any use.
     */
    protected int usedAtTick = -1;
    /**
     * Absolute level times, where -1 means not set. m_8119_ fills spawnGameTime and
     * closeAtGameTime when they are missing, so vortexes built without initializeLifetimeWindow
     * still get a deadline.
     */
    private long spawnGameTime = -1L;
    private long lastUseGameTime = -1L;
    private long closeAtGameTime = -1L;

    /**
     * Return vortex created in the target dimension on the first player pass, with its dimension
     * recorded below; findLinkedAesthetic reuses it on later passes while it still exists there.
     */
    protected UUID linkedAestheticVortexUUID = null;
    @Nullable
    protected ResourceKey<Level> linkedAestheticDimension = null;
    @Nullable
    protected UUID immersivePortalId = null;
    /**
     * UUIDs of helper entities bound from outside: front and back decorations, front and back
     * collision volumes and a showcase entity. The collision getters clear an id that no longer
     * resolves to a collision entity, and the discard methods remove the entities and clear the
     * ids.
     */
    @Nullable
    protected UUID decorationEntityId = null;
    @Nullable
    protected UUID backDecorationEntityId = null;
    @Nullable
    protected UUID collisionEntityId = null;
    @Nullable
    protected UUID backCollisionEntityId = null;
    @Nullable
    protected UUID customShowcaseEntityId = null;
    /**
     * Showcase slot position and id, copied to aesthetic vortexes and written into the stored
     * timer's tag during a player pass.
     */
    @Nullable
    protected Vec3 customShowcaseSlot = null;
    @Nullable
    protected UUID customShowcaseSlotId = null;
    /**
     * Portal size kept through rememberPortalTargetSize and saved to NBT; 3.0 matches the starting
     * size of the closing shrink.
     */
    private double portalTargetWidth = 3.0D;
    private double portalTargetHeight = 3.0D;
    /**
     * Block position for a temporary light. lightPlaced records whether this vortex actually put a
     * light block there, which removeTemporaryLight checks before clearing it.
     */
    @Nullable
    protected BlockPos lightAnchorPos = null;
    protected boolean lightPlaced = false;
    /**
     * Chunk forced for this vortex by another caller; cleanupImmersivePortalResiduals releases it
     * and clears the field.
     */
    @Nullable
    protected ChunkPos forcedChunkPos = null;
    /**
     * While closingAnimationStarted is set, m_8119_ and the removal override only advance the
     * animation; closingAnimationTick counts calls of tickClosingAnimation.
     */
    protected boolean closingAnimationStarted = false;
    protected int closingAnimationTick = 0;

    /**
     * Per-player ticks of immunity from the back collision volume. m_8119_ lowers each entry by
     * one per server call and drops it at zero, and handleBackCollision skips players with a
     * positive entry.
     */
    protected final Map<UUID, Integer> backCollisionImmunity = new HashMap<>();
    /**
     * Saved options naming which helper volumes and decorations this vortex wants;
     * createAestheticVortex turns the front volume off and the back volume on.
     */
    protected boolean enableBackDecoration = true;
    protected boolean enableFrontCollisionVolume = true;
    protected boolean enableBackCollisionVolume = true;
    /**
     * With a fixed lifetime, markAsUsed stops moving closeAtGameTime, so the deadline set by
     * enforceFixedLifetime stands.
     */
    protected boolean hasFixedPortalLifetime = false;
    protected int fixedPortalLifetimeTicks = -1;
    /**
     * Set after the first DimensionManager.scheduleReturn call, so repeated passes by the owner
     * through this vortex schedule the return once.
     */
    protected boolean returnScheduled = false;

    /**
     * Base constructor, also used by the others. It sets no timer, owner or destination, so a
     * vortex built only through it cannot teleport until setCachedDestination or loading provides
     * a destination.
     */
    public VortexEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = true;
    }

    /**
     * Builds a vortex from a player's timer: the kind flags come from boolean tags on the source
     * stack, and on the server the destination and any fixed lifetime are resolved at once.
     * IS_RETURN_PORTAL stays false and no lifetime window is opened. Unless a stability upgrade
     * sets a fixed deadline, m_8119_ derives one from the spawn time on its first server call.
     */
    public VortexEntity(Level level, double x, double y, double z, UUID timerOwner, ItemStack sourceStack) {
        this(ModEntities.VORTEX_ENTITY.get(), level);
        this.m_6034_(x, y, z);
        this.ownerUUID = timerOwner;
        // The stored stack must be in place before the server block below, because
        // resolveInitialDestination and applyPortalStabilityFromStack both read it.
        this.timerStack = sourceStack.m_41777_();
        this.f_19804_.m_135381_(LIFETIME, 0);
        this.f_19804_.m_135381_(IS_RETURN_PORTAL, false);
        boolean isLogan = sourceStack.m_41784_().m_128471_("IsLoganVortex");
        boolean isProto = sourceStack.m_41784_().m_128471_("IsProtoVortex");
        boolean isExodus = sourceStack.m_41784_().m_128471_("IsExodusVortex");
        boolean isEgypt = sourceStack.m_41784_().m_128471_("IsEgyptianVortex");
        // IsDamagedVortex is not synced; together with the Logan flag, it only decides which
        // destination generator is used.
        boolean isDamaged = sourceStack.m_41784_().m_128471_("IsDamagedVortex");
        this.f_19804_.m_135381_(IS_LOGAN_VORTEX, isLogan);
        this.f_19804_.m_135381_(IS_EXODUS_VORTEX, isExodus);
        this.f_19804_.m_135381_(IS_EGYPTIAN_VORTEX, isEgypt);
        this.f_19804_.m_135381_(IS_PROTO_VORTEX, isProto);
        if (!level.f_46443_ && level instanceof ServerLevel serverLevel) {
            this.cachedDestination = resolveInitialDestination(serverLevel, isLogan, isDamaged);
            // Runs after the destination is chosen. With a stability upgrade it sets a fixed
            // deadline; otherwise closeAtGameTime stays unset here.
            applyPortalStabilityFromStack(serverLevel);
        }
    }

    /**
     * Convenience overloads that forward to the ten-argument constructor with the remaining kind
     * flags set to false.
     */
    public VortexEntity(Level level, double x, double y, double z, boolean isReturnPortal, boolean isUsed) {
        this(level, x, y, z, isReturnPortal, isUsed, false, false, false, false);
    }

    public VortexEntity(Level level, double x, double y, double z, boolean isReturnPortal, boolean isUsed, boolean isLogan) {
        this(level, x, y, z, isReturnPortal, isUsed, isLogan, false, false, false);
    }

    public VortexEntity(Level level, double x, double y, double z, boolean isReturnPortal, boolean isUsed, boolean isLogan, boolean isExodus) {
        this(level, x, y, z, isReturnPortal, isUsed, isLogan, isExodus, false, false);
    }

    public VortexEntity(Level level, double x, double y, double z, boolean isReturnPortal, boolean isUsed, boolean isLogan, boolean isExodus, boolean isEgyptian) {
        this(level, x, y, z, isReturnPortal, isUsed, isLogan, isExodus, isEgyptian, false);
    }

    /**
     * Builds a vortex from flags alone, with no timer, owner or destination, so callers supply
     * those through the setters. On a server level the lifetime window starts at the current time.
     */
    public VortexEntity(Level level, double x, double y, double z, boolean isReturnPortal, boolean isUsed,
                        boolean isLogan, boolean isExodus, boolean isEgyptian, boolean isProto) {
        this(ModEntities.VORTEX_ENTITY.get(), level);
        this.m_6034_(x, y, z);
        this.f_19804_.m_135381_(LIFETIME, 0);
        this.f_19804_.m_135381_(IS_RETURN_PORTAL, isReturnPortal);
        this.f_19804_.m_135381_(IS_LOGAN_VORTEX, isLogan);
        this.f_19804_.m_135381_(IS_EXODUS_VORTEX, isExodus);
        this.f_19804_.m_135381_(IS_EGYPTIAN_VORTEX, isEgyptian);
        this.f_19804_.m_135381_(IS_PROTO_VORTEX, isProto);
        // A vortex created already used starts with usedAtTick 0, matching markAsAlreadyUsed.
        if (isUsed) {
            this.f_19804_.m_135381_(HAS_BEEN_USED, true);
            this.usedAtTick = 0;
        }
        if (!level.f_46443_ && level instanceof ServerLevel serverLevel) {
            // The deadline is fixed here: with the level time at 8000, an already used vortex
            // closes at 8200 and an unused one at 8600.
            initializeLifetimeWindow(serverLevel, isUsed);
        }
    }

    public VortexEntity(Level level, double x, double y, double z, boolean isReturnPortal) {
        this(level, x, y, z, isReturnPortal, false, false, false, false, false);
    }

    /**
     * False for an empty stored stack; otherwise it reads the IsQuantumGatePrototype tag of the
     * stored stack.
     */
    private boolean isQuantumGateTimer() {
        if (this.timerStack.m_41619_()) return false;
        return this.timerStack.m_41784_().m_128471_("IsQuantumGatePrototype");
    }

    /**
     * For quantum-gate timers, the first player to pass claims the return: their UUID is written
     * to the stored stack's tag, and later players get true only if they match it. Any other timer
     * returns true. The claim lives on this vortex's stored stack and is saved with it.
     */
    private boolean shouldScheduleReturnForQuantumGate(Player player) {
        if (!isQuantumGateTimer()) return true;
        CompoundTag data = this.timerStack.m_41784_();
        final String PLAYER_TAG = "QuantumGateReturnPlayer";
        if (data.m_128403_(PLAYER_TAG)) {
            UUID assigned = data.m_128342_(PLAYER_TAG);
            return assigned.equals(player.m_20148_());
        }
        data.m_128362_(PLAYER_TAG, player.m_20148_());
        return true;
    }

    /**
     * Picks the destination in a fixed order: a quantum-gate timer's stored dimension first, then
     * the damaged generator for damaged timers that are not Logan, then the normal generator with
     * the Logan flag. A damaged Logan timer therefore takes the normal path. A null result leaves
     * cachedDestination null, which later blocks teleports.
     */
    @Nullable
    protected DimensionManager.RandomDestination resolveInitialDestination(ServerLevel serverLevel,
                                                                           boolean isLogan,
                                                                           boolean isDamagedTimer) {
        if (isQuantumGateTimer()) {
            CompoundTag tag = this.timerStack.m_41784_();
            if (tag.m_128441_(QUANTUM_GATE_TARGET_DIM_TAG)) {
                String storedId = tag.m_128461_(QUANTUM_GATE_TARGET_DIM_TAG);
                // An empty id, a null result from m_135820_ or a null scripted destination all
                // fall through to the random generators below instead of failing.
                if (!storedId.isEmpty()) {
                    ResourceLocation dimLocation = ResourceLocation.m_135820_(storedId);
                    if (dimLocation != null) {
                        ResourceKey<Level> targetDim = ResourceKey.m_135785_(Registries.f_256858_, dimLocation);
                        DimensionManager.RandomDestination scripted = DimensionManager.generateDestinationInDimension(serverLevel.m_7654_(), targetDim);
                        if (scripted != null) {
                            return scripted;
                        }
                    }
                }
            }
        }
        // The tier comes from the stored timer stack, so that stack must be set before this runs.
        int timerTier = DimensionManager.getTimerTier(this.timerStack);
        if (isDamagedTimer && !isLogan) {
            // Configured chance handed to the damaged generator as its overworld weighting.
            double overworldChance = SlidersModConfig.DAMAGED_TIMER_OVERWORLD_CHANCE.get();
            return DimensionManager.generateRandomDestinationDamaged(serverLevel.m_7654_(), timerTier, overworldChance);
        }
        return DimensionManager.generateRandomDestination(serverLevel.m_7654_(), timerTier, isLogan);
    }

    /**
     * Builds the return vortex for the target dimension without adding it to the level. It is a
     * return portal created already used, and it copies the kind flags, skin, showcase slot, raid
     * flag and stored timer. The caller spawns it and replaces its lifetime window, as
     * teleportPlayer does.
     */
    protected VortexEntity createAestheticVortex(ServerLevel targetLevel, double x, double y, double z) {
        // The six-argument constructor routes through the flag constructor, so on a server level
        // this already opens a used window of MAX_LIFETIME_AFTER_USE ticks.
        VortexEntity aesthetic = new VortexEntity(targetLevel, x, y, z, true, true);

        boolean isLogan = this.f_19804_.m_135370_(IS_LOGAN_VORTEX);
        boolean isExodus = this.f_19804_.m_135370_(IS_EXODUS_VORTEX);
        boolean isEgypt = this.f_19804_.m_135370_(IS_EGYPTIAN_VORTEX);
        boolean isProto = this.f_19804_.m_135370_(IS_PROTO_VORTEX);

        aesthetic.f_19804_.m_135381_(IS_LOGAN_VORTEX, isLogan);
        aesthetic.f_19804_.m_135381_(IS_EXODUS_VORTEX, isExodus);
        aesthetic.f_19804_.m_135381_(IS_EGYPTIAN_VORTEX, isEgypt);
        aesthetic.f_19804_.m_135381_(IS_PROTO_VORTEX, isProto);

        // Transmettre les données de skin custom à la vortex aesthétique.
        aesthetic.setCustomModelId(this.getCustomModelId());
        aesthetic.setCustomTextureId(this.getCustomTextureId());
        aesthetic.setCustomTint(this.getCustomTint());
        // Transférer l'emplacement du showcase
        aesthetic.setCustomShowcaseSlot(this.getCustomShowcaseSlot(), this.getCustomShowcaseSlotId());
        SlidersMod.LOGGER.info("createAestheticVortex: copying customShowcaseSlot={}, customShowcaseSlotId={} from {} to aesthetic vortex",
            this.getCustomShowcaseSlot(), this.getCustomShowcaseSlotId(), this.getClass().getSimpleName());

        if (this.isRaidPortal()) {
            aesthetic.setRaidPortal(true);
        }

        // Copier le timerStack vers la vortex aesthétique
        if (!timerStack.m_41619_()) {
            aesthetic.timerStack = this.timerStack.m_41777_();
            // The proto flag is also written into the copied timer's tag, so readers of the
            // aesthetic's stack see it even when the source stack lacked the tag.
            if (isProto) {
                aesthetic.timerStack.m_41784_().m_128379_("IsProtoVortex", true);
            }
        }

        // The return vortex keeps only its rear volume; these flags are read by the code that
        // attaches the volumes.
        aesthetic.enableFrontCollisionVolume = false;
        aesthetic.enableBackCollisionVolume = true;
        return aesthetic;
    }

    /**
     * Registers a default for every synced accessor declared above; Minecraft's synced data
     * rejects reads and writes of keys that were never defined. The defaults are false for flags,
     * empty strings for ids and white for the tint.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(LIFETIME, 0);
        this.f_19804_.m_135372_(IS_RETURN_PORTAL, false);
        this.f_19804_.m_135372_(HAS_BEEN_USED, false);
        this.f_19804_.m_135372_(IS_LOGAN_VORTEX, false);
        this.f_19804_.m_135372_(IS_EXODUS_VORTEX, false);
        this.f_19804_.m_135372_(IS_EGYPTIAN_VORTEX, false);
        this.f_19804_.m_135372_(IS_PROTO_VORTEX, false);
        this.f_19804_.m_135372_(IS_RAID_PORTAL, false);
        this.f_19804_.m_135372_(USES_IMMERSIVE_PORTAL, false);
        this.f_19804_.m_135372_(CUSTOM_MODEL_ID, "");
        this.f_19804_.m_135372_(CUSTOM_TEXTURE_ID, "");
        this.f_19804_.m_135372_(CUSTOM_TINT, 0xFFFFFF);
    }

    /**
     * Runs once per call from the superclass update. On the server it either advances a running
     * close animation and stops there, or it counts down immunity, checks the immersive portal,
     * handles collisions, raises LIFETIME and tests the deadline. On the client it only starts the
     * ambient sound once.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        if (!this.m_9236_().f_46443_) {
            // A closing vortex does no collision or deadline work; outside a server level it
            // finishes closing at once.
            if (closingAnimationStarted) {
                if (this.m_9236_() instanceof ServerLevel serverLevel) {
                    tickClosingAnimation(serverLevel);
                } else {
                    finalizeClosing();
                }
                return;
            }
            // replaceAll must run before removeIf so an entry reaching zero is dropped in the same
            // call; an entry granted 100 ticks disappears after 100 server calls.
            if (!backCollisionImmunity.isEmpty()) {
                backCollisionImmunity.replaceAll((uuid, ticks) -> ticks - 1);
                backCollisionImmunity.values().removeIf(ticks -> ticks <= 0);
            }

            int lifetime = this.f_19804_.m_135370_(LIFETIME);
            boolean hasBeenUsed = this.f_19804_.m_135370_(HAS_BEEN_USED);
            boolean isRaidPortal = this.f_19804_.m_135370_(IS_RAID_PORTAL);
            boolean isReturnPortal = this.isReturnPortal();

            // A portal that the helper reports invalid is forgotten and the visual flag cleared,
            // so a later close takes the non-animated path.
            if (immersivePortalId != null && this.m_9236_() instanceof ServerLevel serverLevel) {
                if ((f_19797_ % 20) == 0) {  // Check every second
                    if (!VortexImmersivePortalHelper.isPortalValid(serverLevel, immersivePortalId)) {
                        // Clear invalid portal reference
                        immersivePortalId = null;
                        this.f_19804_.m_135381_(USES_IMMERSIVE_PORTAL, false);
                    }
                }
            }

            // Return portals only record use here; other vortexes teleport whatever touches them.
            if (isReturnPortal) {
                detectEntityPassThrough();
            } else {
                checkEntityCollisions();
            }

            // The increment comes after collision handling, so a use recorded during this call
            // stores the count from before it.
            lifetime++;
            this.f_19804_.m_135381_(LIFETIME, lifetime);

        // Vortexes built without initializeLifetimeWindow, or loaded without a SpawnGameTime, take
        // their spawn time from the first server call.
        if (this.spawnGameTime < 0L && this.m_9236_() instanceof ServerLevel serverLevel) {
            this.spawnGameTime = serverLevel.m_46467_();
        }

        // Raid portals skip this whole expiry check.
        if (!isRaidPortal && this.m_9236_() instanceof ServerLevel serverLevel) {
            long now = serverLevel.m_46467_();
            // Derived once while unset. A used vortex with a recorded use time closes
            // MAX_LIFETIME_AFTER_USE after that use; otherwise it closes MAX_LIFETIME after spawn,
            // so a spawn at 5000 with no use gives 5600.
            if (closeAtGameTime < 0L && spawnGameTime >= 0L) {
                closeAtGameTime = hasBeenUsed && lastUseGameTime > 0L
                    ? lastUseGameTime + MAX_LIFETIME_AFTER_USE
                    : spawnGameTime + MAX_LIFETIME;
            }

            // Deadline reached. Penalties apply only when nobody used the vortex, a timer is
            // stored and an owner is known; the close sound and the close request follow in every
            // case.
            if (closeAtGameTime > 0L && now >= closeAtGameTime) {
                if (!hasBeenUsed && timerStack != null && !timerStack.m_41619_() && ownerUUID != null) {
                    CompoundTag stackData = timerStack.m_41784_();

                    boolean isDamagedVortex = stackData.m_128471_("IsDamagedVortex");
                    // Damaged vortex left unused. The main list and then the offhand list are
                    // searched for the first active damaged timer of the seven listed classes,
                    // which goes to StuckTimerManager; finding none is only logged.
                    if (isDamagedVortex) {
                        ServerPlayer player = serverLevel.m_7654_().m_6846_().m_11259_(ownerUUID);
                        if (player != null) {
                            ItemStack damagedTimer = null;
                            List<ItemStack> allSlots = new ArrayList<>(player.m_150109_().f_35974_);
                            allSlots.addAll(player.m_150109_().f_35976_);
                            for (ItemStack stack : allSlots) {
                                if ((stack.m_41720_() instanceof OriginalTimerDamagedItem ||
                                     stack.m_41720_() instanceof LoganTimerDamagedItem ||
                                     stack.m_41720_() instanceof UpgradedLoganTimerTier1DamagedItem ||
                                     stack.m_41720_() instanceof UpgradedLoganTimerTier2DamagedItem ||
                                     stack.m_41720_() instanceof UpgradedLoganTimerTier3DamagedItem ||
                                     stack.m_41720_() instanceof ExodusTimerDamagedItem ||
                                     stack.m_41720_() instanceof EgyptianTimerDamagedItem) &&
                                    stack.m_41784_().m_128471_("IsActive")) {
                                    damagedTimer = stack;
                                    break;
                                }
                            }
                            if (damagedTimer != null) {
                                StuckTimerManager.executeStuckTransformation(player, damagedTimer);
                            } else {
                                SlidersMod.LOGGER.warn("Could not find ACTIVE damaged timer for stuck transformation!");
                            }
                        }
                    }

                    // Forced vortex left unused: while the owner is online, burnout acts on the
                    // stack stored by this vortex, not on an inventory item.
                    boolean isForcedVortex = stackData.m_128471_("IsForcedVortex");
                    if (isForcedVortex) {
                        ServerPlayer player = serverLevel.m_7654_().m_6846_().m_11259_(ownerUUID);
                        if (player != null) {
                            ForceVortexManager.executeInstantBurnout(player, timerStack);
                            player.m_5661_(Component.m_237113_("?c?l Vortex closed without traversal! Timer damaged."), true);
                        }
                    }
                    // For every unused expiry with the owner online, the owner's live timer is
                    // reset and put into cooldown; this also runs after the damaged and forced
                    // branches above.
                    ServerPlayer player = serverLevel.m_7654_().m_6846_().m_11259_(ownerUUID);
                    if (player != null) {
                        ItemStack playerTimerStack = resolveOwnerTimer(player);
                        if (!playerTimerStack.m_41619_()) {
                            resetTimerPolymorphic(playerTimerStack);
                            setCooldownOverheat(playerTimerStack, player.m_9236_());
                            player.m_5661_(Component.m_237113_("§c§lVortex closed! Timer cooled down."), true);
                        }
                    }
                }

                // The sound plays before the close request, and returning stops this call from
                // doing anything after the close begins.
                playCloseSound();
                this.requestCloseWithAnimation();
                return;
            }
        }

    } else {
        // Client side: the ambient sound starts once, when f_19797_ equals 1, and the sound
        // instance is given this entity.
        if (this.f_19797_ == 1) {
            startAmbientSound();
        }
    }
}

    /**
     * Server-side check for return portals. It gathers live entities in the cube of half-width
     * VORTEX_RADIUS and pushes players touching the back volume. It then marks the vortex used
     * when a player, living entity or item is within 2.25 by m_20280_. It teleports nothing, and
     * the loop stops at the first match, so markAsUsed runs at most once per call.
     */
    private void detectEntityPassThrough() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            AABB vortexBB = new AABB(
                m_20185_() - VORTEX_RADIUS, m_20186_() - VORTEX_RADIUS, m_20189_() - VORTEX_RADIUS,
                m_20185_() + VORTEX_RADIUS, m_20186_() + VORTEX_RADIUS, m_20189_() + VORTEX_RADIUS
            );

            List<Entity> pushedEntities = serverLevel.m_6249_(this, vortexBB,
                entity -> entity != this && entity.m_6084_());

            processBackCollisions(serverLevel, pushedEntities);

            for (Entity entity : pushedEntities) {
                double distance = entity.m_20280_(this);
                if (distance <= 2.25 &&
                    (entity instanceof Player || entity instanceof LivingEntity || entity instanceof ItemEntity)) {
                    markAsUsed();
                    break;
                }
            }
        }
    }

    /**
     * Marked client-only and reached only from the client branch of m_8119_.
     */
    @OnlyIn(Dist.CLIENT)
    private void startAmbientSound() {
        Minecraft mc = Minecraft.m_91087_();
        VortexAmbientSoundInstance soundInstance = new VortexAmbientSoundInstance(this);
        mc.m_91106_().m_120367_(soundInstance);
    }

    /**
     * Teleport check for vortexes that are not return portals. For each live entity in the cube, a
     * bound front collision volume decides contact; without one, contact means m_20280_ up to
     * 2.25. Touching players, living entities and items go to their teleport method, and a player
     * not teleported who touches the back volume is pushed away instead.
     */
    private void checkEntityCollisions() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        AABB vortexBB = new AABB(
            m_20185_() - VORTEX_RADIUS, m_20186_() - VORTEX_RADIUS, m_20189_() - VORTEX_RADIUS,
            m_20185_() + VORTEX_RADIUS, m_20186_() + VORTEX_RADIUS, m_20189_() + VORTEX_RADIUS
        );

        List<Entity> teleportableEntities = this.m_9236_().m_6249_(
            this,
            vortexBB,
            entity -> entity != this && entity.m_6084_()
        );

        for (Entity entity : teleportableEntities) {
            boolean triggeredFront = false;
            double distanceSq = entity.m_20280_(this);
            boolean inRadius = false;

            // Looked up for each entity. If the bound id no longer resolves, the getter clears it,
            // and this and later checks use the distance test.
            VortexCollisionObjEntity frontCollisionVolume = getFrontCollisionVolume(serverLevel);
            if (frontCollisionVolume != null) {
                triggeredFront = frontCollisionVolume.isEntityTouching(entity);
                inRadius = triggeredFront;
            } else {
                inRadius = distanceSq <= 2.25;
            }

            // Player is tested before LivingEntity because a player also matches LivingEntity and
            // would otherwise miss the timer handling in teleportPlayer.
            if (inRadius) {
                if (entity instanceof Player player) {
                    teleportPlayer(player, serverLevel);
                    continue;
                } else if (entity instanceof LivingEntity livingEntity) {
                    teleportLivingEntity(livingEntity, serverLevel);
                    continue;
                } else if (entity instanceof ItemEntity itemEntity) {
                    teleportItem(itemEntity, serverLevel);
                    continue;
                }
            }

            // Reached only by entities that were not teleported, so one entity is not both moved
            // and knocked back in the same call.
            VortexCollisionObjEntity backCollisionVolume = getBackCollisionVolume(serverLevel);
            if (backCollisionVolume != null && entity instanceof Player player && backCollisionVolume.isEntityTouching(player)) {
                handleBackCollision(player, serverLevel, backCollisionVolume);
            }
        }
    }

    /**
     * Resolves the front volume by UUID in this level. Anything other than a collision entity,
     * including an entity that is not loaded, clears the stored id.
     */
    @Nullable
    protected VortexCollisionObjEntity getFrontCollisionVolume(ServerLevel serverLevel) {
        if (collisionEntityId == null) {
            return null;
        }
        Entity candidate = serverLevel.m_8791_(collisionEntityId);
        if (candidate instanceof VortexCollisionObjEntity collisionEntity) {
            return collisionEntity;
        }
        collisionEntityId = null;
        return null;
    }

    /**
     * Same lookup for the back volume, with the same clearing of an id that does not resolve.
     */
    @Nullable
    protected VortexCollisionObjEntity getBackCollisionVolume(ServerLevel serverLevel) {
        if (backCollisionEntityId == null) {
            return null;
        }
        Entity candidate = serverLevel.m_8791_(backCollisionEntityId);
        if (candidate instanceof VortexCollisionObjEntity collisionEntity) {
            return collisionEntity;
        }
        backCollisionEntityId = null;
        return null;
    }

    /**
     * Records a use. Raid portals are ignored; otherwise usedAtTick takes the current LIFETIME
     * and, unless a fixed lifetime holds, the deadline moves to the use time plus
     * MAX_LIFETIME_AFTER_USE. detectEntityPassThrough calls this on each call while something is
     * in contact, so a lingering entity keeps extending a return portal.
     */
    private void markAsUsed() {
        if (this.f_19804_.m_135370_(IS_RAID_PORTAL)) {
            return;
        }

        this.usedAtTick = this.f_19804_.m_135370_(LIFETIME);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            this.lastUseGameTime = serverLevel.m_46467_();
            if (!hasFixedPortalLifetime) {
                this.closeAtGameTime = this.lastUseGameTime + MAX_LIFETIME_AFTER_USE;
            }
        } else {
            this.lastUseGameTime = this.f_19797_;
            if (!hasFixedPortalLifetime) {
                this.closeAtGameTime = this.lastUseGameTime + MAX_LIFETIME_AFTER_USE;
            }
        }

        // HAS_BEEN_USED is set on the first use; later uses only move the times above.
        if (!this.f_19804_.m_135370_(HAS_BEEN_USED)) {
            this.f_19804_.m_135381_(HAS_BEEN_USED, true);
            String type = this.isReturnPortal() ? "aesthetic" : "normal";
        }
    }

    /**
     * Opens an absolute window at the current level time and overwrites any earlier
     * closeAtGameTime, including one from a fixed lifetime. At time 8000 a used vortex closes at
     * 8200 and an unused one at 8600. Callers that want another deadline override it afterwards,
     * as teleportPlayer does for aesthetic vortexes.
     */
    public void initializeLifetimeWindow(ServerLevel level, boolean alreadyUsed) {
        long now = level.m_46467_();
        this.spawnGameTime = now;

        if (alreadyUsed) {
            this.f_19804_.m_135381_(HAS_BEEN_USED, true);
            this.lastUseGameTime = now;
            this.closeAtGameTime = now + MAX_LIFETIME_AFTER_USE;
        } else {
            this.closeAtGameTime = now + MAX_LIFETIME;
        }
    }

    /**
     * Sets the deadline to now plus durationTicks and marks the lifetime fixed, so markAsUsed
     * leaves it alone; with now at 3000 and 1200 ticks, the vortex closes at 4200.
     */
    protected void enforceFixedLifetime(ServerLevel level, int durationTicks) {
        this.hasFixedPortalLifetime = true;
        this.fixedPortalLifetimeTicks = durationTicks;
        long now = level.m_46467_();
        this.overrideCloseAtGameTime(now + durationTicks);
    }

    /**
     * Public entry to enforceFixedLifetime for code outside this class hierarchy.
     */
    public void applyFixedLifetime(ServerLevel level, int durationTicks) {
        enforceFixedLifetime(level, durationTicks);
    }

    /**
     * Changes nothing unless the stored timer has the portal stability upgrade; the duration comes
     * from TimerUpgradeData.
     */
    protected void applyPortalStabilityFromStack(ServerLevel serverLevel) {
        if (this.timerStack.m_41619_()) {
            return;
        }
        if (TimerUpgradeData.hasPortalStabilityUpgrade(this.timerStack)) {
            int ticks = TimerUpgradeData.getPortalDurationTicks(this.timerStack);
            enforceFixedLifetime(serverLevel, ticks);
        }
    }

    public long getCloseAtGameTimeValue() {
        return this.closeAtGameTime;
    }

    /**
     * Sets the absolute close time on this entity's level clock without touching the
     * fixed-lifetime flag.
     */
    public void overrideCloseAtGameTime(long absoluteTick) {
        this.closeAtGameTime = absoluteTick;
    }

    /**
     * Exposes MAX_LIFETIME_AFTER_USE for code that mirrors the post-use window.
     */
    public static int getPostUseLifetimeTicks() {
        return MAX_LIFETIME_AFTER_USE;
    }

    public void setRaidPortal(boolean value) {
        this.f_19804_.m_135381_(IS_RAID_PORTAL, value);
    }

    public boolean isRaidPortal() {
        return this.f_19804_.m_135370_(IS_RAID_PORTAL);
    }

    /**
     * Damages and pushes a player touching the back volume unless they still have immunity.
     * Negative damage or knockback from the volume is treated as zero. The push follows the
     * volume's normal after m_82541_, scaled by 0.5 plus knockback horizontally and 0.25 plus a
     * fifth of knockback vertically, so knockback 1 gives 1.5 times the normal's x and z and 0.45
     * upward.
     */
    protected void handleBackCollision(Player player, ServerLevel serverLevel, VortexCollisionObjEntity collisionVolume) {
        Integer immunity = backCollisionImmunity.get(player.m_20148_());
        if (immunity != null && immunity > 0) {
            return;
        }

        float damage = Math.max(collisionVolume.getDamageAmount(), 0f);
        if (damage > 0f) {
            player.m_6469_(serverLevel.m_269111_().m_269425_(), damage);
        }

        float knockbackStrength = Math.max(collisionVolume.getKnockback(), 0f);
        Vec3 push = collisionVolume.getNormal().m_82541_();
        double horizontal = 0.5 + knockbackStrength;
        player.m_5997_(push.f_82479_ * horizontal, 0.25 + knockbackStrength * 0.2, push.f_82481_ * horizontal);
        player.f_19864_ = true;
    }

    /**
     * Applies handleBackCollision to the players in the list that touch the back volume; nothing
     * happens when no back volume resolves.
     */
    protected void processBackCollisions(ServerLevel serverLevel, List<Entity> entities) {
        VortexCollisionObjEntity collisionVolume = getBackCollisionVolume(serverLevel);
        if (collisionVolume == null) {
            return;
        }

        for (Entity entity : entities) {
            if (entity instanceof Player player && collisionVolume.isEntityTouching(entity)) {
                handleBackCollision(player, serverLevel, collisionVolume);
            }
        }
    }

    /**
     * Particles and a sound where an entity leaves, with the particles half a block above that
     * point; this does nothing outside a server level.
     */
    private void emitTeleportPoof(Vec3 anchor) {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123759_, anchor.f_82479_, anchor.f_82480_ + 0.5, anchor.f_82481_, 12, 0.25, 0.25, 0.25, 0.01);
            serverLevel.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, SoundEvents.f_11928_, SoundSource.AMBIENT, 0.6f, 1.6f);
        }
    }

    /**
     * Handles a player passing through a normal vortex. After warnings are cancelled and the
     * destination and stored timer are checked, the vortex is marked used, the player is moved,
     * and forced or damaged timers are handled. A return vortex is then found or made, the owner's
     * live timer may be reset or overheated, and the return is scheduled for the owner.
     */
    private void teleportPlayer(Player player, ServerLevel serverLevel) {
        if (player instanceof ServerPlayer serverPlayer) {
            ForceVortexManager.cancelWarningForPlayer(serverPlayer.m_20148_(), serverLevel.m_7654_());
        }

        // Without a destination the player only gets a message, and the vortex stays open.
        DimensionManager.RandomDestination destination = this.cachedDestination;
        if (destination == null) {
            player.m_5661_(Component.m_237113_("cFailed to find destination!"), true);
            return;
        }

        // An empty stored timer cannot schedule a return, so the vortex closes instead of sending
        // the player.
        if (timerStack.m_41619_()) {
            SlidersMod.LOGGER.error("Timer stack is empty in VortexEntity! Cannot schedule return.");
            player.m_5661_(Component.m_237113_("cTimer error! Cannot schedule return."), true);
            this.requestCloseWithAnimation();
            return;
        }

        // Marked used before anything else can fail, so the deadline moves even if the target
        // level turns out to be missing.
        markAsUsed();

        // The flags are read now because the forced and damaged tags are removed from the stored
        // stack further down.
        CompoundTag data = timerStack.m_41784_();
        boolean isQuantumGate = data.m_128471_("IsQuantumGatePrototype");
        boolean isForcedVortex = data.m_128471_("IsForcedVortex");
        boolean isDamagedVortex = data.m_128471_("IsDamagedVortex");

        // An unknown or unloaded target dimension leaves the player in place, with nothing else
        // done.
        ServerLevel targetLevel = serverLevel.m_7654_().m_129880_(destination.dimension);
        if (targetLevel != null) {
            emitTeleportPoof(player.m_20182_());
            // The player lands at the center of the destination block and keeps their rotation.
            player.m_264318_(targetLevel, destination.pos.m_123341_() + 0.5, destination.pos.m_123342_(),
                destination.pos.m_123343_() + 0.5, Set.of(), player.m_146908_(), player.m_146909_());

            if (isForcedVortex && player instanceof ServerPlayer serverPlayer) {
                ForceVortexManager.executeInstantBurnout(serverPlayer, timerStack);

                // With the tag removed from the stored stack, a later player through this vortex
                // is not burned out again.
                data.m_128473_("IsForcedVortex");
            } else if (isDamagedVortex && player instanceof ServerPlayer serverPlayer) {
                // Générer une nouvelle timer damagée avec durée aléatoire
                createNewDamagedTimer(serverPlayer);

                // Retirer le tag
                data.m_128473_("IsDamagedVortex");
            }

            // Outgoing motion is the look direction scaled by 0.5 horizontally, with a vertical
            // speed of 0.5.
            Vec3 look = player.m_20154_();
            double boostHorizontal = 0.5;
            double boostVertical = 0.2;
            player.m_20334_(look.f_82479_ * boostHorizontal, 0.5, look.f_82481_ * boostHorizontal);
            player.f_19864_ = true;

            if (player instanceof ServerPlayer sPlayer) {
                AchievementManager.triggerFirstSlide(sPlayer);
                sPlayer.m_6330_(ModSounds.VORTEX_GO.get(), SoundSource.PLAYERS, 3.0f, 1.0f);

                if (serverLevel.m_7654_() != null) {
                    // Other players in the same dimension whose m_123331_ to the vortex is within
                    // 32 * 32 get the watcher achievement.
                    for (ServerPlayer nearby : serverLevel.m_7654_().m_6846_().m_11314_()) {
                        if (!nearby.m_20148_().equals(sPlayer.m_20148_()) &&
                            nearby.m_9236_().m_46472_().equals(serverLevel.m_46472_()) &&
                            nearby.m_20183_().m_123331_(this.m_20183_()) <= 32 * 32) {
                            AchievementManager.grantAchievement(nearby, "tier_2_dont_slide_alone", "saw_slide");
                        }
                    }
                }
            }

            serverLevel.m_5594_(null, this.m_20183_(), ModSounds.VORTEX_GO.get(), SoundSource.BLOCKS, 3.0f, 1.0f);
            targetLevel.m_5594_(null, destination.pos, ModSounds.VORTEX_GO.get(), SoundSource.BLOCKS, 3.0f, 1.0f);

            // The return vortex is centered on the destination block, 2.2 blocks above its y.
            Vec3 centerAtNewDim = new Vec3(
                destination.pos.m_123341_() + 0.5,
                destination.pos.m_123342_() + 2.2,
                destination.pos.m_123343_() + 0.5
            );

            // A return vortex already linked in this dimension is reused, so several passes
            // through one vortex share one return vortex and do not reset its window.
            VortexEntity aestheticVortex = findLinkedAesthetic(targetLevel);
            if (aestheticVortex == null) {
                aestheticVortex = createAestheticVortex(targetLevel, centerAtNewDim.f_82479_, centerAtNewDim.f_82480_, centerAtNewDim.f_82481_);
                targetLevel.m_7967_(aestheticVortex);
                aestheticVortex.initializeLifetimeWindow(targetLevel, true);
                // The return vortex inherits this vortex's remaining time, moved onto the target
                // level's clock because the two levels may report different times. Closing at 5200
                // with now at 5050 leaves 150, so a target time of 9000 gives 9150. An unset
                // deadline gives MAX_LIFETIME_AFTER_USE, and the minimum is 1.
                long originNow = serverLevel.m_46467_();
                long originCloseAt = this.getCloseAtGameTimeValue();
                long remaining = originCloseAt > 0L
                    ? Math.max(1L, originCloseAt - originNow)
                    : MAX_LIFETIME_AFTER_USE;
                long targetNow = targetLevel.m_46467_();
                aestheticVortex.overrideCloseAtGameTime(targetNow + remaining);

                // The return vortex faces against the player's look. A near-zero look falls back
                // to the direction from the player to the center, and then to +Z.
                Vec3 lookAtEnd = player.m_20154_();
                Vec3 facing = lookAtEnd.m_82490_(-1.0);
                if (facing.m_82556_() < 0.0001) {
                    facing = centerAtNewDim.m_82546_(player.m_20182_());
                }
                if (facing.m_82556_() < 0.0001) {
                    facing = new Vec3(0.0, 0.0, 1.0);
                }
                aestheticVortex.spawnOgVisuals(targetLevel, centerAtNewDim, facing);
                linkedAestheticVortexUUID = aestheticVortex.m_20148_();
                linkedAestheticDimension = targetLevel.m_46472_();
            }
            // The arriving player gets 100 ticks of immunity from the return vortex's back volume,
            // whether that vortex is new or reused.
            aestheticVortex.grantBackCollisionImmunity(player.m_20148_(), 100);

            // Récupérer la seed générée par la vortex Exodus et la sauvegarder dans la timer
            if (aestheticVortex instanceof ExodusVortexEntity exodus) {
                // The seed goes to the owner's live timer when it resolves and to the stored stack
                // in every case; the stored stack is what wasEmpty is checked against on later
                // passes.
                String generatedSeed = exodus.getGeneratedSeed();
                if (!generatedSeed.isEmpty()) {
                    String currentConfigured = ExodusTimerItem.getConfiguredSeed(timerStack);
                    boolean wasEmpty = currentConfigured.isEmpty();

                    // Sauvegarder la seed générée dans la timer
                    ItemStack ownerTimer = player instanceof ServerPlayer owner ? resolveOwnerTimer(owner) : ItemStack.f_41583_;
                    if (!ownerTimer.m_41619_()) {
                        ExodusTimerItem.setConfiguredSeed(ownerTimer, generatedSeed);
                    }
                    ExodusTimerItem.setConfiguredSeed(timerStack, generatedSeed);

                    boolean hasSeedChip = TimerUpgradeData.hasSeedUpgrade(timerStack);

                    // Notifier le joueur seulement si c'était vide et qu'il a la puce
                    if (wasEmpty && hasSeedChip) {
                        player.m_5661_(
                            Component.m_237113_("Dimension seed generated: " + generatedSeed + " (saved to timer)")
                                .m_130940_(ChatFormatting.GOLD),
                            false
                        );
                    }
                }
            }

            // Repeats the link for the reuse path, where the block that first sets it did not run.
            linkedAestheticVortexUUID = aestheticVortex.m_20148_();
            linkedAestheticDimension = targetLevel.m_46472_();

            // When isReturnPortal() reports true, quantum-gate timers only get a message. Other
            // timers have the owner's live timer reset and the active return token removed, then
            // get either a cooldown or a plain reset message, depending on whether that live timer
            // is a damaged one.
            if (this.isReturnPortal() && player instanceof ServerPlayer serverPlayer) {
                if (!timerStack.m_41619_()) {
                    if (isQuantumGate) {
                        serverPlayer.m_5661_(Component.m_237113_("Quantum Gate prototype stabilized.")
                            .m_130940_(ChatFormatting.GOLD), true);
                    } else {
                        UUID originToken = this.getActiveReturnToken();
                        ItemStack activeTimerStack = resolveOwnerTimer(serverPlayer);
                        if (!activeTimerStack.m_41619_()) {
                            resetTimerPolymorphic(activeTimerStack);
                            if (originToken != null) {
                                DimensionManager.removeReturnToken(serverPlayer, originToken);
                            }
                            if (!isDamagedTimer(activeTimerStack)) {
                                int cooldownTicks = ClassicTimerHelper.startCooldownOverheat(activeTimerStack, serverPlayer.m_9236_());
                                // The minutes shown are cooldown ticks divided by 1200 in integer
                                // math with a floor of 1: 3000 ticks show 2, and 600 show 1.
                                int cooldownMinutes = Math.max(1, cooldownTicks / 1200);
                                serverPlayer.m_5661_(
                                    Component.m_237113_("Returned to origin - Timer cooling down (" + cooldownMinutes + "min)")
                                        .m_130940_(ChatFormatting.GOLD), true);
                            } else {
                                serverPlayer.m_5661_(
                                    Component.m_237113_("Returned to origin - Timer reset")
                                        .m_130940_(ChatFormatting.GREEN), true);
                            }
                            serverPlayer.f_36095_.m_38946_();
                        } else {
                            SlidersMod.LOGGER.warn("Could not find active timer in inventory of type: {}",
                                timerStack.m_41720_().getClass().getSimpleName());
                        }
                    }
                }
            }

            // A chance at a slide enhancement chip is offered on damaged-timer passes and
            // return-portal passes only.
            if ((isDamagedVortex || this.isReturnPortal()) && player instanceof ServerPlayer serverPlayer) {
                tryAwardSlideEnhancementChip(serverPlayer);
            }

            // Each call rolls once against the stored stack's permanent overheat chance times the
            // configured multiplier, capped at 1; a base of 0.05 with a multiplier of 2 gives a
            // 0.10 chance.
            if (player instanceof ServerPlayer serverPlayer) {
                Random random = new Random();
                double chance = random.nextDouble();
                double baseProbability = TimerUpgradeData.getPermanentOverheatChance(timerStack);
                double configMultiplier = SlidersModConfig.OVERHEAT_PROBABILITY_MULTIPLIER.get();
                double probability = Math.min(1.0, baseProbability * configMultiplier);

                if (chance < probability && !timerStack.m_41619_()) {
                    ItemStack activeTimerStack = resolveOwnerTimer(serverPlayer);
                    if (!activeTimerStack.m_41619_()) {
                        // The mark goes on the live inventory timer, not the stored stack, and the
                        // burnout particles are scheduled 40 ticks ahead on the target level's
                        // clock.
                        setTimerOverheated(activeTimerStack, true);

                        targetLevel.m_5594_(null, destination.pos, ModSounds.TIMER_BURNOUT.get(), SoundSource.PLAYERS, 1.5f, 1.0f);
                        ForceVortexManager.scheduleBurnoutParticles(serverPlayer.m_20148_(), targetLevel.m_46467_() + 40);
                        serverPlayer.m_5661_(Component.m_237113_("Timer overheated !"), false);
                    } else {
                        SlidersMod.LOGGER.warn("Could not find timer in inventory to mark as overheated!");
                    }
                }
            }

            // The showcase slot is written into the stored stack's tag before scheduleReturn below
            // receives that stack.
            if (!timerStack.m_41619_() && this.getCustomShowcaseSlot() != null) {
                CompoundTag tag = timerStack.m_41784_();
                Vec3 slot = this.getCustomShowcaseSlot();
                tag.m_128379_("CustomShowcaseSlot", true);
                tag.m_128347_("CustomShowcaseSlotX", slot.f_82479_);
                tag.m_128347_("CustomShowcaseSlotY", slot.f_82480_);
                tag.m_128347_("CustomShowcaseSlotZ", slot.f_82481_);
                UUID slotId = this.getCustomShowcaseSlotId();
                if (slotId != null) {
                    tag.m_128362_("CustomShowcaseSlotId", slotId);
                }
            }

            // Only the owner, on a pass that is neither forced nor damaged, schedules a return, at
            // most once per vortex; for quantum-gate timers, only the claiming player does.
            if (!isForcedVortex && !isDamagedVortex && ownerUUID != null && ownerUUID.equals(player.m_20148_())) {
                if (!returnScheduled) {
                    if (shouldScheduleReturnForQuantumGate(player)) {
                        DimensionManager.scheduleReturn(player, timerStack, destination.dimension, destination.pos);
                        returnScheduled = true;
                    }
                }
            } else if (!isForcedVortex && !isDamagedVortex && ownerUUID != null && !ownerUUID.equals(player.m_20148_())) {
            } else if (isForcedVortex || isDamagedVortex) {
            }

            // The warning cancellation is repeated by ten tasks scheduled at m_129921_ plus 1
            // through 10.
            if (player instanceof ServerPlayer sPlayer) {
                for (int i = 1; i <= 10; i++) {
                    final int delay = i;
                    targetLevel.m_7654_().m_6937_(new TickTask(targetLevel.m_7654_().m_129921_() + delay, () -> {
                        ForceVortexManager.cancelWarningForPlayer(sPlayer.m_20148_(), targetLevel.m_7654_());
                    }));
                }
            }
        }
    }

    /**
     * Gives a chip when the roll does not exceed SLIDE_CHIP_CHANCE. If m_36054_ reports it could
     * not add the chip, the chip goes to m_36176_ instead, and the message shows in both cases.
     */
    protected void tryAwardSlideEnhancementChip(ServerPlayer player) {
        if (player == null) {
            return;
        }
        if (player.m_217043_().m_188501_() > SLIDE_CHIP_CHANCE) {
            return;
        }
        ItemStack chip = new ItemStack(ModItems.SLIDE_ENHANCEMENT_CHIP.get());
        boolean added = player.m_150109_().m_36054_(chip);
        if (!added) {
            player.m_36176_(chip, false);
        }
        player.m_5661_(Component.m_237113_("You found a slide enhancement chip !"), true);
    }

    /**
     * Replaces the player's active damaged timer with a newly initialized one of the same kind.
     * The main list is searched by index for the first active damaged timer of the seven listed
     * classes, then the offhand stack. Kind-specific settings are carried into the new stack:
     * Logan tier coordinates, the Exodus seed, or the whole tag for custom timers. The upgrade
     * compound and tracking mode are written after initialization.
     */
    private void createNewDamagedTimer(ServerPlayer player) {
        ItemStack oldDamagedTimer = null;
        int timerSlot = -1;
        String damagedTimerType = null;

        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if ((stack.m_41720_() instanceof OriginalTimerDamagedItem ||
                 stack.m_41720_() instanceof LoganTimerDamagedItem ||
                 stack.m_41720_() instanceof UpgradedLoganTimerTier1DamagedItem ||
                 stack.m_41720_() instanceof UpgradedLoganTimerTier2DamagedItem ||
                 stack.m_41720_() instanceof UpgradedLoganTimerTier3DamagedItem ||
                 stack.m_41720_() instanceof ExodusTimerDamagedItem ||
                 stack.m_41720_() instanceof EgyptianTimerDamagedItem) &&
                stack.m_41784_().m_128471_("IsActive")) {
                oldDamagedTimer = stack;
                timerSlot = i;
                damagedTimerType = stack.m_41720_().getClass().getSimpleName();
                break;
            }
        }
        if (oldDamagedTimer == null) {
            ItemStack offhand = player.m_150109_().f_35976_.get(0);
            if (!offhand.m_41619_() &&
                (offhand.m_41720_() instanceof OriginalTimerDamagedItem ||
                 offhand.m_41720_() instanceof LoganTimerDamagedItem ||
                 offhand.m_41720_() instanceof UpgradedLoganTimerTier1DamagedItem ||
                 offhand.m_41720_() instanceof UpgradedLoganTimerTier2DamagedItem ||
                 offhand.m_41720_() instanceof UpgradedLoganTimerTier3DamagedItem ||
                 offhand.m_41720_() instanceof ExodusTimerDamagedItem ||
                 offhand.m_41720_() instanceof EgyptianTimerDamagedItem) &&
                offhand.m_41784_().m_128471_("IsActive")) {
                oldDamagedTimer = offhand;
                // Slot index 40 is what m_6836_ below writes for the offhand case; main-list hits
                // use their list index.
                timerSlot = 40;
                damagedTimerType = offhand.m_41720_().getClass().getSimpleName();
            }
        }
        if (oldDamagedTimer != null && timerSlot >= 0) {
            CompoundTag oldData = oldDamagedTimer.m_41784_();
            CompoundTag preservedUpgrades = null;
            // Tag type 10 is a compound, so the upgrades are read only when the key holds one.
            if (oldData.m_128425_("TimerUpgrades", 10)) {
                preservedUpgrades = oldData.m_128469_("TimerUpgrades").m_6426_();
            }
            // -1 means absent; a stored mode of 0 still passes the >= 0 check below.
            int preservedTrackingMode = -1;
            if (oldData.m_128441_("TrackingMode")) {
                preservedTrackingMode = oldData.m_128451_("TrackingMode");
            }
            ItemStack newDamagedTimer;
            // Each upgraded tier passes its configured X and Z into the new stack's
            // initialization.
            if (oldDamagedTimer.m_41720_() instanceof UpgradedLoganTimerTier1DamagedItem) {
                int configuredX = UpgradedLoganTimerTier1DamagedItem.getConfiguredX(oldDamagedTimer);
                int configuredZ = UpgradedLoganTimerTier1DamagedItem.getConfiguredZ(oldDamagedTimer);
                newDamagedTimer = new ItemStack(ModItems.UPGRADED_LOGAN_TIMER_TIER1_DAMAGED.get());
                UpgradedLoganTimerTier1DamagedItem.initializeDamagedTimer(newDamagedTimer, player.m_9236_(), configuredX, configuredZ);
            } else if (oldDamagedTimer.m_41720_() instanceof UpgradedLoganTimerTier2DamagedItem) {
                int configuredX = UpgradedLoganTimerTier2DamagedItem.getConfiguredX(oldDamagedTimer);
                int configuredZ = UpgradedLoganTimerTier2DamagedItem.getConfiguredZ(oldDamagedTimer);
                newDamagedTimer = new ItemStack(ModItems.UPGRADED_LOGAN_TIMER_TIER2_DAMAGED.get());
                UpgradedLoganTimerTier2DamagedItem.initializeDamagedTimer(newDamagedTimer, player.m_9236_(), configuredX, configuredZ);
            } else if (oldDamagedTimer.m_41720_() instanceof UpgradedLoganTimerTier3DamagedItem) {
                int configuredX = UpgradedLoganTimerTier3DamagedItem.getConfiguredX(oldDamagedTimer);
                int configuredZ = UpgradedLoganTimerTier3DamagedItem.getConfiguredZ(oldDamagedTimer);
                newDamagedTimer = new ItemStack(ModItems.UPGRADED_LOGAN_TIMER_TIER3_DAMAGED.get());
                UpgradedLoganTimerTier3DamagedItem.initializeDamagedTimer(newDamagedTimer, player.m_9236_(), configuredX, configuredZ);
            } else if (oldDamagedTimer.m_41720_() instanceof LoganTimerDamagedItem) {
                newDamagedTimer = new ItemStack(ModItems.LOGAN_TIMER_DAMAGED.get());
                LoganTimerDamagedItem.initializeDamagedTimer(newDamagedTimer, player.m_9236_());
            } else if (oldDamagedTimer.m_41720_() instanceof ExodusTimerDamagedItem) {

                String configuredSeed = "";
                // Type 8 is a string tag; a missing or differently typed seed gives an empty one.
                if (oldData.m_128425_("ConfiguredSeed", 8)) {
                    configuredSeed = oldData.m_128461_("ConfiguredSeed");
                }

                newDamagedTimer = new ItemStack(ModItems.EXODUS_TIMER_DAMAGED.get());
                ExodusTimerDamagedItem.initializeDamagedTimer(newDamagedTimer, player.m_9236_(), configuredSeed);
            } else if (oldDamagedTimer.m_41720_() instanceof EgyptianTimerDamagedItem) {
                newDamagedTimer = new ItemStack(ModItems.EGYPTIAN_TIMER_DAMAGED.get());
                EgyptianTimerDamagedItem.initializeDamagedTimer(newDamagedTimer, player.m_9236_());
            } else if (oldDamagedTimer.m_41720_() instanceof CustomTimerDamagedItem) {
                newDamagedTimer = new ItemStack(ModItems.CUSTOM_TIMER_DAMAGED.get());
                // The old tag is set on the new stack before initialization, so
                // initializeDamagedTimer writes over whatever keys it sets.
                if (oldDamagedTimer.m_41782_()) {
                    newDamagedTimer.m_41751_(oldDamagedTimer.m_41783_().m_6426_());
                }
                CustomTimerDamagedItem.initializeDamagedTimer(newDamagedTimer, player.m_9236_());
            } else {
                // Any other damaged kind found becomes an original damaged timer.
                newDamagedTimer = new ItemStack(ModItems.ORIGINAL_TIMER_DAMAGED.get());
                OriginalTimerDamagedItem.initializeDamagedTimer(newDamagedTimer, player.m_9236_());
            }
            // Written after initialization, so the preserved upgrades and tracking mode take
            // precedence over what initializeDamagedTimer set.
            CompoundTag newData = newDamagedTimer.m_41784_();
            if (preservedUpgrades != null) {
                newData.m_128365_("TimerUpgrades", preservedUpgrades);
            }
            if (preservedTrackingMode >= 0) {
                newData.m_128405_("TrackingMode", preservedTrackingMode);
            }
            // The new stack replaces the old one in the same slot.
            player.m_150109_().m_6836_(timerSlot, newDamagedTimer);
            player.m_5661_(Component.m_237113_("?eNew random jump duration assigned..."), true);
        } else {
            SlidersMod.LOGGER.warn("Could not find ACTIVE damaged timer in inventory!");
        }
    }

    /**
     * Moves a non-player living entity the way teleportPlayer does, but with no timer,
     * return-vortex or achievement work. Its motion becomes half its look direction horizontally
     * with 0.3 upward.
     */
    private void teleportLivingEntity(LivingEntity entity, ServerLevel serverLevel) {
        DimensionManager.RandomDestination destination = this.cachedDestination;
        if (destination == null) return;

        markAsUsed();

        ServerLevel targetLevel = serverLevel.m_7654_().m_129880_(destination.dimension);
        if (targetLevel != null) {
            emitTeleportPoof(entity.m_20182_());
            entity.m_264318_(targetLevel, destination.pos.m_123341_() + 0.5, destination.pos.m_123342_(),
                destination.pos.m_123343_() + 0.5, Set.of(), entity.m_146908_(), entity.m_146909_());
            Vec3 look = entity.m_20154_();
            entity.m_20334_(look.f_82479_ * 0.5, 0.3, look.f_82481_ * 0.5);
            entity.f_19864_ = true;

            serverLevel.m_5594_(null, this.m_20183_(), ModSounds.VORTEX_GO.get(), SoundSource.BLOCKS, 3.0f, 1.0f);
            targetLevel.m_5594_(null, destination.pos, ModSounds.VORTEX_GO.get(), SoundSource.BLOCKS, 3.0f, 1.0f);
        }
    }

    /**
     * Items are re-created in the target level as a copy with the same motion and tags, and the
     * original is discarded. The achievement fires before the target level is checked.
     */
    private void teleportItem(ItemEntity itemEntity, ServerLevel serverLevel) {
        DimensionManager.RandomDestination destination = this.cachedDestination;
        if (destination == null) return;

        markAsUsed();

        // Throwing an item of type Items.f_42415_ triggers the item-thrown achievement for server
        // players whose m_123331_ to the vortex is under 100, meaning within 10 blocks.
        if (itemEntity.m_32055_().m_41720_() == Items.f_42415_) {
            for (ServerPlayer player : serverLevel.m_8795_(p -> p.m_20183_().m_123331_(this.m_20183_()) < 100)) {
                AchievementManager.triggerItemThrownInVortex(player);
            }
        }

        ServerLevel targetLevel = serverLevel.m_7654_().m_129880_(destination.dimension);
        if (targetLevel != null) {
            emitTeleportPoof(itemEntity.m_20182_());
            // A new entity at the destination block center carries a stack made by m_41777_, the
            // old motion and the old tags; the original is then removed.
            ItemEntity newItem = new ItemEntity(targetLevel,
                destination.pos.m_123341_() + 0.5, destination.pos.m_123342_(), destination.pos.m_123343_() + 0.5,
                itemEntity.m_32055_().m_41777_());
            newItem.m_20256_(itemEntity.m_20184_());
            itemEntity.m_19880_().forEach(newItem::m_20049_);
            targetLevel.m_7967_(newItem);

            itemEntity.m_146870_();

            serverLevel.m_5594_(null, this.m_20183_(), ModSounds.VORTEX_GO.get(), SoundSource.BLOCKS, 3.0f, 1.0f);
            targetLevel.m_5594_(null, destination.pos, ModSounds.VORTEX_GO.get(), SoundSource.BLOCKS, 3.0f, 1.0f);
        }
    }

    private void spawnParticles() {
    }

    /**
     * Plays at the vortex position on whichever side calls it.
     */
    private void playCloseSound() {
        this.m_9236_().m_5594_(null, this.m_20183_(), ModSounds.VORTEX_CLOSE.get(), SoundSource.AMBIENT, 1.5f, 1.0f);
    }

    /**
     * Removal override. During a close animation, a removal request advances the animation
     * instead, and the actual removal comes from finalizeClosing. Otherwise, on the server, the
     * helpers, the light and any residual portals are cleaned up before the superclass removal;
     * the showcase entity is not discarded on this path.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        ServerLevel serverLevel = this.m_9236_() instanceof ServerLevel sl ? sl : null;
        if (!this.m_9236_().f_46443_) {
            if (closingAnimationStarted) {
                if (serverLevel != null) {
                    tickClosingAnimation(serverLevel);
                } else {
                    finalizeClosing();
                }
                return;
            }
            discardBoundPortal();
            discardBoundDecoration();
            discardBackDecoration();
            discardFrontCollisionVolume();
            discardBackCollisionVolume();
            removeTemporaryLight();
            if (serverLevel != null) {
                cleanupImmersivePortalResiduals(serverLevel);
            }
        }
        super.m_142687_(reason);
    }

    /**
     * Binding an id turns the visual flag on; the id is cleared and the flag dropped when the
     * portal is discarded or found invalid.
     */
    public void bindImmersivePortal(UUID portalId) {
        this.immersivePortalId = portalId;
        this.f_19804_.m_135381_(USES_IMMERSIVE_PORTAL, true);
    }

    /**
     * Reservation sets the visual flag before a portal id exists;
     * cancelImmersivePortalReservationIfUnbound clears it again if no bindImmersivePortal
     * followed.
     */
    public void reserveImmersivePortalVisual() {
        this.f_19804_.m_135381_(USES_IMMERSIVE_PORTAL, true);
    }

    public void cancelImmersivePortalReservationIfUnbound() {
        if (this.immersivePortalId == null) {
            this.f_19804_.m_135381_(USES_IMMERSIVE_PORTAL, false);
        }
    }

    /**
     * The bind methods only store the id; the matching discard methods remove the entity when the
     * vortex closes or is removed.
     */
    public void bindDecoration(@Nullable UUID decorationId) {
        this.decorationEntityId = decorationId;
    }

    public void bindBackDecoration(@Nullable UUID decorationId) {
        this.backDecorationEntityId = decorationId;
    }

    public void bindCollisionVolume(@Nullable UUID collisionId) {
        this.collisionEntityId = collisionId;
    }

    public void bindBackCollisionVolume(@Nullable UUID collisionId) {
        this.backCollisionEntityId = collisionId;
    }

    public void bindCustomShowcase(@Nullable UUID entityId) {
        this.customShowcaseEntityId = entityId;
    }

    @Nullable
    public UUID getCustomShowcaseEntityId() {
        return customShowcaseEntityId;
    }

    public void setLinkedAestheticVortex(UUID uuid) {
        this.linkedAestheticVortexUUID = uuid;
    }

    /**
     * Returns the linked vortex when the recorded dimension is unset or matches this level, and
     * the entity there is a vortex that has not been removed. Otherwise it returns null, which
     * makes teleportPlayer create a new one.
     */
    private VortexEntity findLinkedAesthetic(ServerLevel level) {
        if (linkedAestheticVortexUUID == null) {
            return null;
        }
        if (linkedAestheticDimension != null && !level.m_46472_().equals(linkedAestheticDimension)) {
            return null;
        }
        Entity entity = level.m_8791_(linkedAestheticVortexUUID);
        if (entity instanceof VortexEntity vortex && !entity.m_213877_()) {
            return vortex;
        }
        return null;
    }

    /**
     * Null becomes the empty stack; anything else is stored through m_41777_.
     */
    public void setTimerStack(ItemStack stack) {
        this.timerStack = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
    }

    public void setOwnerUUID(@Nullable UUID owner) {
        this.ownerUUID = owner;
    }

    /**
     * Sets both wants flags at once without creating or removing any volume.
     */
    public void setCollisionVolumesEnabled(boolean front, boolean back) {
        this.enableFrontCollisionVolume = front;
        this.enableBackCollisionVolume = back;
    }

    /**
     * Overwrites the synced counter only; the close time is unaffected.
     */
    public void setLifetimeTicks(int ticks) {
        this.f_19804_.m_135381_(LIFETIME, ticks);
    }

    /**
     * Marks the vortex used with usedAtTick 0 but leaves the close time alone, unlike
     * initializeLifetimeWindow with alreadyUsed set.
     */
    public void markAsAlreadyUsed() {
        this.f_19804_.m_135381_(HAS_BEEN_USED, true);
        this.usedAtTick = 0;
    }

    /**
     * Marks the vortex used at the current LIFETIME, again without moving closeAtGameTime.
     */
    public void setUsedAtTickToNow() {
        this.usedAtTick = this.f_19804_.m_135370_(LIFETIME);
        this.f_19804_.m_135381_(HAS_BEEN_USED, true);
    }

    /**
     * Stores the size for saving and for callers; the closing shrink in this class starts from 3.0
     * regardless.
     */
    public void rememberPortalTargetSize(double width, double height) {
        this.portalTargetWidth = width;
        this.portalTargetHeight = height;
    }

    public double getPortalTargetWidth() {
        return portalTargetWidth;
    }

    public double getPortalTargetHeight() {
        return portalTargetHeight;
    }

    /**
     * Ignores null ids and non-positive durations and keeps the longer of the old and new values:
     * 30 ticks left plus a grant of 100 gives 100, and 120 left gives 120.
     */
    public void grantBackCollisionImmunity(UUID playerId, int ticks) {
        if (playerId == null || ticks <= 0) {
            return;
        }
        backCollisionImmunity.put(playerId, Math.max(backCollisionImmunity.getOrDefault(playerId, 0), ticks));
    }

    /**
     * Stores the anchor and places the light at once if the block there allows it.
     */
    public void setLightAnchor(BlockPos pos) {
        this.lightAnchorPos = pos;
        placeTemporaryLight();
    }

    public boolean usesImmersivePortalVisual() {
        return this.f_19804_.m_135370_(USES_IMMERSIVE_PORTAL);
    }

    /**
     * On the server the portal is discarded and unregistered from the tracker before the id is
     * dropped; off the server only the id and flag are cleared.
     */
    private void discardBoundPortal() {
        if (immersivePortalId == null) {
            return;
        }
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            VortexImmersivePortalHelper.discardPortal(serverLevel, immersivePortalId);
            VortexPortalTracker.unregister(serverLevel, immersivePortalId);
            immersivePortalId = null;
            this.f_19804_.m_135381_(USES_IMMERSIVE_PORTAL, false);
        } else {
            immersivePortalId = null;
            this.f_19804_.m_135381_(USES_IMMERSIVE_PORTAL, false);
        }
    }

    /**
     * Removes the front decoration entity if it is found and clears the id either way.
     */
    private void discardBoundDecoration() {
        if (decorationEntityId == null) {
            return;
        }
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Entity deco = serverLevel.m_8791_(decorationEntityId);
            if (deco != null) {
                deco.m_146870_();
            }
            decorationEntityId = null;
        } else {
            decorationEntityId = null;
        }
    }

    /**
     * Same handling for the back decoration.
     */
    private void discardBackDecoration() {
        if (backDecorationEntityId == null) {
            return;
        }
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Entity deco = serverLevel.m_8791_(backDecorationEntityId);
            if (deco != null) {
                deco.m_146870_();
            }
            backDecorationEntityId = null;
        } else {
            backDecorationEntityId = null;
        }
    }

    /**
     * Removes the front collision volume if it is found and clears its id either way.
     */
    private void discardFrontCollisionVolume() {
        if (collisionEntityId == null) {
            return;
        }
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Entity collisionEntity = serverLevel.m_8791_(collisionEntityId);
            if (collisionEntity != null) {
                collisionEntity.m_146870_();
            }
            collisionEntityId = null;
        } else {
            collisionEntityId = null;
        }
    }

    /**
     * Removes the back collision volume the same way.
     */
    private void discardBackCollisionVolume() {
        if (backCollisionEntityId == null) {
            return;
        }
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Entity collisionEntity = serverLevel.m_8791_(backCollisionEntityId);
            if (collisionEntity != null) {
                collisionEntity.m_146870_();
            }
            backCollisionEntityId = null;
        } else {
            backCollisionEntityId = null;
        }
    }

    /**
     * The showcase entity lives in the showcase dimension, so it is looked up there and removed
     * with DISCARDED. The id is cleared even when that dimension or entity is missing.
     */
    public void discardCustomShowcaseEntity() {
        if (customShowcaseEntityId == null) {
            return;
        }
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            ServerLevel dimLevel = serverLevel.m_7654_().m_129880_(VortexShowcaseManager.dimensionKey());
            if (dimLevel != null) {
                Entity tunnelEntity = dimLevel.m_8791_(customShowcaseEntityId);
                if (tunnelEntity != null) {
                    tunnelEntity.m_142687_(Entity.RemovalReason.DISCARDED);
                }
            }
            customShowcaseEntityId = null;
        } else {
            customShowcaseEntityId = null;
        }
    }

    /**
     * Places a level-15 light block only onto air or an existing light block, with update flag 3.
     * If the spot is occupied, lightPlaced stays false, so removeTemporaryLight leaves that block
     * alone later.
     */
    private void placeTemporaryLight() {
        if (lightPlaced || lightAnchorPos == null) {
            return;
        }
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            BlockState current = serverLevel.m_8055_(lightAnchorPos);
            if (current.m_60795_() || current.m_60713_(Blocks.f_152480_)) {
                BlockState lightState = Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 15);
                serverLevel.m_7731_(lightAnchorPos, lightState, 3);
                lightPlaced = true;
            }
        }
    }

    /**
     * Clears the block only if it is still a light block, so a block put there since is kept; the
     * flag is reset either way.
     */
    private void removeTemporaryLight() {
        if (!lightPlaced || lightAnchorPos == null) {
            return;
        }
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            BlockState current = serverLevel.m_8055_(lightAnchorPos);
            if (current.m_60713_(Blocks.f_152480_)) {
                serverLevel.m_7731_(lightAnchorPos, Blocks.f_50016_.m_49966_(), 3);
            }
            lightPlaced = false;
        } else {
            lightPlaced = false;
        }
    }

    /**
     * Builds an upright portal frame from a facing. The facing loses its y part and falls back to
     * +Z when nearly zero, and the result becomes the normal. Right comes from m_82537_ of the
     * normal and world up, with a +X fallback, and up is then recomputed from right and normal.
     */
    private static VortexPortalPlacement buildPlacementFacing(Vec3 center, Vec3 facing) {
        Vec3 horizontal = new Vec3(facing.f_82479_, 0.0, facing.f_82481_);
        if (horizontal.m_82556_() < 0.0001) {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        }
        Vec3 normal = horizontal.m_82541_();
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 right = normal.m_82537_(up);
        if (right.m_82556_() < 0.0001) {
            right = new Vec3(1.0, 0.0, 0.0);
        } else {
            right = right.m_82541_();
        }
        up = right.m_82537_(normal).m_82541_();
        return new VortexPortalPlacement(center, right, up, normal, false);
    }

    /**
     * Attaches visuals for the given vortex using the frame from buildPlacementFacing and null for
     * the last argument.
     */
    private static void attachOgVisuals(ServerLevel level, VortexEntity vortex, Vec3 center, Vec3 facing) {
        VortexPortalPlacement placement = buildPlacementFacing(center, facing);
        VortexImmersivePortalHelper.attachVisuals(level, vortex, placement, null);
    }

    /**
     * Public entry, used by teleportPlayer on newly made return vortexes.
     */
    public void spawnOgVisuals(ServerLevel level, Vec3 center, Vec3 facing) {
        attachOgVisuals(level, this, center, facing);
    }

    /**
     * Wants flags for the code that attaches helpers; changing them does not add or remove
     * existing entities.
     */
    public boolean wantsBackDecoration() {
        return enableBackDecoration;
    }

    public void setBackDecorationEnabled(boolean value) {
        this.enableBackDecoration = value;
    }

    public boolean wantsFrontCollisionVolume() {
        return enableFrontCollisionVolume;
    }

    public void setFrontCollisionEnabled(boolean value) {
        this.enableFrontCollisionVolume = value;
    }

    public boolean wantsBackCollisionVolume() {
        return enableBackCollisionVolume;
    }

    public void setBackCollisionEnabled(boolean value) {
        this.enableBackCollisionVolume = value;
    }

    /**
     * Only a server vortex with an immersive visual gets the animated close. Any other vortex is
     * cleaned up and removed at once through the superclass removal, which bypasses this class's
     * removal override.
     */
    protected void requestCloseWithAnimation() {
        // Repeated calls during an animation are ignored.
        if (closingAnimationStarted) {
            return;
        }
        // The animated path needs a server level and an immersive visual. It starts the border
        // fade here and lets m_8119_ drive the shrink.
        if (this.m_9236_() instanceof ServerLevel serverLevel && this.usesImmersivePortalVisual()) {
            closingAnimationStarted = true;
            closingAnimationTick = 0;
            triggerBorderFadeOut(serverLevel);
            return;
        }

        finalizeClosing();
    }

    /**
     * Starts the border fade and hides the back decoration when the bound entities are of the
     * expected types; entities of other types are left as they are.
     */
    private void triggerBorderFadeOut(ServerLevel serverLevel) {
        if (decorationEntityId != null) {
            Entity decoration = serverLevel.m_8791_(decorationEntityId);
            if (decoration instanceof OgVortexBorderObjEntity border) {
                border.startFadeOut();
            }
        }
        if (backDecorationEntityId != null) {
            Entity decoration = serverLevel.m_8791_(backDecorationEntityId);
            if (decoration instanceof OgVortexBackObjEntity back) {
                back.hide();
            }
        }
    }

    /**
     * Advances the close by one step, and a missing or invalid portal finishes at once. The first
     * BORDER_FADE_DELAY_TICKS steps change nothing. After that, progress is the shrink step over
     * PORTAL_SHRINK_TICKS clamped to 0..1, and the size runs from 3.0 at progress 0 to 0.05 at 1.
     * Step 6 gives progress 0.25, and step 12 reaches 1 and finalizes.
     */
    private void tickClosingAnimation(ServerLevel serverLevel) {
        if (immersivePortalId == null) {
            finalizeClosing();
            return;
        }
        if (!VortexImmersivePortalHelper.isPortalValid(serverLevel, immersivePortalId)) {
            finalizeClosing();
            return;
        }

        closingAnimationTick++;

        if (closingAnimationTick <= BORDER_FADE_DELAY_TICKS) {
            return;
        }

        int shrinkTick = closingAnimationTick - BORDER_FADE_DELAY_TICKS;
        double progress = Mth.m_14008_((double)shrinkTick / (double)PORTAL_SHRINK_TICKS, 0.0, 1.0);
        double newSize = Mth.m_14139_(progress, 3.0, 0.05);

        // The size is floored at 0.05 before it is sent.
        VortexImmersivePortalHelper.updatePortalSize(this, serverLevel, immersivePortalId, Math.max(newSize, 0.05));

        if (progress >= 1.0) {
            finalizeClosing();
        }
    }

    /**
     * Removes leftover portals near the entity position, passing VORTEX_RADIUS and 0.75 as bounds,
     * and releases a chunk forced for this vortex.
     */
    private void cleanupImmersivePortalResiduals(ServerLevel serverLevel) {
        VortexImmersivePortalHelper.cleanupResidualPortals(serverLevel, this.m_20182_(), VORTEX_RADIUS, 0.75);

        if (forcedChunkPos != null) {
            serverLevel.m_8602_(forcedChunkPos.f_45578_, forcedChunkPos.f_45579_, false);
            SlidersMod.LOGGER.info("Unforced chunk at {} after vortex removed", forcedChunkPos);
            forcedChunkPos = null;
        }
    }

    /**
     * Final close. It resets the animation state first, then discards the portal, decorations,
     * volumes, light, residual portals and showcase entity. Last, it removes the entity with
     * reason KILLED through the superclass.
     */
    private void finalizeClosing() {
        closingAnimationStarted = false;
        closingAnimationTick = 0;
        discardBoundPortal();
        discardBoundDecoration();
        discardBackDecoration();
        discardFrontCollisionVolume();
        discardBackCollisionVolume();
        removeTemporaryLight();
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            cleanupImmersivePortalResiduals(serverLevel);
        }
        discardCustomShowcaseEntity();
        super.m_142687_(Entity.RemovalReason.KILLED);
    }

    public boolean isReturnPortal() {
        return this.f_19804_.m_135370_(IS_RETURN_PORTAL);
    }

    public boolean isLoganVortex() {
        return this.f_19804_.m_135370_(IS_LOGAN_VORTEX);
    }

    public boolean isExodusVortex() {
        return this.f_19804_.m_135370_(IS_EXODUS_VORTEX);
    }

    public boolean isEgyptianVortex() {
        return this.f_19804_.m_135370_(IS_EGYPTIAN_VORTEX);
    }

    public boolean isProtoVortex() {
        return this.f_19804_.m_135370_(IS_PROTO_VORTEX);
    }

    public void setProtoVortex(boolean value) {
        this.f_19804_.m_135381_(IS_PROTO_VORTEX, value);
    }

    public String getCustomModelId() {
        return this.f_19804_.m_135370_(CUSTOM_MODEL_ID);
    }

    /**
     * Null is stored as the empty string, which means no custom model.
     */
    public void setCustomModelId(@Nullable String modelId) {
        this.f_19804_.m_135381_(CUSTOM_MODEL_ID, modelId == null ? "" : modelId);
    }

    public String getCustomTextureId() {
        return this.f_19804_.m_135370_(CUSTOM_TEXTURE_ID);
    }

    public void setCustomTextureId(@Nullable String textureId) {
        this.f_19804_.m_135381_(CUSTOM_TEXTURE_ID, textureId == null ? "" : textureId);
    }

    public int getCustomTint() {
        return this.f_19804_.m_135370_(CUSTOM_TINT);
    }

    public void setCustomTint(int tint) {
        this.f_19804_.m_135381_(CUSTOM_TINT, tint);
    }

    public void setCustomShowcaseSlot(@Nullable Vec3 slot, @Nullable UUID slotId) {
        this.customShowcaseSlot = slot;
        this.customShowcaseSlotId = slotId;
    }

    /**
     * Only recorded here; the chunk is released in cleanupImmersivePortalResiduals.
     */
    public void setForcedChunkPos(@Nullable ChunkPos chunkPos) {
        this.forcedChunkPos = chunkPos;
    }

    @Nullable
    public Vec3 getCustomShowcaseSlot() {
        return customShowcaseSlot;
    }

    @Nullable
    public UUID getCustomShowcaseSlotId() {
        return customShowcaseSlotId;
    }

    public DimensionManager.RandomDestination getCachedDestination() {
        return cachedDestination;
    }

    public void setCachedDestination(DimensionManager.RandomDestination destination) {
        this.cachedDestination = destination;
    }

    /**
     * Returns the stored stack itself, so a caller that changes it changes what this vortex reads
     * and saves.
     */
    public ItemStack getTimerStack() {
        return timerStack;
    }

    /**
     * Restores the state written by m_7380_, and missing times become -1 so that m_8119_ derives
     * them again. The immersive portal id is not restored. If UsesImmersivePortal was saved as
     * true, a later close starts the animation and then finishes at once because the id is null.
     */
    @Override
    protected void m_7378_(CompoundTag nbt) {
        this.f_19804_.m_135381_(LIFETIME, nbt.m_128451_("Lifetime"));
        this.spawnGameTime = nbt.m_128441_("SpawnGameTime") ? nbt.m_128454_("SpawnGameTime") : -1L;
        this.lastUseGameTime = nbt.m_128441_("LastUseGameTime") ? nbt.m_128454_("LastUseGameTime") : -1L;
        this.closeAtGameTime = nbt.m_128441_("CloseAtGameTime") ? nbt.m_128454_("CloseAtGameTime") : -1L;
        this.closeAtGameTime = nbt.m_128441_("CloseAtGameTime") ? nbt.m_128454_("CloseAtGameTime") : -1L;
        this.f_19804_.m_135381_(IS_RETURN_PORTAL, nbt.m_128471_("IsReturnPortal"));
        this.f_19804_.m_135381_(HAS_BEEN_USED, nbt.m_128471_("HasBeenUsed"));
        this.f_19804_.m_135381_(IS_RAID_PORTAL, nbt.m_128471_("IsRaidPortal"));
        this.f_19804_.m_135381_(IS_LOGAN_VORTEX, nbt.m_128471_("IsLoganVortex"));
        this.f_19804_.m_135381_(IS_EXODUS_VORTEX, nbt.m_128471_("IsExodusVortex"));
        this.f_19804_.m_135381_(IS_EGYPTIAN_VORTEX, nbt.m_128471_("IsEgyptianVortex"));
        this.f_19804_.m_135381_(IS_PROTO_VORTEX, nbt.m_128471_("IsProtoVortex"));
        this.f_19804_.m_135381_(USES_IMMERSIVE_PORTAL, nbt.m_128471_("UsesImmersivePortal"));

        // Tag type 8 is a string and type 3 an int; absent or differently typed keys give empty
        // ids and a white tint.
        String modelId = nbt.m_128425_("CustomModelId", 8) ? nbt.m_128461_("CustomModelId") : "";
        String textureId = nbt.m_128425_("CustomTextureId", 8) ? nbt.m_128461_("CustomTextureId") : "";
        int tint = nbt.m_128425_("CustomTint", 3) ? nbt.m_128451_("CustomTint") : 0xFFFFFF;
        this.f_19804_.m_135381_(CUSTOM_MODEL_ID, modelId);
        this.f_19804_.m_135381_(CUSTOM_TEXTURE_ID, textureId);
        this.f_19804_.m_135381_(CUSTOM_TINT, tint);

        // Tag type 10 is a compound; without it the stored stack is empty.
        if (nbt.m_128425_("TimerStack", 10)) {
            this.timerStack = ItemStack.m_41712_(nbt.m_128469_("TimerStack"));
        } else {
            this.timerStack = ItemStack.f_41583_;
        }
        // The presence of CustomSlotX alone decides whether the slot is restored.
        if (nbt.m_128441_("CustomSlotX")) {
            this.customShowcaseSlot = new Vec3(
                nbt.m_128459_("CustomSlotX"),
                nbt.m_128459_("CustomSlotY"),
                nbt.m_128459_("CustomSlotZ")
            );
        } else {
            this.customShowcaseSlot = null;
        }
        if (nbt.m_128403_("CustomSlotId")) {
            this.customShowcaseSlotId = nbt.m_128342_("CustomSlotId");
        } else {
            this.customShowcaseSlotId = null;
        }
        this.enableBackDecoration = nbt.m_128441_("EnableBackDecoration") ? nbt.m_128471_("EnableBackDecoration") : true;
        // Missing per-volume keys fall back to the combined EnableCollisionVolumes key. Without
        // that key they become true for vortexes that are not return portals and false for return
        // portals.
        boolean legacyVolumes = nbt.m_128441_("EnableCollisionVolumes") ? nbt.m_128471_("EnableCollisionVolumes") : !this.isReturnPortal();
        this.enableFrontCollisionVolume = nbt.m_128441_("EnableFrontCollisionVolume") ? nbt.m_128471_("EnableFrontCollisionVolume") : legacyVolumes;
        this.enableBackCollisionVolume = nbt.m_128441_("EnableBackCollisionVolume") ? nbt.m_128471_("EnableBackCollisionVolume") : legacyVolumes;
        immersivePortalId = null;
        this.usedAtTick = nbt.m_128451_("UsedAtTick");
        this.hasFixedPortalLifetime = nbt.m_128471_("HasFixedPortalLifetime");
        this.fixedPortalLifetimeTicks = nbt.m_128451_("FixedPortalLifetimeTicks");

        if (nbt.m_128403_("Owner")) {
            this.ownerUUID = nbt.m_128342_("Owner");
        }
        // The destination is rebuilt from the saved dimension id string and the integer block
        // coordinates.
        if (nbt.m_128441_("DestinationDim")) {
            ResourceKey<Level> dim = ResourceKey.m_135785_(
                    Registries.f_256858_,
                    ResourceLocation.parse(nbt.m_128461_("DestinationDim"))
            );
            BlockPos pos = new BlockPos(
                    nbt.m_128451_("DestX"),
                    nbt.m_128451_("DestY"),
                    nbt.m_128451_("DestZ")
            );
            this.cachedDestination = new DimensionManager.RandomDestination(dim, pos);
        }
        if (nbt.m_128403_("LinkedAestheticVortex")) {
            this.linkedAestheticVortexUUID = nbt.m_128342_("LinkedAestheticVortex");
        }
        if (nbt.m_128403_("DecorationEntity")) {
            this.decorationEntityId = nbt.m_128342_("DecorationEntity");
        }
        if (nbt.m_128403_("BackDecorationEntity")) {
            this.backDecorationEntityId = nbt.m_128342_("BackDecorationEntity");
        }
        if (nbt.m_128403_("CollisionEntity")) {
            this.collisionEntityId = nbt.m_128342_("CollisionEntity");
        }
        if (nbt.m_128403_("BackCollisionEntity")) {
            this.backCollisionEntityId = nbt.m_128342_("BackCollisionEntity");
        }
        if (nbt.m_128403_("CustomShowcase")) {
            this.customShowcaseEntityId = nbt.m_128342_("CustomShowcase");
        }
        // The light anchor and its placed flag are restored only when LightAnchorX is present.
        if (nbt.m_128441_("LightAnchorX")) {
            this.lightAnchorPos = new BlockPos(
                nbt.m_128451_("LightAnchorX"),
                nbt.m_128451_("LightAnchorY"),
                nbt.m_128451_("LightAnchorZ")
            );
            this.lightPlaced = nbt.m_128471_("LightPlaced");
            if (this.lightPlaced) {
                placeTemporaryLight();
            }
        }

        if (nbt.m_128441_("PortalTargetWidth")) {
            this.portalTargetWidth = nbt.m_128459_("PortalTargetWidth");
        }
        if (nbt.m_128441_("PortalTargetHeight")) {
            this.portalTargetHeight = nbt.m_128459_("PortalTargetHeight");
        }
    }

    /**
     * Public entry to requestCloseWithAnimation.
     */
    public void closeWithAnimation() {
        requestCloseWithAnimation();
    }

    /**
     * Writes everything m_7378_ reads. Time values are written even when -1, model and texture ids
     * only when non-empty, and the timer only when its stack is not empty.
     */
    @Override
    protected void m_7380_(CompoundTag nbt) {
        nbt.m_128405_("Lifetime", this.f_19804_.m_135370_(LIFETIME));
        nbt.m_128379_("IsReturnPortal", this.f_19804_.m_135370_(IS_RETURN_PORTAL));
        nbt.m_128379_("HasBeenUsed", this.f_19804_.m_135370_(HAS_BEEN_USED));
        nbt.m_128379_("IsRaidPortal", this.f_19804_.m_135370_(IS_RAID_PORTAL));
        nbt.m_128379_("IsLoganVortex", this.f_19804_.m_135370_(IS_LOGAN_VORTEX));
        nbt.m_128379_("IsExodusVortex", this.f_19804_.m_135370_(IS_EXODUS_VORTEX));
        nbt.m_128379_("IsEgyptianVortex", this.f_19804_.m_135370_(IS_EGYPTIAN_VORTEX));
        nbt.m_128379_("IsProtoVortex", this.f_19804_.m_135370_(IS_PROTO_VORTEX));
        nbt.m_128356_("SpawnGameTime", this.spawnGameTime);
        nbt.m_128356_("LastUseGameTime", this.lastUseGameTime);
        nbt.m_128356_("CloseAtGameTime", this.closeAtGameTime);
        nbt.m_128379_("HasFixedPortalLifetime", this.hasFixedPortalLifetime);
        nbt.m_128405_("FixedPortalLifetimeTicks", this.fixedPortalLifetimeTicks);
        nbt.m_128379_("UsesImmersivePortal", this.f_19804_.m_135370_(USES_IMMERSIVE_PORTAL));
        String modelId = this.f_19804_.m_135370_(CUSTOM_MODEL_ID);
        if (!modelId.isEmpty()) {
            nbt.m_128359_("CustomModelId", modelId);
        }
        String textureId = this.f_19804_.m_135370_(CUSTOM_TEXTURE_ID);
        if (!textureId.isEmpty()) {
            nbt.m_128359_("CustomTextureId", textureId);
        }
        nbt.m_128405_("CustomTint", this.f_19804_.m_135370_(CUSTOM_TINT));
        if (this.customShowcaseSlot != null) {
            nbt.m_128347_("CustomSlotX", customShowcaseSlot.f_82479_);
            nbt.m_128347_("CustomSlotY", customShowcaseSlot.f_82480_);
            nbt.m_128347_("CustomSlotZ", customShowcaseSlot.f_82481_);
        }
        if (this.customShowcaseSlotId != null) {
            nbt.m_128362_("CustomSlotId", customShowcaseSlotId);
        }
        nbt.m_128379_("EnableBackDecoration", this.enableBackDecoration);
        nbt.m_128379_("EnableFrontCollisionVolume", this.enableFrontCollisionVolume);
        nbt.m_128379_("EnableBackCollisionVolume", this.enableBackCollisionVolume);
        // Combined flag written alongside the two per-volume flags, matching the fallback key that
        // m_7378_ reads.
        nbt.m_128379_("EnableCollisionVolumes", this.enableFrontCollisionVolume || this.enableBackCollisionVolume);
        nbt.m_128347_("PortalTargetWidth", this.portalTargetWidth);
        nbt.m_128347_("PortalTargetHeight", this.portalTargetHeight);

        if (!timerStack.m_41619_()) {
            nbt.m_128365_("TimerStack", timerStack.m_41739_(new CompoundTag()));
        }
        nbt.m_128405_("UsedAtTick", this.usedAtTick);
        if (ownerUUID != null) {
            nbt.m_128362_("Owner", ownerUUID);
        }
        // The dimension is stored as its location string and the block position as three ints.
        if (cachedDestination != null) {
            nbt.m_128359_("DestinationDim", cachedDestination.dimension.m_135782_().toString());
            nbt.m_128405_("DestX", cachedDestination.pos.m_123341_());
            nbt.m_128405_("DestY", cachedDestination.pos.m_123342_());
            nbt.m_128405_("DestZ", cachedDestination.pos.m_123343_());
        }
        if (linkedAestheticVortexUUID != null) {
            nbt.m_128362_("LinkedAestheticVortex", this.linkedAestheticVortexUUID);
        }
        if (decorationEntityId != null) {
            nbt.m_128362_("DecorationEntity", decorationEntityId);
        }
        if (backDecorationEntityId != null) {
            nbt.m_128362_("BackDecorationEntity", backDecorationEntityId);
        }
        if (collisionEntityId != null) {
            nbt.m_128362_("CollisionEntity", collisionEntityId);
        }
        if (backCollisionEntityId != null) {
            nbt.m_128362_("BackCollisionEntity", backCollisionEntityId);
        }
        if (customShowcaseEntityId != null) {
            nbt.m_128362_("CustomShowcase", customShowcaseEntityId);
        }
        if (lightAnchorPos != null) {
            nbt.m_128405_("LightAnchorX", lightAnchorPos.m_123341_());
            nbt.m_128405_("LightAnchorY", lightAnchorPos.m_123342_());
            nbt.m_128405_("LightAnchorZ", lightAnchorPos.m_123343_());
            nbt.m_128379_("LightPlaced", lightPlaced);
        }
    }

    /**
     * Uses Forge's NetworkHooks to build the spawn packet for this modded entity.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Returns true for any distance value below 4096.
     */
    @Override
    public boolean m_6783_(double distance) {
        return distance < 4096.0D;
    }

    /**
     * Sets the overheat state through the static setter of the matching timer class; a kind not
     * listed is logged and left unchanged.
     */
    private static void setTimerOverheated(ItemStack stack, boolean overheated) {
        Item item = stack.m_41720_();
        if (item instanceof OriginalTimerItem) {
            OriginalTimerItem.setOverheated(stack, overheated);
        } else if (item instanceof CustomTimerItem) {
            CustomTimerItem.setOverheated(stack, overheated);
        } else if (item instanceof LoganTimerItem) {
            LoganTimerItem.setOverheated(stack, overheated);
        } else if (item instanceof ExodusTimerItem) {
            ExodusTimerItem.setOverheated(stack, overheated);
        } else if (item instanceof EgyptianTimerItem) {
            EgyptianTimerItem.setOverheated(stack, overheated);
        } else if (item instanceof UpgradedLoganTimerTier1Item) {
            UpgradedLoganTimerTier1Item.setOverheated(stack, overheated);
        } else if (item instanceof UpgradedLoganTimerTier2Item) {
            UpgradedLoganTimerTier2Item.setOverheated(stack, overheated);
        } else if (item instanceof UpgradedLoganTimerTier3Item) {
            UpgradedLoganTimerTier3Item.setOverheated(stack, overheated);
        } else {
            SlidersMod.LOGGER.warn("Unknown timer type, cannot set overheat status: {}", item.getClass().getSimpleName());
        }
    }

    /**
     * Resets the timer through the matching timer class; a kind not listed is logged and left as
     * it is.
     */
    private static void resetTimerPolymorphic(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof OriginalTimerItem) {
            OriginalTimerItem.resetTimer(stack);
        } else if (item instanceof LoganTimerItem) {
            LoganTimerItem.resetTimer(stack);
        } else if (item instanceof ExodusTimerItem) {
            ExodusTimerItem.resetTimer(stack);
        } else if (item instanceof EgyptianTimerItem) {
            EgyptianTimerItem.resetTimer(stack);
        } else if (item instanceof UpgradedLoganTimerTier1Item) {
            UpgradedLoganTimerTier1Item.resetTimer(stack);
        } else if (item instanceof UpgradedLoganTimerTier2Item) {
            UpgradedLoganTimerTier2Item.resetTimer(stack);
        } else if (item instanceof UpgradedLoganTimerTier3Item) {
            UpgradedLoganTimerTier3Item.resetTimer(stack);
        } else {
            SlidersMod.LOGGER.warn("Unknown timer type, cannot reset: {}", item.getClass().getSimpleName());
        }
    }

    /**
     * True for any of the eight damaged timer classes listed, custom included.
     */
    private static boolean isDamagedTimer(ItemStack stack) {
        Item item = stack.m_41720_();
        return (item instanceof OriginalTimerDamagedItem) ||
               (item instanceof CustomTimerDamagedItem) ||
               (item instanceof LoganTimerDamagedItem) ||
               (item instanceof ExodusTimerDamagedItem) ||
               (item instanceof EgyptianTimerDamagedItem) ||
               (item instanceof UpgradedLoganTimerTier1DamagedItem) ||
               (item instanceof UpgradedLoganTimerTier2DamagedItem) ||
               (item instanceof UpgradedLoganTimerTier3DamagedItem);
    }

    /**
     * Starts the cooldown and drops the tick count that ClassicTimerHelper returns.
     */
    private static void setCooldownOverheat(ItemStack stack, Level level) {
        ClassicTimerHelper.startCooldownOverheat(stack, level);
    }

    /**
     * Reads ActiveReturnToken from the stored stack's tag, or returns null when the stack is empty
     * or lacks the tag.
     */
    @Nullable
    private UUID getActiveReturnToken() {
        if (timerStack == null || timerStack.m_41619_()) {
            return null;
        }
        CompoundTag data = timerStack.m_41783_();
        if (data != null && data.m_128403_("ActiveReturnToken")) {
            return data.m_128342_("ActiveReturnToken");
        }
        return null;
    }

    /**
     * Finds the player's live timer. It tries DimensionManager by return token first. Then it
     * takes the first stack in the main list, and after that in the offhand list, that
     * ItemStack.m_150942_ matches against the stored stack. It returns the empty stack when
     * nothing matches.
     */
    private ItemStack resolveOwnerTimer(ServerPlayer player) {
        UUID token = this.getActiveReturnToken();
        if (token != null) {
            ItemStack byToken = DimensionManager.findTimerStackByToken(player, token);
            if (!byToken.m_41619_()) {
                return byToken;
            }
        }
        for (ItemStack candidate : player.m_150109_().f_35974_) {
            if (candidate.m_41619_()) continue;
            if (ItemStack.m_150942_(candidate, this.timerStack)) {
                return candidate;
            }
        }
        for (ItemStack candidate : player.m_150109_().f_35976_) {
            if (candidate.m_41619_()) continue;
            if (ItemStack.m_150942_(candidate, this.timerStack)) {
                return candidate;
            }
        }
        return ItemStack.f_41583_;
    }
}
