/*
 * Registers two operator subcommands under a shared "sliders" literal: giveupgrade applies one
 * named upgrade, and giveallupgrade applies every upgrade the held timer still accepts. Each
 * resolves a target player, either the command source's own player or an explicit player argument,
 * and then works on the stack that player holds. TimerUpgradeData and DimensionManager are asked
 * whether a change is allowed before it is made, and the overheat flags and RemainingTime are
 * edited directly in the stack's tag. After a change the target's container is notified and
 * feedback is sent with a result of 1; otherwise an error is sent and 0 returned.
 */
package com.melvelio.slidersmod.events;

import com.melvelio.slidersmod.dimension.DimensionManager;
import com.melvelio.slidersmod.util.TimerUpgradeData;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Adds a debug-focused "/sliders" command family for operators.
 * - /sliders giveupgrade <upgrade> [player] : applies a single upgrade
 * to the player's held timer if possible.
 * - /sliders giveallupgrade [player] : applies every supported upgrade at once.
 */
@Mod.EventBusSubscriber(modid = "slidersmod")
public class GiveUpgradeCommand {

    /**
     * Feeds only the tab suggestions for the upgrade argument. Any single typed word is accepted,
     * and applyUpgrade's switch decides what is valid, so a new upgrade needs an entry both here
     * and there.
     */
    private static final List<String> UPGRADE_IDS = Arrays.asList(
            "cooldown",
            "overheat",
            "temporal",
            "tracker",
            "seed",
            "seed_slot",
            "portal_stability",
            "window_stabilizer",
            "dimensional_buffer",
            "phase_modulator",
            "crystal_buffer",
            "advanced_crystal_buffer",
            "ultimate_crystal_buffer"
    );

    /**
     * Attaches both branches to the sliders node instead of registering a second root, so other
     * handlers can hang their own subcommands on the same node, whichever one registers first.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        LiteralCommandNode<CommandSourceStack> root = getOrCreateSlidersRoot(dispatcher);
        root.addChild(buildGiveUpgradeBranch().build());
        root.addChild(buildGiveAllUpgradeBranch().build());
    }

    /**
     * Builds giveupgrade <upgrade> [player]. word() takes one unquoted word, which every id in
     * UPGRADE_IDS is, and without the player argument the target is the source's own player.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildGiveUpgradeBranch() {
        LiteralArgumentBuilder<CommandSourceStack> builder = Commands.m_82127_("giveupgrade");
        builder.then(Commands.m_82129_("upgrade", StringArgumentType.word())
                .suggests((ctx, suggestions) -> SharedSuggestionProvider.m_82970_(UPGRADE_IDS, suggestions))
                .executes(ctx -> executeSingle(ctx.getSource(), StringArgumentType.getString(ctx, "upgrade"),
                        ctx.getSource().m_81375_()))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> executeSingle(ctx.getSource(), StringArgumentType.getString(ctx, "upgrade"),
                                EntityArgument.m_91474_(ctx, "player")))));
        return builder;
    }

    /**
     * Same shape as the giveupgrade branch but without an id: the bare literal targets the
     * source's player, and the optional player argument replaces it.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildGiveAllUpgradeBranch() {
        LiteralArgumentBuilder<CommandSourceStack> builder = Commands.m_82127_("giveallupgrade")
                .executes(ctx -> executeAll(ctx.getSource(), ctx.getSource().m_81375_()));
        builder.then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(ctx -> executeAll(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"))));
        return builder;
    }

    /**
     * An existing literal named sliders is reused as is, so the level-2 requirement below applies
     * only when this method creates the node; a reused node keeps whatever requirement it was
     * built with.
     */
    private static LiteralCommandNode<CommandSourceStack> getOrCreateSlidersRoot(CommandDispatcher<CommandSourceStack> dispatcher) {
        CommandNode<CommandSourceStack> existing = dispatcher.getRoot().getChild("sliders");
        if (existing instanceof LiteralCommandNode<CommandSourceStack> literal) {
            return literal;
        }

        LiteralCommandNode<CommandSourceStack> root = Commands.m_82127_("sliders")
                .requires(src -> src.m_6761_(2))
                .build();
        dispatcher.getRoot().addChild(root);
        return root;
    }

