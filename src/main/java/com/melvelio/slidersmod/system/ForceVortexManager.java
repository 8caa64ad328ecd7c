package com.melvelio.slidersmod.system;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.dimension.DimensionManager;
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
import com.melvelio.slidersmod.network.ForceVortexWarningPacket;
import com.melvelio.slidersmod.network.ModNetworking;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

/**
 * MANAGEUR DU FORCE VORTEX + DÉGÂTS TIMER
 * Gère les warnings de 5 secondes + dégâts après traversée du vortex
 */
public class ForceVortexManager {

    /**
     * Both are plain HashMaps, so every read and write must stay on the server thread. Each player
     * holds at most one warning and one burnout entry, keyed by UUID.
     */
    private static final Map<UUID, WarningInfo> activeWarnings = new HashMap<>();
    private static final Map<UUID, BurnoutInfo> scheduledBurnouts = new HashMap<>();

    private static class WarningInfo {
        final long startTime;
        final int slotIndex;

        WarningInfo(long startTime, int slotIndex) {
            this.startTime = startTime;
            this.slotIndex = slotIndex;
        }
    }

    /**
     * Informations sur un burnout programmé après traversée forcée
     */
    private static class BurnoutInfo {
        final long burnoutTime;      // Moment du burnout
        long particleEndTime;        // Quand les particules s'arrêtent
        boolean soundPlayed;         // Le son a été joué

        BurnoutInfo(long burnoutTime) {
            this.burnoutTime = burnoutTime;
            this.particleEndTime = 0;
            this.soundPlayed = false;
        }
    }

    /**
     * Appelé quand le joueur utilise le timer pendant qu'il est actif
     */
    public static void handleTimerSwingWhileActive(ServerPlayer player, ItemStack timerStack, int slotIndex) {
        UUID playerId = player.getUUID();

        // The first swing only starts the countdown. A second swing while that entry still exists,
        // within 100 ticks, forces the vortex. After the warning expires, the next swing starts a
        // new countdown.
        if (activeWarnings.containsKey(playerId)) {
            SlidersMod.LOGGER.info("Player {} forced vortex opening!", player.getName().getString());
            forceVortexOpening(player, timerStack);
            activeWarnings.remove(playerId);
        } else {
            SlidersMod.LOGGER.info("Player {} triggered force vortex warning", player.getName().getString());
            startWarning(player, slotIndex);
        }
    }

