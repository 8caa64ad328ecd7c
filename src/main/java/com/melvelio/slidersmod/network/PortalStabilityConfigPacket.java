/*
 * Carries two tick durations from client to server and stores them on an upgraded timer held by
 * the sending player. encode writes the portal value and then the return value, and decode reads
 * them in that same order, so the two methods must stay matched. handle runs as queued work. It
 * drops the packet when there is no sender and finds a timer through findTimerWithUpgrade. It then
 * stores the durations with TimerUpgradeData and reads them back to show a status message in
 * seconds.
 */
package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.util.TimerUpgradeData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet for configuring portal timer durations from client to server.
 */
public class PortalStabilityConfigPacket {
    private final int portalDurationTicks;
    private final int returnDurationTicks;

    public PortalStabilityConfigPacket(int portalDurationTicks, int returnDurationTicks) {
        this.portalDurationTicks = portalDurationTicks;
        this.returnDurationTicks = returnDurationTicks;
    }

    /**
     * The write order here must match the reads in decode, or the portal and return durations
     * would be swapped on arrival.
     */
    public static void encode(PortalStabilityConfigPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.portalDurationTicks);
        buffer.m_130130_(packet.returnDurationTicks);
    }

    public static PortalStabilityConfigPacket decode(FriendlyByteBuf buffer) {
        return new PortalStabilityConfigPacket(
            buffer.m_130242_(),
            buffer.m_130242_()
        );
    }

    public static void handle(PortalStabilityConfigPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();

            if (player == null) {
                return;
            }

            // Find the held timer with the portal stability upgrade
            ItemStack timerStack = findTimerWithUpgrade(player);

            // When neither hand holds an upgraded timer, findTimerWithUpgrade returns
            // ItemStack.f_41583_ and the handler ends here without telling the player.
            if (timerStack.m_41619_()) {
                // Player doesn't have the upgrade - silently ignore
                return;
            }

            // Apply the custom durations
            TimerUpgradeData.setPortalDurations(timerStack, packet.portalDurationTicks, packet.returnDurationTicks);

            // Format for display in seconds
            double portalSeconds = TimerUpgradeData.getPortalDurationTicks(timerStack) / 20.0;
            // The values are read back from the stack rather than taken from the packet, so the
            // message shows what TimerUpgradeData actually stored. Dividing by 20.0 turns ticks
            // into seconds: 600 ticks gives 30.0, which prints as "30s".
            double returnSeconds = TimerUpgradeData.getReturnPortalDurationTicks(timerStack) / 20.0;

            player.m_5661_(Component.m_237113_(
                String.format("Window stabilized: %.0fs / %.0fs", portalSeconds, returnSeconds)
            ), true);
        });
        // The packet is marked handled right after the work is queued, before that work has run.
        ctx.get().setPacketHandled(true);
    }

    /**
     * Find a held timer that has the portal stability upgrade installed.
     */
    private static ItemStack findTimerWithUpgrade(ServerPlayer player) {
        // Check main hand first
        ItemStack mainHand = player.m_21205_();
        // The main hand is checked before the off-hand, so if both hold an upgraded timer only the
        // main-hand stack is changed.
        if (TimerUpgradeData.hasPortalStabilityUpgrade(mainHand)) {
            return mainHand;
        }

        // Check off-hand
        ItemStack offHand = player.m_21206_();
        if (TimerUpgradeData.hasPortalStabilityUpgrade(offHand)) {
            return offHand;
        }

        return ItemStack.f_41583_;
    }
}
