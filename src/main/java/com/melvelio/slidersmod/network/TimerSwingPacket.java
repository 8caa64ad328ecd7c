/*
 * Carries a payload-free signal from client to server that the player swung while holding a timer,
 * and on the server forwards that swing to the matching timer class. The packet itself carries
 * nothing, so the only information is that it arrived and who sent it. The server-side handler
 * finds which held stack is a timer, preferring the main hand. It then calls the static onSwing of
 * whichever of the sixteen timer item classes matched, passing the player, that stack and the
 * value of player.m_9236_().
 */
package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.item.CustomTimerDamagedItem;
import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.item.EgyptianTimerDamagedItem;
import com.melvelio.slidersmod.item.EgyptianTimerItem;
import com.melvelio.slidersmod.item.ExodusTimerDamagedItem;
import com.melvelio.slidersmod.item.ExodusTimerItem;
import com.melvelio.slidersmod.item.LoganTimerDamagedItem;
import com.melvelio.slidersmod.item.LoganTimerItem;
import com.melvelio.slidersmod.item.OriginalTimerDamagedItem;
import com.melvelio.slidersmod.item.OriginalTimerItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3Item;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Has no fields, so every instance is interchangeable and only its arrival matters.
 */
public class TimerSwingPacket {
    /**
     * Writes zero bytes, so decode must read zero bytes in turn; adding a field here without
     * reading it in decode would leave the two sides out of step.
     */
    public static void encode(TimerSwingPacket packet, FriendlyByteBuf buffer) {
        // No data needed
    }

    public static TimerSwingPacket decode(FriendlyByteBuf buffer) {
        // A fresh empty instance is enough because encode put nothing on the wire.
        return new TimerSwingPacket();
    }

