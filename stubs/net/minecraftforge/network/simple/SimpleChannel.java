// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.standin.Host;

/**
 * A message channel between the one client and the server, in one process. Every message is encoded
 * (its id byte, then its encoder's bytes), decoded back by the id's decoder and handed to the handler,
 * as a connection would.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final boolean versionsMatch;
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();

    public SimpleChannel(ResourceLocation name, boolean versionsMatch) {
        this.name = name;
        this.versionsMatch = versionsMatch;
    }

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    /**
     * Forge's registerMessage returns the message's handler entry; this stub returns nothing.
     */
    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (index < 0 || index > 255) {
            throw new IllegalArgumentException("Message index " + index + " out of range on channel " + name);
        }
        if (byId.containsKey(index)) {
            throw new IllegalArgumentException("Message index " + index + " registered twice on channel " + name);
        }
        Message<M> message = new Message<>(index, messageType, encoder, decoder, messageConsumer);
        byId.put(index, message);
        byClass.put(messageType, message);
    }

    /** From the client: handled on the server with the client's player as sender. */
    public <M> void sendToServer(M message) {
        Host host = Host.boot();
        ServerPlayer player = host == null ? null : host.player();
        if (player == null || !versionsMatch) {
            return;
        }
        // The message is encoded, decoded and handled at once on the caller's thread, while Forge
        // hands it over a connection and runs the handler later on the receiving side's network
        // thread.
        deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, player));
    }

    /** From the server: handled on the client when the target reaches the client's player. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Host host = Host.boot();
        ServerPlayer player = host == null ? null : host.player();
        if (player == null || !versionsMatch || !target.standinReaches(player)) {
            return;
        }
        deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
    }

    private <M> void deliver(M message, NetworkEvent.Context context) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        encode(message, buf);
        Object received = decode(buf);
        handle(received, context);
    }

    @SuppressWarnings("unchecked")
    private <M> void encode(M message, FriendlyByteBuf buf) {
        Message<M> entry = (Message<M>) byClass.get(message.getClass());
        if (entry == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        }
        buf.writeByte(entry.index());
        entry.encoder().accept(message, buf);
    }

    private Object decode(FriendlyByteBuf buf) {
        int index = buf.readUnsignedByte();
        Message<?> entry = byId.get(index);
        if (entry == null) {
            throw new IllegalStateException("Received invalid discriminator byte " + index + " on channel " + name);
        }
        return entry.decoder().apply(buf);
    }

    @SuppressWarnings("unchecked")
    private <M> void handle(M message, NetworkEvent.Context context) {
        Message<M> entry = (Message<M>) byClass.get(message.getClass());
        entry.handler().accept(message, () -> context);
    }
}