    private static int executeSingle(CommandSourceStack source, String rawUpgrade, ServerPlayer target) throws CommandSyntaxException {
        ItemStack held = target.m_21205_();
        if (held.m_41619_()) {
            source.m_81352_(Component.m_237113_("Player has nothing in their hand."));
            return 0;
        }

        // Locale.ROOT keeps the lowercasing independent of the server's locale, so "SEED" becomes
        // "seed" and matches the switch.
        String upgrade = rawUpgrade.toLowerCase(Locale.ROOT);
        // applyUpgrade returns false both for an unknown id and for a known one the timer refuses,
        // which is why a single message covers both cases.
        boolean applied = applyUpgrade(held, upgrade);
        if (!applied) {
            source.m_81352_(Component.m_237113_("Upgrade '" + upgrade + "' is incompatible or already applied."));
            return 0;
        }

        target.f_36095_.m_38946_();
        // The feedback quotes the lowercased id, which is the form that matched, not the raw text
        // that was typed.
        source.m_288197_(() -> Component.m_237113_("Applied upgrade '" + upgrade + "' to " + target.m_7755_().getString() + "'s timer"), true);
        return 1;
    }

    /**
     * Applies upgrades in a fixed order: tiered ones loop until their check fails, one-shot ones
     * run once, and the strongest crystal treatment comes last. Each loop ends only because its
     * increase call eventually makes the matching check return false.
     */
    private static int executeAll(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        ItemStack held = target.m_21205_();
        if (held.m_41619_()) {
            source.m_81352_(Component.m_237113_("Player has nothing in their hand."));
            return 0;
        }

        // Set by any step that touched the stack; it alone decides between success and the
        // no-applicable-upgrades error.
        boolean changed = false;

        // Dimension tier
        while (DimensionManager.canUpgradeTimerTier(held)) {
            // A timer several tiers below its cap is raised all the way in this one command,
            // whereas giveupgrade dimensional_buffer moves a single tier per call.
            DimensionManager.upgradeTimerTier(held);
            changed = true;
        }

        // Slot-based upgrades
        while (TimerUpgradeData.canIncreaseCooldownTier(held)) {
            TimerUpgradeData.increaseCooldownTier(held);
            changed = true;
        }
        while (TimerUpgradeData.canDecreaseOverheatChance(held)) {
            TimerUpgradeData.increaseOverheatReductionTier(held);
            changed = true;
        }
        if (TimerUpgradeData.supportsTemporalUpgrade(held)) {
            // Apply all three temporal tiers in one go.
            TimerUpgradeData.increaseTemporalTier(held);
            TimerUpgradeData.increaseTemporalTier(held);
            TimerUpgradeData.increaseTemporalTier(held);
            changed = true;
        }
        if (TimerUpgradeData.canAddTrackerUpgrade(held)) {
            TimerUpgradeData.addTrackerUpgrade(held);
            changed = true;
        }
        if (TimerUpgradeData.canAddSeedUpgrade(held)) {
            TimerUpgradeData.addSeedUpgrade(held);
            changed = true;
        }
        while (TimerUpgradeData.canAddSeedSlot(held)) {
            TimerUpgradeData.increaseSeedSlots(held);
            changed = true;
        }
        if (TimerUpgradeData.canAddPortalStabilityUpgrade(held)) {
            TimerUpgradeData.addPortalStabilityUpgrade(held);
            changed = true;
        }

        // Crystal treatments
        CompoundTag tag = held.m_41784_();
        // Has the same effect as the phase_modulator case in applyUpgrade: the overheat flag is
        // cleared and both cooldown keys are removed, but only when the flag was set.
        if (tag.m_128471_("IsOverheated")) {
            tag.m_128379_("IsOverheated", false);
            tag.m_128473_("CooldownEndTime");
            tag.m_128473_("IsCooldownOverheat");
            changed = true;
        }

        // Only the ultimate buffer's divisor of 4 to 9 is applied, not the weaker buffers. For
        // example, a RemainingTime of 900 becomes 225 with divisor 4 or 100 with divisor 9.
        if (isDamagedTimer(held)) {
            long currentDuration = tag.m_128454_("RemainingTime");
            if (currentDuration > 0) {
                int divisor = 4 + (int)(Math.random() * 6);
                long newDuration = currentDuration / divisor;
                tag.m_128356_("RemainingTime", newDuration);
                changed = true;
            }
        }

        if (!changed) {
            source.m_81352_(Component.m_237113_("No applicable upgrades for " + target.m_7755_().getString() + "'s timer"));
            return 0;
        }

        target.f_36095_.m_38946_();
        source.m_288197_(() -> Component.m_237113_("Applied all possible upgrades to " + target.m_7755_().getString() + "'s timer"), true);
        return 1;
    }

