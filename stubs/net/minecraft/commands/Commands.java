// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;

/** The server's command tree (created by the server) and the builders the registrars use. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /**
     * Host-internal: runs one command line (a leading '/' is dropped) as the given source and returns
     * its result; a syntax or command error is sent to the source as a failure and gives 0.
     */
    public int standinRun(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }
}
