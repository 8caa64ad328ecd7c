/*
 * Sends a block position from client to server and starts a recall at a
 * QuantumRecallStationBlockEntity found there. handle calls initiateRecall with the sender's
 * level. It returns without a message on a missing sender, an out-of-reach block, a null level or
 * a different block entity.
 */
package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.block.entity.QuantumRecallStationBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class QuantumRecallTriggerPacket {

    private final BlockPos pos;

    public QuantumRecallTriggerPacket(BlockPos pos) {
        this.pos = pos;
    }

    public static void encode(QuantumRecallTriggerPacket packet, FriendlyByteBuf buf) {
        buf.m_130064_(packet.pos);
    }

    public static QuantumRecallTriggerPacket decode(FriendlyByteBuf buf) {
        return new QuantumRecallTriggerPacket(buf.m_130135_());
    }

    public static void handle(QuantumRecallTriggerPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            if (!isWithinReach(sender, packet.pos)) return;

            ServerLevel level = sender.m_284548_();
            // The null check comes before the lookup, so initiateRecall is never handed a null
            // level.
            if (level == null) return;

            BlockEntity be = level.m_7702_(packet.pos);
            if (be instanceof QuantumRecallStationBlockEntity station) {
                // The recall receives the level, not the player; the sender serves only for the
                // reach check and for finding the level.
                station.initiateRecall(level);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static boolean isWithinReach(ServerPlayer player, BlockPos pos) {
        // Passes when the value m_20275_ gives for the block centre is 64.0 or less.
        return player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D;
    }
}
