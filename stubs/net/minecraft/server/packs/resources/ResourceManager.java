// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;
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

    /**
     * Host-internal: every data/<namespace>/<folder>/<path>.json on the classpath, read as JSON and
     * handed to load with its id (namespace:path); a file that fails is reported as a {@code kind}
     * and skipped, as the server does.
     */
    static void standinLoadData(String folder, String kind, BiConsumer<ResourceLocation, JsonObject> load) {
        Pattern file = Pattern.compile("data/([^/]+)/" + folder + "/(.+)\\.json");
        try (ScanResult scan = new ClassGraph().acceptPaths("data").scan()) {
            for (io.github.classgraph.Resource res : scan.getResourcesMatchingPattern(file)) {
                Matcher m = file.matcher(res.getPath());
                if (!m.matches()) continue;
                ResourceLocation id = new ResourceLocation(m.group(1), m.group(2));
                try {
                    load.accept(id, JsonParser.parseString(res.getContentAsString()).getAsJsonObject());
                } catch (Exception e) {
                    System.out.println("[server] Couldn't load " + kind + " " + id + ": " + e);
                }
            }
        }
    }
}
