/*
 * Sends a block position and a seed string from client to server and, after several checks, stores
 * the seed as the target of a ProtoSynchronizerBlockEntity. encode writes the position and then
 * the string, and decode reads them back in that order. handle checks in turn that a sender
 * exists, that the block is within reach, that the block entity has the right type, that the seed
 * is eight digits, and that the timer in slot 0 holds that seed. Only then does it call
 * setTargetSeed, log the change and confirm it to the player. A bad format or an unknown seed
 * sends a red message, while a wrong block only logs a warning.
 */
package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.block.entity.ProtoSynchronizerBlockEntity;
import com.melvelio.slidersmod.item.ExodusTimerItem;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from client to server when player sets target seed in the Proto-Synchronizer GUI.
 */
public class ProtoSynchronizerSeedPacket {
    private final BlockPos blockPos;
    private final String seed;

    public ProtoSynchronizerSeedPacket(BlockPos blockPos, String seed) {
        this.blockPos = blockPos;
        this.seed = seed;
    }

    public static void encode(ProtoSynchronizerSeedPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.blockPos);
        buffer.m_130070_(packet.seed);
    }

    public static ProtoSynchronizerSeedPacket decode(FriendlyByteBuf buffer) {
        return new ProtoSynchronizerSeedPacket(
            buffer.m_130135_(),
            buffer.m_130277_()
        );
    }

    public static void handle(ProtoSynchronizerSeedPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            // The reach test runs before the block entity lookup, so a far-away position is
            // dropped with no message and no log line.
            if (!isWithinReach(sender, packet.blockPos)) return;

            BlockEntity blockEntity = sender.m_9236_().m_7702_(packet.blockPos);

            if (blockEntity instanceof ProtoSynchronizerBlockEntity protoSync) {
                // The format is checked before the slot is read, so a malformed string never
                // reaches ExodusTimerItem.hasStoredSeed.
                if (!isValidSeedFormat(packet.seed)) {
                    sender.m_5661_(Component.m_237113_("§cInvalid seed format! Must be 8 digits."), true);
                    return;
                }

                ItemStack timer = protoSync.getItemHandler().getStackInSlot(0);
                // An empty slot and a timer that lacks the seed both produce the same message.
                if (timer.m_41619_() || !ExodusTimerItem.hasStoredSeed(timer, packet.seed)) {
                    sender.m_5661_(Component.m_237113_("§cSeed not stored in the inserted Exodus timer."), true);
                    return;
                }

                protoSync.setTargetSeed(packet.seed);
                SlidersMod.LOGGER.info("Player {} set seed {} on Proto-Synchronizer at {}",
                    sender.m_7755_().getString(), packet.seed, packet.blockPos);

                sender.m_5661_(Component.m_237113_("§aTarget seed set: " + packet.seed), true);
            } else {
                SlidersMod.LOGGER.warn("Player {} tried to set seed on invalid block at {}",
                    sender.m_7755_().getString(), packet.blockPos);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static boolean isWithinReach(ServerPlayer player, BlockPos pos) {
        // Passes when the value m_20275_ returns for the block's centre (each coordinate plus 0.5)
        // is at most 64.0; exactly 64.0 still passes.
        return player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D;
    }

    private static boolean isValidSeedFormat(String seed) {
        // Null, "1234567" (7 characters) and "123456789" (9 characters) are all rejected here
        // before any character is examined.
        if (seed == null || seed.length() != 8) {
            return false;
        }
        for (char c : seed.toCharArray()) {
            // Character.isDigit accepts any Unicode decimal digit, not only 0–9, so eight digits
            // from another script also pass this test.
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }
}
