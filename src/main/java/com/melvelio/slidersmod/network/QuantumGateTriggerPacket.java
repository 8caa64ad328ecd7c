/*
 * Sends a block position from client to server and asks the QuantumGatePrototypeBlockEntity there
 * to start its vortex, passing the sending player to triggerVortex. handle runs as queued work. It
 * returns early when there is no sender or the position is out of reach. Otherwise it either
 * triggers the vortex and logs an info line, or logs a warning naming the player.
 */
package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.block.entity.QuantumGatePrototypeBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from client to server to trigger the vortex
 * on the Quantum Gate Prototype.
 */
public class QuantumGateTriggerPacket {
    private final BlockPos blockPos;

    public QuantumGateTriggerPacket(BlockPos blockPos) {
        this.blockPos = blockPos;
    }

    public static void encode(QuantumGateTriggerPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.blockPos);
    }

    public static QuantumGateTriggerPacket decode(FriendlyByteBuf buffer) {
        return new QuantumGateTriggerPacket(buffer.m_130135_());
    }

    public static void handle(QuantumGateTriggerPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            // An out-of-reach request returns before either log line, so it leaves no trace.
            if (!isWithinReach(sender, packet.blockPos)) return;

            // Get the block entity at the position
            BlockEntity blockEntity = sender.m_9236_().m_7702_(packet.blockPos);

            if (blockEntity instanceof QuantumGatePrototypeBlockEntity qgp) {
                qgp.triggerVortex(sender);
                SlidersMod.LOGGER.info("Player {} triggered vortex on Quantum Gate Prototype at {}",
                    sender.m_7755_().getString(), packet.blockPos);
            } else {
                // Also reached when no block entity exists at the position, since instanceof is
                // false for null.
                SlidersMod.LOGGER.warn("Player {} tried to trigger vortex on invalid block at {}",
                    sender.m_7755_().getString(), packet.blockPos);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static boolean isWithinReach(ServerPlayer player, BlockPos pos) {
        // Uses the same 64.0 limit on m_20275_ for the block centre as the other position-based
        // packets here.
        return player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D;
    }
}
