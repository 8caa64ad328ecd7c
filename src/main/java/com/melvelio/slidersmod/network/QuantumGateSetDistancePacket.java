/*
 * Carries a block position and an integer distance from client to server and passes the distance
 * to a QuantumGatePrototypeBlockEntity at that position. decode must read the position and then
 * the integer, in the order encode writes them. handle drops the packet when there is no sender or
 * the block is out of reach. It ignores any other block entity without a message and hands the
 * distance on unchanged.
 */
package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.block.entity.QuantumGatePrototypeBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from client to server when player adjusts the distance
 * on the Quantum Gate Prototype.
 */
public class QuantumGateSetDistancePacket {
    private final BlockPos blockPos;
    private final int distance;

    public QuantumGateSetDistancePacket(BlockPos blockPos, int distance) {
        this.blockPos = blockPos;
        this.distance = distance;
    }

    public static void encode(QuantumGateSetDistancePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.blockPos);
        // The distance is written with m_130130_ and read with m_130242_; changing one of the pair
        // without the other would misread the buffer.
        buffer.m_130130_(packet.distance);
    }

    public static QuantumGateSetDistancePacket decode(FriendlyByteBuf buffer) {
        return new QuantumGateSetDistancePacket(
            buffer.m_130135_(),
            buffer.m_130242_()
        );
    }

    public static void handle(QuantumGateSetDistancePacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            if (!isWithinReach(sender, packet.blockPos)) return;

            // Get the block entity at the position
            BlockEntity blockEntity = sender.m_9236_().m_7702_(packet.blockPos);

            // Also false when no block entity exists at the position, so an empty position is
            // ignored without a log line.
            if (blockEntity instanceof QuantumGatePrototypeBlockEntity gate) {
                gate.handleDistanceUpdate(packet.distance);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static boolean isWithinReach(ServerPlayer player, BlockPos pos) {
        // Passes when the value m_20275_ yields for the block centre is 64.0 or less.
        return player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D;
    }
}
