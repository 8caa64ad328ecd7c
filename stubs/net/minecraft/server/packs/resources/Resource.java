// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final String sourceName;
    private final IoSupplier<InputStream> streamSupplier;

    /**
     * Keeps no metadata supplier, unlike the game's Resource.
     */
    public Resource(String sourceName, IoSupplier<InputStream> streamSupplier) {
        this.sourceName = sourceName;
        this.streamSupplier = streamSupplier;
    }

    /** open */
    public InputStream m_215507_() throws IOException { return streamSupplier.m_247737_(); }

}
