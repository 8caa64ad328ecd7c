package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.client.effect.ExodusVortexBeamEffect;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from server to client to draw the Exodus vortex beam from start to end.
 */
public class ExodusVortexBeamPacket extends BeamPacket {
    public ExodusVortexBeamPacket(Vec3 start, Vec3 end) {
        super(start, end);
    }

    public static ExodusVortexBeamPacket decode(FriendlyByteBuf buffer) {
        // Arguments are evaluated left to right: start, then end.
        return new ExodusVortexBeamPacket(readPoint(buffer), readPoint(buffer));
    }

    public static void handle(ExodusVortexBeamPacket packet, Supplier<NetworkEvent.Context> ctx) {
        handleOnClient(ctx, () -> () -> ExodusVortexBeamEffect.createBeam(packet.start, packet.end));
    }
}
