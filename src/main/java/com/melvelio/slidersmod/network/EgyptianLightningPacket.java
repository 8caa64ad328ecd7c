package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.client.effect.EgyptianLightningEffect;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from server to client to draw the Egyptian lightning from start to end.
 */
public class EgyptianLightningPacket extends BeamPacket {
    public EgyptianLightningPacket(Vec3 start, Vec3 end) {
        super(start, end);
    }

    public static EgyptianLightningPacket decode(FriendlyByteBuf buffer) {
        // Arguments are evaluated left to right: start, then end.
        return new EgyptianLightningPacket(readPoint(buffer), readPoint(buffer));
    }

    public static void handle(EgyptianLightningPacket packet, Supplier<NetworkEvent.Context> ctx) {
        handleOnClient(ctx, () -> () -> EgyptianLightningEffect.createLightning(packet.start, packet.end));
    }
}
