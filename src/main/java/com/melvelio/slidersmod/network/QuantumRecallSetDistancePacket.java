/*
 * Carries a block position and a distance from client to server and hands the distance to
 * setVortexDistance on a QuantumRecallStationBlockEntity at that position. The distance travels
 * through writeInt and readInt after the position, so encode and decode must keep that pair and
 * that order. handle drops requests with no sender or an out-of-reach position, and ignores any
 * other block type without a message.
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

public class QuantumRecallSetDistancePacket {

    private final BlockPos pos;
    private final int distance;

    public QuantumRecallSetDistancePacket(BlockPos pos, int distance) {
        this.pos = pos;
        this.distance = distance;
    }

    public static void encode(QuantumRecallSetDistancePacket packet, FriendlyByteBuf buf) {
        buf.m_130064_(packet.pos);
        buf.writeInt(packet.distance);
    }

    public static QuantumRecallSetDistancePacket decode(FriendlyByteBuf buf) {
        return new QuantumRecallSetDistancePacket(buf.m_130135_(), buf.readInt());
    }

    public static void handle(QuantumRecallSetDistancePacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            if (!isWithinReach(sender, packet.pos)) return;

            // The station is looked up in the level that m_284548_ returns for the sender.
            ServerLevel level = sender.m_284548_();
            BlockEntity be = level.m_7702_(packet.pos);

            if (be instanceof QuantumRecallStationBlockEntity station) {
                station.setVortexDistance(packet.distance);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static boolean isWithinReach(ServerPlayer player, BlockPos pos) {
        // Passes when the value m_20275_ gives for the block centre is 64.0 or less.
        return player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D;
    }
}
