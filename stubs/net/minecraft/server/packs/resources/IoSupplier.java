// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T m_247737_() throws IOException;
}
