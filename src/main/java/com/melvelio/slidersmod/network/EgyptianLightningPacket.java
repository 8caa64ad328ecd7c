package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.client.effect.EgyptianLightningEffect;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from server to client to draw the Egyptian lightning from start to end.
 * Each point goes on the wire as three doubles.
 */
public class EgyptianLightningPacket {
    private final Vec3 start;
    private final Vec3 end;

    public EgyptianLightningPacket(Vec3 start, Vec3 end) {
        this.start = start;
        this.end = end;
    }

    public static void encode(EgyptianLightningPacket packet, FriendlyByteBuf buffer) {
        buffer.writeDouble(packet.start.f_82479_);
        buffer.writeDouble(packet.start.f_82480_);
        buffer.writeDouble(packet.start.f_82481_);
        buffer.writeDouble(packet.end.f_82479_);
        buffer.writeDouble(packet.end.f_82480_);
        buffer.writeDouble(packet.end.f_82481_);
    }

    public static EgyptianLightningPacket decode(FriendlyByteBuf buffer) {
        Vec3 start = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        Vec3 end = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        return new EgyptianLightningPacket(start, end);
    }

    public static void handle(EgyptianLightningPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // This runs on the client side only
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                EgyptianLightningEffect.createLightning(packet.start, packet.end);
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
