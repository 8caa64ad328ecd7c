package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.client.effect.VortexBeamEffect;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from server to client to draw the vortex beam from start to end.
 */
public class VortexBeamPacket extends BeamPacket {
    public VortexBeamPacket(Vec3 start, Vec3 end) {
        super(start, end);
    }

    public static VortexBeamPacket decode(FriendlyByteBuf buffer) {
        // Arguments are evaluated left to right: start, then end.
        return new VortexBeamPacket(readPoint(buffer), readPoint(buffer));
    }

    public static void handle(VortexBeamPacket packet, Supplier<NetworkEvent.Context> ctx) {
        handleOnClient(ctx, () -> () -> VortexBeamEffect.createBeam(packet.start, packet.end));
    }
}
