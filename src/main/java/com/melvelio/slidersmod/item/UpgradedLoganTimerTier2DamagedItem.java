/*
 * Runs a damaged timer item whose countdown and configured X/Z target live in the stack's
 * CompoundTag. Using the item opens a client screen. Swinging it during the last 60 ticks of the
 * countdown opens a vortex once; any other swing only sends a HUD packet. Opening a vortex works
 * out a placement, sends a beam packet and a sound, can spawn a preview portal, and queues a
 * ScheduledVortexSpawn in a static map. The queue only advances when tickScheduledSpawns is called
 * for the matching level: it grows the preview, then after 20 ticks spawns a LoganVortexEntity
 * aimed at the stored target with a 1200-block precision.
 */
package com.melvelio.slidersmod.item;

import com.melvelio.slidersmod.client.ClientScreenOpener;
import com.melvelio.slidersmod.dimension.DimensionManager;
import com.melvelio.slidersmod.entity.LoganVortexEntity;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.network.LoganVortexBeamPacket;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.ShowTimerHudPacket;
import com.melvelio.slidersmod.portal.VortexImmersivePortalHelper;
import com.melvelio.slidersmod.portal.VortexPortalPlacement;
import com.melvelio.slidersmod.portal.VortexPortalTargets;
import com.melvelio.slidersmod.system.VortexRegistry;
import com.melvelio.slidersmod.util.ClassicTimerHelper;
import com.melvelio.slidersmod.util.ClientSideAccess;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Version endommagée de l'Upgraded Logan Timer
 * Durée aléatoire, cible (X, Z) configurée avec une précision réduite: 1200 blocs
 */
public class UpgradedLoganTimerTier2DamagedItem extends TimerItemBase {

    /**
     * NBT keys shared by initializeDamagedTimer, onSwing, spawnDamagedVortex, the item bar and the
     * tooltip, so they must stay in step with one another.
     */
    private static final String TAG_REMAINING_TIME = "RemainingTime";
    private static final String TAG_ACTIVATION_TIME = "ActivationTime";
    private static final String TAG_VORTEX_WINDOW_ACTIVE = "VortexWindowActive";
    private static final String TAG_VORTEX_OPENED = "VortexOpened";
    private static final String TAG_CONFIGURED_X = "ConfiguredX";
    private static final String TAG_CONFIGURED_Z = "ConfiguredZ";

    // Configuration: 1200 blocs de range
    private static final int PRECISION_RANGE = 1200;
    private static final int PORTAL_DELAY_TICKS = 20;
    /**
     * Used as the divisor in updatePreviewPortal, so the preview reaches full size after this many
     * ticks of growth.
     */
    private static final int PORTAL_GROWTH_TOTAL_TICKS = 10;

    // Map pour gérer les vortex programmés
    private static final Map<UUID, ScheduledVortexSpawn> scheduledSpawns = new ConcurrentHashMap<>();

