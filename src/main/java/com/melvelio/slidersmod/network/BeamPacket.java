package com.melvelio.slidersmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * A server-to-client packet that draws an effect from start to end. Each point goes on the wire as
 * three doubles; subclasses give decode and the client effect their handle runs.
 */
public abstract class BeamPacket {
    protected final Vec3 start;
    protected final Vec3 end;

    protected BeamPacket(Vec3 start, Vec3 end) {
        this.start = start;
        this.end = end;
    }

    public static void encode(BeamPacket packet, FriendlyByteBuf buffer) {
        buffer.writeDouble(packet.start.f_82479_);
        buffer.writeDouble(packet.start.f_82480_);
        buffer.writeDouble(packet.start.f_82481_);
        buffer.writeDouble(packet.end.f_82479_);
        buffer.writeDouble(packet.end.f_82480_);
        buffer.writeDouble(packet.end.f_82481_);
    }

    /** Reads one point written by encode. */
    protected static Vec3 readPoint(FriendlyByteBuf buffer) {
        return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    /** Queues the effect for the main thread, where it runs on the client side only. */
    protected static void handleOnClient(Supplier<NetworkEvent.Context> ctx, Supplier<Runnable> effect) {
        ctx.get().enqueueWork(() -> {
            // This runs on the client side only
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, effect);
        });
        ctx.get().setPacketHandled(true);
    }
}