    /**
     * Démarre le warning de 5 secondes (100 ticks)
     */
    private static void startWarning(ServerPlayer player, int slotIndex) {
        long startTime = player.level().getGameTime();

        activeWarnings.put(player.getUUID(), new WarningInfo(startTime, slotIndex));

        // Envoyer le paquet réseau au client pour afficher le warning
        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ForceVortexWarningPacket(true, 5) // active=true, 5 secondes
        );
    }

    /**
     * Force l'ouverture du vortex immédiatement
     */
    private static void forceVortexOpening(ServerPlayer player, ItemStack timerStack) {
        // The pending return is cleared first, so an earlier scheduled return cannot fire while
        // the forced vortex is open.
        DimensionManager.clearScheduledReturn(player);

        // IMPORTANT: Désactiver proprement le timer ET marquer comme forced vortex
        CompoundTag tag = timerStack.getOrCreateTag();
        tag.getBoolean("IsActive");
        tag.putBoolean("IsActive", false);
        // This flag lets swapTimerToDamaged find this exact stack later, even if it has moved to
        // another slot before the vortex is traversed. It must be written before the onSwing call
        // below.
        tag.putBoolean("IsForcedVortex", true);

        // Reset ReturnDimension sur la position actuelle
        tag.putString("ReturnDimension", player.level().dimension().location().toString());
        tag.putDouble("ReturnX", player.getX());
        tag.putDouble("ReturnY", player.getY());
        tag.putDouble("ReturnZ", player.getZ());

        SlidersMod.LOGGER.info("Force vortex: Reset return coordinates to current position");

        UUID playerId = player.getUUID();
        // The warning entry is removed here as well as by the caller, so the next swing after a
        // forced opening starts a new countdown.
        activeWarnings.remove(playerId);

        // IMPORTANT: Envoyer le paquet de cancel AVANT d'ouvrir le vortex
        // pour garantir que le HUD disparaît
        ServerLevel serverLevel = (ServerLevel) player.level();

        // Envoyer le cancel IMMÉDIATEMENT
        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ForceVortexWarningPacket(false, 0)
        );
        SlidersMod.LOGGER.info("Sent immediate HUD cancel packet before vortex opening");

        // Appeler le onSwing correspondant au type de timer
        if (timerStack.getItem() instanceof UpgradedLoganTimerTier1Item) {
            SlidersMod.LOGGER.info("Force vortex: Calling UpgradedLoganTimerTier1Item.onSwing()");
            UpgradedLoganTimerTier1Item.onSwing(player, timerStack, player.level());
        } else if (timerStack.getItem() instanceof UpgradedLoganTimerTier2Item) {
            SlidersMod.LOGGER.info("Force vortex: Calling UpgradedLoganTimerTier2Item.onSwing()");
            UpgradedLoganTimerTier2Item.onSwing(player, timerStack, player.level());
        } else if (timerStack.getItem() instanceof UpgradedLoganTimerTier3Item) {
            SlidersMod.LOGGER.info("Force vortex: Calling UpgradedLoganTimerTier3Item.onSwing()");
            UpgradedLoganTimerTier3Item.onSwing(player, timerStack, player.level());
        } else if (timerStack.getItem() instanceof ExodusTimerItem) {
            SlidersMod.LOGGER.info("Force vortex: Calling ExodusTimerItem.onSwing()");
            // IMPORTANT: Remettre la seed à vide pour forcer le mode RANDOM en force vortex
            ExodusTimerItem.setConfiguredSeed(timerStack, "");
            ExodusTimerItem.onSwing(player, timerStack, player.level());
        } else if (timerStack.getItem() instanceof EgyptianTimerItem) {
            SlidersMod.LOGGER.info("Force vortex: Calling EgyptianTimerItem.onSwing()");
            EgyptianTimerItem.onSwing(player, timerStack, player.level());
        } else if (timerStack.getItem() instanceof LoganTimerItem) {
            SlidersMod.LOGGER.info("Force vortex: Calling LoganTimerItem.onSwing()");
            LoganTimerItem.onSwing(player, timerStack, player.level());
        } else if (timerStack.getItem() instanceof CustomTimerItem) {
            SlidersMod.LOGGER.info("Force vortex: Calling CustomTimerItem.onSwing()");
            CustomTimerItem.onSwing(player, timerStack, player.level());
        } else {
            // Fallback vers l'original si type inconnu
            SlidersMod.LOGGER.info("Force vortex: Calling OriginalTimerItem.onSwing()");
            OriginalTimerItem.onSwing(player, timerStack, player.level());
        }

        // Continuer à envoyer le paquet de cancel sur plusieurs ticks
        // pour s'assurer qu'il persiste à travers les paquets de vortex
        for (int i = 1; i <= 15; i++) {
            int delay = i;
            serverLevel.getServer().m_6937_(new TickTask(serverLevel.getServer().m_129921_() + delay, () -> {
                ModNetworking.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new ForceVortexWarningPacket(false, 0)
                );
                if (delay == 1 || delay == 5 || delay == 15) {
                    SlidersMod.LOGGER.info("Sent HUD cancel packet (attempt {})", delay);
                }
            }));
        }

        SlidersMod.LOGGER.info("Force vortex opened, burnout will trigger on traversal");
        player.displayClientMessage(Component.literal("Vortex forced! Timer will be damaged when you traverse it..."), true);
    }

    /**
     * Exécute le burnout instantané après la traversée forcée
     */
    public static void executeInstantBurnout(ServerPlayer player, ItemStack timerStack) {
        SlidersMod.LOGGER.info("Executing INSTANT burnout for player {} after forced vortex traversal",
                player.getName().getString());

        // Clear les scheduled returns pour empêcher récupération timer original
        // Le joueur DOIT utiliser le timer cassé pour rentrer
        DimensionManager.clearScheduledReturn(player);
        SlidersMod.LOGGER.info("Cleared scheduled return - player must use damaged timer to escape!");

        // Jouer le son de burnout
        player.level().playSound(
                null,
                player.blockPosition(),
                ModSounds.TIMER_BURNOUT.get(),
                SoundSource.PLAYERS,
                1.5f,
                1.0f
        );

        // Supprimer l'original et donner le damaged
        swapTimerToDamaged(player, timerStack);

        // Programmer les particules pour 2 secondes (40 ticks)
        ServerLevel level = (ServerLevel) player.level();
        long currentTime = level.getGameTime();

        // burnoutTime is set to now and soundPlayed to true because the sound has just played
        // above. With 20 ticks per second, an end of now + 40 gives two seconds of smoke. Putting
        // the entry replaces any earlier one for this player.
        BurnoutInfo info = new BurnoutInfo(currentTime);
        info.soundPlayed = true;
        info.particleEndTime = currentTime + 40; // 2 secondes de particules
        scheduledBurnouts.put(player.getUUID(), info);

        SlidersMod.LOGGER.info("Instant burnout executed! Particles scheduled for 2 seconds.");
    }

    /**
     * Programme les particules de burnout
     * IMPORTANT: Ne joue PAS le son
     */
    public static void scheduleBurnoutParticles(UUID playerId, long particleEndTime) {
        // A burnoutTime of 0 together with soundPlayed true marks this entry as particles only.
        // Any existing entry for the player is replaced.
        BurnoutInfo info = new BurnoutInfo(0); // 0 car le burnout a déjà eu lieu
        info.soundPlayed = true;
        info.particleEndTime = particleEndTime;
        scheduledBurnouts.put(playerId, info);

        SlidersMod.LOGGER.info("Burnout particles scheduled for player {} until {}", playerId, particleEndTime);
    }

    /**
     * OBSOLETE: ne fait que logger un avertissement
     */
    @Deprecated
    public static void scheduleBurnoutAfterForcedTraversal(UUID playerId, long currentGameTime) {
        SlidersMod.LOGGER.warn("scheduleBurnoutAfterForcedTraversal called but obsolete! Use executeInstantBurnout instead.");
    }

    /**
     * Appelé à chaque tick du serveur
     */
    public static void tick(ServerLevel level) {
        // Warnings run before burnouts, and both use the game time of the level passed in.
        long currentTime = level.getGameTime();

        // === GESTION DES WARNINGS (5 secondes) ===
        tickWarnings(level, currentTime);

        // === GESTION DES BURNOUTS (particules) ===
        tickBurnouts(level, currentTime);
    }

    /**
     * Gère les warnings de 5 secondes
     */
    private static void tickWarnings(ServerLevel level, long currentTime) {
        Iterator<Map.Entry<UUID, WarningInfo>> iterator = activeWarnings.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, WarningInfo> entry = iterator.next();
            UUID playerId = entry.getKey();
            WarningInfo info = entry.getValue();

            // If the player is not online, the entry is dropped instead of being kept for a later
            // login. The iterator's own remove avoids a ConcurrentModificationException while
            // looping.
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerId);
            if (player == null) {
                iterator.remove();
                continue;
            }

            long elapsed = currentTime - info.startTime;
            long secondsLeft = 5 - (elapsed / 20);

            // Mettre à jour toutes les secondes
            if (elapsed % 20 == 0 && secondsLeft >= 0) {
                ModNetworking.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new ForceVortexWarningPacket(true, (int) secondsLeft)
                );
            }

            // Warning terminé (5 secondes)
            if (elapsed >= 100) {
                ModNetworking.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new ForceVortexWarningPacket(false, 0)
                );
                iterator.remove();
                player.displayClientMessage(Component.literal("§aForce vortex canceled."), true);
            }
        }
    }

    /**
     * Gère les burnouts programmés (particules)
     */
    private static void tickBurnouts(ServerLevel level, long currentTime) {
        Iterator<Map.Entry<UUID, BurnoutInfo>> iterator = scheduledBurnouts.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, BurnoutInfo> entry = iterator.next();
            UUID playerId = entry.getKey();
            BurnoutInfo info = entry.getValue();

            // An offline player's particles are dropped here the same way as warnings.
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerId);
            if (player == null) {
                iterator.remove();
                continue;
            }

            // Spawner particules si actif
            if (info.particleEndTime > 0 && currentTime < info.particleEndTime) {
                spawnSmokeParticles(player);
            }

            // Arrêter particules une fois la fin atteinte
            if (info.particleEndTime > 0 && currentTime >= info.particleEndTime) {
                iterator.remove();
                SlidersMod.LOGGER.info("Burnout particles finished for player {}", playerId);
            }
        }
    }

    /**
     * Spawne des particules de fumée autour du joueur
     */
    private static void spawnSmokeParticles(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.level();
        double x = player.getX();
        double y = player.getY() + 1.2; // Hauteur joueur
        double z = player.getZ();

        // Spawner plusieurs particules de fumée
        for (int i = 0; i < 3; i++) {
            double offsetX = (Math.random() - 0.5) * 0.3;
            double offsetY = Math.random() * 0.3;
            double offsetZ = (Math.random() - 0.5) * 0.3;

            level.sendParticles(
                    ParticleTypes.SMOKE,
                    x + offsetX,
                    y + offsetY,
                    z + offsetZ,
                    1,
                    0.0, 0.05, 0.0,
                    0.01
            );
        }
    }

    /**
     * Remplace le timer originel par sa version cassée
     */
    private static void swapTimerToDamaged(ServerPlayer player, ItemStack timerStack) {
        // Chercher le timer dans l'inventaire du joueur avec marqueur IsForcedVortex
        int timerSlot = -1;
        String timerType = null;
        ItemStack foundTimer = null;

        // Chercher dans l'inventaire principal
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            ItemStack stack = player.getInventory().items.get(i);
            if (stack.isEmpty()) continue;

            CompoundTag tag = stack.getOrCreateTag();

            // Vérifier si c'est le timer marqué IsForcedVortex
            if (tag.getBoolean("IsForcedVortex")) {
                foundTimer = stack;
                timerSlot = i;
                SlidersMod.LOGGER.info("Found timer with IsForcedVortex flag at slot {}", i);
                break;
            }
        }

        // Chercher dans l'off-hand si pas trouvé
        if (foundTimer == null) {
            ItemStack offhand = player.getInventory().offhand.get(0);
            if (!offhand.isEmpty() && offhand.getOrCreateTag().getBoolean("IsForcedVortex")) {
                foundTimer = offhand;
                // Slot 40 is the inventory's off-hand index for setItem, so the same replacement
                // call below covers main-inventory slots 0 to 35 and the off-hand.
                timerSlot = 40;
                SlidersMod.LOGGER.info("Found timer with IsForcedVortex flag in off-hand");
            }
        }

        // Si pas trouvé avec le flag, utiliser le fallback (par type exact + IsActive)
        if (foundTimer == null) {
            String expectedType = determineTimerType(timerStack);
            SlidersMod.LOGGER.warn("IsForcedVortex flag not found, fallback search for type: {}", expectedType);

            for (int i = 0; i < player.getInventory().items.size(); i++) {
                ItemStack stack = player.getInventory().items.get(i);
                if (stack.isEmpty()) continue;

                String stackType = determineTimerType(stack);
                if (stackType.equals(expectedType)) {
                    CompoundTag tag = stack.getOrCreateTag();
                    if (tag.getBoolean("IsActive")) {
                        foundTimer = stack;
                        timerSlot = i;
                        SlidersMod.LOGGER.info("Fallback: Found {} at slot {}", expectedType, i);
                        break;
                    }
                }
            }

            if (foundTimer == null) {
                ItemStack offhand = player.getInventory().offhand.get(0);
                if (!offhand.isEmpty()) {
                    String stackType = determineTimerType(offhand);
                    if (stackType.equals(expectedType) && offhand.getOrCreateTag().getBoolean("IsActive")) {
                        foundTimer = offhand;
                        timerSlot = 40;
                        SlidersMod.LOGGER.info("Fallback: Found {} in off-hand", expectedType);
                    }
                }
            }
        }

        // Si trouvé, utiliser l'ItemStack trouvé
        if (foundTimer != null) {
            timerType = determineTimerType(foundTimer);
            // timerStack is rebound to the stack actually found, so the tier coordinates and the
            // Custom NBT copy below come from the inventory item, not from the caller's reference.
            timerStack = foundTimer; // Utiliser l'ItemStack trouvé
        } else {
            SlidersMod.LOGGER.warn("Could not find timer to damage!");
        }

        // Both a type and a slot are needed, and they are only set together when a stack was
        // found. Otherwise nothing in the inventory changes.
        if (timerType != null && timerSlot >= 0) {
            SlidersMod.LOGGER.info("Found timer at slot {} for burnout (Type={})", timerSlot, timerType);

            ItemStack damagedTimer;

            switch (timerType) {
                case "logan":
                    damagedTimer = new ItemStack(ModItems.LOGAN_TIMER_DAMAGED.get());
                    LoganTimerDamagedItem.initializeDamagedTimer(damagedTimer, player.level());
                    SlidersMod.LOGGER.info("Created damaged LOGAN timer");
                    break;

                case "upgraded_tier1":
                    // Récupérer les coordonnées configurées du timer original AVANT de créer le damaged
                    int tier1X = timerStack.getOrCreateTag().getInt("ConfiguredX");
                    int tier1Z = timerStack.getOrCreateTag().getInt("ConfiguredZ");

                    damagedTimer = new ItemStack(ModItems.UPGRADED_LOGAN_TIMER_TIER1_DAMAGED.get());
                    UpgradedLoganTimerTier1DamagedItem.initializeDamagedTimer(damagedTimer, player.level(), tier1X, tier1Z);
                    SlidersMod.LOGGER.info("Created damaged UPGRADED LOGAN TIER 1 timer");
                    break;

                case "upgraded_tier2":
                    // Récupérer les coordonnées configurées du timer original AVANT de créer le damaged
                    int tier2X = timerStack.getOrCreateTag().getInt("ConfiguredX");
                    int tier2Z = timerStack.getOrCreateTag().getInt("ConfiguredZ");

                    damagedTimer = new ItemStack(ModItems.UPGRADED_LOGAN_TIMER_TIER2_DAMAGED.get());
                    UpgradedLoganTimerTier2DamagedItem.initializeDamagedTimer(damagedTimer, player.level(), tier2X, tier2Z);
                    SlidersMod.LOGGER.info("Created damaged UPGRADED LOGAN TIER 2 timer");
                    break;

                case "upgraded_tier3":
                    // Récupérer les coordonnées configurées du timer original AVANT de créer le damaged
                    int tier3X = timerStack.getOrCreateTag().getInt("ConfiguredX");
                    int tier3Z = timerStack.getOrCreateTag().getInt("ConfiguredZ");

                    damagedTimer = new ItemStack(ModItems.UPGRADED_LOGAN_TIMER_TIER3_DAMAGED.get());
                    UpgradedLoganTimerTier3DamagedItem.initializeDamagedTimer(damagedTimer, player.level(), tier3X, tier3Z);
                    SlidersMod.LOGGER.info("Created damaged UPGRADED LOGAN TIER 3 timer");
                    break;

                case "exodus":
                    // Exodus: SEED VIDE (mode random)
                    // pour que le timer cassé fasse des sauts aléatoires
                    damagedTimer = new ItemStack(ModItems.EXODUS_TIMER_DAMAGED.get());
                    // An empty seed here matches the seed cleared in forceVortexOpening, so the
                    // damaged Exodus timer does random jumps.
                    ExodusTimerDamagedItem.initializeDamagedTimer(damagedTimer, player.level(), ""); // SEED VIDE
                    SlidersMod.LOGGER.info("Created damaged EXODUS timer with EMPTY seed (forced vortex = random jumps)");
                    break;

                case "egyptian":
                    damagedTimer = new ItemStack(ModItems.EGYPTIAN_TIMER_DAMAGED.get());
                    EgyptianTimerDamagedItem.initializeDamagedTimer(damagedTimer, player.level());
                    SlidersMod.LOGGER.info("Created damaged EGYPTIAN timer");
                    break;

                case "custom":
                    // IMPORTANT: Copier les NBT du timer custom original pour préserver ConfiguredX/Z
                    damagedTimer = new ItemStack(ModItems.CUSTOM_TIMER_DAMAGED.get());
                    // The whole tag is copied, including the IsActive, IsForcedVortex and Return*
                    // keys written in forceVortexOpening. Only what initializeDamagedTimer then
                    // writes replaces them.
                    if (timerStack.hasTag()) { // If original had NBT (like ConfiguredX/Z)
                        SlidersMod.LOGGER.info("Original Custom Timer NBT before damage: {}", timerStack.getTag());
                        damagedTimer.setTag(timerStack.getTag().copy());
                        SlidersMod.LOGGER.info("Damaged Custom Timer NBT after copy: {}", damagedTimer.getTag());
                    }
                    // Initialize damaged properties on top of copied NBT
                    CustomTimerDamagedItem.initializeDamagedTimer(damagedTimer, player.level());
                    SlidersMod.LOGGER.info("Created damaged CUSTOM timer (preserved NBT)");
                    break;

                default: // Original
                    damagedTimer = new ItemStack(ModItems.ORIGINAL_TIMER_DAMAGED.get());
                    OriginalTimerDamagedItem.initializeDamagedTimer(damagedTimer, player.level());
                    SlidersMod.LOGGER.info("Created damaged ORIGINAL timer");
                    break;
            }

            // Remplacer le timer
            player.getInventory().setItem(timerSlot, damagedTimer);

            // Message au joueur
            player.displayClientMessage(
                    Component.literal("Timer has been DAMAGED! Random jumps from now on."),
                    false
            );

            SlidersMod.LOGGER.info("Timer swapped to damaged for player {} (Type: {})",
                    player.getName().getString(), timerType);

        } else {
            SlidersMod.LOGGER.warn("Could not find timer {} in inventory or could not determine type!",
                    timerStack.getItem());
        }
    }

    /**
     * Vérifie si un joueur a un warning actif
     */
    public static boolean hasActiveWarning(UUID playerId) {
        return activeWarnings.containsKey(playerId);
    }

    /**
     * Annule le warning actif d'un joueur
     */
    public static void cancelWarningForPlayer(UUID playerId, MinecraftServer server) {
        // Cancel packets are sent only if a warning was actually removed. Five hide packets are
        // queued, all sent to the player looked up once here.
        if (activeWarnings.remove(playerId) != null) {
            SlidersMod.LOGGER.info("Canceled warning for player {}", playerId);

            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player != null) {
                // Spammer le cancel sur 5 ticks pour s'assurer qu'il arrive après le vortex
                for (int i = 0; i < 5; i++) {
                    final int delay = i;
                    server.m_6937_(new TickTask(server.m_129921_() + delay, () -> {
                        ModNetworking.CHANNEL.send(
                                PacketDistributor.PLAYER.with(() -> player),
                                new ForceVortexWarningPacket(false, 0)
                        );
                    }));
                }
            }
        }
    }

    /**
     * Détermine le type de timer à partir de l'ItemStack
     * @return "original", "logan", "exodus", "egyptian", "custom", "upgraded_tier1", "upgraded_tier2", "upgraded_tier3", ou "unknown"
     */
    private static String determineTimerType(ItemStack stack) {
        // Each upgraded tier is tested before LoganTimerItem. If a tier is a LoganTimerItem
        // subtype, moving the Logan test above it would label it "logan", and the burnout would
        // hand out the wrong damaged item.
        if (stack.getItem() instanceof UpgradedLoganTimerTier1Item) {
            return "upgraded_tier1";
        } else if (stack.getItem() instanceof UpgradedLoganTimerTier2Item) {
            return "upgraded_tier2";
        } else if (stack.getItem() instanceof UpgradedLoganTimerTier3Item) {
            return "upgraded_tier3";
        } else if (stack.getItem() instanceof LoganTimerItem) {
            return "logan";
        } else if (stack.getItem() instanceof ExodusTimerItem) {
            return "exodus";
        } else if (stack.getItem() instanceof EgyptianTimerItem) {
            return "egyptian";
        } else if (stack.getItem() instanceof CustomTimerItem) {
            return "custom";
        } else if (stack.getItem() instanceof OriginalTimerItem) {
            return "original";
        }
        return "unknown";
    }
}
