package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.item.EgyptianTimerItem;
import com.melvelio.slidersmod.item.ExodusTimerItem;
import com.melvelio.slidersmod.item.LoganTimerItem;
import com.melvelio.slidersmod.item.OriginalTimerItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from client to server to update portal rotation.
 * Works with any known timer item.
 */
public class PortalRollConfigPacket {

    private final int rollDegrees;

    public PortalRollConfigPacket(int rollDegrees) {
        this.rollDegrees = rollDegrees;
    }

    public static void encode(PortalRollConfigPacket packet, FriendlyByteBuf buffer) {
        // encode and decode use a matched pair of buffer calls. Changing one without the other
        // misreads this packet.
        buffer.m_130130_(packet.rollDegrees);
    }

    public static PortalRollConfigPacket decode(FriendlyByteBuf buffer) {
        return new PortalRollConfigPacket(buffer.m_130242_());
    }

    public static void handle(PortalRollConfigPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }

            // Unlike the other config packets, this one also searches the main inventory, so the
            // timer need not be held.
            ItemStack timerStack = findTimer(player);
            // findTimer signals "not found" with the empty stack, never null.
            if (timerStack.m_41619_()) {
                return;
            }

            // Set portal roll on any timer item
            CustomTimerItem.setPortalRoll(timerStack, packet.rollDegrees);

            // Shows the same int that was stored, without any conversion.
            player.m_5661_(
                Component.m_237113_(String.format("Portal rotation: %d°",
                    packet.rollDegrees)), true);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Searches the hands, then the inventory, for the first timer item.
     */
    private static ItemStack findTimer(ServerPlayer player) {
        // Check main hand first
        ItemStack mainHand = player.m_21205_();
        if (isTimer(mainHand)) {
            return mainHand;
        }

        // Check offhand
        ItemStack offHand = player.m_21206_();
        if (isTimer(offHand)) {
            return offHand;
        }

        // Search inventory for first valid timer
        for (ItemStack stack : player.m_150109_().f_35974_) {
            // The first match in inventory list order wins, and any hand match has already
            // returned before this loop.
            if (isTimer(stack)) {
                return stack;
            }
        }

        // Empty stack rather than null, so the caller tests emptiness instead of null.
        return ItemStack.f_41583_;
    }

    /**
     * Check if an item is one of the known timer items.
     */
    private static boolean isTimer(ItemStack stack) {
        // Empty stacks are rejected before any item type is checked.
        if (stack.m_41619_()) return false;
        // Any of these five item types counts as a timer. The handler then stores the roll on all
        // of them through CustomTimerItem.setPortalRoll.
        return stack.m_41720_() instanceof OriginalTimerItem
                || stack.m_41720_() instanceof LoganTimerItem
                || stack.m_41720_() instanceof CustomTimerItem
                || stack.m_41720_() instanceof EgyptianTimerItem
                || stack.m_41720_() instanceof ExodusTimerItem;
    }
}
