/*
 * Carries an X, a Z and a duration from client to server and stores them on an upgraded timer the
 * sender is holding. The three values go on the wire in a fixed order and are read back in that
 * same order. On the main server thread, the handler finds the first tier 1, 2 or 3 stack, main
 * hand before off hand. It writes all three values through that tier's static setters. Only when a
 * stack was actually updated does it check the duration against three thresholds for achievements
 * and send the player a confirmation that uses formatTime.
 */
package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.advancements.AchievementManager;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3Item;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class UpgradedLoganTimerConfigPacket {
    private final int configuredX;
    private final int configuredZ;
    private final long configuredTime;

    public UpgradedLoganTimerConfigPacket(int configuredX, int configuredZ, long configuredTime) {
        this.configuredX = configuredX;
        this.configuredZ = configuredZ;
        this.configuredTime = configuredTime;
    }

    /**
     * Wire layout is int X, int Z, then long duration, 16 bytes in all; decode must read in
     * exactly this order or the fields shift into one another.
     */
    public static void encode(UpgradedLoganTimerConfigPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.configuredX);
        buffer.writeInt(packet.configuredZ);
        buffer.writeLong(packet.configuredTime);
    }

    /**
     * Java evaluates constructor arguments left to right, so the two int reads fill X then Z,
     * matching the write order in encode.
     */
    public static UpgradedLoganTimerConfigPacket decode(FriendlyByteBuf buffer) {
        return new UpgradedLoganTimerConfigPacket(
            buffer.readInt(),
            buffer.readInt(),
            buffer.readLong()
        );
    }

    public static void handle(UpgradedLoganTimerConfigPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> {
            ServerPlayer player = contextSupplier.get().getSender();
            if (player != null) {
                ItemStack mainHand = player.m_21205_();
                ItemStack offHand = player.m_21206_();

                // Check both hands for Upgraded Logan Timer items (all tiers)
                ItemStack upgradedTimer = null;
                // Six branches cover main-hand tiers 1 to 3, then off-hand tiers 1 to 3. The first
                // match is the only stack written, even if both hands hold upgraded timers. Any
                // other held item, including the damaged and non-upgraded timers, matches none of
                // them.
                if (mainHand.m_41720_() instanceof UpgradedLoganTimerTier1Item) {
                    upgradedTimer = mainHand;
                    UpgradedLoganTimerTier1Item.setConfiguredX(upgradedTimer, packet.configuredX);
                    UpgradedLoganTimerTier1Item.setConfiguredZ(upgradedTimer, packet.configuredZ);
                    UpgradedLoganTimerTier1Item.setConfiguredTime(upgradedTimer, packet.configuredTime);
                } else if (mainHand.m_41720_() instanceof UpgradedLoganTimerTier2Item) {
                    upgradedTimer = mainHand;
                    UpgradedLoganTimerTier2Item.setConfiguredX(upgradedTimer, packet.configuredX);
                    UpgradedLoganTimerTier2Item.setConfiguredZ(upgradedTimer, packet.configuredZ);
                    UpgradedLoganTimerTier2Item.setConfiguredTime(upgradedTimer, packet.configuredTime);
                } else if (mainHand.m_41720_() instanceof UpgradedLoganTimerTier3Item) {
                    upgradedTimer = mainHand;
                    UpgradedLoganTimerTier3Item.setConfiguredX(upgradedTimer, packet.configuredX);
                    UpgradedLoganTimerTier3Item.setConfiguredZ(upgradedTimer, packet.configuredZ);
                    UpgradedLoganTimerTier3Item.setConfiguredTime(upgradedTimer, packet.configuredTime);
                } else if (offHand.m_41720_() instanceof UpgradedLoganTimerTier1Item) {
                    // The off hand is considered only when the main hand holds none of the three
                    // upgraded tiers.
                    upgradedTimer = offHand;
                    UpgradedLoganTimerTier1Item.setConfiguredX(upgradedTimer, packet.configuredX);
                    UpgradedLoganTimerTier1Item.setConfiguredZ(upgradedTimer, packet.configuredZ);
                    UpgradedLoganTimerTier1Item.setConfiguredTime(upgradedTimer, packet.configuredTime);
                } else if (offHand.m_41720_() instanceof UpgradedLoganTimerTier2Item) {
                    upgradedTimer = offHand;
                    UpgradedLoganTimerTier2Item.setConfiguredX(upgradedTimer, packet.configuredX);
                    UpgradedLoganTimerTier2Item.setConfiguredZ(upgradedTimer, packet.configuredZ);
                    UpgradedLoganTimerTier2Item.setConfiguredTime(upgradedTimer, packet.configuredTime);
                } else if (offHand.m_41720_() instanceof UpgradedLoganTimerTier3Item) {
                    upgradedTimer = offHand;
                    UpgradedLoganTimerTier3Item.setConfiguredX(upgradedTimer, packet.configuredX);
                    UpgradedLoganTimerTier3Item.setConfiguredZ(upgradedTimer, packet.configuredZ);
                    UpgradedLoganTimerTier3Item.setConfiguredTime(upgradedTimer, packet.configuredTime);
                }

                // upgradedTimer is null when nothing was written, so no achievement is triggered
                // and no message is sent.
                if (upgradedTimer != null) {
                    // Trigger achievements
                    if (packet.configuredTime == 69L) {
                        // Only a duration of exactly 69 triggers this one.
                        AchievementManager.trigger69SecondTimer(player);
                    }
                    // The test is strictly greater, so 3600 itself does not count. The checks are
                    // independent: a duration of 90000 passes both this one and the next, granting
                    // two achievements from one packet.
                    if (packet.configuredTime > 3600L) { // 3600 seconds = 1 hour
                        AchievementManager.triggerGoodLuckWithThat(player);
                    }
                    if (packet.configuredTime > 86400L) { // 86400 seconds = 24 hours
                        AchievementManager.triggerMrPatience(player);
                    }

                    // Send success message with formatted time
                    String timeStr = formatTime(packet.configuredTime);
                    // The message is built from the values as they arrived in the packet, with the
                    // duration passed through formatTime.
                    player.m_5661_(Component.m_237113_(
                        "§aTimer configured: X=" + packet.configuredX +
                        ", Z=" + packet.configuredZ +
                        ", Duration: " + timeStr
                    ), true);
                }
            }
        });
        // Marked handled as soon as the work is queued, before the lambda runs.
        contextSupplier.get().setPacketHandled(true);
    }

    /**
     * Formats time in seconds to a human-readable format with leading zeros
     * Examples: "30s", "01m 00s", "05h 30m 00s"
     */
    private static String formatTime(long totalSeconds) {
        // Days are not split out: 3661 gives 1, 1, 1 and "01h 01m 01s", while 90000 gives 25, 0, 0
        // and "25h 00m 00s".
        long hours = totalSeconds / 3600;           // Extract hours (full days count as hours)
        long minutes = (totalSeconds % 3600) / 60;  // Extract minutes
        long seconds = totalSeconds % 60;           // Extract seconds

        // The largest nonzero unit picks the format: 45 gives "45s" and 60 gives "01m 00s". A
        // negative total such as -30 leaves hours and minutes at 0 and seconds at -30, producing
        // "-30s".
        if (hours > 0) {
            return String.format("%02dh %02dm %02ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            return String.format("%02dm %02ds", minutes, seconds);
        } else {
            return String.format("%02ds", seconds);
        }
    }
}
