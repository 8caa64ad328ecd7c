/*
 * Registers /listseeds, which has no permission requirement and tells the sending player which
 * seeds are stored on the timer in their hand. A stack qualifies when TimerUpgradeData reports at
 * least one seed slot. Its seeds come from ExodusTimerItem.getStoredSeeds and are printed as a
 * header with the count, followed by one sorted line per seed, all through translation keys.
 */
package com.melvelio.slidersmod.events;

import com.melvelio.slidersmod.item.ExodusTimerItem;
import com.melvelio.slidersmod.util.TimerUpgradeData;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Adds a /listseeds command so players can inspect the seeds
 * currently stored in the timer they are holding.
 */
@Mod.EventBusSubscriber(modid = "slidersmod")
public final class ListSeedsCommand {

    private ListSeedsCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("listseeds")
                        .executes(context -> {
                            Entity sender = context.getSource().m_81373_();
                            // A sender that is not a ServerPlayer, such as the server console,
                            // gets no message and a result of 0.
                            if (sender instanceof ServerPlayer player) {
                                if (!isHoldingAnchorTimer(player)) {
                                    player.m_5661_(
                                            Component.m_237115_("command.slidersmod.listseeds.anchor_required").m_130940_(ChatFormatting.RED),
                                            false
                                    );
                                    return 0;
                                }

                                ItemStack timer = getHeldAnchorTimer(player);
                                Set<String> storedSeeds = timer == null ? Collections.emptySet() : ExodusTimerItem.getStoredSeeds(timer);

                                // A timer with slots but no stored seeds also returns 0, so a
                                // result of 0 does not by itself mean no timer was held.
                                if (storedSeeds.isEmpty()) {
                                    player.m_5661_(
                                            Component.m_237115_("command.slidersmod.listseeds.none").m_130940_(ChatFormatting.GOLD),
                                            false
                                    );
                                    return 0;
                                }

                                // The count is the size of a Set, so it counts distinct seeds.
                                player.m_5661_(
                                        Component.m_237110_("command.slidersmod.listseeds.header", storedSeeds.size())
                                                .m_130944_(ChatFormatting.GOLD, ChatFormatting.ITALIC),
                                        false
                                );
                                // TreeSet orders by String natural order, character by character,
                                // so "10" is listed before "9".
                                Set<String> sortedSeeds = new TreeSet<>(storedSeeds);
                                for (String seed : sortedSeeds) {
                                    player.m_5661_(
                                            Component.m_237110_("command.slidersmod.listseeds.entry", seed)
                                                    .m_130940_(ChatFormatting.GRAY),
                                            false
                                    );
                                }

                                return 1;
                            }

                            return 0;
                        })
        );
    }

    private static boolean isHoldingAnchorTimer(ServerPlayer player) {
        return getHeldAnchorTimer(player) != null;
    }

    // Returns null when neither hand holds a timer with seed slots
    private static ItemStack getHeldAnchorTimer(ServerPlayer player) {
        // The hand checked first wins, so when both hands hold qualifying timers the other one is
        // never listed.
        ItemStack main = player.m_21205_();
        if (hasAnchor(main)) {
            return main;
        }
        ItemStack off = player.m_21206_();
        if (hasAnchor(off)) {
            return off;
        }
        return null;
    }

    /**
     * Any non-empty stack with a positive seed slot count qualifies, whatever its item class.
     */
    private static boolean hasAnchor(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        return TimerUpgradeData.getSeedSlots(stack) > 0;
    }
}
