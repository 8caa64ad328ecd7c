package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.client.effect.LoganVortexBeamEffect;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from server to client to draw the Logan vortex beam from start to end.
 */
public class LoganVortexBeamPacket extends BeamPacket {
    public LoganVortexBeamPacket(Vec3 start, Vec3 end) {
        super(start, end);
    }

    public static LoganVortexBeamPacket decode(FriendlyByteBuf buffer) {
        // Arguments are evaluated left to right: start, then end.
        return new LoganVortexBeamPacket(readPoint(buffer), readPoint(buffer));
    }

    public static void handle(LoganVortexBeamPacket packet, Supplier<NetworkEvent.Context> ctx) {
        handleOnClient(ctx, () -> () -> LoganVortexBeamEffect.createBeam(packet.start, packet.end));
    }
}
