/*
 * Stores an integer tracking mode, sent by the client, on a damaged Egyptian timer the sender
 * holds. The packet carries one int. handle queues work that finds the timer and writes the value
 * into that stack's tag. It does nothing if no such timer is held.
 */
package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.item.EgyptianTimerDamagedItem;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from client to server to change tracking mode on damaged Egyptian timers.
 * Server updates the damaged item's NBT.
 */
public class DamagedEgyptianTrackingModePacket {

    /**
     * No range check is made anywhere, so whatever int arrives is written to the tag as is.
     */
    private final int trackingMode;

    public DamagedEgyptianTrackingModePacket(int trackingMode) {
        this.trackingMode = trackingMode;
    }

    public static void encode(DamagedEgyptianTrackingModePacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.trackingMode);
    }

    public static DamagedEgyptianTrackingModePacket decode(FriendlyByteBuf buffer) {
        return new DamagedEgyptianTrackingModePacket(buffer.readInt());
    }

    public static void handle(DamagedEgyptianTrackingModePacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // A null sender ends the work without touching any stack.
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            ItemStack stack = findDamagedEgyptianTimer(player);
            if (stack == null) return;

            CompoundTag tag = stack.m_41784_();
            // The value replaces any earlier TrackingMode entry on the same stack.
            tag.m_128405_("TrackingMode", packet.trackingMode);
        });
        // This marks the packet handled at once, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }

    /**
     * The stack bound to main wins when both are damaged Egyptian timers; null means neither is,
     * and handle then skips the write.
     */
    private static ItemStack findDamagedEgyptianTimer(ServerPlayer player) {
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        if (main.m_41720_() instanceof EgyptianTimerDamagedItem) return main;
        if (off.m_41720_() instanceof EgyptianTimerDamagedItem) return off;
        return null;
    }
}
