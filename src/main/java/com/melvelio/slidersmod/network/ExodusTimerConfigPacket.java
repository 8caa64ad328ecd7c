/*
 * Configures an Exodus Timer held by the sender with a destination seed and a duration in seconds.
 * A non-empty seed must pass three checks in order before both values are written: its format, its
 * presence in the server's DimensionSeedRegistry, and its presence among the seeds already stored
 * on this timer. An empty seed stores only the duration, in Random Dimension mode. Both paths
 * trigger the same duration achievements and report back to the player using formatTime.
 */
package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.advancements.AchievementManager;
import com.melvelio.slidersmod.item.ExodusTimerItem;
import com.melvelio.slidersmod.system.DimensionSeedRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from client to server to configure an Exodus Timer's target seed and duration.
 */
public class ExodusTimerConfigPacket {

    /**
     * An empty string selects Random Dimension mode instead of being validated as a seed.
     */
    private final String configuredSeed;
    private final long configuredTime;

    public ExodusTimerConfigPacket(String configuredSeed, long configuredTime) {
        this.configuredSeed = configuredSeed;
        this.configuredTime = configuredTime;
    }

    /**
     * The seed is written before the long, and decode reads them back in that order.
     */
    public static void encode(ExodusTimerConfigPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.configuredSeed);
        buffer.writeLong(packet.configuredTime);
    }

    public static ExodusTimerConfigPacket decode(FriendlyByteBuf buffer) {
        return new ExodusTimerConfigPacket(buffer.m_130277_(), buffer.readLong());
    }

    public static void handle(ExodusTimerConfigPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            ItemStack mainHand = player.m_21205_();
            ItemStack offHand = player.m_21206_();

            // The stack bound to mainHand wins. With no Exodus Timer in either, nothing changes
            // and no message is sent.
            ItemStack timerStack = null;
            if (mainHand.m_41720_() instanceof ExodusTimerItem) {
                timerStack = mainHand;
            } else if (offHand.m_41720_() instanceof ExodusTimerItem) {
                timerStack = offHand;
            }

            if (timerStack != null) {
                // If seed is empty, allow setting time-only (Random Dimension mode)
                if (!packet.configuredSeed.isEmpty()) {
                    // Validate seed format
                    if (!DimensionSeedRegistry.isValidSeedFormat(packet.configuredSeed)) {
                        player.m_5661_(Component.m_237113_("§cInvalid seed format! Must be 8 digits."), true);
                        // Each failed check messages the player and returns from the queued
                        // lambda, leaving the timer's seed and time as they were.
                        return;
                    }

                    // Check if seed exists in registry
                    DimensionSeedRegistry registry = DimensionSeedRegistry.get(player.m_20194_());
                    // Only seeds the server's registry already knows pass this check; a
                    // well-formed seed that was never registered stops here.
                    if (!registry.isValidSeed(packet.configuredSeed)) {
                        player.m_5661_(Component.m_237113_("§cDimension seed not found! This seed does not exist yet."), true);
                        return;
                    }

                    // Check if seed is in this timer's storage (must be copied via Quantum Relocator first)
                    if (!ExodusTimerItem.hasStoredSeed(timerStack, packet.configuredSeed)) {
                        // The two earlier checks are server-wide, but this one is per stack: the
                        // seed must already be in this timer's own stored seeds.
                        player.m_5661_(Component.m_237113_("§cSeed not stored in this timer. Use a Quantum Relocator to copy it into this timer."), true);
                        return;
                    }

                    // Set the configured seed and time
                    ExodusTimerItem.setConfiguredSeed(timerStack, packet.configuredSeed);
                    // Seed and time are written together only after every check passes, so a
                    // rejected packet never changes the duration either.
                    ExodusTimerItem.setConfiguredTime(timerStack, packet.configuredTime);

                    // Check for achievement triggers
                    if (packet.configuredTime == 69L) AchievementManager.trigger69SecondTimer(player);
                    // These are the same strict thresholds as in the random-mode branch; for
                    // example, 90000 seconds passes both the 3600 and the 86400 checks.
                    if (packet.configuredTime > 3600L) AchievementManager.triggerGoodLuckWithThat(player);
                    if (packet.configuredTime > 86400L) AchievementManager.triggerMrPatience(player);

                    // Get destination info for display
                    DimensionSeedRegistry.SeedDestination destination = registry.getDestination(packet.configuredSeed);
                    player.m_5661_(Component.m_237113_("§aTimer configured! Seed: " + packet.configuredSeed +
                            " | Duration: " + formatTime(packet.configuredTime) +
                            " | Destination: " + destination.dimension.m_135782_()), true);
                } else {
                    // Time-only configuration (Random Dimension mode)
                    ExodusTimerItem.setConfiguredSeed(timerStack, "");
                    // The empty seed is stored explicitly, so a seed set by an earlier packet is
                    // cleared.
                    ExodusTimerItem.setConfiguredTime(timerStack, packet.configuredTime);

                    // Check for achievement triggers
                    if (packet.configuredTime == 69L) AchievementManager.trigger69SecondTimer(player);
                    if (packet.configuredTime > 3600L) AchievementManager.triggerGoodLuckWithThat(player);
                    if (packet.configuredTime > 86400L) AchievementManager.triggerMrPatience(player);

                    player.m_5661_(Component.m_237113_("§aTimer configured! Duration: " +
                            formatTime(packet.configuredTime) + " | Mode: Random Dimension"), true);
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Always prints days followed by zero-padded hours, minutes and seconds. For example, 90061
     * gives days 1, hours 3661/3600 = 1, minutes 61/60 = 1 and seconds 1, shown as 1d 01:01:01. A
     * value of 59 shows 0d 00:00:59.
     */
    private static String formatTime(long totalSeconds) {
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format("%dd %02d:%02d:%02d", days, hours, minutes, seconds);
    }
}
