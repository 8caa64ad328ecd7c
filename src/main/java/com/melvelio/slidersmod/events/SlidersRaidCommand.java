/*
 * Registers a "forceraid" subcommand under a shared "sliders" command node and turns it into a
 * call to SlidersRaidManager.forceRaid for the executing player. Theme and timer style are
 * optional, chained word arguments: the first must be given before the second. Each argument is
 * parsed through the manager's enums, and unknown names fail with a message. A false result from
 * forceRaid becomes a command failure.
 */
package com.melvelio.slidersmod.events;

import com.melvelio.slidersmod.system.SlidersRaidManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slidersmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SlidersRaidCommand {
    /**
     * Shared error for every forceRaid refusal; its message is the same whatever caused the
     * refusal.
     */
    private static final SimpleCommandExceptionType FAILED =
            new SimpleCommandExceptionType(Component.m_237113_("Impossible d'ouvrir un Sliders Raid dans cette dimension."));

    private SlidersRaidCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(final RegisterCommandsEvent event) {
        // Three accepted shapes: "forceraid" passes (null, null), "forceraid volcano" passes
        // (theme, null), and "forceraid volcano fast" passes (theme, style); a timer cannot be
        // given without a theme.
        final var forceraid = Commands.m_82127_("forceraid")
                .executes(ctx -> execute(ctx, null, null))
                .then(Commands.m_82129_("theme", StringArgumentType.word())
                        .suggests((ctx, builder) -> suggest(builder, SlidersRaidManager.RaidTheme.names()))
                        .executes(ctx -> execute(ctx, parseTheme(ctx, "theme"), null))
                        .then(Commands.m_82129_("timer", StringArgumentType.word())
                                .suggests((ctx, builder) -> suggest(builder, SlidersRaidManager.TimerStyle.names()))
                                .executes(ctx -> execute(ctx, parseTheme(ctx, "theme"), parseStyle(ctx, "timer")))));

        // Attaching to the shared node, not the dispatcher root, makes the command reachable as
        // "sliders forceraid" and puts it behind that node's requires check.
        final var root = getOrCreateSlidersRoot(event.getDispatcher());
        root.addChild(forceraid.build());
    }

    /**
     * A null theme or timerStyle means the argument was left out; both are passed on unchanged for
     * forceRaid to handle.
     */
    private static int execute(final CommandContext<CommandSourceStack> ctx,
                               final SlidersRaidManager.RaidTheme theme,
                               final SlidersRaidManager.TimerStyle timerStyle) throws CommandSyntaxException {
        final var source = ctx.getSource();
        final ServerPlayer player = source.m_81375_();
        final boolean ok = SlidersRaidManager.forceRaid(player, theme, timerStyle);
        if (!ok) {
            throw FAILED.create();
        }
        // Returns 1 as the success count only when forceRaid reported true.
        return 1;
    }

    /**
     * Resolves the raw word through RaidTheme.fromName and throws a syntax error that echoes the
     * typed text when it returns null, so bad input never reaches forceRaid.
     */
    private static SlidersRaidManager.RaidTheme parseTheme(final CommandContext<CommandSourceStack> ctx,
                                                           final String argName) throws CommandSyntaxException {
        final String raw = StringArgumentType.getString(ctx, argName);
        final SlidersRaidManager.RaidTheme theme = SlidersRaidManager.RaidTheme.fromName(raw);
        if (theme == null) {
            throw new SimpleCommandExceptionType(Component.m_237113_("Theme inconnu : " + raw)).create();
        }
        return theme;
    }

    private static SlidersRaidManager.TimerStyle parseStyle(final CommandContext<CommandSourceStack> ctx,
                                                            final String argName) throws CommandSyntaxException {
        final String raw = StringArgumentType.getString(ctx, argName);
        final SlidersRaidManager.TimerStyle style = SlidersRaidManager.TimerStyle.fromName(raw);
        if (style == null) {
            throw new SimpleCommandExceptionType(Component.m_237113_("Timer inconnu : " + raw)).create();
        }
        return style;
    }

    /**
     * Offers every name in the array as given, without filtering by what has been typed;
     * buildFuture then completes the builder's result.
     */
    private static CompletableFuture<Suggestions> suggest(final SuggestionsBuilder builder, final String[] values) {
        for (final String v : values) {
            builder.suggest(v);
        }
        return builder.buildFuture();
    }

    /**
     * Other command classes attach under the same "sliders" node, so an existing literal is reused
     * rather than replaced; the requires predicate comes from whichever class creates the node
     * first.
     */
    private static LiteralCommandNode<CommandSourceStack> getOrCreateSlidersRoot(
            final CommandDispatcher<CommandSourceStack> dispatcher) {

        final CommandNode<CommandSourceStack> existing = dispatcher.getRoot().getChild("sliders");
        if (existing instanceof LiteralCommandNode<CommandSourceStack> literal) {
            return literal;
        }

        // The requires check on this node gates every subcommand attached beneath it.
        final LiteralCommandNode<CommandSourceStack> root = Commands.m_82127_("sliders")
                .requires(src -> src.m_6761_(2))
                .build();

        dispatcher.getRoot().addChild(root);
        return root;
    }
}
