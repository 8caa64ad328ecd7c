/*
 * Sends a timer length in seconds from client to server, stores it on a timer the sender holds,
 * grants achievements for some lengths and sends the length back as formatted text. handle checks
 * the main hand and then the off-hand for an OriginalTimerItem, LoganTimerItem or CustomTimerItem.
 * It calls that class's static setConfiguredTime on the first stack that matches. If neither hand
 * matches, nothing is stored, no achievement is checked and no message is sent. formatTime builds
 * the confirmation text.
 */
package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.advancements.AchievementManager;
import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.item.LoganTimerItem;
import com.melvelio.slidersmod.item.OriginalTimerItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class TimerConfigPacket {
    private final long configuredSeconds;
    
    public TimerConfigPacket(long configuredSeconds) {
        this.configuredSeconds = configuredSeconds;
    }
    
    public static void encode(TimerConfigPacket packet, FriendlyByteBuf buffer) {
        buffer.writeLong(packet.configuredSeconds);
    }
    
    public static TimerConfigPacket decode(FriendlyByteBuf buffer) {
        return new TimerConfigPacket(buffer.readLong());
    }
    
    public static void handle(TimerConfigPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                // Try to configure main hand first, then off hand
                ItemStack mainHand = player.m_21205_();
                ItemStack offHand = player.m_21206_();

                ItemStack timerStack = null;
                // The main hand wins when both hands hold a timer, so at most one stack is changed
                // per packet.
                if (mainHand.m_41720_() instanceof OriginalTimerItem ||
                    mainHand.m_41720_() instanceof LoganTimerItem ||
                    mainHand.m_41720_() instanceof CustomTimerItem) {
                    timerStack = mainHand;
                } else if (offHand.m_41720_() instanceof OriginalTimerItem ||
                    offHand.m_41720_() instanceof LoganTimerItem ||
                    offHand.m_41720_() instanceof CustomTimerItem) {
                    timerStack = offHand;
                }

                if (timerStack != null) {
                    // A second type test picks which class's setConfiguredTime to call, checking
                    // the three classes in the same order as the hand checks.
                    if (timerStack.m_41720_() instanceof OriginalTimerItem) {
                        OriginalTimerItem.setConfiguredTime(timerStack, packet.configuredSeconds);
                    } else if (timerStack.m_41720_() instanceof LoganTimerItem) {
                        LoganTimerItem.setConfiguredTime(timerStack, packet.configuredSeconds);
                    } else if (timerStack.m_41720_() instanceof CustomTimerItem) {
                        CustomTimerItem.setConfiguredTime(timerStack, packet.configuredSeconds);
                    }

                    // Achievement: 69 second timer
                    if (packet.configuredSeconds == 69) {
                        AchievementManager.trigger69SecondTimer(player);
                    }
                    // Achievement: Good Luck With That - timer > 1 hour (3600 seconds)
                    if (packet.configuredSeconds > 3600) {
                        AchievementManager.triggerGoodLuckWithThat(player);
                    }
                    // Achievement: Mr. Patience - timer > 1 day (86400 seconds)
                    if (packet.configuredSeconds > 86400) {
                        AchievementManager.triggerMrPatience(player);
                    }

                    // Send confirmation message
                    player.m_5661_(Component.m_237113_("§aTimer configured: " + formatTime(packet.configuredSeconds)), true);
                 }
            }
        });
        ctx.get().setPacketHandled(true);
    }
    
    private static String formatTime(long totalSeconds) {
        // Splits the total into units with division and remainder: 90061 gives 1 day, 1 hour, 1
        // minute and 1 second.
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        
        // The largest nonzero unit picks the format, and zero units below it are still shown. So
        // 90061 becomes "1d 01h 01m 01s", 3605 becomes "01h 00m 05s", 125 becomes "02m 05s" and 0
        // becomes "00s".
        if (days > 0) {
            return String.format("%dd %02dh %02dm %02ds", days, hours, minutes, seconds);
        } else if (hours > 0) {
            return String.format("%02dh %02dm %02ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            return String.format("%02dm %02ds", minutes, seconds);
        } else {
            return String.format("%02ds", seconds);
        }
    }
}
