// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * A single player: a player name, @s (the source itself) or @p (the player nearest to the source).
 * Parsing keeps the raw selector; it is resolved against the server's players when read.
 */
public class EntityArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    private EntityArgument() {
    }

    /** player */
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        List<ServerPlayer> players = source.m_81377_().m_6846_().m_11314_();
        if (selector.equals("@s")) {
            if (source.m_81373_() instanceof ServerPlayer self) {
                return self;
            }
            throw NO_PLAYERS_FOUND.create();
        }
        if (selector.equals("@p")) {
            Entity origin = source.m_81373_();
            ServerPlayer nearest = null;
            double best = Double.MAX_VALUE;
            for (ServerPlayer player : players) {
                if (origin != null && player.m_9236_() != origin.m_9236_()) {
                    continue;
                }
                // With no source entity every distance is 0, so the first listed player wins;
                // Minecraft measures from the source's position instead.
                double d = origin == null ? 0 : player.m_20275_(origin.m_20185_(), origin.m_20186_(), origin.m_20189_());
                if (nearest == null || d < best) {
                    nearest = player;
                    best = d;
                }
            }
            if (nearest == null) {
                throw NO_PLAYERS_FOUND.create();
            }
            return nearest;
        }
        for (ServerPlayer player : players) {
            if (player.m_7755_().getString().equalsIgnoreCase(selector)) {
                return player;
            }
        }
        throw NO_PLAYERS_FOUND.create();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String selector = reader.readUnquotedString();
        // Minecraft also accepts @a, @e, @r, bracketed selector arguments and UUIDs, but this stub
        // accepts only a name, @s or @p.
        if (selector.isEmpty() || (selector.startsWith("@") && !selector.equals("@s") && !selector.equals("@p"))) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Invalid name or selector '" + selector + "'");
        }
        return selector;
    }
}
