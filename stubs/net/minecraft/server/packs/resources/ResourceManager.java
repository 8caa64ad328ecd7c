// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** getResource */
    Optional<Resource> m_213713_(ResourceLocation location);

    /**
     * Host-internal: the resources on the classpath under {@code <root>/<namespace>/<path>}
     * ("assets" for the client pack, "data" for the server's data pack).
     */
    static ResourceManager standinClasspath(String root) {
        return location -> {
            String name = root + "/" + location.m_135827_() + "/" + location.m_135815_();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = ResourceManager.class.getClassLoader();
            URL url = loader.getResource(name);
            if (url == null) return Optional.empty();
            return Optional.of(new Resource("classpath", () -> {
                InputStream in = url.openStream();
                if (in == null) throw new FileNotFoundException(name);
                return in;
            }));
        };
    }
}
