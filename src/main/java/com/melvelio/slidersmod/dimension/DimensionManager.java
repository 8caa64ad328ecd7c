/*
 * Plans and carries out timed travel between dimensions. It picks a weighted random destination
 * level and a standing spot in a column of that level, keeps one pending return per player, and
 * when a return comes due spawns a return vortex that carries players back to the recorded origin.
 * scheduleReturn stores a ReturnInfo in the in-memory map keyed by player UUID. That map is
 * mirrored into ReturnSchedulerData once initializePersistentData has run, and a random token is
 * stamped on the matching timer stack so later steps can find it. tick must run every server tick:
 * it plays countdown sounds, drops entries for players who are offline, and hands due entries to
 * openReturnVortex. The nested ReturnVortexEntity teleports players, items and living entities
 * touching its front, resets the owner's timer on arrival, and damages that timer if an online
 * owner never steps through before timeout.
 */
package com.melvelio.slidersmod.dimension;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.config.SlidersModConfig;
import com.melvelio.slidersmod.entity.VortexCollisionObjEntity;
import com.melvelio.slidersmod.entity.VortexEntity;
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
import com.melvelio.slidersmod.item.TimerItemBase;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3Item;
import com.melvelio.slidersmod.portal.VortexImmersivePortalHelper;
import com.melvelio.slidersmod.portal.VortexPortalPlacement;
import com.melvelio.slidersmod.system.ForceVortexManager;
import com.melvelio.slidersmod.util.ClassicTimerHelper;
import com.melvelio.slidersmod.util.ClientSideAccess;
import com.melvelio.slidersmod.util.TimerUpgradeData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Handles dimension hopping: generates random destinations and manages return timers.
 */
public class DimensionManager {

    /**
     * Pending returns keyed by player UUID, so each player holds at most one and a new schedule
     * replaces the old entry. A ConcurrentHashMap lets tick remove entries through the entry
     * iterator while it walks the map, while clearScheduledReturn may also remove entries between
     * ticks.
     */
    private static final Map<UUID, ReturnInfo> scheduledReturns = new ConcurrentHashMap<>();
    /**
     * Saved mirror obtained in initializePersistentData. While it is null, schedules live only in
     * memory and both persist helpers do nothing.
     */
    private static ReturnSchedulerData persistedReturns;

    /**
     * Persist helpers mirror the in-memory map into ReturnSchedulerData.
     */
    private static void persistReturn(UUID playerId, ReturnInfo info) {
        // The null check lets scheduling work before initializePersistentData has loaded the saved
        // data; such entries are simply not written out.
        if (persistedReturns != null) {
            persistedReturns.setReturn(playerId, info);
        }
    }

    /**
     * Each removal from scheduledReturns in this class is paired with this call, keeping the saved
     * copy in step with the in-memory map.
     */
    private static void persistRemoval(UUID playerId) {
        if (persistedReturns != null) {
            persistedReturns.removeReturn(playerId);
        }
    }

    /**
     * Pairs an inventory stack with its index: a main inventory position, or 40 for the offhand.
     * The index is later passed back to the inventory setter to write a changed stack in place.
     */
    private record TimerMatch(int slot, ItemStack stack) {}

    /**
     * NBT key for the random UUID stamped on the timer stack when a return is scheduled.
     * findTimerByToken looks it up so the right stack is found even after the player moves it to
     * another slot, and removeReturnToken deletes it.
     */
    public static final String ACTIVE_RETURN_TOKEN_TAG = "ActiveReturnToken";
    
    /**
     * Data class to hold dimension + position for random destination
     */
    public static class RandomDestination {
        /**
         * Level key and block position returned together by the destination generators; pos always
         * comes from findSafeSpawnLocation run on that same level.
         */
        public final ResourceKey<Level> dimension;
        public final BlockPos pos;
        
        public RandomDestination(ResourceKey<Level> dimension, BlockPos pos) {
            this.dimension = dimension;
            this.pos = pos;
        }
    }
    
    /**
     * Data class to hold return timer information.
     * Tracks origin and current dimension/position.
     */
    public static class ReturnInfo {
        /**
         * Fallback portal frame axes, the same unit vectors ReturnVortexEntity uses. They replace
         * null axes in the full constructor and absent axis entries in deserialize.
         */
        private static final Vec3 DEFAULT_AXIS_W = new Vec3(1, 0, 0);
        private static final Vec3 DEFAULT_AXIS_H = new Vec3(0, 1, 0);
        private static final Vec3 DEFAULT_AXIS_NORMAL = new Vec3(0, 0, 1);
        /**
         * Absolute game time in ticks. tick compares it against the game time of whichever level
         * the player is in when checked.
         */
        public final long returnGameTime;           // Game time when to return
        public final ResourceKey<Level> originDimension;  // Original dimension to return to
        public final Vec3 originPos;                // Original position to return to
        public final Vec3 vortexPos;                // Position of the vortex that brought the traveler in (for aesthetics)
        /**
         * Portal frame axes copied from the timer's NBT when scheduling. ReturnVortexEntity uses
         * the normal for the ejection direction and push, and all three to place the arrival
         * visuals.
         */
        public final Vec3 axisW;
        public final Vec3 axisH;
        public final Vec3 axisNormal;
        public final ResourceKey<Level> currentDimension;  // Current dimension (where traveling to)
        public final BlockPos currentPos;           // Current position (random destination)
        public final boolean isLoganVortex;         // Whether this was from a Logan vortex
        public final boolean isExodusVortex;        // Whether this was from an Exodus vortex
        public final boolean isEgyptianVortex;      // Whether this was from an Egyptian vortex
        public final boolean isProtoVortex;         // Whether this was from a Proto vortex
        /**
         * Main inventory index, or 40 for the offhand, of the timer matched at scheduling; -1 when
         * no matching stack was found. The return vortex uses it after the token as a second way
         * to locate the timer.
         */
        public final int timerSlot;
        /**
         * Token stamped on the timer under ACTIVE_RETURN_TOKEN_TAG. It is null when no matching
         * stack was found or the player was not a ServerPlayer.
         */
        public final UUID timerToken;
        public final String customModelId;
        public final String customTextureId;
        public final int customTint;
        /**
         * Optional showcase position and id copied from a custom timer's NBT. Both may be null and
         * are serialized only when present.
         */
        public final Vec3 customShowcaseSlot;
        public final UUID customShowcaseSlotId;
        /**
         * Lifetimes in ticks. portalDurationTicks is stored and serialized with the record, while
         * returnDurationTicks becomes the return vortex lifetime and the number of seconds shown
         * in the opening message.
         */
        public final int portalDurationTicks;
        public final int returnDurationTicks;

        /**
         * Shortest form: no vortex flags, no timer slot or token, and the vortex position equal to
         * the origin. The shorter constructors chain toward the twenty-two-argument one, each
         * filling the arguments it lacks with defaults.
         */
        public ReturnInfo(long returnGameTime, ResourceKey<Level> originDimension, Vec3 originPos,
                          ResourceKey<Level> currentDimension, BlockPos currentPos) {
            this(returnGameTime, originDimension, originPos, originPos, currentDimension, currentPos, false, false, false, false, -1, null);
        }

        public ReturnInfo(long returnGameTime, ResourceKey<Level> originDimension, Vec3 originPos,
                          ResourceKey<Level> currentDimension, BlockPos currentPos, boolean isLoganVortex) {
            this(returnGameTime, originDimension, originPos, originPos, currentDimension, currentPos, isLoganVortex, false, false, false, -1, null);
        }

        public ReturnInfo(long returnGameTime, ResourceKey<Level> originDimension, Vec3 originPos,
                          ResourceKey<Level> currentDimension, BlockPos currentPos, boolean isLoganVortex,
                          boolean isExodusVortex) {
            this(returnGameTime, originDimension, originPos, originPos, currentDimension, currentPos, isLoganVortex, isExodusVortex, false, false, -1, null);
        }

        public ReturnInfo(long returnGameTime, ResourceKey<Level> originDimension, Vec3 originPos,
                          ResourceKey<Level> currentDimension, BlockPos currentPos, boolean isLoganVortex,
                          boolean isExodusVortex, boolean isEgyptianVortex) {
            this(returnGameTime, originDimension, originPos, originPos, currentDimension, currentPos, isLoganVortex, isExodusVortex, isEgyptianVortex, false, -1, null);
        }

        /**
         * Hub for several older signatures. It adds empty model and texture ids, tint 16777215, no
         * showcase slot, the duration defaults from TimerUpgradeData and the default axes.
         */
        public ReturnInfo(long returnGameTime, ResourceKey<Level> originDimension, Vec3 originPos, Vec3 vortexPos,
                          ResourceKey<Level> currentDimension, BlockPos currentPos, boolean isLoganVortex,
                          boolean isExodusVortex, boolean isEgyptianVortex, boolean isProtoVortex,
                          int timerSlot, @Nullable UUID timerToken) {
            this(returnGameTime, originDimension, originPos, vortexPos, currentDimension, currentPos, isLoganVortex, isExodusVortex, isEgyptianVortex, isProtoVortex, timerSlot, timerToken, "", "", 16777215, (Vec3)null, (UUID)null, TimerUpgradeData.getDefaultPortalDurationTicks(), TimerUpgradeData.getDefaultReturnDurationTicks(), DEFAULT_AXIS_W, DEFAULT_AXIS_H, DEFAULT_AXIS_NORMAL);
        }

        /**
         * Same as the vortexPos form, but reuses originPos as the vortex position, so the arrival
         * visuals appear at the origin itself.
         */
        public ReturnInfo(long returnGameTime, ResourceKey<Level> originDimension, Vec3 originPos,
                          ResourceKey<Level> currentDimension, BlockPos currentPos, boolean isLoganVortex,
                          boolean isExodusVortex, boolean isEgyptianVortex, boolean isProtoVortex,
                          int timerSlot, @Nullable UUID timerToken) {
            this(returnGameTime, originDimension, originPos, originPos, currentDimension, currentPos, isLoganVortex, isExodusVortex, isEgyptianVortex, isProtoVortex, timerSlot, timerToken);
        }

        /**
         * Custom-visual form without vortex position, showcase data or axes. The origin doubles as
         * the vortex position, and both durations fall back to the TimerUpgradeData defaults.
         */
        public ReturnInfo(long returnGameTime, ResourceKey<Level> originDimension, Vec3 originPos,
                          ResourceKey<Level> currentDimension, BlockPos currentPos, boolean isLoganVortex,
                          boolean isExodusVortex, boolean isEgyptianVortex, boolean isProtoVortex,
                          int timerSlot, @Nullable UUID timerToken, String customModelId, String customTextureId, int customTint) {
            this(returnGameTime, originDimension, originPos, originPos, currentDimension, currentPos, isLoganVortex, isExodusVortex, isEgyptianVortex, isProtoVortex, timerSlot, timerToken, customModelId, customTextureId, customTint, (Vec3)null, (UUID)null, TimerUpgradeData.getDefaultPortalDurationTicks(), TimerUpgradeData.getDefaultReturnDurationTicks(), DEFAULT_AXIS_W, DEFAULT_AXIS_H, DEFAULT_AXIS_NORMAL);
        }

        /**
         * Null model and texture ids become empty strings and null axes become the defaults, so
         * serialize and ReturnVortexEntity can read those fields without null checks. The showcase
         * slot, showcase id and timer token stay nullable.
         */
        public ReturnInfo(long returnGameTime, ResourceKey<Level> originDimension, Vec3 originPos, Vec3 vortexPos,
                          ResourceKey<Level> currentDimension, BlockPos currentPos, boolean isLoganVortex,
                          boolean isExodusVortex, boolean isEgyptianVortex, boolean isProtoVortex,
                          int timerSlot, @Nullable UUID timerToken, String customModelId, String customTextureId, int customTint,
                          @Nullable Vec3 customShowcaseSlot, @Nullable UUID customShowcaseSlotId, int portalDurationTicks, int returnDurationTicks, Vec3 axisW, Vec3 axisH, Vec3 axisNormal) {
            this.returnGameTime = returnGameTime;
            this.originDimension = originDimension;
            this.originPos = originPos;
            this.vortexPos = vortexPos;
            this.currentDimension = currentDimension;
            this.currentPos = currentPos;
            this.isLoganVortex = isLoganVortex;
            this.isExodusVortex = isExodusVortex;
            this.isEgyptianVortex = isEgyptianVortex;
            this.isProtoVortex = isProtoVortex;
            this.timerSlot = timerSlot;
            this.timerToken = timerToken;
            this.customModelId = customModelId == null ? "" : customModelId;
            this.customTextureId = customTextureId == null ? "" : customTextureId;
            this.customTint = customTint;
            this.customShowcaseSlot = customShowcaseSlot;
            this.customShowcaseSlotId = customShowcaseSlotId;
            this.portalDurationTicks = portalDurationTicks;
            this.returnDurationTicks = returnDurationTicks;
            this.axisW = axisW == null ? DEFAULT_AXIS_W : axisW;
            this.axisH = axisH == null ? DEFAULT_AXIS_H : axisH;
            this.axisNormal = axisNormal == null ? DEFAULT_AXIS_NORMAL : axisNormal;
        }

