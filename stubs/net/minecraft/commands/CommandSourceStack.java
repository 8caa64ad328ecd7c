// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Who runs a command: a player (its entity, level and op level) or the server console (no entity). */
public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    private final ServerLevel level;
    @Nullable
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, @Nullable Entity entity, int permissionLevel) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    /** Host-internal: the source of a command typed by this player (op level 4, as the host's player is an op). */
    public static CommandSourceStack standinPlayer(ServerPlayer player) {
        return new CommandSourceStack(player.m_20194_(), (ServerLevel) player.m_9236_(), player, 4);
    }

    /** Host-internal: the server console, in the overworld, with no entity. */
    public static CommandSourceStack standinConsole(MinecraftServer server) {
        return new CommandSourceStack(server, server.m_129783_(), null, 4);
    }

    /** getEntity */
    @Nullable
    public Entity m_81373_() {
        return entity;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw NOT_PLAYER.create();
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** sendSuccess: the reply goes to the source (printed as chat); broadcastToOps has no one else to reach. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        System.out.println("[chat] " + message.get().getString());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        System.out.println("[error] " + message.getString());
    }
}
