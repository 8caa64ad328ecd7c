package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.system.VortexTrackingSystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from client to server when the player presses "Track Vortex".
 * It carries no data: the server starts a vortex search for the sender at the current game time.
 */
public class TrackVortexPacket {

    public TrackVortexPacket() {
    }

    public static void encode(TrackVortexPacket packet, FriendlyByteBuf buffer) {
    }

    public static TrackVortexPacket decode(FriendlyByteBuf buffer) {
        return new TrackVortexPacket();
    }

    public static void handle(TrackVortexPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            VortexTrackingSystem.startTracking(player, player.m_9236_().m_46467_());
        });
        ctx.get().setPacketHandled(true);
    }
}
