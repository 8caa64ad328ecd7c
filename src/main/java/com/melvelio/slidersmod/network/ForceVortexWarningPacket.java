/*
 * Carries a server message that starts or cancels the Force Vortex countdown drawn by
 * ForceVortexWarningHud, with the seconds remaining.
 */
package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.client.hud.ForceVortexWarningHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from server to client to show/cancel the Force Vortex countdown warning.
 */
public class ForceVortexWarningPacket {

    private final boolean isActive;
    /**
     * This value is still sent and read when isActive is false, but it is then ignored.
     */
    private final int secondsLeft;

    public ForceVortexWarningPacket(boolean isActive, int secondsLeft) {
        this.isActive = isActive;
        this.secondsLeft = secondsLeft;
    }

    public static void encode(ForceVortexWarningPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.isActive);
        buffer.writeInt(packet.secondsLeft);
    }

    public static ForceVortexWarningPacket decode(FriendlyByteBuf buffer) {
        // Reads the boolean and then the int, mirroring the order in encode.
        return new ForceVortexWarningPacket(buffer.readBoolean(), buffer.readInt());
    }

    public static void handle(ForceVortexWarningPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                // This block runs only on the client dist, through DistExecutor, inside work
                // queued by enqueueWork. An inactive packet cancels the warning regardless of
                // secondsLeft.
                if (packet.isActive) {
                    ForceVortexWarningHud.showWarning(packet.secondsLeft);
                } else {
                    ForceVortexWarningHud.cancelWarning();
                }
            })
        );
        ctx.get().setPacketHandled(true);
    }
}
