/*
 * Adds a "givedamaged" subcommand under the shared "sliders" node that gives the executing player
 * a pre-initialised damaged timer item. With no arguments it gives an Original damaged timer set
 * up only by that item's own initializer. With a timer id and a seconds count, DamagedTimerType
 * maps the id to a registry item and an initializer; executeGiven then overwrites the countdown
 * and vortex fields in the stack's tag. Each path reports to the player and returns 0 when the
 * item cannot be added to the inventory.
 */
package com.melvelio.slidersmod.events;

import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.item.EgyptianTimerDamagedItem;
import com.melvelio.slidersmod.item.ExodusTimerDamagedItem;
import com.melvelio.slidersmod.item.LoganTimerDamagedItem;
import com.melvelio.slidersmod.item.OriginalTimerDamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3DamagedItem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "slidersmod")
public class TestDamagedCommand {

    /**
     * Each constant pairs a command id with the registered item to create and overrides initialize
     * with the matching item class's setup call.
     */
    private enum DamagedTimerType {
        ORIGINAL("original", ModItems.ORIGINAL_TIMER_DAMAGED) {
            @Override
            void initialize(ItemStack stack, ServerPlayer player) {
                OriginalTimerDamagedItem.initializeDamagedTimer(stack, player.m_9236_());
            }
        },
        LOGAN("logan", ModItems.LOGAN_TIMER_DAMAGED) {
            @Override
            void initialize(ItemStack stack, ServerPlayer player) {
                LoganTimerDamagedItem.initializeDamagedTimer(stack, player.m_9236_());
            }
        },
        EXODUS("exodus", ModItems.EXODUS_TIMER_DAMAGED) {
            @Override
            void initialize(ItemStack stack, ServerPlayer player) {
                // The Exodus initializer takes a third argument, and this command always passes
                // the same fixed string.
                ExodusTimerDamagedItem.initializeDamagedTimer(stack, player.m_9236_(), "codex_test");
            }
        },
        EGYPTIAN("egyptian", ModItems.EGYPTIAN_TIMER_DAMAGED) {
            @Override
            void initialize(ItemStack stack, ServerPlayer player) {
                EgyptianTimerDamagedItem.initializeDamagedTimer(stack, player.m_9236_());
            }
        },
        LOGAN_TIER1("logan_tier1", ModItems.UPGRADED_LOGAN_TIMER_TIER1_DAMAGED) {
            @Override
            void initialize(ItemStack stack, ServerPlayer player) {
                var pos = player.m_20183_();
                // The upgraded Logan tiers also receive two coordinate components read from the
                // player's current position, so the result depends on where the command is run.
                UpgradedLoganTimerTier1DamagedItem.initializeDamagedTimer(stack, player.m_9236_(), pos.m_123341_(), pos.m_123343_());
            }

            // Overridden because the default would turn "logan_tier1" into "Logan_tier1".
            @Override
            String displayName() {
                return "Logan Tier 1";
            }
        },
        LOGAN_TIER2("logan_tier2", ModItems.UPGRADED_LOGAN_TIMER_TIER2_DAMAGED) {
            @Override
            void initialize(ItemStack stack, ServerPlayer player) {
                var pos = player.m_20183_();
                UpgradedLoganTimerTier2DamagedItem.initializeDamagedTimer(stack, player.m_9236_(), pos.m_123341_(), pos.m_123343_());
            }

            @Override
            String displayName() {
                return "Logan Tier 2";
            }
        },
        LOGAN_TIER3("logan_tier3", ModItems.UPGRADED_LOGAN_TIMER_TIER3_DAMAGED) {
            @Override
            void initialize(ItemStack stack, ServerPlayer player) {
                var pos = player.m_20183_();
                UpgradedLoganTimerTier3DamagedItem.initializeDamagedTimer(stack, player.m_9236_(), pos.m_123341_(), pos.m_123343_());
            }

            @Override
            String displayName() {
                return "Logan Tier 3";
            }
        };

        /**
         * Lowercase token used in suggestions and matched by fromId.
         */
        private final String id;
        /**
         * Registry handle resolved with get() only when a stack is built, not when the enum loads.
         */
        private final RegistryObject<Item> item;

        DamagedTimerType(String id, RegistryObject<Item> item) {
            this.id = id;
            this.item = item;
        }

