/*
 * Registers /resettimer, gated by a requires check with level 2, which resets the first timer
 * found in the sending player's inventory through ClassicTimerHelper. Stacks are scanned main
 * inventory first, then armor, and a stack qualifies by belonging to one of eight timer item
 * classes. Non-player senders get 0 with no message.
 */
package com.melvelio.slidersmod.events;

import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.item.EgyptianTimerItem;
import com.melvelio.slidersmod.item.ExodusTimerItem;
import com.melvelio.slidersmod.item.LoganTimerItem;
import com.melvelio.slidersmod.item.OriginalTimerItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3Item;
import com.melvelio.slidersmod.util.ClassicTimerHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slidersmod")
public class ResetTimerCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("resettimer")
                        .requires(source -> source.m_6761_(2))
                        .executes(context -> {
                            Entity sender = context.getSource().m_81373_();
                            if (sender instanceof ServerPlayer player) {

                                // Gather all inventory slots (main inventory + armor)
                                List<ItemStack> allSlots = new ArrayList<>(player.m_150109_().f_35974_);
                                allSlots.addAll(player.m_150109_().f_35976_);

                                // Look for first non-damaged timer in inventory
                                for (ItemStack stack : allSlots) {
                                    // Returns at the first match, so with several timers in the
                                    // inventory only one is reset per command.
                                    if (isNonDamagedTimer(stack)) {
                                        ClassicTimerHelper.resetTimer(stack);
                                        // The § codes color the text, green for success and red
                                        // for failure.
                                        player.m_5661_(Component.m_237113_("§aTimer forcefully reset!"), false);
                                        return 1;
                                    }
                                }

                                player.m_5661_(Component.m_237113_("§cNo non-damaged timer found in inventory!"), false);
                            }
                            // Also reached after the not-found message, so both failure paths
                            // return 0.
                            return 0;
                        })
        );
    }

    /**
     * Non-damaged here means only that the item is an instance of one of these eight classes,
     * subclasses included. RemainingTime, which GiveUpgradeCommand uses to spot damaged timers, is
     * never read.
     */
    private static boolean isNonDamagedTimer(ItemStack stack) {
        // Check if it's a timer item but NOT a damaged_timer
        return (stack.m_41720_() instanceof OriginalTimerItem ||
                stack.m_41720_() instanceof LoganTimerItem ||
                stack.m_41720_() instanceof ExodusTimerItem ||
                stack.m_41720_() instanceof EgyptianTimerItem ||
                stack.m_41720_() instanceof CustomTimerItem ||
                stack.m_41720_() instanceof UpgradedLoganTimerTier1Item ||
                stack.m_41720_() instanceof UpgradedLoganTimerTier2Item ||
                stack.m_41720_() instanceof UpgradedLoganTimerTier3Item);
    }
}