    /**
     * Maps an id to one check-then-apply step and returns true only when the stack was changed;
     * unknown ids reach default and return false.
     */
    private static boolean applyUpgrade(ItemStack stack, String upgrade) {
        switch (upgrade) {
            case "cooldown":
                if (TimerUpgradeData.canIncreaseCooldownTier(stack)) {
                    TimerUpgradeData.increaseCooldownTier(stack);
                    return true;
                }
                return false;
            case "overheat":
                if (TimerUpgradeData.canDecreaseOverheatChance(stack)) {
                    TimerUpgradeData.increaseOverheatReductionTier(stack);
                    return true;
                }
                return false;
            case "temporal":
                if (TimerUpgradeData.supportsTemporalUpgrade(stack)) {
                    TimerUpgradeData.increaseTemporalTier(stack);
                    return true;
                }
                return false;
            case "tracker":
                if (TimerUpgradeData.canAddTrackerUpgrade(stack)) {
                    TimerUpgradeData.addTrackerUpgrade(stack);
                    return true;
                }
                return false;
            case "seed":
                if (TimerUpgradeData.canAddSeedUpgrade(stack)) {
                    TimerUpgradeData.addSeedUpgrade(stack);
                    return true;
                }
                return false;
            case "seed_slot":
                if (TimerUpgradeData.canAddSeedSlot(stack)) {
                    TimerUpgradeData.increaseSeedSlots(stack);
                    return true;
                }
                return false;
            case "portal_stability":
            // window_stabilizer falls through to portal_stability, so both ids apply the same
            // upgrade.
            case "window_stabilizer":
                if (TimerUpgradeData.canAddPortalStabilityUpgrade(stack)) {
                    TimerUpgradeData.addPortalStabilityUpgrade(stack);
                    return true;
                }
                return false;
            case "dimensional_buffer":
                if (DimensionManager.canUpgradeTimerTier(stack)) {
                    // Returns upgradeTimerTier's own result, so a tier raise that is refused after
                    // passing the check still reports failure.
                    return DimensionManager.upgradeTimerTier(stack);
                }
                return false;
            case "phase_modulator": {
                // Clears the overheated state and its cooldown
                CompoundTag tag = stack.m_41784_();
                // Only a set flag counts as a change; a timer that is not overheated returns false
                // with its keys untouched.
                if (tag.m_128471_("IsOverheated")) {
                    tag.m_128379_("IsOverheated", false);
                    tag.m_128473_("CooldownEndTime");
                    tag.m_128473_("IsCooldownOverheat");
                    return true;
                }
                return false;
            }
            case "crystal_buffer":
                if (isDamagedTimer(stack)) {
                    CompoundTag bufferTag = stack.m_41784_();
                    long currentDuration = bufferTag.m_128454_("RemainingTime");
                    if (currentDuration > 0) {
                        double multiplier = 0.50 + (Math.random() * 0.25); // 50-75%
                        // The cast truncates, so 1000 with a multiplier of 0.7499 becomes 749, and
                        // results run from half the time to just under three quarters.
                        long newDuration = (long)(currentDuration * multiplier);
                        bufferTag.m_128356_("RemainingTime", newDuration);
                        return true;
                    }
                }
                return false;
            case "advanced_crystal_buffer":
                if (isDamagedTimer(stack)) {
                    CompoundTag advTag = stack.m_41784_();
                    long currentDuration = advTag.m_128454_("RemainingTime");
                    if (currentDuration > 0) {
                        int divisor = 2 + (int)(Math.random() * 4); // divide by 2-5
                        // Uses integer division: 1000 becomes 500 with divisor 2 or 200 with
                        // divisor 5. A time of 1 drops to 0, after which isDamagedTimer refuses
                        // further buffers.
                        long newDuration = currentDuration / divisor;
                        advTag.m_128356_("RemainingTime", newDuration);
                        return true;
                    }
                }
                return false;
            case "ultimate_crystal_buffer":
                if (isDamagedTimer(stack)) {
                    CompoundTag ultTag = stack.m_41784_();
                    long currentDuration = ultTag.m_128454_("RemainingTime");
                    if (currentDuration > 0) {
                        int divisor = 4 + (int)(Math.random() * 6); // divide by 4-9
                        // Here 1000 becomes 250 at divisor 4 or 111 at divisor 9, and any time
                        // below 4 drops to 0.
                        long newDuration = currentDuration / divisor;
                        ultTag.m_128356_("RemainingTime", newDuration);
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * A timer counts as damaged when RemainingTime is present and above zero; every crystal buffer
     * and the giveallupgrade treatment require this.
     */
    private static boolean isDamagedTimer(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        return tag.m_128441_("RemainingTime") && tag.m_128454_("RemainingTime") > 0;
    }
}