        /**
         * Case-insensitive linear match, so "EXODUS" and "exodus" both resolve; unknown text,
         * including null, returns null for the caller to reject.
         */
        static DamagedTimerType fromId(String id) {
            for (DamagedTimerType type : values()) {
                if (type.id.equalsIgnoreCase(id)) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Ids in declaration order, used as the tab-completion list for the timer argument.
         */
        static List<String> ids() {
            return Arrays.stream(values())
                    .map(type -> type.id)
                    .collect(Collectors.toList());
        }

        RegistryObject<Item> item() {
            return item;
        }

        void initialize(ItemStack stack, ServerPlayer player) {
        }

        /**
         * Runs after executeGiven has written its tag fields, so anything it sets would take
         * precedence; every constant here keeps this empty body.
         */
        void postAdjust(ItemStack stack, ServerPlayer player) {
        }

        /**
         * Upper-cases the first character only, for example "egyptian" becomes "Egyptian"; the id
         * must be non-empty or substring throws.
         */
        String displayName() {
            return id.substring(0, 1).toUpperCase(Locale.ROOT) + id.substring(1);
        }
    }
    
    /**
     * Raised when the timer word matches no DamagedTimerType id.
     */
    private static final SimpleCommandExceptionType INVALID_TIMER = new SimpleCommandExceptionType(
            Component.m_237113_("Timer endommag  inconnu."));
    
    /**
     * Adds the givedamaged branch as a child of the shared sliders node, not of the dispatcher
     * root, so it sits behind that node's requires check.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Build the givedamaged branch
        var slidersCommand = buildDamagedBranch();
        
        // Get or create sliders root node
        var slidersRoot = getOrCreateSlidersRoot(event.getDispatcher());
        
        // Attach the branch to the sliders root
        slidersRoot.addChild(slidersCommand.build());
    }
    
    /**
     * The bare literal runs the legacy path, and the timer word alone has no executes, so a timer
     * must be followed by seconds.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildDamagedBranch() {
        var damagedCommand = Commands.m_82127_("givedamaged")
                .executes(ctx -> executeLegacy(ctx.getSource()));

        // Seconds are limited by Brigadier to 1 through 86400, so the largest value, 86400 s,
        // becomes 1,728,000 ticks.
        damagedCommand.then(Commands.m_82129_("timer", StringArgumentType.word())
                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(DamagedTimerType.ids(), builder))
                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 86400))
                        .executes(ctx -> executeGiven(
                                ctx.getSource(),
                                StringArgumentType.getString(ctx, "timer"),
                                IntegerArgumentType.getInteger(ctx, "seconds")))));

        return damagedCommand;
    }
    
    // Helper method to get or create sliders root
    private static LiteralCommandNode<CommandSourceStack> getOrCreateSlidersRoot(
            CommandDispatcher<CommandSourceStack> dispatcher) {

        // Same lookup as the other sliders command classes: the first class to register creates
        // the node and sets its requires check, and later classes attach to it.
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

    /**
     * Fallback for the bare command: only the Original item is produced, and its duration is
     * whatever its own initializer sets.
     */
    private static int executeLegacy(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        ItemStack timer = new ItemStack(ModItems.ORIGINAL_TIMER_DAMAGED.get());
        OriginalTimerDamagedItem.initializeDamagedTimer(timer, player.m_9236_());
        // A false result from the inventory insert is treated as a full inventory: the player gets
        // a red message and the command counts as failed.
        if (!player.m_36356_(timer)) {
            player.m_5661_(Component.m_237113_("§cInventory full, Original damaged timer not given."), false);
            return 0;
        }
        player.m_5661_(Component.m_237113_("§aGiven damaged Original timer with random duration!"), false);
        return 1;
    }

    /**
     * The order matters: the type-specific initializer runs first, then the fixed tag fields
     * overwrite any values it wrote for the same keys, then postAdjust runs last.
     */
    private static int executeGiven(CommandSourceStack source, String timerId, int seconds) throws CommandSyntaxException {
        DamagedTimerType type = DamagedTimerType.fromId(timerId);
        if (type == null) {
            throw INVALID_TIMER.create();
        }

        ServerPlayer player = source.m_81375_();
        // Converts seconds to ticks at 20 per second, for example 90 s gives 1800 ticks; the long
        // literal makes the product a long.
        long ticks = seconds * 20L;
        ItemStack timer = new ItemStack(type.item().get());
        type.initialize(timer, player);

        // Every timer type gets the same four fields regardless of which initializer ran.
        CompoundTag tag = timer.m_41784_();
        tag.m_128356_("RemainingTime", ticks);
        // ActivationTime is the player's level time at the moment of the command, pairing the new
        // RemainingTime with a start point.
        tag.m_128356_("ActivationTime", player.m_9236_().m_46467_());
        // Both vortex flags are reset so the timer starts as a plain countdown even if initialize
        // set them.
        tag.m_128379_("VortexWindowActive", false);
        tag.m_128379_("VortexOpened", false);
        type.postAdjust(timer, player);

        // The success message echoes the requested seconds, not the tick value stored in the tag.
        if (!player.m_36356_(timer)) {
            player.m_5661_(Component.m_237113_("§cInventory full, " + type.displayName() + " damaged timer not given."), false);
            return 0;
        }
        player.m_5661_(Component.m_237113_("§aGiven " + type.displayName() + " damaged timer with §6" + seconds + "s§a remaining!"), false);
        return 1;
    }
}
