/*
 * Moves a remaining time in ticks and two warning flags from server to client, where they are
 * handed to TimerHudOverlay.displayTimeRemaining. encode writes the long, then the 30-second flag,
 * then the 15-second flag. decode must read them in that order, or the two flags would be swapped.
 */
package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.client.hud.TimerHudOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from server to client to show/update the timer HUD.
 * Contains the time remaining in ticks and flags for the 30 and 15 second warnings.
 */
public class ShowTimerHudPacket {
    private final long timeLeftTicks;
    private final boolean is30SecWarning;
    private final boolean is15SecWarning;

    public ShowTimerHudPacket(long timeLeftTicks, boolean is30SecWarning, boolean is15SecWarning) {
        this.timeLeftTicks = timeLeftTicks;
        this.is30SecWarning = is30SecWarning;
        this.is15SecWarning = is15SecWarning;
    }

    public static void encode(ShowTimerHudPacket packet, FriendlyByteBuf buffer) {
        buffer.writeLong(packet.timeLeftTicks);
        buffer.writeBoolean(packet.is30SecWarning);
        buffer.writeBoolean(packet.is15SecWarning);
    }

    public static ShowTimerHudPacket decode(FriendlyByteBuf buffer) {
        return new ShowTimerHudPacket(
            buffer.readLong(),
            buffer.readBoolean(),
            buffer.readBoolean()
        );
    }

    public static void handle(ShowTimerHudPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // This runs on the client side only
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                TimerHudOverlay.displayTimeRemaining(packet.timeLeftTicks, packet.is30SecWarning, packet.is15SecWarning);
            });
        });
        // The packet is marked handled at once, before the queued HUD update runs.
        ctx.get().setPacketHandled(true);
    }
}
