package com.melvelio.slidersmod.events;

import com.melvelio.slidersmod.util.TimerUpgradeSlots;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.LiteralCommandNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Adds /sliders unlockallslots, which fills every upgrade slot category on the timer held in the
 * main hand.
 */
@Mod.EventBusSubscriber(modid = "slidersmod")
public class UnlockAllSlotsCommand {
    
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The node below repeats the level 2 check already on the shared sliders root, so it still
        // holds if the root was created without one.
        var dispatcher = event.getDispatcher();
        
        // Get or create sliders root node
        var slidersRoot = getOrCreateSlidersRoot(dispatcher);
        
        // Create your unlockallslots command
        var unlockAllSlotsCommand = Commands.m_82127_("unlockallslots")
                .requires(source -> source.m_6761_(2))  // Permission level 2 (OP)
                .executes(context -> {
                    // Only a Player entity can hold an item, so any other sender gets an error and
                    // a 0 result.
                    CommandSourceStack source = context.getSource();
                    
                    // Check if the command sender is a player
                    if (source.m_81373_() instanceof Player) {
                        Player player = (Player) source.m_81373_();
                        ItemStack heldItem = player.m_21205_();  // Get item in main hand
                        
                        // Check if player is holding an item
                        if (heldItem.m_41619_()) {
                            source.m_81352_(
                                Component.m_237113_("You must be holding a timer in your main hand")
                            );
                            return 0;
                        }
                        
                        // Check if the item is a timer
                        if (!TimerUpgradeSlots.isTimer(heldItem)) {
                            source.m_81352_(
                                Component.m_237113_("The item you're holding is not a timer")
                            );
                            return 0;
                        }
                        
                        // Initialize timer if needed
                        TimerUpgradeSlots.initializeTimer(heldItem);
                        
                        // Track how many slots were added
                        int slotsAdded = 0;
                        
                        // Loop through all slot types (0 to 5)
                        for (int slotType = 0; slotType < 6; slotType++) {
                            // Get current slot count for this type
                            int currentCount = TimerUpgradeSlots.getSlotCount(heldItem, slotType);
                            
                            // Determine the maximum slots for this type
                            // Last category (index 5) has max 1, others have max 5
                            int maxSlots = (slotType == 5) ? 1 : 5;
                            
                            // Add slots until we reach the maximum
                            while (currentCount < maxSlots) {
                                // The loop stops at the first refused add, so a category that
                                // cannot grow never loops forever and its count stays below the
                                // cap. Caps are 5 for categories 0 to 4 and 1 for category 5, at
                                // most 26 slots added in one call.
                                if (TimerUpgradeSlots.addSlotToCategory(heldItem, slotType)) {
                                    slotsAdded++;
                                    currentCount++;
                                } else {
                                    break;  // Stop if we can't add more
                                }
                            }
                        }
                        
                        // Copied into an effectively final variable because the message lambdas
                        // below cannot capture slotsAdded, which changes in the loop.
                        int finalSlotsAdded = slotsAdded;
                        // Read after all adds, so the totals include the slots just unlocked.
                        int totalSlots = TimerUpgradeSlots.getTotalSlots(heldItem);
                        int maxTotal = TimerUpgradeSlots.getMaxTotalSlots();
                        
                        // Both branches return 1. An already full timer counts as success, not as
                        // an error.
                        if (finalSlotsAdded > 0) {
                            source.m_288197_(() -> Component.m_237113_("Successfully unlocked " + finalSlotsAdded + " upgrade slots!"), true);
                            source.m_288197_(() -> Component.m_237113_("Total slots: " + totalSlots + "/" + maxTotal), false);
                            return 1;
                        } else {
                            source.m_288197_(() -> Component.m_237113_("All slots are already unlocked!"), false);
                            source.m_288197_(() -> Component.m_237113_("Total slots: " + totalSlots + "/" + maxTotal), false);
                            return 1;
                        }
                    } else {
                        source.m_81352_(
                            Component.m_237113_("This command can only be used by a player")
                        );
                        return 0;
                    }
                });
        
        // Attach your command to the sliders root
        slidersRoot.addChild(unlockAllSlotsCommand.build());
    }
    
    // Helper method to get or create sliders root
    private static LiteralCommandNode<CommandSourceStack> getOrCreateSlidersRoot(
            CommandDispatcher<CommandSourceStack> dispatcher) {

        var root = dispatcher.getRoot();

        var existing = root.getChild("sliders");
        if (existing instanceof LiteralCommandNode<CommandSourceStack> literal) {
            return literal;
        }

        // If not found, create new one
        var slidersRoot = Commands.m_82127_("sliders")
                .requires(src -> src.m_6761_(2))
                .build();

        root.addChild(slidersRoot);
        return slidersRoot;
    }
}