        /**
         * Writes every field under a flat key, with the three axes as nested compounds through
         * writeVec. TimerToken and the showcase entries are written only when non-null.
         * CustomShowcaseSlot acts as a marker that deserialize tests before reading the three
         * coordinates. currentPos is stored as whole block coordinates, while originPos and
         * vortexPos keep their fractional parts.
         */
        public CompoundTag serialize() {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("ReturnGameTime", this.returnGameTime);
            tag.m_128359_("OriginDimension", this.originDimension.m_135782_().toString());
            tag.m_128347_("OriginX", this.originPos.f_82479_);
            tag.m_128347_("OriginY", this.originPos.f_82480_);
            tag.m_128347_("OriginZ", this.originPos.f_82481_);
            tag.m_128347_("VortexX", this.vortexPos.f_82479_);
            tag.m_128347_("VortexY", this.vortexPos.f_82480_);
            tag.m_128347_("VortexZ", this.vortexPos.f_82481_);
            tag.m_128359_("CurrentDimension", this.currentDimension.m_135782_().toString());
            tag.m_128405_("CurrentX", this.currentPos.m_123341_());
            tag.m_128405_("CurrentY", this.currentPos.m_123342_());
            tag.m_128405_("CurrentZ", this.currentPos.m_123343_());
            tag.m_128379_("IsLogan", this.isLoganVortex);
            tag.m_128379_("IsExodus", this.isExodusVortex);
            tag.m_128379_("IsEgyptian", this.isEgyptianVortex);
            tag.m_128379_("IsProto", this.isProtoVortex);
            tag.m_128405_("TimerSlot", this.timerSlot);
            if (this.timerToken != null) {
                tag.m_128362_("TimerToken", this.timerToken);
            }
            tag.m_128359_("CustomModelId", this.customModelId == null ? "" : this.customModelId);
            tag.m_128359_("CustomTextureId", this.customTextureId == null ? "" : this.customTextureId);
            tag.m_128405_("CustomTint", this.customTint);
            if (this.customShowcaseSlot != null) {
                tag.m_128379_("CustomShowcaseSlot", true);
                tag.m_128347_("CustomShowcaseSlotX", this.customShowcaseSlot.f_82479_);
                tag.m_128347_("CustomShowcaseSlotY", this.customShowcaseSlot.f_82480_);
                tag.m_128347_("CustomShowcaseSlotZ", this.customShowcaseSlot.f_82481_);
            }
            if (this.customShowcaseSlotId != null) {
                tag.m_128362_("CustomShowcaseSlotId", this.customShowcaseSlotId);
            }
            tag.m_128405_("PortalDurationTicks", this.portalDurationTicks);
            tag.m_128405_("ReturnDurationTicks", this.returnDurationTicks);
            writeVec(tag, "AxisW", this.axisW);
            writeVec(tag, "AxisH", this.axisH);
            writeVec(tag, "AxisNormal", this.axisNormal);
            return tag;
        }

        @Nullable
        public static ReturnInfo deserialize(CompoundTag tag) {
            // Both dimension ids are required, because without them there is no level to return
            // to; such a tag yields null instead of a partial record.
            if (!tag.m_128441_("OriginDimension") || !tag.m_128441_("CurrentDimension")) {
                return null;
            }
            ResourceLocation originId = ResourceLocation.parse(tag.m_128461_("OriginDimension"));
            ResourceLocation currentId = ResourceLocation.parse(tag.m_128461_("CurrentDimension"));
            ResourceKey<Level> originDim = ResourceKey.m_135785_(Registries.f_256858_, originId);
            ResourceKey<Level> currentDim = ResourceKey.m_135785_(Registries.f_256858_, currentId);

            Vec3 originPos = new Vec3(tag.m_128459_("OriginX"), tag.m_128459_("OriginY"), tag.m_128459_("OriginZ"));
            Vec3 vortexPos;
            // The vortex position is used only when all three coordinates are present. Otherwise
            // it falls back to the origin, matching the constructors that reuse originPos.
            if (tag.m_128441_("VortexX") && tag.m_128441_("VortexY") && tag.m_128441_("VortexZ")) {
                vortexPos = new Vec3(tag.m_128459_("VortexX"), tag.m_128459_("VortexY"), tag.m_128459_("VortexZ"));
            } else {
                vortexPos = originPos;
            }

            BlockPos currentPos = new BlockPos(tag.m_128451_("CurrentX"), tag.m_128451_("CurrentY"), tag.m_128451_("CurrentZ"));
            long returnTime = tag.m_128454_("ReturnGameTime");
            boolean logan = tag.m_128471_("IsLogan");
            boolean exodus = tag.m_128471_("IsExodus");
            boolean egyptian = tag.m_128471_("IsEgyptian");
            boolean proto = tag.m_128471_("IsProto");
            int timerSlot = tag.m_128451_("TimerSlot");
            // An absent token stays null, so findTimerByToken and removeReturnToken return early
            // for this record.
            UUID token = tag.m_128403_("TimerToken") ? tag.m_128342_("TimerToken") : null;
            String customModel = tag.m_128441_("CustomModelId") ? tag.m_128461_("CustomModelId") : "";
            String customTexture = tag.m_128441_("CustomTextureId") ? tag.m_128461_("CustomTextureId") : "";
            // Same fallback tint as the constructors when the entry is absent.
            int tint = tag.m_128441_("CustomTint") ? tag.m_128451_("CustomTint") : 16777215;

            // Keyed on the CustomShowcaseSlot marker that serialize writes alongside the three
            // coordinates.
            Vec3 customShowcaseSlot = tag.m_128441_("CustomShowcaseSlot") ?
                new Vec3(tag.m_128459_("CustomShowcaseSlotX"), tag.m_128459_("CustomShowcaseSlotY"), tag.m_128459_("CustomShowcaseSlotZ")) :
                null;
            UUID customShowcaseSlotId = tag.m_128403_("CustomShowcaseSlotId") ?
                tag.m_128342_("CustomShowcaseSlotId") :
                null;
            int portalTicks = tag.m_128441_("PortalDurationTicks") ?
                tag.m_128451_("PortalDurationTicks") :
                TimerUpgradeData.getDefaultPortalDurationTicks();
            int returnTicks = tag.m_128441_("ReturnDurationTicks") ?
                tag.m_128451_("ReturnDurationTicks") :
                TimerUpgradeData.getDefaultReturnDurationTicks();
            Vec3 axisW = readVec(tag, "AxisW", DEFAULT_AXIS_W);
            Vec3 axisH = readVec(tag, "AxisH", DEFAULT_AXIS_H);
            Vec3 axisNormal = readVec(tag, "AxisNormal", DEFAULT_AXIS_NORMAL);

            return new ReturnInfo(returnTime, originDim, originPos, vortexPos, currentDim, currentPos, logan, exodus, egyptian, proto, timerSlot, token, customModel, customTexture, tint, customShowcaseSlot, customShowcaseSlotId, portalTicks, returnTicks, axisW, axisH, axisNormal);
        }

        /**
         * Stores a vector as a nested compound with X, Y and Z. A null vector writes nothing, and
         * readVec then returns its fallback for that key.
         */
        private static void writeVec(CompoundTag tag, String key, Vec3 vec) {
            if (vec == null) {
                return;
            }
            CompoundTag vecTag = new CompoundTag();
            vecTag.m_128347_("X", vec.f_82479_);
            vecTag.m_128347_("Y", vec.f_82480_);
            vecTag.m_128347_("Z", vec.f_82481_);
            tag.m_128365_(key, vecTag);
        }

        /**
         * Returns the fallback when the key is absent or holds something other than a compound, so
         * records without axis data get the default frame.
         */
        private static Vec3 readVec(CompoundTag tag, String key, Vec3 fallback) {
            // 10 = compound tag type
            if (!tag.m_128425_(key, 10)) {
                return fallback;
            }
            CompoundTag vecTag = tag.m_128469_(key);
            return new Vec3(vecTag.m_128459_("X"), vecTag.m_128459_("Y"), vecTag.m_128459_("Z"));
        }
    }
    
    /**
     * Vanilla dimensions to exclude from random hopping
     */
    private static final Set<String> VANILLA_DIMENSIONS = Set.of(
        "minecraft:overworld",
        "minecraft:the_nether",
        "minecraft:the_end"
    );

    /**
     * Vertical lift in blocks for the return vortex above the computed spot. It also lifts the
     * arrival visuals when no vortex position is known and the portal normal is not mostly
     * vertical. Example: a player at y 64 gets a vortex and visuals centred at y 66.2.
     */
    private static final double RETURN_PORTAL_HEIGHT_OFFSET = 2.2;
    /**
     * Tier assumed for timers with no stored tier entry; setTimerTier removes the entry instead of
     * storing this value.
     */
    private static final int DEFAULT_DIMENSION_TIER = 1;
    /**
     * Equals the highest tier among DIMENSION_PROFILES. clampTier itself uses the configured
     * maximum, not this constant.
     */
    public static final int MAX_DIMENSION_TIER = 5;
    private static final String TAG_DIMENSION_TIER = "DimensionTier";

    /**
     * The weight is relative within whatever set of levels passes the tier filter, not a fixed
     * percentage. The tier is the lowest timer tier that can reach the level.
     */
    private record DimensionProfile(ResourceLocation id, double weight, int tier) {}

    /**
     * Keys are slidersmod:<path> ids compared against each loaded level's dimension id. Loaded
     * levels absent from this map never take part in the weighted pick.
     */
    private static final Map<ResourceLocation, DimensionProfile> DIMENSION_PROFILES;
    /**
     * Ids of the 24 timer items, eight families each in plain, damaged and stuck form, whose
     * stacks may carry a DimensionTier entry.
     */
    private static final Set<ResourceLocation> TIERED_TIMER_ITEMS;

    static {
        // The linked map keeps registration order. Registering the same path twice would overwrite
        // the first profile.
        Map<ResourceLocation, DimensionProfile> profiles = new LinkedHashMap<>();
        // Tier 1 - Starter dimensions
        registerDimensionProfile(profiles, "alternate_overworld", 25.0, 1);
        // When all seven tier 1 levels are loaded their weights sum to 60, so a tier 1 timer picks
        // alternate_overworld with chance 25/60, about 42 percent. At tier 2 the four extra levels
        // add 23, for a total of 83.
        registerDimensionProfile(profiles, "badlands", 10.0, 1);
        registerDimensionProfile(profiles, "peaceful_overworld", 5.0, 1);
        registerDimensionProfile(profiles, "desert_world", 5.0, 1);
        registerDimensionProfile(profiles, "ocean_world", 5.0, 1);
        registerDimensionProfile(profiles, "jungle_world", 5.0, 1);
        registerDimensionProfile(profiles, "plains_world", 5.0, 1);
        // Tier 2 - Moderate dimensions
        registerDimensionProfile(profiles, "amplified_world", 6.0, 2);
        registerDimensionProfile(profiles, "frozen_world", 6.0, 2);
        registerDimensionProfile(profiles, "felina", 6.0, 2);
        registerDimensionProfile(profiles, "mushroom_world", 5.0, 2);
        // Tier 3 - Mid dimensions
        registerDimensionProfile(profiles, "flat_world", 4.0, 3);
        registerDimensionProfile(profiles, "sommets_aurore", 4.0, 3);
        registerDimensionProfile(profiles, "iles_inverses", 4.0, 3);
        registerDimensionProfile(profiles, "skylands_world", 8.0, 3);
        registerDimensionProfile(profiles, "pillager_dimension", 6.0, 3);
        // Tier 4 - Harder dimensions
        registerDimensionProfile(profiles, "twilight_world", 3.0, 4);
        registerDimensionProfile(profiles, "eldoggo", 3.0, 4);
        registerDimensionProfile(profiles, "mousson", 3.0, 4);
        registerDimensionProfile(profiles, "vendavel", 3.0, 4);
        // Tier 5 - Endgame dimensions
        registerDimensionProfile(profiles, "sablier", 2.0, 5);
        registerDimensionProfile(profiles, "necropole", 2.0, 5);
        registerDimensionProfile(profiles, "alternate1", 2.0, 5);
        registerDimensionProfile(profiles, "eclipse", 2.0, 5);
        DIMENSION_PROFILES = Collections.unmodifiableMap(profiles);

        Set<ResourceLocation> tieredItems = new HashSet<>();
        registerTieredTimer(tieredItems, "original_timer");
        registerTieredTimer(tieredItems, "original_timer_damaged");
        registerTieredTimer(tieredItems, "original_timer_stuck");
        registerTieredTimer(tieredItems, "custom_timer");
        registerTieredTimer(tieredItems, "custom_timer_damaged");
        registerTieredTimer(tieredItems, "custom_timer_stuck");
        registerTieredTimer(tieredItems, "exodus_timer");
        registerTieredTimer(tieredItems, "exodus_timer_damaged");
        registerTieredTimer(tieredItems, "exodus_timer_stuck");
        registerTieredTimer(tieredItems, "egyptian_timer");
        registerTieredTimer(tieredItems, "egyptian_timer_damaged");
        registerTieredTimer(tieredItems, "egyptian_timer_stuck");
        registerTieredTimer(tieredItems, "logan_timer");
        registerTieredTimer(tieredItems, "logan_timer_damaged");
        registerTieredTimer(tieredItems, "logan_timer_stuck");
        registerTieredTimer(tieredItems, "upgraded_logan_timer_tier1");
        registerTieredTimer(tieredItems, "upgraded_logan_timer_tier1_damaged");
        registerTieredTimer(tieredItems, "upgraded_logan_timer_tier1_stuck");
        registerTieredTimer(tieredItems, "upgraded_logan_timer_tier2");
        registerTieredTimer(tieredItems, "upgraded_logan_timer_tier2_damaged");
        registerTieredTimer(tieredItems, "upgraded_logan_timer_tier2_stuck");
        registerTieredTimer(tieredItems, "upgraded_logan_timer_tier3");
        registerTieredTimer(tieredItems, "upgraded_logan_timer_tier3_damaged");
        registerTieredTimer(tieredItems, "upgraded_logan_timer_tier3_stuck");
        // The immutable copy keeps the set fixed after class initialization.
        TIERED_TIMER_ITEMS = Set.copyOf(tieredItems);
    }

    /**
     * Builds the namespaced id once and uses it both as the map key and inside the profile.
     */
    private static void registerDimensionProfile(Map<ResourceLocation, DimensionProfile> map, String path, double weight, int tier) {
        ResourceLocation id = new ResourceLocation("slidersmod", path);
        map.put(id, new DimensionProfile(id, weight, tier));
    }

    private static void registerTieredTimer(Set<ResourceLocation> set, String path) {
        set.add(new ResourceLocation("slidersmod", path));
    }

    /**
     * Bounds a tier to 1 through the configured MAX_TIER_ACCESSIBLE, which is read on every call,
     * so a config change applies to stored tiers on the next read. Example with a configured
     * maximum of 3: a stored 5 reads as 3 and a 0 reads as 1. If the configured value were below
     * 1, the lower bound still wins and gives 1.
     */
    private static int clampTier(int tier) {
        int maxTier = SlidersModConfig.MAX_TIER_ACCESSIBLE.get();
        return Math.max(1, Math.min(tier, maxTier));
    }

