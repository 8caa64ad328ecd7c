/*
 * Stores a target X and Z, sent by the client, on whichever damaged Upgraded Logan timer of tier
 * 1, 2 or 3 the sender holds. decode rebuilds the pair. handle then queues work that picks the
 * held stack and calls the matching tier's static setters. Without a held damaged timer the packet
 * is dropped and nothing changes.
 */
package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3DamagedItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from client to server with new X/Z coordinates for damaged Upgraded Logan timers.
 * Handles all three damaged tiers.
 */
public class DamagedUpgradedLoganCoordsPacket {

    private final int targetX;
    private final int targetZ;

    public DamagedUpgradedLoganCoordsPacket(int targetX, int targetZ) {
        this.targetX = targetX;
        this.targetZ = targetZ;
    }

    public static void encode(DamagedUpgradedLoganCoordsPacket packet, FriendlyByteBuf buffer) {
        // X is written before Z, and decode must read them in that same order or the two values
        // swap.
        buffer.writeInt(packet.targetX);
        buffer.writeInt(packet.targetZ);
    }

    public static DamagedUpgradedLoganCoordsPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so the first int read becomes targetX and the
        // second becomes targetZ.
        return new DamagedUpgradedLoganCoordsPacket(buffer.readInt(), buffer.readInt());
    }

    public static void handle(DamagedUpgradedLoganCoordsPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // A null sender or a null result ends the queued work before any setter runs.
            ItemStack stack = findDamagedUpgradedTimer(player);
            if (stack == null) return;

            // findDamagedUpgradedTimer only reports that a stack is one of the three tiers, so the
            // item is tested again here to reach that tier's setters. The first branch that
            // matches is the only one that runs.
            if (stack.m_41720_() instanceof UpgradedLoganTimerTier1DamagedItem) {
                UpgradedLoganTimerTier1DamagedItem.setConfiguredX(stack, packet.targetX);
                UpgradedLoganTimerTier1DamagedItem.setConfiguredZ(stack, packet.targetZ);
            } else if (stack.m_41720_() instanceof UpgradedLoganTimerTier2DamagedItem) {
                UpgradedLoganTimerTier2DamagedItem.setConfiguredX(stack, packet.targetX);
                UpgradedLoganTimerTier2DamagedItem.setConfiguredZ(stack, packet.targetZ);
            } else if (stack.m_41720_() instanceof UpgradedLoganTimerTier3DamagedItem) {
                UpgradedLoganTimerTier3DamagedItem.setConfiguredX(stack, packet.targetX);
                UpgradedLoganTimerTier3DamagedItem.setConfiguredZ(stack, packet.targetZ);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static ItemStack findDamagedUpgradedTimer(ServerPlayer player) {
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        // The stack bound to main is checked before off. When both hold a damaged timer, only the
        // main one is updated.
        if (main.m_41720_() instanceof UpgradedLoganTimerTier1DamagedItem
                || main.m_41720_() instanceof UpgradedLoganTimerTier2DamagedItem
                || main.m_41720_() instanceof UpgradedLoganTimerTier3DamagedItem) return main;
        if (off.m_41720_() instanceof UpgradedLoganTimerTier1DamagedItem
                || off.m_41720_() instanceof UpgradedLoganTimerTier2DamagedItem
                || off.m_41720_() instanceof UpgradedLoganTimerTier3DamagedItem) return off;
        // Returning null makes handle skip the update entirely.
        return null;
    }
}
