package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.block.entity.TimerWorkbenchBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from client to server
 * Asks the server to apply the configured values from the workbench
 */
public class TimerWorkbenchApplyPacket {
    private final BlockPos pos;

    public TimerWorkbenchApplyPacket(BlockPos pos) {
        this.pos = pos;
    }

    public static void encode(TimerWorkbenchApplyPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.pos);
    }

    public static TimerWorkbenchApplyPacket decode(FriendlyByteBuf buffer) {
        return new TimerWorkbenchApplyPacket(buffer.m_130135_());
    }

    public static void handle(TimerWorkbenchApplyPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> {
            ServerPlayer player = contextSupplier.get().getSender();
            if (player == null) return;

            // Only act on workbenches in loaded chunks within reach of the player
            if (!player.m_284548_().m_46805_(packet.pos)) return;
            if (player.m_20275_(packet.pos.m_123341_() + 0.5D, packet.pos.m_123342_() + 0.5D, packet.pos.m_123343_() + 0.5D) > 64.0D) return;

            // Get the block entity
            BlockEntity blockEntity = player.m_284548_().m_7702_(packet.pos);
            if (blockEntity instanceof TimerWorkbenchBlockEntity workbench) {
                // Ask the workbench to apply its configuration
                workbench.requestApply();
            }
        });
        contextSupplier.get().setPacketHandled(true);
    }
}