    /**
     * Looks up the stack's item id in the Forge item registry. An unregistered item, or one not in
     * TIERED_TIMER_ITEMS, yields false.
     */
    public static boolean isTieredTimer(ItemStack stack) {
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return itemId != null && TIERED_TIMER_ITEMS.contains(itemId);
    }

    /**
     * Non-tiered items and tiered stacks without the entry report tier 1. A stored value is
     * clamped on read rather than trusted, so lowering the config maximum lowers the effective
     * tier without rewriting any stacks.
     */
    public static int getTimerTier(ItemStack stack) {
        if (!isTieredTimer(stack)) {
            return DEFAULT_DIMENSION_TIER;
        }
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TAG_DIMENSION_TIER)) {
            return clampTier(tag.m_128451_(TAG_DIMENSION_TIER));
        }
        return DEFAULT_DIMENSION_TIER;
    }

    /**
     * Non-tiered stacks are left untouched. Values that clamp to 1 or below remove the entry, so a
     * default stack carries no tier data at all; higher values are written already clamped.
     * Example: setting 2 with a maximum of 5 stores 2, while setting 1 deletes any stored tier.
     */
    public static void setTimerTier(ItemStack stack, int tier) {
        if (!isTieredTimer(stack)) {
            return;
        }
        int clamped = clampTier(tier);
        if (clamped <= DEFAULT_DIMENSION_TIER) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null) {
                tag.m_128473_(TAG_DIMENSION_TIER);
            }
            return;
        }
        stack.m_41784_().m_128405_(TAG_DIMENSION_TIER, clamped);
    }

    /**
     * Turns false once the clamped tier reaches the configured maximum. Both sides of the
     * comparison use the same configured bound.
     */
    public static boolean canUpgradeTimerTier(ItemStack stack) {
        int maxTier = SlidersModConfig.MAX_TIER_ACCESSIBLE.get();
        return isTieredTimer(stack) && getTimerTier(stack) < maxTier;
    }

    /**
     * Raises the tier by exactly one step. Example: tier 3 with maximum 5 becomes 4 and returns
     * true; at tier 5 nothing changes and false is returned.
     */
    public static boolean upgradeTimerTier(ItemStack stack) {
        if (!canUpgradeTimerTier(stack)) {
            return false;
        }
        setTimerTier(stack, getTimerTier(stack) + 1);
        return true;
    }

    /**
     * Generate a random destination in a non-vanilla dimension based on the timer's accessible tier.
     * 
     * @param server The Minecraft server instance
     * @param dimensionTier The tier of dimensions this timer can access (1-5)
     * @return RandomDestination with dimension and safe BlockPos
     */
    public static RandomDestination generateRandomDestination(MinecraftServer server, int dimensionTier) {
        // Delegates with allowVanilla false, so the three vanilla levels are left out.
        return generateRandomDestination(server, dimensionTier, false);
    }

    /**
     * Generate a random destination in the world. When allowVanilla is set, only the Overworld is used.
     */
    public static RandomDestination generateRandomDestination(MinecraftServer server, int dimensionTier, boolean allowVanilla) {
        // The tier is clamped here, so an out-of-range request still selects from tier 1 up to the
        // configured maximum.
        int clampedTier = clampTier(dimensionTier);
        List<ServerLevel> levels = new ArrayList<>();

        if (allowVanilla) {
            ServerLevel overworld = server.m_129880_(Level.f_46428_);
            if (overworld != null) {
                levels.add(overworld);
            }
        } else {
            // Get ALL available dimensions EXCEPT vanilla ones
            for (ServerLevel level : server.m_129785_()) {
                // Compared as the full namespaced string, so only the three exact vanilla ids are
                // skipped.
                String dimName = level.m_46472_().m_135782_().toString();

                // Skip vanilla dimensions
                if (VANILLA_DIMENSIONS.contains(dimName)) {
                    continue;
                }

                levels.add(level);
            }
        }

        // Reached when allowVanilla found no overworld, or when only vanilla levels are loaded.
        // The overworld then becomes the sole candidate, and without it the method returns null,
        // which callers have to handle.
        if (levels.isEmpty()) {
            SlidersMod.LOGGER.error("No valid dimensions found! Falling back to Overworld.");
            ServerLevel overworld = server.m_129880_(Level.f_46428_);
            if (overworld == null) return null;
            levels.add(overworld);
        }

        // Used for the fallback pick and for the coordinates; selectWeightedDimension draws from
        // its own generator.
        Random random = new Random();

        // WEIGHTED SELECTION: Choose dimension based on DIMENSION_PROFILES weights
        ServerLevel targetLevel = selectWeightedDimension(levels, clampedTier);

        // If weighted selection failed, fall back to random from available levels
        if (targetLevel == null) {
            SlidersMod.LOGGER.error("Failed to select weighted dimension! Falling back to random.");
            targetLevel = levels.get(random.nextInt(levels.size()));
        }

        // Generate random X, Z coordinates within reasonable bounds
        int x = random.nextInt(1500000) - 750000; // -750k to +750k
        // Both axes draw nextInt(1500000) and subtract 750000, giving whole-block coordinates from
        // -750000 to 749999 inclusive. The height is then searched in that column.
        int z = random.nextInt(1500000) - 750000;

        // The column is searched on the chosen level; findSafeSpawnLocation always returns a
        // position, even when no standing spot exists.
        BlockPos spawnPos = findSafeSpawnLocation(targetLevel, x, z);
        SlidersMod.LOGGER.info("Destination: {} at {}", targetLevel.m_46472_().m_135782_(), spawnPos);

        return new RandomDestination(targetLevel.m_46472_(), spawnPos);
    }

    /**
     * Gives a damaged timer a chance to land in the Overworld. One draw from the server level's
     * random source is compared with overworldChance: below it the Overworld is forced, otherwise
     * the normal non-vanilla weighted pick runs. Example: overworldChance 0.3 sends roughly three
     * in ten calls to the Overworld; 0 never does, and 1 always does when the Overworld is loaded.
     */
    @Nullable
    public static RandomDestination generateRandomDestinationDamaged(MinecraftServer server, int dimensionTier, double overworldChance) {
        if (server == null) {
            return null;
        }

        ServerLevel overworld = server.m_129880_(Level.f_46428_);

        if (overworld != null && server.m_129783_().f_46441_.m_188500_() < overworldChance) {
            return generateDestinationInDimension(server, Level.f_46428_);
        }

        return generateRandomDestination(server, dimensionTier, false);
    }

    /**
     * Picks a random column in one specific loaded level, with the same coordinate range as
     * generateRandomDestination and no tier or weight checks. It returns null for a null server or
     * key, or when that level is not loaded.
     */
    @Nullable
    public static RandomDestination generateDestinationInDimension(MinecraftServer server, ResourceKey<Level> dimensionKey) {
        if (server == null || dimensionKey == null) {
            return null;
        }

        ServerLevel targetLevel = server.m_129880_(dimensionKey);
        if (targetLevel == null) {
            SlidersMod.LOGGER.error("Requested dimension {} is not loaded; cannot generate destination.", dimensionKey.m_135782_());
            return null;
        }

        Random random = new Random();
        int x = random.nextInt(1500000) - 750000;
        int z = random.nextInt(1500000) - 750000;

        BlockPos spawnPos = findSafeSpawnLocation(targetLevel, x, z);

        SlidersMod.LOGGER.info("Forced destination for {} resolved at {}", dimensionKey.m_135782_(), spawnPos);
        return new RandomDestination(dimensionKey, spawnPos);
    }
    
    /**
     * Selects a random dimension using weighted rarity system.
     * Each dimension has a weight from DIMENSION_PROFILES.
     * Higher weight = more likely to be selected.
     * 
     * @param levels List of available dimension levels
     * @param dimensionTier Max tier the timer can access
     * @return Selected dimension level, or null if none valid
     */
    private static ServerLevel selectWeightedDimension(List<ServerLevel> levels, int dimensionTier) {
        // An empty input yields null, which generateRandomDestination treats as a cue to pick
        // uniformly.
        if (levels.isEmpty()) {
            return null;
        }

        Random random = new Random();
        double totalWeight = 0.0;
        // Parallel lists: weights.get(i) is the weight of validDimensions.get(i), kept in the
        // order of the input levels rather than the profile order.
        List<ServerLevel> validDimensions = new ArrayList<>();
        List<Double> weights = new ArrayList<>();

        // Build list of valid dimensions and their weights
        for (ServerLevel level : levels) {
            ResourceLocation dimId = level.m_46472_().m_135782_();
            DimensionProfile profile = DIMENSION_PROFILES.get(dimId);

            // Loaded levels without a profile are excluded here, though the raw-list fallback
            // below can still return them.
            if (profile == null) {
                SlidersMod.LOGGER.warn("  Dimension {} not registered for weighted selection", dimId);
                continue;
            }

            // Levels above the clamped timer tier are excluded, so a tier 2 timer reaches only
            // tiers 1 and 2.
            if (profile.tier() > dimensionTier) {
                continue;
            }

            double weight = profile.weight();

            // A zero or negative weight would add nothing or subtract from the running sum, so it
            // is skipped. Every static profile uses a positive weight.
            if (weight <= 0.0) {
                SlidersMod.LOGGER.warn("  Dimension {} has non-positive weight ({})", dimId, weight);
                continue;
            }

            validDimensions.add(level);
            weights.add(weight);
            totalWeight += weight;
        }

        // When nothing passes the filters, the choice is uniform over the whole input and ignores
        // tiers. For example, a list holding only unprofiled levels picks each one with equal
        // chance.
        if (validDimensions.isEmpty()) {
            SlidersMod.LOGGER.warn("No dimensions with valid weights found for tier {}. Falling back to raw list.", dimensionTier);
            return levels.isEmpty() ? null : levels.get(random.nextInt(levels.size()));
        }

        // Generate random value between 0 and totalWeight
        double randomValue = random.nextDouble() * totalWeight;
        double cumulativeWeight = 0.0;

        // Select based on weighted probability
        for (int i = 0; i < validDimensions.size(); i++) {
            cumulativeWeight += weights.get(i);
            if (randomValue <= cumulativeWeight) {
                ServerLevel selected = validDimensions.get(i);
                return selected;
            }
        }

        // Fallback (shouldn't happen but just in case)
        return validDimensions.get(validDimensions.size() - 1);
    }

    /**
     * Find a safe location to spawn the player
     */
    public static BlockPos findSafeSpawnLocation(ServerLevel level, int x, int z) {
        // Always returns a position in column (x, z). The first scan that finds a fitting block
        // wins, and if none does, a fixed height is used.
        int maxHeight = level.m_151558_();
        int minHeight = level.m_141937_();

        // Try to find solid ground
        boolean isNether = maxHeight <= 128;
        // Levels whose maxHeight is 128 or less start at y 100; others start ten below the top,
        // capped at 320. Example: a level topping out at 320 starts at 310, and one topping out at
        // 256 starts at 246.
        int searchStartY = isNether ? 100 : Math.min(320, maxHeight - 10);

        // Search down from max height
        for (int y = searchStartY; y > minHeight; y--) {
            // Scanning downward returns the highest y where all three checks pass, so the
            // traveller lands on the topmost surface of the column rather than in a lower pocket.
            BlockPos pos = new BlockPos(x, y, z);
            BlockPos below = pos.m_7495_();
            BlockPos above = pos.m_7494_();

            // Check if there's solid ground below and 2 blocks of air above
            if (!level.m_8055_(below).m_60795_() &&      // Solid ground
                level.m_8055_(pos).m_60795_() &&         // Air at feet
                level.m_8055_(above).m_60795_()) {       // Air at head
                return pos;
            }
        }
        
        // Fallback: try finding any air block over solid ground
        for (int y = Math.max(searchStartY, 3); y > 2; y--) {
            // This looser test drops the head check and runs from max(searchStartY, 3) down to 3,
            // so it can return a spot with only one block of clearance.
            BlockPos pos = new BlockPos(x, y, z);
            BlockPos below = pos.m_7495_();

            boolean posIsAir = level.m_8055_(pos).m_60795_();
            boolean belowIsNotAir = !level.m_8055_(below).m_60795_();
            
            if (belowIsNotAir && posIsAir) {
                return pos;
            }
        }
        
        // Last resort: search upward from the bottom of the world
        for (int y = minHeight + 2; y <= searchStartY; y++) {
            // Scans upward from two above the world bottom to the start height, using the same
            // three conditions as the first scan.
            BlockPos pos = new BlockPos(x, y, z);
            BlockPos below = pos.m_7495_();
            BlockPos above = pos.m_7494_();

            if (!level.m_8055_(below).m_60795_() && 
                level.m_8055_(pos).m_60795_() && 
                level.m_8055_(above).m_60795_()) {
                return pos;
            }
        }
        
        // Ultimate fallback - just place them in the air
        SlidersMod.LOGGER.warn("No spawn location found in any algorithm! Using final fallback...");
        // When no scan matched, y 65 is used for low-ceiling levels and 64 otherwise, regardless
        // of the terrain at that height.
        int fallbackY = isNether ? 65 : 64;
        BlockPos fallbackPos = new BlockPos(x, fallbackY, z);
        SlidersMod.LOGGER.warn("Fallback position: {}", fallbackPos);
        return fallbackPos;
    }

    // ==================== TIMER SYSTEM ====================

    /**
     * Load persisted timer data when the server starts.
     */
    public static void initializePersistentData(MinecraftServer server) {
        // Needs to run before any schedules are made, or those entries go to memory only. It
        // replaces the in-memory map with the saved entries, so anything scheduled earlier in this
        // process and not persisted is dropped.
        persistedReturns = ReturnSchedulerData.get(server);
        scheduledReturns.clear();
        if (persistedReturns != null) {
            scheduledReturns.putAll(persistedReturns.getEntries());
        }
    }
    
    /**
     * Clear a scheduled return for a player
     */
    public static void clearScheduledReturn(UUID playerUUID) {
        // Removes by id only. Unlike the ServerPlayer overload, it leaves any
        // ACTIVE_RETURN_TOKEN_TAG on the player's timer in place.
        scheduledReturns.remove(playerUUID);
        persistRemoval(playerUUID);
    }

    /**
     * Clear a scheduled return by player instance so we can clean up return tokens.
     */
    public static void clearScheduledReturn(ServerPlayer player) {
        // The removed entry supplies the token, so the stamp is cleared from whichever slot now
        // holds the timer. The saved copy is removed whether or not an entry existed.
        ReturnInfo info = scheduledReturns.remove(player.m_20148_());
        if (info != null && info.timerToken != null) {
            removeReturnToken(player, info.timerToken);
        }
        persistRemoval(player.m_20148_());
    }
    
    /**
     * Check if a player has a pending return
     */
    public static boolean hasScheduledReturn(UUID playerUUID) {
        // Checks only the in-memory map, which matches the saved data once
        // initializePersistentData has run.
        return scheduledReturns.containsKey(playerUUID);
    }

    /**
     * Schedule a return for a player when they use a timer.
     * Reads stored origin dimension/position from NBT and stores current position.
     */
    public static void scheduleReturn(net.minecraft.world.entity.player.Player player, ItemStack timerStack,
                                      ResourceKey<Level> currentDim, BlockPos currentPos) {
        // Runs only on the server side; a call from a client level returns without scheduling
        // anything.
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;

        long configuredSeconds = ClassicTimerHelper.getConfiguredTime(timerStack);
        // Timer seconds become ticks at 20 per second and are added to the current level's game
        // time. Example: 300 seconds configured at game time 12000 gives a return at 18000.
        long returnGameTime = serverLevel.m_46467_() + (configuredSeconds * 20L);

        int timerSlot = -1;
        UUID timerToken = null;
        // Only a ServerPlayer's main inventory and offhand are searched. With no match the slot
        // stays -1 and the token null, and later lookups fall back to the IsActive flag.
        if (player instanceof ServerPlayer serverPlayer) {
            TimerMatch match = findMatchingTimer(serverPlayer, timerStack);
            if (match != null) {
                timerSlot = match.slot();
                timerToken = UUID.randomUUID();
                applyReturnToken(serverPlayer, match, timerToken);
            }
        }

        // Read the stored origin data from NBT (set when vortex was used)
        CompoundTag tag = timerStack.m_41784_();

        // ReturnDimension and ReturnX must both be present, while ReturnY and ReturnZ are read
        // without their own check. Without this data nothing is scheduled and the tag contents are
        // logged.
        if (tag.m_128441_("ReturnDimension") && tag.m_128441_("ReturnX")) {
            // Use the stored return dimension as our origin
            String dimString = tag.m_128461_("ReturnDimension");
            // An empty dimension string aborts scheduling, since no level key can be built from
            // it.
            if (dimString.isEmpty()) {
                SlidersMod.LOGGER.error("ReturnDimension is empty in timer NBT!");
                return;
            }
            ResourceKey<Level> originDim = ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.parse(dimString));
            Vec3 originPos = new Vec3(
                tag.m_128459_("ReturnX"),
                tag.m_128459_("ReturnY"),
                tag.m_128459_("ReturnZ")
            );
            Vec3 vortexPos;
            // As in ReturnInfo.deserialize, a partial vortex position falls back to the origin.
            if (tag.m_128441_("VortexX") && tag.m_128441_("VortexY") && tag.m_128441_("VortexZ")) {
                vortexPos = new Vec3(
                    tag.m_128459_("VortexX"),
                    tag.m_128459_("VortexY"),
                    tag.m_128459_("VortexZ")
                );
            } else {
                vortexPos = originPos;
            }

            // Axes are read through TimerItemBase under the VortexAxis keys, with the same unit
            // defaults as ReturnInfo.
            Vec3 axisW = TimerItemBase.readPortalAxis(tag, "VortexAxisW", new Vec3(1, 0, 0));
            Vec3 axisH = TimerItemBase.readPortalAxis(tag, "VortexAxisH", new Vec3(0, 1, 0));
            Vec3 axisNormal = TimerItemBase.readPortalAxis(tag, "VortexAxisNormal", new Vec3(0, 0, 1));

            SlidersMod.LOGGER.info("Scheduling return: dim={}, pos={}", originDim.m_135782_(), originPos);

            // Read vortex type info from NBT
            boolean isLoganVortex = tag.m_128471_("IsLoganVortex");
            boolean isExodusVortex = tag.m_128471_("IsExodusVortex");
            boolean isEgyptianVortex = tag.m_128471_("IsEgyptianVortex");
            boolean isProtoVortex = tag.m_128471_("IsProtoVortex");
            String customModelId = "";
            String customTextureId = "";
            int customTint = 16777215;
            Vec3 customShowcaseSlot = null;
            UUID customShowcaseSlotId = null;
            // Only custom timers carry visuals here. ensureVisualDefaults runs before the selected
            // variants are read, and showcase data is copied when present; other timers keep the
            // empty ids and the default tint.
            if (timerStack.m_41720_() instanceof CustomTimerItem) {
                CustomTimerItem.ensureVisualDefaults(timerStack);
                customModelId = CustomTimerItem.getSelectedModelVariant(timerStack).id();
                customTextureId = CustomTimerItem.getSelectedTextureVariant(timerStack).id();
                customTint = CustomTimerItem.getCustomTint(timerStack);
                if (tag.m_128441_("CustomShowcaseSlot")) {
                    customShowcaseSlot = new Vec3(
                        tag.m_128459_("CustomShowcaseSlotX"),
                        tag.m_128459_("CustomShowcaseSlotY"),
                        tag.m_128459_("CustomShowcaseSlotZ")
                    );
                }
                if (tag.m_128403_("CustomShowcaseSlotId")) {
                    customShowcaseSlotId = tag.m_128342_("CustomShowcaseSlotId");
                }
            }
            // Without the portal stability upgrade both durations use the TimerUpgradeData
            // defaults, so only an upgraded stack contributes its own durations.
            int portalDurationTicks = TimerUpgradeData.hasPortalStabilityUpgrade(timerStack)
                ? TimerUpgradeData.getPortalDurationTicks(timerStack)
                : TimerUpgradeData.getDefaultPortalDurationTicks();
            int returnDurationTicks = TimerUpgradeData.hasPortalStabilityUpgrade(timerStack)
                ? TimerUpgradeData.getReturnPortalDurationTicks(timerStack)
                : TimerUpgradeData.getDefaultReturnDurationTicks();

            // Store: origin dim/pos + current dim/pos + vortex type info + timer tracking
            ReturnInfo returnInfo = new ReturnInfo(returnGameTime, originDim, originPos, vortexPos,
                                                   currentDim, currentPos, isLoganVortex,
                                                   isExodusVortex, isEgyptianVortex, isProtoVortex,
                                                   timerSlot, timerToken, customModelId, customTextureId, customTint, customShowcaseSlot, customShowcaseSlotId,
                                                   portalDurationTicks, returnDurationTicks, axisW, axisH, axisNormal);
            // put replaces any earlier pending return for this player, both in memory and in the
            // saved data.
            scheduledReturns.put(player.m_20148_(), returnInfo);
            persistReturn(player.m_20148_(), returnInfo);

            SlidersMod.LOGGER.info("Scheduled return for player {} at game time {} (IsLoganVortex={})",
                player.m_7755_().getString(), returnGameTime, isLoganVortex);
        } else {
            SlidersMod.LOGGER.error("Timer NBT missing return data! Cannot schedule return.");
            SlidersMod.LOGGER.error("NBT content: {}", tag);
        }
    }
    
    /**
     * Returns the first main inventory slot whose stack matches the reference through
     * isSameTimerStack, then checks the offhand. It returns null for a null or empty reference, or
     * when nothing matches.
     */
    @Nullable
    private static TimerMatch findMatchingTimer(ServerPlayer player, ItemStack reference) {
        if (reference == null || reference.m_41619_()) {
            return null;
        }
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (isSameTimerStack(stack, reference)) {
                return new TimerMatch(i, stack);
            }
        }
        ItemStack offhand = player.m_150109_().f_35976_.get(0);
        if (isSameTimerStack(offhand, reference)) {
            // 40 = offhand slot index
            return new TimerMatch(40, offhand);
        }
        return null;
    }

    /**
     * Uses the same slot order as findMatchingTimer but matches on the ACTIVE_RETURN_TOKEN_TAG
     * value, so a timer moved to another slot or changed in other tags is still found. A null
     * token returns null at once.
     */
    @Nullable
    private static TimerMatch findTimerByToken(ServerPlayer player, UUID token) {
        if (token == null) {
            return null;
        }
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128403_(ACTIVE_RETURN_TOKEN_TAG)
                && token.equals(tag.m_128342_(ACTIVE_RETURN_TOKEN_TAG))) {
                return new TimerMatch(i, stack);
            }
        }
        ItemStack offhand = player.m_150109_().f_35976_.get(0);
        CompoundTag offTag = offhand.m_41783_();
        if (offTag != null && offTag.m_128403_(ACTIVE_RETURN_TOKEN_TAG)
            && token.equals(offTag.m_128342_(ACTIVE_RETURN_TOKEN_TAG))) {
            return new TimerMatch(40, offhand);
        }
        return null;
    }

    /**
     * Public wrapper that returns the empty stack instead of null, so callers can test for
     * emptiness.
     */
    public static ItemStack findTimerStackByToken(ServerPlayer player, UUID token) {
        TimerMatch match = findTimerByToken(player, token);
        return match != null ? match.stack() : ItemStack.f_41583_;
    }

    /**
     * Writes the token into the stack's tag, then sets the stack back into its recorded slot
     * through the inventory's own setter.
     */
    private static void applyReturnToken(ServerPlayer player, TimerMatch match, UUID token) {
        if (token == null || match == null) {
            return;
        }
        ItemStack stack = match.stack();
        stack.m_41784_().m_128362_(ACTIVE_RETURN_TOKEN_TAG, token);
        player.m_150109_().m_6836_(match.slot(), stack);
    }

    /**
     * Clears the token from the first stack carrying it, searching the main inventory first and
     * then the offhand, and stops after the first hit.
     */
    public static void removeReturnToken(ServerPlayer player, UUID token) {
        if (token == null) {
            return;
        }
        // Check inventory
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128403_(ACTIVE_RETURN_TOKEN_TAG) && token.equals(tag.m_128342_(ACTIVE_RETURN_TOKEN_TAG))) {
                tag.m_128473_(ACTIVE_RETURN_TOKEN_TAG);
                player.m_150109_().m_6836_(i, stack);
                return;
            }
        }
        // Check offhand
        ItemStack offhand = player.m_150109_().f_35976_.get(0);
        CompoundTag offTag = offhand.m_41783_();
        if (offTag != null && offTag.m_128403_(ACTIVE_RETURN_TOKEN_TAG) && token.equals(offTag.m_128342_(ACTIVE_RETURN_TOKEN_TAG))) {
            offTag.m_128473_(ACTIVE_RETURN_TOKEN_TAG);
            player.m_150109_().f_35976_.set(0, offhand);
        }
    }

    /**
     * Empty stacks never match, so an empty slot cannot pair with an empty reference.
     */
    private static boolean isSameTimerStack(ItemStack stack, ItemStack reference) {
        if (stack.m_41619_()) {
            return false;
        }
        return ItemStack.m_150942_(stack, reference);
    }

    /**
     * Check and trigger returns for all players with scheduled returns
     * Should be called every server tick
     */
    public static void tick(MinecraftServer server) {
        // Walks the concurrent map's entries directly, and due or stale entries are removed
        // through this same iterator.
        Iterator<Map.Entry<UUID, ReturnInfo>> iterator = scheduledReturns.entrySet().iterator();
        
        while (iterator.hasNext()) {
            Map.Entry<UUID, ReturnInfo> entry = iterator.next();
            UUID playerUUID = entry.getKey();
            ReturnInfo returnInfo = entry.getValue();
            
            ServerPlayer player = server.m_6846_().m_11259_(playerUUID);
            // A player who is offline when checked loses the pending return, both in memory and in
            // the saved data.
            if (player == null) {
                // Player not online, remove from map
                iterator.remove();
                persistRemoval(playerUUID);
                continue;
            }
            
            // Time is measured on the level the player is in now, so the countdown follows that
            // level's clock.
            ServerLevel currentLevel = (ServerLevel) player.m_9236_();
            long currentTime = currentLevel.m_46467_();
            
            // Play ticking sound in last 10 seconds (every second)
            long timeLeft = returnInfo.returnGameTime - currentTime;
            // Sounds at 200, 180 and so on down to 20 ticks left, ten plays over the last ten
            // seconds, provided tick runs on every game tick.
            if (timeLeft <= 200 && timeLeft > 0 && timeLeft % 20 == 0) {
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12215_.get(), 
                    SoundSource.PLAYERS, 1.0f, 1.0f);
            }
            
            // Check if it's time to return
            if (timeLeft <= 0) {
                // TIME'S UP! Spawn return vortex
                openReturnVortex(player, returnInfo, currentLevel);
                
                // Remove from scheduled returns
                iterator.remove();
                // Removed once the vortex exists, so from here on the vortex entity carries the
                // return data.
                persistRemoval(playerUUID);
            }
        }
    }
    
    /**
     * Open a return vortex near the player.
     * Creates a vortex entity that will teleport the player.
     */
    private static void openReturnVortex(ServerPlayer player, ReturnInfo returnInfo, ServerLevel currentLevel) {
        // The vortex spot is three blocks from the player along the yaw turned by 180 degrees.
        // Example: yaw 0 at (10, 64, 10) gives sin of pi about 0 and cos of pi equal to -1, so the
        // spot is (10, 64, 7), with the entity and visuals 2.2 higher at y 66.2.
        Vec3 playerPos = player.m_20182_();
        
        // Spawn vortex 3 blocks away from the player
        double yaw = Math.toRadians(player.m_146908_() + 180);
        double x = playerPos.f_82479_ + Math.sin(yaw) * 3;
        double z = playerPos.f_82481_ + Math.cos(yaw) * 3;
        Vec3 vortexPos = new Vec3(x, playerPos.f_82480_, z);
        
        SlidersMod.LOGGER.info("Opening return vortex for player {} at {} (IsLoganVortex={})",
            player.m_7755_().getString(), vortexPos, returnInfo.isLoganVortex);
        
        // Play vortex warning sound
        currentLevel.m_5594_(null, new BlockPos((int)vortexPos.f_82479_, (int)vortexPos.f_82480_, (int)vortexPos.f_82481_),
            ModSounds.VORTEX_INCOMING.get(), SoundSource.AMBIENT, 1.5f, 1.0f);
        
        // Create a special "return vortex" entity that will teleport the player
        // back to the origin dimension when they enter it.
        // Spawn the vortex slightly above the ground so it is not clipping into terrain.
        ReturnVortexEntity returnVortex = new ReturnVortexEntity(
            currentLevel,
            vortexPos.f_82479_,
            vortexPos.f_82480_ + RETURN_PORTAL_HEIGHT_OFFSET,
            vortexPos.f_82481_,
            returnInfo.originDimension,
            returnInfo.originPos,
            returnInfo.vortexPos,
            player.m_20148_(),
            returnInfo.isLoganVortex,  // Pass Logan vortex property
            returnInfo.isExodusVortex, // Pass Exodus vortex property
            returnInfo.isEgyptianVortex,
            returnInfo.isProtoVortex,
            returnInfo.timerSlot,
            returnInfo.timerToken,
            returnInfo.customModelId,
            returnInfo.customTextureId,
            returnInfo.customTint,
            returnInfo.customShowcaseSlot,
            returnInfo.customShowcaseSlotId,
            returnInfo.returnDurationTicks,
            returnInfo.axisW,
            returnInfo.axisH,
            returnInfo.axisNormal
        );

        // The return destination handed to this entity is returnInfo.originPos, and the stored
        // vortex position is returnInfo.vortexPos. The owner therefore lands at the recorded
        // origin, while the arrival visuals sit where the outbound vortex stood.
        currentLevel.m_7967_(returnVortex);

        // Build compound visuals for the return portal to mirror the deployment behaviour.
        Vec3 portalCenter = new Vec3(vortexPos.f_82479_, vortexPos.f_82480_ + RETURN_PORTAL_HEIGHT_OFFSET, vortexPos.f_82481_);
        // facingVector points from the player to the portal centre for the visuals. If the two
        // points coincide it uses the reverse of the look direction, and as a last resort +Z.
        Vec3 facingVector = portalCenter.m_82546_(player.m_20182_());
        if (facingVector.m_82556_() < 1.0E-4) {
            facingVector = player.m_20154_().m_82490_(-1.0);
        }
        if (facingVector.m_82556_() < 1.0E-4) {
            facingVector = new Vec3(0, 0, 1);
        }
        // frontNormal is the opposite direction, from portal to player, so isEntityInFront later
        // admits entities on the side where the player stood when the vortex opened.
        Vec3 frontNormal = player.m_20182_().m_82546_(portalCenter);
        returnVortex.setPortalFacing(frontNormal);
        // This call runs after the entity is added to the level; the override in
        // ReturnVortexEntity adjusts the back collider once the parent has built it.
        returnVortex.spawnOgVisuals(currentLevel, portalCenter, facingVector);
        
        // Integer division rounds down, and anything under 20 ticks still reports 1 second.
        // Example: 200 ticks reads as 10 seconds, and 10 ticks reads as 1.
        int returnSeconds = Math.max(1, returnInfo.returnDurationTicks / 20);
        player.m_5661_(Component.m_237113_("Return vortex opening! You have "
            + returnSeconds + " seconds!"), true);
    }

    /**
     * Entity that represents a return vortex (spawned when timer completes)
     * This is like a normal vortex but teleports player to ORIGIN
     */
    public static class ReturnVortexEntity extends VortexEntity {
        /**
         * Fallback lifetime used when a requested lifetime is zero or negative, and by the
         * constructor that takes only type and level.
         */
        private static final int RETURN_VORTEX_LIFETIME = 200; // 10 seconds
        /**
         * An online owner who is not yet teleported and is within 5 blocks has 0.15 times the unit
         * direction to the vortex added to their velocity each tick.
         */
        private static final float PULL_RADIUS = 5.0f;
        private static final float PULL_STRENGTH = 0.15f;
        /**
         * Vertical offset applied to the back collider after the visuals spawn.
         */
        private static final double BACK_COLLIDER_VERTICAL_SHIFT = 0.0;
        private static final Vec3 DEFAULT_PORTAL_AXIS_W = new Vec3(1, 0, 0);
        private static final Vec3 DEFAULT_PORTAL_AXIS_H = new Vec3(0, 1, 0);
        private static final Vec3 DEFAULT_PORTAL_AXIS_NORMAL = new Vec3(0, 0, 1);

        private ResourceKey<Level> returnDimension;
        private Vec3 returnPos;
        private Vec3 vortexPos;
        private UUID ownerUUID;
        /**
         * UUIDs already sent through. They are checked before teleporting so an entity still
         * inside the search box on later ticks is not sent twice. The set is kept only in memory
         * and is not saved with the entity.
         */
        private final Set<UUID> teleportedEntities = new HashSet<>();
        /**
         * Unit vector set by setPortalFacing, pointing toward the side entities have to be on to
         * pass through. It defaults to +Z and is not saved with the entity.
         */
        private net.minecraft.world.phys.Vec3 portalFacingNormal = new net.minecraft.world.phys.Vec3(0, 0, 1);
        private Vec3 portalAxisW = DEFAULT_PORTAL_AXIS_W;
        private Vec3 portalAxisH = DEFAULT_PORTAL_AXIS_H;
        private Vec3 portalAxisNormal = DEFAULT_PORTAL_AXIS_NORMAL;
        private boolean isLoganVortex = false; // Whether this is a Logan vortex
        private boolean isExodusVortex = false; // Whether this is an Exodus vortex
        private boolean isEgyptianVortex = false; // Whether this is an Egyptian vortex
        private boolean isProtoVortex = false; // Whether this is a Proto vortex
        /**
         * Slot and token from the ReturnInfo, which resolveScheduledTimerMatch uses to find the
         * timer on timeout. They are final and not read from saved data, so an entity built by the
         * type-and-level constructor has slot -1 and no token.
         */
        private final int scheduledTimerSlot;
        @Nullable
        private final UUID scheduledTimerToken;
        private final String customModelId;
        private final String customTextureId;
        private final int customTint;
        /**
         * Lifetime limit in ticks, sanitized to a positive value and written to and read from the
         * ReturnLifetimeTicks entry.
         */
        private int configuredReturnLifetimeTicks;

        /**
         * Constructor taking only type and level. Return data is filled in later by the NBT read
         * override below, while the final timer and visual fields keep these defaults.
         */
        public ReturnVortexEntity(EntityType<?> type, Level level) {
            super(type, level);
            this.scheduledTimerSlot = -1;
            this.scheduledTimerToken = null;
            this.customModelId = "";
            this.customTextureId = "";
            this.customTint = 16777215;
            this.configuredReturnLifetimeTicks = RETURN_VORTEX_LIFETIME;
        }

        /**
         * Create return vortex with destination to ORIGIN
         * @param x,y,z - position to spawn vortex
         * @param returnDim - dimension to return to (origin)
         * @param returnPos - position to return to (origin)
         * @param ownerUUID - the player who should return
         */
        public ReturnVortexEntity(ServerLevel level, double x, double y, double z,
                                  ResourceKey<Level> returnDim, Vec3 returnPos, UUID ownerUUID) {
            // Like the other short constructors, this uses returnPos again as vortexPos and
            // applies the default lifetime and axes; this one also sets no vortex flags, timer
            // slot or token.
            this(level, x, y, z, returnDim, returnPos, returnPos, ownerUUID, false, false, false, false, -1, null, "", "", 16777215, null, null, RETURN_VORTEX_LIFETIME, DEFAULT_PORTAL_AXIS_W, DEFAULT_PORTAL_AXIS_H, DEFAULT_PORTAL_AXIS_NORMAL);
        }

        public ReturnVortexEntity(ServerLevel level, double x, double y, double z,
                                  ResourceKey<Level> returnDim, Vec3 returnPos, UUID ownerUUID,
                                  boolean isLoganVortex) {
            this(level, x, y, z, returnDim, returnPos, returnPos, ownerUUID, isLoganVortex, false, false, false, -1, null, "", "", 16777215, null, null, RETURN_VORTEX_LIFETIME, DEFAULT_PORTAL_AXIS_W, DEFAULT_PORTAL_AXIS_H, DEFAULT_PORTAL_AXIS_NORMAL);
        }

        public ReturnVortexEntity(ServerLevel level, double x, double y, double z,
                                  ResourceKey<Level> returnDim, Vec3 returnPos, UUID ownerUUID,
                                  boolean isLoganVortex, boolean isExodusVortex) {
            this(level, x, y, z, returnDim, returnPos, returnPos, ownerUUID, isLoganVortex, isExodusVortex, false, false, -1, null, "", "", 16777215, null, null, RETURN_VORTEX_LIFETIME, DEFAULT_PORTAL_AXIS_W, DEFAULT_PORTAL_AXIS_H, DEFAULT_PORTAL_AXIS_NORMAL);
        }

        public ReturnVortexEntity(ServerLevel level, double x, double y, double z,
                                  ResourceKey<Level> returnDim, Vec3 returnPos, UUID ownerUUID,
                                  boolean isLoganVortex, boolean isExodusVortex, boolean isEgyptianVortex) {
            this(level, x, y, z, returnDim, returnPos, returnPos, ownerUUID, isLoganVortex, isExodusVortex, isEgyptianVortex, false, -1, null, "", "", 16777215, null, null, RETURN_VORTEX_LIFETIME, DEFAULT_PORTAL_AXIS_W, DEFAULT_PORTAL_AXIS_H, DEFAULT_PORTAL_AXIS_NORMAL);
        }

        public ReturnVortexEntity(ServerLevel level, double x, double y, double z,
                                  ResourceKey<Level> returnDim, Vec3 returnPos, UUID ownerUUID,
                                  boolean isLoganVortex, boolean isExodusVortex, boolean isEgyptianVortex,
                                  boolean isProtoVortex, int timerSlot, @Nullable UUID timerToken) {
            this(level, x, y, z, returnDim, returnPos, returnPos, ownerUUID, isLoganVortex, isExodusVortex, isEgyptianVortex, isProtoVortex, timerSlot, timerToken, "", "", 16777215, null, null, RETURN_VORTEX_LIFETIME, DEFAULT_PORTAL_AXIS_W, DEFAULT_PORTAL_AXIS_H, DEFAULT_PORTAL_AXIS_NORMAL);
        }

        public ReturnVortexEntity(ServerLevel level, double x, double y, double z,
                                  ResourceKey<Level> returnDim, Vec3 returnPos, Vec3 vortexPos,
                                  UUID ownerUUID, boolean isLoganVortex, boolean isExodusVortex, boolean isEgyptianVortex,
                                  boolean isProtoVortex, int timerSlot, @Nullable UUID timerToken,
                                  String customModelId, String customTextureId, int customTint, @Nullable Vec3 customShowcaseSlot, @Nullable UUID customShowcaseSlotId, int configuredReturnLifetimeTicks,
                                  Vec3 portalAxisW, Vec3 portalAxisH, Vec3 portalAxisNormal) {
            // Uses the shared vortex entity type from ModEntities.
            super(ModEntities.VORTEX_ENTITY.get(), level);
            this.m_6034_(x, y, z);
            this.returnDimension = returnDim;
            this.returnPos = returnPos;
            this.vortexPos = vortexPos;
            this.ownerUUID = ownerUUID;
            this.isLoganVortex = isLoganVortex;
            this.isExodusVortex = isExodusVortex;
            this.isEgyptianVortex = isEgyptianVortex;
            this.isProtoVortex = isProtoVortex;
            this.scheduledTimerSlot = timerSlot;
            this.scheduledTimerToken = timerToken;
            this.customModelId = customModelId == null ? "" : customModelId;
            this.customTextureId = customTextureId == null ? "" : customTextureId;
            this.customTint = customTint;
            this.setCustomModelId(this.customModelId);
            this.setCustomTextureId(this.customTextureId);
            this.setCustomTint(this.customTint);
            this.setCustomShowcaseSlot(customShowcaseSlot, customShowcaseSlotId);
            SlidersMod.LOGGER.info("ReturnVortexEntity constructor: customShowcaseSlot={}, customShowcaseSlotId={}", customShowcaseSlot, customShowcaseSlotId);
            // The lifetime is sanitized before the fixed lifetime is applied, so a zero or
            // negative request gives a 200-tick vortex.
            this.configuredReturnLifetimeTicks = sanitizeReturnLifetime(configuredReturnLifetimeTicks);
            enforceFixedLifetime(level, getReturnLifetimeLimit());
            this.f_19794_ = true;
            this.portalAxisW = portalAxisW != null ? portalAxisW : DEFAULT_PORTAL_AXIS_W;
            this.portalAxisH = portalAxisH != null ? portalAxisH : DEFAULT_PORTAL_AXIS_H;
            this.portalAxisNormal = portalAxisNormal != null ? portalAxisNormal : DEFAULT_PORTAL_AXIS_NORMAL;
            // Both collision volumes are enabled; back collisions by the owner are then ignored by
            // handleBackCollision below.
            this.enableFrontCollisionVolume = true;
            this.enableBackCollisionVolume = true;
            // The flags live both in fields, which the save override writes, and in the inherited
            // data entries, which the read override also refreshes, so the two stay in step.
            this.f_19804_.m_135381_(IS_LOGAN_VORTEX, isLoganVortex);
            this.f_19804_.m_135381_(IS_EXODUS_VORTEX, isExodusVortex);
            this.f_19804_.m_135381_(IS_EGYPTIAN_VORTEX, isEgyptianVortex);
            this.f_19804_.m_135381_(IS_PROTO_VORTEX, isProtoVortex);
            this.setCustomModelId(this.customModelId);
            this.setCustomTextureId(this.customTextureId);
            this.setCustomTint(this.customTint);

            SlidersMod.LOGGER.info("ReturnVortexEntity created for player {} at {}, {}, {} (IsLoganVortex={}, IsExodusVortex={}, IsEgyptianVortex={}, IsProtoVortex={})", ownerUUID, x, y, z, isLoganVortex, isExodusVortex, isEgyptianVortex, isProtoVortex);
            SlidersMod.LOGGER.info("Return destination: {} at {}", returnDim.m_135782_(), returnPos);
        }

        /**
         * Zero or negative lifetimes become 200 ticks; any positive value is kept as it is.
         */
        private int sanitizeReturnLifetime(int requestedTicks) {
            return requestedTicks > 0 ? requestedTicks : RETURN_VORTEX_LIFETIME;
        }

        private int getReturnLifetimeLimit() {
            return sanitizeReturnLifetime(this.configuredReturnLifetimeTicks);
        }

        /**
         * Extends the parent's data setup by setting IS_RETURN_PORTAL to true and LIFETIME to 0
         * when the guard on the entity data allows it.
         */
        @Override
        protected void m_8097_() {
            super.m_8097_();
            if (!this.f_19804_.m_135352_()) {
                this.f_19804_.m_135381_(VortexEntity.IS_RETURN_PORTAL, true);
                this.f_19804_.m_135381_(VortexEntity.LIFETIME, 0);
            }
        }

        /**
         * Runs the parent's visual setup first so the back collider exists, then moves that
         * collider by the vertical shift.
         */
        @Override
        public void spawnOgVisuals(ServerLevel level, Vec3 center, Vec3 facing) {
            super.spawnOgVisuals(level, center, facing);
            adjustBackColliderHeight(level);
        }

        /**
         * Does nothing when no back collider id is known or the id resolves to another kind of
         * entity. The collider keeps its yaw and pitch while it moves.
         */
        private void adjustBackColliderHeight(ServerLevel level) {
            if (backCollisionEntityId == null) {
                return;
            }
            Entity entity = level.m_8791_(backCollisionEntityId);
            if (entity instanceof VortexCollisionObjEntity collider) {
                Vec3 shifted = collider.m_20182_().m_82520_(0.0, BACK_COLLIDER_VERTICAL_SHIFT, 0.0);
                collider.m_7678_(shifted.f_82479_, shifted.f_82480_, shifted.f_82481_, collider.m_146908_(), collider.m_146909_());
            }
        }

        /**
         * The owner is exempt, so walking around this vortex does not trigger the parent's back
         * handling for them; other players get the parent behaviour.
         */
        @Override
        protected void handleBackCollision(Player player, ServerLevel serverLevel, VortexCollisionObjEntity collider) {
            if (this.ownerUUID != null && this.ownerUUID.equals(player.m_20148_())) {
                return;
            }
            super.handleBackCollision(player, serverLevel, collider);
        }

        /**
         * Normalizes the given direction and falls back to +Z when the result is near zero in
         * length.
         */
        public void setPortalFacing(net.minecraft.world.phys.Vec3 facing) {
            Vec3 normalized = facing.m_82541_();
            if (normalized.m_82556_() < 1.0E-4) {
                normalized = new Vec3(0, 0, 1);
            }
            this.portalFacingNormal = normalized;
        }

        /**
         * Prefers the front collision volume's own touch test. Without one, anything within 1.5
         * blocks of the vortex counts, compared as a squared distance of 2.25.
         */
        private boolean isEntityTouchingFrontCollider(Entity entity) {
            if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
                return false;
            }
            VortexCollisionObjEntity frontCollider = this.getFrontCollisionVolume(serverLevel);
            if (frontCollider != null) {
                return frontCollider.isEntityTouching(entity);
            }
            // Without a front collider, fall back to a small radius around the vortex
            double radius = 1.5;
            return entity.m_20280_(this) <= radius * radius;
        }

        /**
         * Check if the entity is in front of the portal face (not behind it)
         * Prevents teleportation when walking behind return vortex
         */
        private boolean isEntityInFront(Entity entity) {
            // safeAxis normalizes the stored facing, and an entity standing exactly at the vortex
            // position counts as in front. Example: facing (0, 0, 1) and an entity at offset (0,
            // 0, -2) give dot -1, so the entity is behind and is skipped.
            Vec3 facing = this.safeAxis(this.portalFacingNormal, DEFAULT_PORTAL_AXIS_NORMAL);
            Vec3 toEntity = entity.m_20182_().m_82546_(this.m_20182_());
            if (facing.m_82556_() < 1.0E-4 || toEntity.m_82556_() < 1.0E-4) {
                return true;
            }
            double dot = facing.m_82526_(toEntity.m_82541_());
            if (entity instanceof ServerPlayer player) {
                SlidersMod.LOGGER.info("Return vortex {} front-check dot={} (player {})", this.m_20148_(), dot, player.m_7755_().getString());
            }
            return dot > 0.0;
        }

        /**
         * Once the closing animation has started only the parent tick runs, so no more teleports,
         * pulls or lifetime counting happen. Otherwise m_6075_ runs in place of the parent's full
         * tick, and this method drives all return behaviour itself on the server.
         */
        @Override
        public void m_8119_() {
            if (this.closingAnimationStarted) {
                super.m_8119_();
                return;
            }
            this.m_6075_();

            if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel serverLevel) {
                // Entities whose box meets a 3-block cube centred on the vortex are this tick's
                // candidates; the filter excludes the vortex itself.
                AABB bounds = new AABB(
                    this.m_20185_() - 1.5, this.m_20186_() - 1.5, this.m_20189_() - 1.5,
                    this.m_20185_() + 1.5, this.m_20186_() + 1.5, this.m_20189_() + 1.5
                );

                List<Entity> nearbyEntities = serverLevel.m_6249_(this, bounds, candidate -> candidate != this && candidate.m_6084_());
                List<Entity> nearbyPlayers = new ArrayList<>();
                for (Entity entity : nearbyEntities) {
                    if (entity instanceof Player) {
                        nearbyPlayers.add(entity);
                    }
                }

                // Back collisions and non-player teleports run before the null checks below;
                // teleportNonPlayerEntities performs its own return-data check.
                this.processBackCollisions(serverLevel, nearbyPlayers);
                this.teleportNonPlayerEntities(serverLevel, nearbyEntities);

                // Read once, so the grace period for a missing owner and the timeout check both
                // use this tick's value.
                int lifetime = this.f_19804_.m_135370_(VortexEntity.LIFETIME);

                // An entity without an owner or destination closes through the closing animation
                // instead of ticking on.
                if (this.ownerUUID == null) {
                    SlidersMod.LOGGER.error("ReturnVortexEntity has null ownerUUID! Discarding.");
                    this.requestCloseWithAnimation();
                    return;
                }

                if (this.returnDimension == null || this.returnPos == null) {
                    SlidersMod.LOGGER.error("ReturnVortexEntity has null return data! Discarding.");
                    this.requestCloseWithAnimation();
                    return;
                }

                ServerPlayer owner = serverLevel.m_7654_().m_6846_().m_11259_(this.ownerUUID);

                // Any player touching the front from the front side is sent, not only the owner.
                // Followers get a different message in teleportEntity and no timer changes.
                for (Entity potentialPlayer : nearbyPlayers) {
                    if (potentialPlayer instanceof ServerPlayer player) {
                        if (!this.isEntityTouchingFrontCollider(player)) {
                            continue;
                        }

                        if (!this.isEntityInFront(player)) {
                            SlidersMod.LOGGER.info("Player {} is behind return vortex {} (distance={}), skipping teleport", player.m_7755_().getString(), this.m_20148_(), player.m_20270_(this));
                            continue;
                        }

                        this.teleportEntity(serverLevel, player, lifetime);
                    }
                }

                // The pull repeats each tick until the owner is teleported. Example: an owner 4
                // blocks away gains 0.15 blocks per tick of velocity toward the vortex, while at 6
                // blocks nothing is added.
                if (owner != null && !this.teleportedEntities.contains(this.ownerUUID)) {
                    double distance = owner.m_20270_(this);
                    if (distance <= PULL_RADIUS) {
                        Vec3 toVortex = this.m_20182_().m_82546_(owner.m_20182_()).m_82541_();
                        owner.m_20256_(owner.m_20184_().m_82549_(toVortex.m_82490_(PULL_STRENGTH)));
                    }
                } else if (owner == null) {
                    // With the owner offline, the vortex waits until its lifetime passes 40 ticks,
                    // then closes without damaging any timer.
                    SlidersMod.LOGGER.warn("Return vortex {} owner not found on server!", this.m_20148_());

                    if (lifetime > 40) {
                        this.requestCloseWithAnimation();
                        return;
                    }
                }

                // Counted only on the server and stored in the LIFETIME entry. Example: with the
                // default limit of 200, the increment that reaches 200 triggers the close.
                lifetime++;
                this.f_19804_.m_135381_(VortexEntity.LIFETIME, lifetime);

                if (lifetime >= this.getReturnLifetimeLimit()) {
                    SlidersMod.LOGGER.info("Return vortex closing after {} ticks (timeout)", lifetime);

                    this.m_9236_().m_5594_(null, this.m_20183_(), ModSounds.VORTEX_CLOSE.get(), SoundSource.AMBIENT, 1.5f, 1.0f);

                    // Only an online owner who never went through gets a damaged timer. In either
                    // case an online owner's schedule is cleared, and then the vortex closes.
                    if (owner != null) {
                        if (!this.teleportedEntities.contains(this.ownerUUID)) {
                            this.transformTimerToDamaged(owner, serverLevel);
                        }
                        DimensionManager.clearScheduledReturn(owner);
                    }

                    this.requestCloseWithAnimation();
                }
            } else if (this.m_9236_().f_46443_ && this.f_19797_ == 1) {
                // On the client the ambient sound starts once, when the entity's tick counter
                // equals 1.
                ClientSideAccess.playVortexAmbientSound(this);
                SlidersMod.LOGGER.info("Return vortex ambient sound instance started");
            }
        }

                /**
                 * Sends one player to the stored return position. The UUID is recorded before the
                 * move so the same player is never sent twice by this vortex, even while still
                 * inside the search box on later ticks. A target level that cannot be found closes
                 * the vortex instead.
                 */
                private void teleportEntity(ServerLevel serverLevel, ServerPlayer player, int lifetime) {
                    if (this.teleportedEntities.contains(player.m_20148_())) {
                        return;
                    }

                    if (this.returnDimension == null || this.returnPos == null) {
                        SlidersMod.LOGGER.error("Return vortex {} is missing destination data at teleport time", this.m_20148_());
                        this.requestCloseWithAnimation();
                        return;
                    }

                    ServerLevel targetLevel = serverLevel.m_7654_().m_129880_(this.returnDimension);
                    if (targetLevel == null) {
                        SlidersMod.LOGGER.error("Return vortex {} cannot resolve target dimension {}", this.m_20148_(), this.returnDimension.m_135782_());
                        this.requestCloseWithAnimation();
                        return;
                    }

                    this.teleportedEntities.add(player.m_20148_());

                    SlidersMod.LOGGER.info("Teleporting {} to {} at {}", player.m_7755_().getString(), this.returnDimension.m_135782_(), this.returnPos);

                    serverLevel.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 1.0,
                        this.m_20189_(), 12, 0.2, 0.4, 0.2, 0.01);

                            // Players leave facing opposite the portal normal. Example: normal (0,
                            // 0, 1) gives look (0, 0, -1), so yaw is atan2(0, -1), which is 180
                            // degrees, and pitch is -asin(0), which is 0.
                            Vec3 ejectionNormal = this.portalAxisNormal != null && this.portalAxisNormal.m_82556_() >= 1.0E-4
                                ? this.portalAxisNormal.m_82541_().m_82490_(-1.0)
                                : DEFAULT_PORTAL_AXIS_NORMAL.m_82490_(-1.0);
                        Vec3 lookDir = ejectionNormal.m_82541_();
                        float destYaw = (float) Math.toDegrees(Math.atan2(-lookDir.f_82479_, lookDir.f_82481_));
                        float destPitch = (float) Math.toDegrees(-Math.asin(lookDir.f_82480_));

                        player.m_264318_(targetLevel, this.returnPos.f_82479_, this.returnPos.f_82480_, this.returnPos.f_82481_, Set.of(), destYaw, destPitch);
                            Vec3 pushNormal = this.portalAxisNormal != null && this.portalAxisNormal.m_82556_() >= 1.0E-4
                                ? this.portalAxisNormal.m_82541_()
                                : DEFAULT_PORTAL_AXIS_NORMAL;
                            // The push is the reversed normal scaled to 0.35 plus 0.2 upward. For
                            // normal (0, 0, 1) that gives velocity (0, 0.2, -0.35).
                            Vec3 push = pushNormal.m_82490_(-0.35).m_82520_(0.0, 0.2, 0.0);
                    player.m_20256_(push);
                    player.f_19864_ = true;
                    this.tryAwardSlideEnhancementChip(player);

                    targetLevel.m_8767_(ParticleTypes.f_123759_, this.returnPos.f_82479_, this.returnPos.f_82480_ + 1.0,
                        this.returnPos.f_82481_, 12, 0.2, 0.4, 0.2, 0.01);

                    player.m_6330_(ModSounds.VORTEX_GO.get(), SoundSource.PLAYERS, 3.0f, 1.0f);
                    serverLevel.m_5594_(null, this.m_20183_(), ModSounds.VORTEX_GO.get(), SoundSource.BLOCKS, 3.0f, 1.0f);
                    // This arrival sound plays at the stored vortex position, not at the landing
                    // position, with coordinates truncated by the int casts.
                    targetLevel.m_5594_(null, new BlockPos((int)this.vortexPos.f_82479_, (int)this.vortexPos.f_82480_, (int)this.vortexPos.f_82481_), ModSounds.VORTEX_GO.get(), SoundSource.BLOCKS, 3.0f, 1.0f);

            // Only the owner completes the return: arrival visuals, immunity, timer reset and
            // clearing the schedule. Other players who followed just get a message.
            if (player.m_20148_().equals(this.ownerUUID)) {
                // Visual centre: the stored vortex position if there is one. Otherwise it is the
                // landing position when the normal is mostly vertical, with an absolute y above
                // 0.75, and 2.2 above the landing position when it is not.
                Vec3 aestheticCenter = null;
                if (this.vortexPos != null) {
                    aestheticCenter = this.vortexPos;
                } else if (this.portalAxisNormal != null && Math.abs(this.portalAxisNormal.m_7098_()) > 0.75) {
                    aestheticCenter = new Vec3(this.returnPos.f_82479_, this.returnPos.f_82480_, this.returnPos.f_82481_);
                } else {
                    aestheticCenter = new Vec3(this.returnPos.f_82479_, this.returnPos.f_82480_ + RETURN_PORTAL_HEIGHT_OFFSET, this.returnPos.f_82481_);
                }

                SlidersMod.LOGGER.info("Aesthetic vortex 2 positioned at {}", aestheticCenter);

                VortexEntity aestheticVortex = new VortexEntity(
                    targetLevel,
                    aestheticCenter.f_82479_,
                    aestheticCenter.f_82480_,
                    aestheticCenter.f_82481_,
                    true,
                    true,
                    this.isLoganVortex,
                    this.isExodusVortex,
                    this.isEgyptianVortex,
                    this.isProtoVortex
                );
                aestheticVortex.setCustomModelId(this.customModelId);
                aestheticVortex.setCustomTextureId(this.customTextureId);
                aestheticVortex.setCustomTint(this.customTint);
                aestheticVortex.setCustomShowcaseSlot(this.getCustomShowcaseSlot(), this.getCustomShowcaseSlotId());

                SlidersMod.LOGGER.info("Aesthetic vortex at return created: IsLoganVortex={}, IsExodusVortex={}, IsEgyptianVortex={}, IsProtoVortex={}",
                    this.isLoganVortex, this.isExodusVortex, this.isEgyptianVortex, this.isProtoVortex);

                // The owner is immune to this arrival vortex's back collision for 100 ticks, so
                // landing next to it does not trigger its back handling.
                aestheticVortex.grantBackCollisionImmunity(player.m_20148_(), 100);
                targetLevel.m_7967_(aestheticVortex);
                // The lifetime window is set up after the entity joins the level, and its fixed
                // lifetime is matched to this return vortex's limit.
                aestheticVortex.initializeLifetimeWindow(targetLevel, true);
                aestheticVortex.applyFixedLifetime(targetLevel, this.getReturnLifetimeLimit());

                                Vec3 axisW = this.safeAxis(this.portalAxisW, DEFAULT_PORTAL_AXIS_W);
                                Vec3 axisH = this.safeAxis(this.portalAxisH, DEFAULT_PORTAL_AXIS_H);
                                Vec3 axisNormal = this.safeAxis(this.portalAxisNormal, DEFAULT_PORTAL_AXIS_NORMAL);
                                // Axes are normalized, with defaults for null or near-zero ones,
                                // before the placement for the attached visuals is built.
                                VortexPortalPlacement placement = new VortexPortalPlacement(aestheticCenter, axisW, axisH, axisNormal, false);

                                VortexImmersivePortalHelper.attachVisuals(targetLevel, aestheticVortex, placement, null);

                                // Portal remnants are cleared around both ends, at this vortex and
                                // at the arrival centre, with the same distance arguments.
                                VortexImmersivePortalHelper.cleanupResidualPortals(serverLevel, this.m_20182_(), 2.0, 1.0);
                                VortexImmersivePortalHelper.cleanupResidualPortals(targetLevel, aestheticCenter, 2.0, 1.0);

                // Every other vortex within 15 blocks horizontally and 10 vertically of the
                // landing spot also gives the owner 100 ticks of back-collision immunity.
                AABB searchBox = new AABB(
                    this.returnPos.f_82479_ - 15, this.returnPos.f_82480_ - 10, this.returnPos.f_82481_ - 15,
                    this.returnPos.f_82479_ + 15, this.returnPos.f_82480_ + 10, this.returnPos.f_82481_ + 15
                );
                List<VortexEntity> nearbyVortexes = targetLevel.m_45976_(VortexEntity.class, searchBox);
                for (VortexEntity vortex : nearbyVortexes) {
                    if (!vortex.m_20148_().equals(aestheticVortex.m_20148_())) {
                        vortex.grantBackCollisionImmunity(player.m_20148_(), 100);
                        SlidersMod.LOGGER.info("Granted vortex immunity to {} at distance {} to prevent re-teleportation",
                            vortex.getClass().getSimpleName(), vortex.m_20270_(player));
                    }
                }

                player.m_5661_(Component.m_237113_("Returned to origin!").m_130940_(ChatFormatting.GREEN), true);

                // The timer to reset is found by its IsActive flag through findActiveTimerMatch,
                // not by token or recorded slot.
                ItemStack timerStack = findTimerInInventory(player);

                if (timerStack != null && !timerStack.m_41619_()) {
                    SlidersMod.LOGGER.info("Found timer to reset: {}", timerStack.m_41720_().getClass().getSimpleName());
                    SlidersMod.LOGGER.info("Timer NBT before reset: {}", timerStack.m_41784_());

                    resetTimerByType(timerStack);

                    SlidersMod.LOGGER.info("Timer NBT after reset: {}", timerStack.m_41784_());

                    // Damaged timers are only reset. Other timers also start a cooldown whose tick
                    // count is shown in minutes. Example: 6000 ticks shows 5 minutes, while 600
                    // ticks rounds down to 0 and is shown as 1.
                    if (!isDamagedTimer(timerStack)) {
                        int cooldownMinutes = Math.max(1, setCooldownOverheat(timerStack, player.m_9236_()) / 1200);
                        SlidersMod.LOGGER.info("Applied {}-minute cooldown after return vortex traversal", cooldownMinutes);
                        player.m_5661_(Component.m_237113_("Returned to origin - Timer cooling down (" + cooldownMinutes + "min)").m_130940_(ChatFormatting.GOLD), true);
                    } else {
                        SlidersMod.LOGGER.info("Damaged timer reset (no cooldown applied)");
                        player.m_5661_(Component.m_237113_("Returned to origin - Timer reset").m_130940_(ChatFormatting.GREEN), true);
                    }

                    // The slot is looked up again after the reset, and the stack is written back
                    // only when that lookup finds one.
                    int timerSlot = findTimerSlot(player);
                    if (timerSlot >= 0) {
                        player.m_150109_().m_6836_(timerSlot, timerStack);
                        SlidersMod.LOGGER.info("Updated inventory slot {} with reset timer", timerSlot);
                    }

                    player.f_36095_.m_38946_();
                    SlidersMod.LOGGER.info("Forced inventory sync to client after timer reset");
                } else {
                    SlidersMod.LOGGER.warn("No timer found to reset in inventory!");
                }

                // Clearing through the ServerPlayer overload also strips the token when a schedule
                // for this player is still in the map.
                DimensionManager.clearScheduledReturn(player);
            } else {
                player.m_5661_(Component.m_237113_("You followed the return vortex!").m_130940_(ChatFormatting.AQUA), true);
            }

            SlidersMod.LOGGER.info("Teleportation complete!");
        }

        /**
         * Handles only item and living entities, and ignores other kinds in the box. Like players,
         * both have to touch the front collider and be on the front side.
         */
        private void teleportNonPlayerEntities(ServerLevel serverLevel, List<Entity> nearbyEntities) {
            if (this.returnDimension == null || this.returnPos == null) {
                return;
            }

            ServerLevel targetLevel = serverLevel.m_7654_().m_129880_(this.returnDimension);
            if (targetLevel == null) {
                return;
            }

            for (Entity entity : nearbyEntities) {
                if (entity instanceof Player) {
                    continue;
                }

                if (entity instanceof ItemEntity itemEntity) {
                    if (!this.isEntityTouchingFrontCollider(itemEntity)) {
                        continue;
                    }

                    if (!this.isEntityInFront(itemEntity)) {
                        continue;
                    }

                    this.teleportItemToReturn(itemEntity, serverLevel, targetLevel);
                    continue;
                }

                if (entity instanceof LivingEntity livingEntity) {
                    if (!this.isEntityTouchingFrontCollider(livingEntity)) {
                        continue;
                    }

                    if (!this.isEntityInFront(livingEntity)) {
                        continue;
                    }

                    this.teleportLivingEntityToReturn(livingEntity, serverLevel, targetLevel);
                }
            }
        }

        /**
         * An entity is moved at most once by this vortex. It keeps its own yaw and pitch and gets
         * a softer push than players: 0.25 back along the normal and 0.1 up.
         */
        private void teleportLivingEntityToReturn(LivingEntity entity, ServerLevel serverLevel, ServerLevel targetLevel) {
            UUID uuid = entity.m_20148_();
            if (uuid != null) {
                if (this.teleportedEntities.contains(uuid)) {
                    return;
                }
                this.teleportedEntities.add(uuid);
            }
            entity.m_264318_(targetLevel, this.returnPos.f_82479_, this.returnPos.f_82480_, this.returnPos.f_82481_, Set.of(), entity.m_146908_(), entity.m_146909_());
            Vec3 pushNormal = this.portalAxisNormal != null && this.portalAxisNormal.m_82556_() >= 1.0E-4
                ? this.portalAxisNormal.m_82541_()
                : DEFAULT_PORTAL_AXIS_NORMAL;
            entity.m_20256_(pushNormal.m_82490_(-0.25).m_82520_(0.0, 0.1, 0.0));
            entity.f_19864_ = true;

            this.playReturnTeleportSound(serverLevel, targetLevel);
        }

        private void teleportItemToReturn(ItemEntity itemEntity, ServerLevel serverLevel, ServerLevel targetLevel) {
            // The item arrives as a fresh entity holding a copy of the stack, the same velocity
            // and tags. The original is discarded, so the arrival has a new UUID.
            ItemEntity copy = new ItemEntity(targetLevel, this.returnPos.f_82479_, this.returnPos.f_82480_, this.returnPos.f_82481_, itemEntity.m_32055_().m_41777_());
            copy.m_20256_(itemEntity.m_20184_());
            itemEntity.m_19880_().forEach(copy::m_20049_);
            targetLevel.m_7967_(copy);

            this.teleportedEntities.add(itemEntity.m_20148_());
            itemEntity.m_146870_();

            this.playReturnTeleportSound(serverLevel, targetLevel);
        }

        /**
         * Plays the departure sound at this vortex and the same sound at the landing block, whose
         * coordinates the int casts truncate toward zero; for example -3.7 becomes -3.
         */
        private void playReturnTeleportSound(ServerLevel sourceLevel, ServerLevel targetLevel) {
            sourceLevel.m_5594_(null, this.m_20183_(), ModSounds.VORTEX_GO.get(), SoundSource.BLOCKS, 3.0f, 1.0f);
            targetLevel.m_5594_(null, new BlockPos((int)this.returnPos.f_82479_, (int)this.returnPos.f_82480_, (int)this.returnPos.f_82481_), ModSounds.VORTEX_GO.get(), SoundSource.BLOCKS, 3.0f, 1.0f);
        }

        /**
         * Find the timer flagged IsActive in the inventory.
         */
        private ItemStack findTimerInInventory(ServerPlayer player) {
            TimerMatch match = findActiveTimerMatch(player);
            if (match != null) {
                SlidersMod.LOGGER.info("Found ACTIVE timer: {} at slot {}",
                    match.stack().m_41720_().getClass().getSimpleName(), match.slot());
                return match.stack();
            }

            SlidersMod.LOGGER.warn("No active timer found in inventory!");
            return ItemStack.f_41583_;
        }
        
        /**
         * Repeats the IsActive search, so it reports the slot of the first flagged timer at the
         * moment of the call.
         */
        private int findTimerSlot(ServerPlayer player) {
            TimerMatch match = findActiveTimerMatch(player);
            if (match != null) {
                return match.slot();
            }
            return -1;
        }

        /**
         * Lookup order is: the token stamped at scheduling, then the recorded main-inventory slot,
         * then the first IsActive timer. The slot step accepts only a timer stack in that slot.
         */
        @Nullable
        private TimerMatch resolveScheduledTimerMatch(ServerPlayer player) {
            TimerMatch match = DimensionManager.findTimerByToken(player, this.scheduledTimerToken);
            if (match != null) {
                return match;
            }

            // The recorded slot is used only if it lies within the main inventory list and still
            // holds a timer candidate.
            if (this.scheduledTimerSlot >= 0 && this.scheduledTimerSlot < player.m_150109_().f_35974_.size()) {
                ItemStack stack = player.m_150109_().f_35974_.get(this.scheduledTimerSlot);
                if (!stack.m_41619_() && isTimerCandidate(stack)) {
                    return new TimerMatch(this.scheduledTimerSlot, stack);
                }
            }

            return findActiveTimerMatch(player);
        }

        @Nullable
        private TimerMatch findActiveTimerMatch(ServerPlayer player) {
            for (int slot = 0; slot < player.m_150109_().f_35974_.size(); slot++) {
                ItemStack stack = player.m_150109_().f_35974_.get(slot);
                if (stack.m_41619_() || !isTimerCandidate(stack)) {
                    continue;
                }
                CompoundTag tag = stack.m_41784_();
                if (tag.m_128471_("IsActive")) {
                    return new TimerMatch(slot, stack);
                }
            }

            ItemStack offhand = player.m_150109_().f_35976_.get(0);
            if (!offhand.m_41619_() && isTimerCandidate(offhand)) {
                CompoundTag tag = offhand.m_41784_();
                if (tag.m_128471_("IsActive")) {
                    return new TimerMatch(40, offhand);
                }
            }

            return null;
        }

        /**
         * Timer kinds this vortex resets or damages by flag: anything ClassicTimerHelper treats as
         * a base timer, plus the Logan family, Exodus and Egyptian items.
         */
        private boolean isTimerCandidate(ItemStack stack) {
            return ClassicTimerHelper.isBaseTimer(stack)
                || stack.m_41720_() instanceof LoganTimerItem
                || stack.m_41720_() instanceof UpgradedLoganTimerTier1Item
                || stack.m_41720_() instanceof UpgradedLoganTimerTier2Item
                || stack.m_41720_() instanceof UpgradedLoganTimerTier3Item
                || stack.m_41720_() instanceof ExodusTimerItem
                || stack.m_41720_() instanceof EgyptianTimerItem;
        }

        /**
         * Each branch builds the damaged item of the matching family, copies the whole tag onto
         * it, then lets that family's initializer set its damaged state using the level. The
         * upgraded Logan tiers also pass ConfiguredX and ConfiguredZ, and Exodus passes
         * ConfiguredSeed. Any item not matched becomes an original damaged timer.
         */
        private ItemStack createDamagedTimer(ItemStack timerStack, ServerLevel level) {
            Item item = timerStack.m_41720_();

            if (item instanceof LoganTimerItem) {
                ItemStack damaged = new ItemStack(ModItems.LOGAN_TIMER_DAMAGED.get());
                if (timerStack.m_41782_()) {
                    damaged.m_41751_(timerStack.m_41783_().m_6426_());
                }
                LoganTimerDamagedItem.initializeDamagedTimer(damaged, level);
                return damaged;
            } else if (item instanceof UpgradedLoganTimerTier1Item) {
                int tierX = timerStack.m_41784_().m_128451_("ConfiguredX");
                int tierZ = timerStack.m_41784_().m_128451_("ConfiguredZ");
                ItemStack damaged = new ItemStack(ModItems.UPGRADED_LOGAN_TIMER_TIER1_DAMAGED.get());
                if (timerStack.m_41782_()) {
                    damaged.m_41751_(timerStack.m_41783_().m_6426_());
                }
                UpgradedLoganTimerTier1DamagedItem.initializeDamagedTimer(damaged, level, tierX, tierZ);
                return damaged;
            } else if (item instanceof UpgradedLoganTimerTier2Item) {
                int tierX = timerStack.m_41784_().m_128451_("ConfiguredX");
                int tierZ = timerStack.m_41784_().m_128451_("ConfiguredZ");
                ItemStack damaged = new ItemStack(ModItems.UPGRADED_LOGAN_TIMER_TIER2_DAMAGED.get());
                if (timerStack.m_41782_()) {
                    damaged.m_41751_(timerStack.m_41783_().m_6426_());
                }
                UpgradedLoganTimerTier2DamagedItem.initializeDamagedTimer(damaged, level, tierX, tierZ);
                return damaged;
            } else if (item instanceof UpgradedLoganTimerTier3Item) {
                int tierX = timerStack.m_41784_().m_128451_("ConfiguredX");
                int tierZ = timerStack.m_41784_().m_128451_("ConfiguredZ");
                ItemStack damaged = new ItemStack(ModItems.UPGRADED_LOGAN_TIMER_TIER3_DAMAGED.get());
                if (timerStack.m_41782_()) {
                    damaged.m_41751_(timerStack.m_41783_().m_6426_());
                }
                UpgradedLoganTimerTier3DamagedItem.initializeDamagedTimer(damaged, level, tierX, tierZ);
                return damaged;
            } else if (item instanceof ExodusTimerItem) {
                // Exodus timer
                String seed = timerStack.m_41784_().m_128461_("ConfiguredSeed");
                ItemStack damaged = new ItemStack(ModItems.EXODUS_TIMER_DAMAGED.get());
                if (timerStack.m_41782_()) {
                    damaged.m_41751_(timerStack.m_41783_().m_6426_());
                }
                ExodusTimerDamagedItem.initializeDamagedTimer(damaged, level, seed);
                return damaged;
            } else if (item instanceof EgyptianTimerItem) {
                // Egyptian timer
                ItemStack damaged = new ItemStack(ModItems.EGYPTIAN_TIMER_DAMAGED.get());
                if (timerStack.m_41782_()) {
                    damaged.m_41751_(timerStack.m_41783_().m_6426_());
                }
                EgyptianTimerDamagedItem.initializeDamagedTimer(damaged, level);
                return damaged;
            } else if (item instanceof CustomTimerItem) {
                // Custom timer
                ItemStack damaged = new ItemStack(ModItems.CUSTOM_TIMER_DAMAGED.get());
                if (timerStack.m_41782_()) {
                    damaged.m_41751_(timerStack.m_41783_().m_6426_());
                }
                CustomTimerDamagedItem.initializeDamagedTimer(damaged, level);
                return damaged;
            } else {
                // Default to Original Timer
                ItemStack damaged = new ItemStack(ModItems.ORIGINAL_TIMER_DAMAGED.get());
                if (timerStack.m_41782_()) {
                    damaged.m_41751_(timerStack.m_41783_().m_6426_());
                }
                OriginalTimerDamagedItem.initializeDamagedTimer(damaged, level);
                return damaged;
            }
        }

        /**
         * Dispatches to each family's resetTimer. The three upgraded Logan tiers share
         * LoganTimerItem's reset, and anything unmatched uses the original timer's reset.
         */
        private static void resetTimerByType(ItemStack timerStack) {
            if (timerStack.m_41720_() instanceof EgyptianTimerItem) {
                EgyptianTimerItem.resetTimer(timerStack);
            } else if (timerStack.m_41720_() instanceof ExodusTimerItem) {
                ExodusTimerItem.resetTimer(timerStack);
            } else if (timerStack.m_41720_() instanceof LoganTimerItem
                || timerStack.m_41720_() instanceof UpgradedLoganTimerTier1Item
                || timerStack.m_41720_() instanceof UpgradedLoganTimerTier2Item
                || timerStack.m_41720_() instanceof UpgradedLoganTimerTier3Item) {
                LoganTimerItem.resetTimer(timerStack);
            } else if (timerStack.m_41720_() instanceof CustomTimerItem) {
                CustomTimerItem.resetTimer(timerStack);
            } else {
                OriginalTimerItem.resetTimer(timerStack);
            }
        }

        /**
         * True for any of the eight damaged item types; teleportEntity uses it to skip the
         * cooldown.
         */
        private static boolean isDamagedTimer(ItemStack stack) {
            Item item = stack.m_41720_();
            return item instanceof OriginalTimerDamagedItem
                || item instanceof CustomTimerDamagedItem
                || item instanceof LoganTimerDamagedItem
                || item instanceof ExodusTimerDamagedItem
                || item instanceof EgyptianTimerDamagedItem
                || item instanceof UpgradedLoganTimerTier1DamagedItem
                || item instanceof UpgradedLoganTimerTier2DamagedItem
                || item instanceof UpgradedLoganTimerTier3DamagedItem;
        }

        /**
         * Returns the cooldown length in ticks from ClassicTimerHelper, which teleportEntity
         * converts to minutes at 1200 ticks each.
         */
        private static int setCooldownOverheat(ItemStack stack, net.minecraft.world.level.Level level) {
            return ClassicTimerHelper.startCooldownOverheat(stack, level);
        }
        
        /**
         * Transform the timer to damaged version when return vortex times out
         */
        private void transformTimerToDamaged(ServerPlayer player, ServerLevel level) {
            // The burnout sound plays now, and burnout particles are scheduled 40 ticks ahead
            // through ForceVortexManager.
            player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.TIMER_BURNOUT.get(), SoundSource.PLAYERS, 1.5f, 1.0f);
            ForceVortexManager.scheduleBurnoutParticles(player.m_20148_(), player.m_9236_().m_46467_() + 40);

            // The lookup tries the token, then the recorded slot, then the IsActive flag. If all
            // of these fail, the active stack is searched for again and its slot is taken from the
            // inventory.
            TimerMatch match = resolveScheduledTimerMatch(player);
            ItemStack timerStack = ItemStack.f_41583_;
            int timerSlot = -1;

            if (match != null) {
                timerStack = match.stack();
                timerSlot = match.slot();
            } else {
                ItemStack active = findTimerInInventory(player);
                if (!active.m_41619_()) {
                    timerStack = active;
                    timerSlot = player.m_150109_().m_36030_(active);
                }
            }

            // The timer is replaced only when a non-empty stack and a non-negative slot were both
            // found; otherwise only a warning is logged.
            if (!timerStack.m_41619_() && timerSlot >= 0) {
                SlidersMod.LOGGER.info("Return vortex missed! Transforming {} timer to damaged", 
                    timerStack.m_41720_().getClass().getSimpleName());
                
                // Create the damaged version
                ItemStack damagedTimer = createDamagedTimer(timerStack, level);

                DimensionManager.removeReturnToken(player, this.scheduledTimerToken);
                
                // Replace in inventory
                player.m_150109_().m_6836_(timerSlot, damagedTimer);
                
                // Send warning message
                player.m_5661_(Component.m_237113_("Return vortex missed! Timer is now DAMAGED!"), false);
                
                SlidersMod.LOGGER.info("Timer transformed to damaged for player {}", player.m_7755_().getString());
            } else {
                SlidersMod.LOGGER.warn("Could not find timer in inventory for damaged transformation!");
            }
        }
        
        /**
         * Restores return data from the saved tag. Destination, position and owner are read only
         * when their entries are present, and otherwise keep their current values. The four flags
         * are mirrored into the data entries, and a non-positive ReturnLifetimeTicks becomes 200.
         */
        @Override
        protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
            super.m_7378_(tag);

            if (tag.m_128441_("ReturnDimension")) {
                this.returnDimension = ResourceKey.m_135785_(Registries.f_256858_,
                    ResourceLocation.parse(tag.m_128461_("ReturnDimension")));
            }

            if (tag.m_128441_("ReturnX")) {
                this.returnPos = new Vec3(
                    tag.m_128459_("ReturnX"),
                    tag.m_128459_("ReturnY"),
                    tag.m_128459_("ReturnZ")
                );
            }

            if (tag.m_128403_("OwnerUUID")) {
                this.ownerUUID = tag.m_128342_("OwnerUUID");
            }

            this.isLoganVortex = tag.m_128471_("IsLoganVortex");
            this.isExodusVortex = tag.m_128471_("IsExodusVortex");
            this.isEgyptianVortex = tag.m_128471_("IsEgyptianVortex");
            this.isProtoVortex = tag.m_128471_("IsProtoVortex");
            this.f_19804_.m_135381_(VortexEntity.IS_LOGAN_VORTEX, this.isLoganVortex);
            this.f_19804_.m_135381_(VortexEntity.IS_EXODUS_VORTEX, this.isExodusVortex);
            this.f_19804_.m_135381_(VortexEntity.IS_EGYPTIAN_VORTEX, this.isEgyptianVortex);
            this.f_19804_.m_135381_(VortexEntity.IS_PROTO_VORTEX, this.isProtoVortex);
            this.configuredReturnLifetimeTicks = sanitizeReturnLifetime(tag.m_128451_("ReturnLifetimeTicks"));

            this.portalAxisW = readAxis(tag, "AxisW", DEFAULT_PORTAL_AXIS_W);
            this.portalAxisH = readAxis(tag, "AxisH", DEFAULT_PORTAL_AXIS_H);
            this.portalAxisNormal = readAxis(tag, "AxisNormal", DEFAULT_PORTAL_AXIS_NORMAL);
        }
        
        /**
         * Writes the keys the read override expects. The lifetime is written after sanitizing, so
         * it is always positive when read back.
         */
        @Override
        protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
            super.m_7380_(tag);

            if (this.returnDimension != null) {
                tag.m_128359_("ReturnDimension", this.returnDimension.m_135782_().toString());
            }

            if (this.returnPos != null) {
                tag.m_128347_("ReturnX", this.returnPos.f_82479_);
                tag.m_128347_("ReturnY", this.returnPos.f_82480_);
                tag.m_128347_("ReturnZ", this.returnPos.f_82481_);
            }

            if (this.ownerUUID != null) {
                tag.m_128362_("OwnerUUID", this.ownerUUID);
            }

            tag.m_128379_("IsLoganVortex", this.isLoganVortex);
            tag.m_128379_("IsExodusVortex", this.isExodusVortex);
            tag.m_128379_("IsEgyptianVortex", this.isEgyptianVortex);
            tag.m_128379_("IsProtoVortex", this.isProtoVortex);
            tag.m_128405_("ReturnLifetimeTicks", this.getReturnLifetimeLimit());

            writeAxis(tag, "AxisW", this.portalAxisW);
            writeAxis(tag, "AxisH", this.portalAxisH);
            writeAxis(tag, "AxisNormal", this.portalAxisNormal);
        }

        /**
         * Same nested X, Y, Z layout and fallback rule as ReturnInfo.readVec.
         */
        private static Vec3 readAxis(CompoundTag tag, String key, Vec3 fallback) {
            // 10 = compound tag type
            if (!tag.m_128425_(key, 10)) {
                return fallback;
            }
            CompoundTag axisTag = tag.m_128469_(key);
            return new Vec3(axisTag.m_128459_("X"), axisTag.m_128459_("Y"), axisTag.m_128459_("Z"));
        }

        /**
         * A null axis writes nothing, and readAxis then supplies the default for that key.
         */
        private static void writeAxis(CompoundTag tag, String key, Vec3 vec) {
            if (vec == null) {
                return;
            }
            CompoundTag axisTag = new CompoundTag();
            axisTag.m_128347_("X", vec.f_82479_);
            axisTag.m_128347_("Y", vec.f_82480_);
            axisTag.m_128347_("Z", vec.f_82481_);
            tag.m_128365_(key, axisTag);
        }

        /**
         * Returns a unit vector, or the fallback as given when the axis is null or its squared
         * length is below 0.0001, meaning a length below 0.01.
         */
        private Vec3 safeAxis(Vec3 axis, Vec3 fallback) {
            if (axis == null || axis.m_82556_() < 1.0E-4) {
                return fallback;
            }
            return axis.m_82541_();
        }

        /**
         * Uses Forge's entity spawning packet so clients can create this entity.
         */
        @Override
        public Packet<ClientGamePacketListener> m_5654_() {
            return NetworkHooks.getEntitySpawningPacket(this);
        }
    }
}
