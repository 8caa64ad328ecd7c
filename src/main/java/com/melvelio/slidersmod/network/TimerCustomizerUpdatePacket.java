/*
 * Carries a block position and five appearance settings from client to server and applies them to
 * a TimerCustomizerBlockEntity at that position through applySettings. On the wire the order is
 * position, model index, texture index, tint, tracking flag and then timer appearance index.
 * decode reads into locals in exactly that order, so a new field must go at the same place in both
 * methods. handle drops requests with no sender or an out-of-reach position and ignores any other
 * block entity.
 */
package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.block.entity.TimerCustomizerBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class TimerCustomizerUpdatePacket {
    private final BlockPos pos;
    private final int modelIndex;
    private final int textureIndex;
    private final int tint;
    private final boolean trackingMode;
    private final int timerAppearanceIndex;

    public TimerCustomizerUpdatePacket(BlockPos pos, int modelIndex, int textureIndex, int tint, boolean trackingMode, int timerAppearanceIndex) {
        this.pos = pos;
        this.modelIndex = modelIndex;
        this.textureIndex = textureIndex;
        this.tint = tint;
        this.trackingMode = trackingMode;
        this.timerAppearanceIndex = timerAppearanceIndex;
    }

    public static void encode(TimerCustomizerUpdatePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.pos);
        buffer.writeInt(packet.modelIndex);
        buffer.writeInt(packet.textureIndex);
        buffer.writeInt(packet.tint);
        buffer.writeBoolean(packet.trackingMode);
        // The appearance index comes after the boolean on the wire, not next to the other indices,
        // and decode mirrors this.
        buffer.writeInt(packet.timerAppearanceIndex);
    }

    public static TimerCustomizerUpdatePacket decode(FriendlyByteBuf buffer) {
        BlockPos pos = buffer.m_130135_();
        int model = buffer.readInt();
        int texture = buffer.readInt();
        int tint = buffer.readInt();
        boolean tracking = buffer.readBoolean();
        int timerAppearanceIndex = buffer.readInt();
        return new TimerCustomizerUpdatePacket(pos, model, texture, tint, tracking, timerAppearanceIndex);
    }

    public static void handle(TimerCustomizerUpdatePacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            if (!isWithinReach(player, packet.pos)) return;

            BlockEntity blockEntity = player.m_9236_().m_7702_(packet.pos);

            if (blockEntity instanceof TimerCustomizerBlockEntity entity) {
                // All five values are passed on exactly as the client sent them; this class does
                // no range check on the indices or the tint.
                entity.applySettings(packet.modelIndex, packet.textureIndex, packet.tint, packet.trackingMode, packet.timerAppearanceIndex);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static boolean isWithinReach(ServerPlayer player, BlockPos pos) {
        // Passes when the value m_20275_ gives for the block centre is 64.0 or less.
        return player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D;
    }
}
