/*
 * Applies a duration in seconds, sent by the client, to an Egyptian timer held by the sender.
 * After storing the value it grants achievements by threshold. It then sends the player a
 * confirmation whose time text comes from formatTime.
 */
package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.advancements.AchievementManager;
import com.melvelio.slidersmod.item.EgyptianTimerItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from client to server to configure an Egyptian timer's time in seconds.
 */
public class EgyptianTimerConfigPacket {

    private final long configuredSeconds;

    public EgyptianTimerConfigPacket(long configuredSeconds) {
        this.configuredSeconds = configuredSeconds;
    }

    public static void encode(EgyptianTimerConfigPacket packet, FriendlyByteBuf buffer) {
        buffer.writeLong(packet.configuredSeconds);
    }

    public static EgyptianTimerConfigPacket decode(FriendlyByteBuf buffer) {
        return new EgyptianTimerConfigPacket(buffer.readLong());
    }

    public static void handle(EgyptianTimerConfigPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            ItemStack mainHand = player.m_21205_();
            ItemStack offHand = player.m_21206_();

            // The stack bound to mainHand is preferred. If neither holds an EgyptianTimerItem,
            // timerStack stays null and the packet has no effect, with no message sent.
            ItemStack timerStack = null;
            if (mainHand.m_41720_() instanceof EgyptianTimerItem) {
                timerStack = mainHand;
            } else if (offHand.m_41720_() instanceof EgyptianTimerItem) {
                timerStack = offHand;
            }

            if (timerStack != null) {
                // The time is stored before any achievement check, so achievements never fire for
                // a packet that did not update a timer.
                EgyptianTimerItem.setConfiguredTime(timerStack, packet.configuredSeconds);

                // Check for achievement triggers
                if (packet.configuredSeconds == 69L) {
                    AchievementManager.trigger69SecondTimer(player);
                }
                // The thresholds are strict and independent. A value of 3600 triggers neither,
                // 3601 triggers only this one, and 90000 passes both this check and the next.
                if (packet.configuredSeconds > 3600L) {
                    AchievementManager.triggerGoodLuckWithThat(player);
                }
                if (packet.configuredSeconds > 86400L) {
                    AchievementManager.triggerMrPatience(player);
                }

                player.m_5661_(Component.m_237113_("§aEgyptian Timer configured: " +
                        formatTime(packet.configuredSeconds)), true);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Units are shown only from the largest nonzero one down. For example, 3725 gives hours 1,
     * minutes 2 and seconds 5, printed as 01h 02m 05s. A value of 125 prints 02m 05s, and 0 prints
     * 00s.
     */
    private static String formatTime(long totalSeconds) {
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format("%02dh %02dm %02ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            return String.format("%02dm %02ds", minutes, seconds);
        } else {
            return String.format("%02ds", seconds);
        }
    }
}