    /**
     * Block hits farther than MAX_RAY_DISTANCE from the eye are ignored, and the vortex is then
     * placed DEFAULT_VORTEX_DISTANCE along the look direction.
     */
    private static final double MAX_RAY_DISTANCE = 7.0;
    private static final double DEFAULT_VORTEX_DISTANCE = 5.0;
    private static final double AXIS_EPSILON = 1.0E-4;
    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);
    private static final Vec3 WORLD_FORWARD = new Vec3(0.0, 0.0, 1.0);
    /**
     * Pitch range, in degrees, in which a free shot gives an upright portal facing the horizontal
     * look direction instead of one tilted to match the view.
     */
    private static final float VERTICAL_ALIGN_PITCH_MIN = -15.0f;
    private static final float VERTICAL_ALIGN_PITCH_MAX = 20.0f;
    private static final double FREE_SHOT_VERTICAL_Y = 2.2;

    /**
     * Holds one queued vortex until its spawn tick. Entries sit in the static scheduledSpawns map
     * under a random UUID, so several pending spawns, even from one player, never overwrite each
     * other.
     */
    private static class ScheduledVortexSpawn {
        final long spawnTime;
        final ServerLevel level;
        final VortexPortalPlacement placement;
        final Player player;
        final ItemStack stack;
        @Nullable
        final UUID previewPortalId;

        ScheduledVortexSpawn(long spawnTime, ServerLevel level, VortexPortalPlacement placement, Player player, ItemStack stack, @Nullable UUID previewPortalId) {
            this.spawnTime = spawnTime;
            this.level = level;
            this.placement = placement;
            this.player = player;
            // spawnDamagedVortex reads the configured X and Z from this stored stack, not from the
            // player's hand.
            this.stack = stack.m_41777_();
            this.previewPortalId = previewPortalId;
        }
    }


    public UpgradedLoganTimerTier2DamagedItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * The screen is opened through DistExecutor with Dist.CLIENT, so ClientScreenOpener is only
     * reached on the client dist. It runs only when f_46443_ is true, which is the flag onSwing
     * uses to return early.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (level.f_46443_) {
            // Ouvrir l'interface GUI
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientScreenOpener.openDamagedTimer(stack));
        }

        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Appelé lors du clic gauche (attaque dans le vide)
     * C'est ce qui active le vortex quand la fenêtre est ouverte
     */
    public static void onSwing(Player player, ItemStack stack, Level level) {
        if (level.f_46443_) return;

        CompoundTag tag = stack.m_41784_();
        long remainingTime = tag.m_128454_(TAG_REMAINING_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        long elapsedTime = level.m_46467_() - activationTime;
        // Remaining ticks are derived, never counted down. For example, a duration of 1200 stored
        // at tick 1000 and a swing at tick 2150 give elapsed 1150 and actualRemaining 50.
        long actualRemaining = remainingTime - elapsedTime;

        // Vérifier si on est dans la fenêtre de 3 secondes (60 ticks) avant l'ouverture
        boolean inVortexWindow = actualRemaining <= 60 && actualRemaining > 0;

        // actualRemaining 50 falls inside the window and opens the vortex. At 0 or below, or once
        // TAG_VORTEX_OPENED is set, the swing only refreshes the HUD.
        if (inVortexWindow && !tag.m_128471_(TAG_VORTEX_OPENED)) {
            // Vortex déclenché par clic gauche !
            openDamagedVortex(player, stack, level);
        } else {
            // Juste afficher le HUD
            if (player instanceof ServerPlayer serverPlayer) {
                // Unlike getRemainingTime, this value is not clamped, so the packet carries a
                // negative count after the timer runs out.
                ModNetworking.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> serverPlayer),
                        new ShowTimerHudPacket(actualRemaining, false, false)
                );
            }
        }
    }

    /**
     * Ouvre le vortex entraînant vers la ZONE basée sur la précision
     * Le vortex apparaît 1 seconde après
     */
    private static void openDamagedVortex(Player player, ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();

        // Marquer le vortex comme ouvert
        tag.m_128379_(TAG_VORTEX_OPENED, true);
        // These flags, together with TAG_VORTEX_OPENED, are written before ScheduledVortexSpawn is
        // built from the stack, so the state it stores already includes them. A second swing in
        // the window then takes the HUD branch.
        tag.m_128379_("IsDamagedVortex", true);
        tag.m_128379_("IsLoganVortex", true);
        tag.m_128379_("IsActive", true);

        VortexPortalPlacement placement = computeVortexPlacement(player, level);

        // Envoyer le packet pour le beam visuel (du logan au vortex)
        if (level instanceof ServerLevel && player instanceof ServerPlayer serverPlayer) {
            // The beam starts half a block in front of the eye along the look direction and ends
            // at the placement centre. It goes to the player and to everyone tracking them.
            Vec3 startPos = player.m_20299_(1.0f).m_82549_(player.m_20154_().m_82490_(0.5));
            ModNetworking.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> serverPlayer),
                    new LoganVortexBeamPacket(startPos, placement.center())
            );
        }

        // Programmer l'apparition du vortex dans 1 seconde (20 ticks)
        if (level instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel) level;
            // Son d'ouverture du vortex
            BlockPos soundPos = BlockPos.m_274446_(placement.center());
            serverLevel.m_5594_(null, soundPos, ModSounds.VORTEX_OPEN.get(),
                SoundSource.BLOCKS, 3.0f, 1.0f);
            // The preview portal is optional. When it is absent, previewPortalId is null and
            // tickScheduledSpawns skips the growth updates.
            UUID previewPortalId = VortexImmersivePortalHelper.spawnPreviewPortal(
                    serverLevel,
                    placement,
                    VortexPortalTargets.LOGAN).orElse(null);
            // The literal 20 matches PORTAL_DELAY_TICKS. The entry becomes due when the level's
            // m_46467_ value reaches this tick.
            long spawnTime = serverLevel.m_46467_() + 20;
            UUID updateKey = UUID.randomUUID();
            scheduledSpawns.put(updateKey, new ScheduledVortexSpawn(spawnTime, serverLevel, placement, player, stack, previewPortalId));
        }

        player.m_5661_(Component.m_237113_("§aVortex opening! Jump in within 30 seconds!"), true);
    }

    /**
     * Gère les spawns de vortex programmés
     */
    public static void tickScheduledSpawns(ServerLevel level) {
        long currentTime = level.m_46467_();

        // The map is static and shared by every level, so each call handles only the entries whose
        // stored level is this one. Removing through the iterator drops an entry right after it
        // spawns, so it fires once.
        Iterator<Map.Entry<UUID, ScheduledVortexSpawn>> iterator = scheduledSpawns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ScheduledVortexSpawn> entry = iterator.next();
            ScheduledVortexSpawn spawn = entry.getValue();
            if (spawn.level != level) continue;
            long ticksLeft = spawn.spawnTime - currentTime;

            // A due entry never reaches updatePreviewPortal, so the preview is not resized on the
            // spawn tick. attachVisuals receives its id instead.
            if (ticksLeft <= 0) {
                spawnDamagedVortex(level, spawn);
                iterator.remove();
            } else if (spawn.previewPortalId != null) {
                updatePreviewPortal(level, spawn, ticksLeft);
            }
        }
    }

    /**
     * The entity is placed one block above the placement centre. The reduced precision comes from
     * passing PRECISION_RANGE along with the stored X and Z.
     */
    private static void spawnDamagedVortex(ServerLevel level, ScheduledVortexSpawn spawn) {
        Vec3 spawnPos = spawn.placement.center();

        // Récupérer les coordonnées X et Z configurées
        CompoundTag tag = spawn.stack.m_41784_();
        int configX = tag.m_128451_(TAG_CONFIGURED_X);
        int configZ = tag.m_128451_(TAG_CONFIGURED_Z);

        // Créer le vortex avec la zone et la précision réduite (1200 blocs)
        LoganVortexEntity vortex = new LoganVortexEntity(
            level,
            spawnPos.f_82479_, spawnPos.f_82480_ + 1, spawnPos.f_82481_,
            spawn.player.m_20148_(),
            spawn.stack,
            configX, configZ, PRECISION_RANGE
        );
        level.m_7967_(vortex);
        // Passes the preview's id, which may be null, so the helper can attach the spawned
        // vortex's visuals to the same placement.
        VortexImmersivePortalHelper.attachVisuals(level, vortex, spawn.placement, spawn.previewPortalId);

        // A vortex is registered only when the entity has a cached destination. It is keyed by the
        // raised block position and stamped with the current tick.
        if (vortex.getCachedDestination() != null) {
            DimensionManager.RandomDestination dest = vortex.getCachedDestination();
            VortexRegistry.registerVortex(
                BlockPos.m_274561_(spawnPos.f_82479_, spawnPos.f_82480_ + 1, spawnPos.f_82481_),
                dest.dimension,
                dest.pos,
                level.m_46467_()
            );
        }

    }

    private static void updatePreviewPortal(ServerLevel level, ScheduledVortexSpawn spawn, long ticksLeft) {
        if (!VortexImmersivePortalHelper.isPortalValid(level, spawn.previewPortalId)) {
            return;
        }

        // With a 20-tick delay, ticksLeft runs from 19 to 16 while the preview stays hidden at
        // size 0.05. Growth covers ticksLeft 15 to 1, and the 3.0 cap is reached from 5 ticks
        // left.
        final long GROWTH_DURATION = 15L;
        if (ticksLeft > GROWTH_DURATION) {
            VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.LOGAN, 0.05D);
            VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, false);
            return;
        }

        // elapsed is 15 - ticksLeft, so progress is 0 at 15 ticks left and 1 from 5 ticks left.
        // For example, ticksLeft 13 gives elapsed 2, progress 0.2 and size 0.05 + 0.2 * 2.95 =
        // 0.64.
        int elapsed = (int) (GROWTH_DURATION - ticksLeft);
        double progress = Mth.m_14008_(elapsed / (double) PORTAL_GROWTH_TOTAL_TICKS, 0.0D, 1.0D);
        double size = Mth.m_14139_(progress, 0.05D, 3.0D);
        VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.LOGAN, size);
        VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, true);
    }

    /**
     * Returns a centre and three axes for the portal. The last constructor flag is true only when
     * the ray hit a block.
     */
    private static VortexPortalPlacement computeVortexPlacement(Player player, Level level) {
        Vec3 eyePos = player.m_20299_(1.0f);
        Vec3 lookVec = player.m_20154_().m_82541_();
        Vec3 target = eyePos.m_82549_(lookVec.m_82490_(MAX_RAY_DISTANCE));

        // Only block colliders stop the ray, and fluids are ignored, so looking at water within 7
        // blocks still takes the free-shot path.
        ClipContext context = new ClipContext(eyePos, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        BlockHitResult rayTrace = level.m_45547_(context);

        if (rayTrace.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos pos = rayTrace.m_82425_();
            Direction face = rayTrace.m_82434_();
            Vec3 normal = Vec3.m_82528_(face.m_122436_()).m_82541_();

            // When dot is negative the normal is flipped, so it always points along the look
            // direction rather than back toward the player.
            double dot = normal.m_82526_(lookVec);
            if (dot < 0) {
                normal = normal.m_82490_(-1);
            }

            Vec3 center = Vec3.m_82512_(pos.m_121945_(face));
            // axisW is built from normal and axisH, then axisH is rebuilt from axisW and normal,
            // so all three axes are derived from each other.
            Vec3 axisH = resolveAxisH(normal, WORLD_UP);
            Vec3 axisW = normal.m_82537_(axisH).m_82541_();
            axisH = axisW.m_82537_(normal).m_82541_();

            return new VortexPortalPlacement(center, axisW, axisH, normal, true);
        }

        Vec3 fallbackCenter = eyePos.m_82549_(lookVec.m_82490_(DEFAULT_VORTEX_DISTANCE));
        float pitch = player.m_146909_();
        // For example, pitch -10 gives an upright portal, while pitch 30 falls outside -15..20 and
        // takes the tilted branch below.
        boolean verticalAligned = pitch >= VERTICAL_ALIGN_PITCH_MIN && pitch <= VERTICAL_ALIGN_PITCH_MAX;

        if (verticalAligned) {
            Vec3 horizontalForward = new Vec3(lookVec.f_82479_, 0.0, lookVec.f_82481_);
            // If the horizontal part of the look vector is too short to use, the forward direction
            // is rebuilt from the yaw as (-sin, 0, cos).
            if (horizontalForward.m_82556_() < AXIS_EPSILON) {
                double yawRad = Math.toRadians(player.m_146908_());
                horizontalForward = new Vec3(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
            }
            horizontalForward = horizontalForward.m_82541_();

            Vec3 normal = horizontalForward;
            Vec3 axisH = WORLD_UP;
            Vec3 axisW = normal.m_82537_(axisH);
            if (axisW.m_82556_() < AXIS_EPSILON) {
                axisW = WORLD_FORWARD;
            } else {
                axisW = axisW.m_82541_();
            }
            axisH = axisW.m_82537_(normal).m_82541_();

            // The upright portal keeps the horizontal position of fallbackCenter, but its height
            // is fixed at 2.2 above the player's m_20182_ position rather than following the look
            // point.
            Vec3 center = new Vec3(fallbackCenter.f_82479_, player.m_20182_().f_82480_ + FREE_SHOT_VERTICAL_Y, fallbackCenter.f_82481_);
            return new VortexPortalPlacement(center, axisW, axisH, normal, false);
        } else {
            // Tilted shots face the look direction and use the player's m_20289_ vector as the
            // preferred up, so the portal rolls with the view.
            Vec3 normal = lookVec.m_82541_();
            Vec3 upHint = player.m_20289_(1.0f);
            Vec3 axisH = resolveAxisH(normal, upHint);
            Vec3 axisW = normal.m_82537_(axisH).m_82541_();
            axisH = axisW.m_82537_(normal).m_82541_();
            return new VortexPortalPlacement(fallbackCenter, axisW, axisH, normal, false);
        }
    }

    /**
     * Removes from preferredUp its part along normal. Each time the result's m_82556_ falls below
     * AXIS_EPSILON, it tries the next fallback: WORLD_UP or WORLD_FORWARD, then normal with
     * WORLD_FORWARD, then normal with the X axis.
     */
    private static Vec3 resolveAxisH(Vec3 normal, Vec3 preferredUp) {
        Vec3 axisH = preferredUp.m_82546_(normal.m_82490_(preferredUp.m_82526_(normal)));
        if (axisH.m_82556_() < AXIS_EPSILON) {
            // For example, a normal whose middle component is 0.95 is too close to vertical for
            // WORLD_UP, so WORLD_FORWARD is projected instead.
            Vec3 fallbackUp = Math.abs(normal.f_82480_) < 0.9 ? WORLD_UP : WORLD_FORWARD;
            axisH = fallbackUp.m_82546_(normal.m_82490_(fallbackUp.m_82526_(normal)));
        }
        if (axisH.m_82556_() < AXIS_EPSILON) {
            axisH = normal.m_82537_(WORLD_FORWARD);
        }
        if (axisH.m_82556_() < AXIS_EPSILON) {
            axisH = normal.m_82537_(new Vec3(1.0, 0.0, 0.0));
        }
        axisH = axisH.m_82541_();
        // Flips axisH to point upward, except when normal is almost vertical (absolute middle
        // component at least 0.999). There the sign is left as the fallbacks produced it.
        if (axisH.m_82526_(WORLD_UP) < 0.0 && Math.abs(normal.f_82480_) < 0.999) {
            axisH = axisH.m_82490_(-1);
        }
        return axisH;
    }

    /**
     * Initialise le timer Tier 2 Damaged avec une coordonnée cible (X, Z uniquement)
     */
    public static void initializeDamagedTimer(ItemStack stack, Level level, int targetX, int targetZ) {
        // The stored duration is also the bar's total, since nothing here lowers
        // TAG_REMAINING_TIME. The current tick becomes the start that every later elapsed time is
        // measured from.
        long randomTime = ClassicTimerHelper.generateDamagedTimerDuration();

        CompoundTag tag = stack.m_41784_();
        tag.m_128356_(TAG_REMAINING_TIME, randomTime);
        tag.m_128356_(TAG_ACTIVATION_TIME, level.m_46467_());
        tag.m_128379_(TAG_VORTEX_WINDOW_ACTIVE, false);
        tag.m_128379_(TAG_VORTEX_OPENED, false);
        tag.m_128405_(TAG_CONFIGURED_X, targetX);
        tag.m_128405_(TAG_CONFIGURED_Z, targetZ);
    }

    /**
     * Obtient la coordonnée X cible configurée
     */
    public static int getConfiguredX(ItemStack stack) {
        return stack.m_41784_().m_128451_(TAG_CONFIGURED_X);
    }

    /**
     * Obtient la coordonnée Z cible configurée
     */
    public static int getConfiguredZ(ItemStack stack) {
        return stack.m_41784_().m_128451_(TAG_CONFIGURED_Z);
    }

    /**
     * Définit la coordonnée X cible
     */
    public static void setConfiguredX(ItemStack stack, int x) {
        stack.m_41784_().m_128405_(TAG_CONFIGURED_X, x);
    }

    /**
     * Définit la coordonnée Z cible
     */
    public static void setConfiguredZ(ItemStack stack, int z) {
        stack.m_41784_().m_128405_(TAG_CONFIGURED_Z, z);
    }

    /**
     * Obtient la précision utilisée pour le timer Damaged
     */
    public static int getPrecisionRange() {
        return PRECISION_RANGE;
    }

    /**
     * Obtient le temps restant sur le timer
     */
    public static long getRemainingTime(ItemStack stack, Level level) {
        // For example, duration 6000, activation tick 100 and current tick 3100 give 3000. Past
        // the end the result stays at 0.
        CompoundTag tag = stack.m_41784_();
        long remainingTime = tag.m_128454_(TAG_REMAINING_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        long currentTime = level.m_46467_();
        long elapsedTime = currentTime - activationTime;
        return Math.max(0, remainingTime - elapsedTime);
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return true; // Toujours afficher la barre pour le timer Damaged
    }

    /**
     * Width is round(remaining / total × 13), clamped to 0..13. For example, 3000 of 6000 gives
     * 6.5, which rounds to 7. With no client level the bar shows full.
     */
    @Override
    public int m_142158_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        long totalTime = tag.m_128454_(TAG_REMAINING_TIME);

        if (totalTime <= 0) return 0; // Timer non initialisé

        Level level = getClientLevel();
        if (level == null) return 13;

        long remaining = getRemainingTime(stack, level);
        if (remaining <= 0) return 0; // Temps écoulé

        // Calculer le pourcentage restant (barre qui diminue)
        float percentage = (float) remaining / totalTime;
        int barWidth = Math.round(percentage * 13);
        return Math.max(0, Math.min(13, barWidth));
    }

    @Override
    public int m_142159_(ItemStack stack) {
        Level level = getClientLevel();
        // Orange stays above 25% remaining. For example, 1500 of 6000 is exactly 0.25 and turns
        // red. An uninitialised timer shows red whenever a client level exists.
        if (level == null) return 0xFF6600; // Orange

        CompoundTag tag = stack.m_41784_();
        long totalTime = tag.m_128454_(TAG_REMAINING_TIME);
        long remaining = getRemainingTime(stack, level);

        if (totalTime <= 0) return 0xFF0000; // Rouge si timer non initialisé

        float percentage = (float) remaining / totalTime;

        // Rouge si 25% ou moins restant, sinon orange damaged
        return percentage > 0.25f ? 0xFF6600 : 0xFF0000;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        CompoundTag tag = stack.m_41784_();
        int x = tag.m_128451_(TAG_CONFIGURED_X);
        int z = tag.m_128451_(TAG_CONFIGURED_Z);

        tooltipComponents.add(Component.m_237113_("§c§l Damaged - Random timing"));
        tooltipComponents.add(Component.m_237113_("§6Target: X=" + x + ", Z=" + z));
        tooltipComponents.add(Component.m_237113_("§6Precision:  " + PRECISION_RANGE + " blocks"));

        if (level != null) {
            long remaining = getRemainingTime(stack, level);
            // Remaining ticks are divided by 20 to get whole seconds, dropping any fraction.
            long seconds = remaining / 20;
            tooltipComponents.add(Component.m_237113_("§7Remaining: " + formatTime(seconds)));
        }
    }

    /**
     * Shows only the largest non-zero unit and those below it, each padded to two digits. For
     * example, 3725 gives "01h 02m 05s", 125 gives "02m 05s" and 45 gives "45s".
     */
    private String formatTime(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;

        if (hours > 0) {
            return String.format("%02dh %02dm %02ds", hours, minutes, secs);
        } else if (minutes > 0) {
            return String.format("%02dm %02ds", minutes, secs);
        } else {
            return String.format("%02ds", secs);
        }
    }

    /**
     * A null result makes the bar methods fall back to a full width and orange colour.
     */
    @Nullable
    private Level getClientLevel() {
        return ClientSideAccess.getClientLevel();
    }
}
