// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new HashMap<>();

    private NetworkRegistry() {
    }

    /**
     * Makes the named channel. Client and server are the same program here, so the channel works only if
     * both predicates accept the local protocol version; otherwise it drops every message.
     */
    public static synchronized SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                              Predicate<String> clientAcceptedVersions,
                                                              Predicate<String> serverAcceptedVersions) {
        if (CHANNELS.containsKey(name)) {
            throw new IllegalArgumentException("Network channel " + name + " already registered");
        }
        String version = networkProtocolVersion.get();
        SimpleChannel channel = new SimpleChannel(name, clientAcceptedVersions.test(version) && serverAcceptedVersions.test(version));
        CHANNELS.put(name, channel);
        return channel;
    }
}