    public static void handle(TimerSwingPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        // enqueueWork runs the lambda later on the server main thread, so player and item state
        // are read and changed there instead of on the network thread.
        contextSupplier.get().enqueueWork(() -> {
            ServerPlayer player = contextSupplier.get().getSender();
            // getSender gives null when no player sent the packet, and then the swing is simply
            // dropped.
            if (player != null) {
                ItemStack mainHand = player.m_21205_();
                ItemStack offHand = player.m_21206_();
                
                // Find the timer item (check both hands)
                ItemStack stack = null;
                // The main hand is tested first against all sixteen types; if it matches, the off
                // hand is never examined, so holding a Logan timer in the main hand and an Exodus
                // timer in the off hand sends the swing to LoganTimerItem only. A new timer type
                // must be added to this test, to the off-hand test below and to the dispatch
                // chain; if it is left out of any of them, its swings are silently ignored.
                if (mainHand.m_41720_() instanceof OriginalTimerItem || mainHand.m_41720_() instanceof OriginalTimerDamagedItem ||
                    mainHand.m_41720_() instanceof CustomTimerItem || mainHand.m_41720_() instanceof CustomTimerDamagedItem ||
                    mainHand.m_41720_() instanceof LoganTimerItem || mainHand.m_41720_() instanceof LoganTimerDamagedItem ||
                    mainHand.m_41720_() instanceof UpgradedLoganTimerTier1Item || mainHand.m_41720_() instanceof UpgradedLoganTimerTier1DamagedItem ||
                    mainHand.m_41720_() instanceof UpgradedLoganTimerTier2Item || mainHand.m_41720_() instanceof UpgradedLoganTimerTier2DamagedItem ||
                    mainHand.m_41720_() instanceof UpgradedLoganTimerTier3Item || mainHand.m_41720_() instanceof UpgradedLoganTimerTier3DamagedItem ||
                    mainHand.m_41720_() instanceof ExodusTimerItem || mainHand.m_41720_() instanceof ExodusTimerDamagedItem ||
                    mainHand.m_41720_() instanceof EgyptianTimerItem || mainHand.m_41720_() instanceof EgyptianTimerDamagedItem) {
                    stack = mainHand;
                } else if (offHand.m_41720_() instanceof OriginalTimerItem || offHand.m_41720_() instanceof OriginalTimerDamagedItem ||
                           offHand.m_41720_() instanceof CustomTimerItem || offHand.m_41720_() instanceof CustomTimerDamagedItem ||
                           offHand.m_41720_() instanceof LoganTimerItem || offHand.m_41720_() instanceof LoganTimerDamagedItem ||
                           offHand.m_41720_() instanceof UpgradedLoganTimerTier1Item || offHand.m_41720_() instanceof UpgradedLoganTimerTier1DamagedItem ||
                           offHand.m_41720_() instanceof UpgradedLoganTimerTier2Item || offHand.m_41720_() instanceof UpgradedLoganTimerTier2DamagedItem ||
                           offHand.m_41720_() instanceof UpgradedLoganTimerTier3Item || offHand.m_41720_() instanceof UpgradedLoganTimerTier3DamagedItem ||
                           offHand.m_41720_() instanceof ExodusTimerItem || offHand.m_41720_() instanceof ExodusTimerDamagedItem ||
                           offHand.m_41720_() instanceof EgyptianTimerItem || offHand.m_41720_() instanceof EgyptianTimerDamagedItem) {
                    // Reached only when the main hand holds none of the sixteen types.
                    stack = offHand;
                }
                
                // stack stays null when neither hand matched, in which case nothing runs and the
                // player gets no feedback.
                if (stack != null) {
                    // Call the appropriate static method based on item type
                    if (stack.m_41720_() instanceof OriginalTimerItem) {
                        // The chain repeats the same sixteen instanceof tests that chose the
                        // stack, so at least one branch is certain to match, and the first that
                        // does is the only one that runs.
                        OriginalTimerItem.onSwing(player, stack, player.m_9236_());
                    } else if (stack.m_41720_() instanceof OriginalTimerDamagedItem) {
                        OriginalTimerDamagedItem.onSwing(player, stack, player.m_9236_());
                    } else if (stack.m_41720_() instanceof CustomTimerItem) {
                        CustomTimerItem.onSwing(player, stack, player.m_9236_());
                    } else if (stack.m_41720_() instanceof CustomTimerDamagedItem) {
                        CustomTimerDamagedItem.onSwing(player, stack, player.m_9236_());
                    } else if (stack.m_41720_() instanceof LoganTimerItem) {
                        LoganTimerItem.onSwing(player, stack, player.m_9236_());
                    } else if (stack.m_41720_() instanceof LoganTimerDamagedItem) {
                        LoganTimerDamagedItem.onSwing(player, stack, player.m_9236_());
                    } else if (stack.m_41720_() instanceof UpgradedLoganTimerTier1Item) {
                        UpgradedLoganTimerTier1Item.onSwing(player, stack, player.m_9236_());
                    } else if (stack.m_41720_() instanceof UpgradedLoganTimerTier1DamagedItem) {
                        UpgradedLoganTimerTier1DamagedItem.onSwing(player, stack, player.m_9236_());
                    } else if (stack.m_41720_() instanceof UpgradedLoganTimerTier2Item) {
                        UpgradedLoganTimerTier2Item.onSwing(player, stack, player.m_9236_());
                    } else if (stack.m_41720_() instanceof UpgradedLoganTimerTier2DamagedItem) {
                        UpgradedLoganTimerTier2DamagedItem.onSwing(player, stack, player.m_9236_());
                    } else if (stack.m_41720_() instanceof UpgradedLoganTimerTier3Item) {
                        UpgradedLoganTimerTier3Item.onSwing(player, stack, player.m_9236_());
                    } else if (stack.m_41720_() instanceof UpgradedLoganTimerTier3DamagedItem) {
                        UpgradedLoganTimerTier3DamagedItem.onSwing(player, stack, player.m_9236_());
                    } else if (stack.m_41720_() instanceof ExodusTimerItem) {
                        ExodusTimerItem.onSwing(player, stack, player.m_9236_());
                    } else if (stack.m_41720_() instanceof ExodusTimerDamagedItem) {
                        ExodusTimerDamagedItem.onSwing(player, stack, player.m_9236_());
                    } else if (stack.m_41720_() instanceof EgyptianTimerItem) {
                        EgyptianTimerItem.onSwing(player, stack, player.m_9236_());
                    } else if (stack.m_41720_() instanceof EgyptianTimerDamagedItem) {
                        EgyptianTimerDamagedItem.onSwing(player, stack, player.m_9236_());
                    }
                }
            }
        });
        // The packet is marked handled right after the work is queued, before the lambda has run.
        contextSupplier.get().setPacketHandled(true);
    }
}
