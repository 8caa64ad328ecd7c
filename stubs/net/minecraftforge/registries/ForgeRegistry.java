// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** A registry keeps ids and values both ways, in registration order. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private static final Map<ResourceLocation, ForgeRegistry<?>> BY_NAME = new LinkedHashMap<>();

    private final ResourceLocation name;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    ForgeRegistry(ResourceLocation name) {
        this.name = name;
    }

    /** Host-internal: the registry named e.g. minecraft:item, made on first use. */
    @SuppressWarnings("unchecked")
    public static <T> ForgeRegistry<T> standinByName(ResourceLocation name) {
        synchronized (BY_NAME) {
            return (ForgeRegistry<T>) BY_NAME.computeIfAbsent(name, ForgeRegistry::new);
        }
    }

    /** Host-internal: every registry, in the order they were made. */
    public static Collection<ForgeRegistry<?>> standinAll() {
        synchronized (BY_NAME) {
            return new java.util.ArrayList<>(BY_NAME.values());
        }
    }

    @Override
    public ResourceLocation getRegistryName() {
        return name;
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        // A value that was never registered gives null here, while Forge gives a defaulted
        // registry's default key.
        return keys.get(value);
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        // An unknown id gives null here even for a registry that has a default entry in Forge,
        // which returns that default.
        return values.get(key);
    }

    @Override
    public synchronized Collection<V> getValues() {
        return Collections.unmodifiableList(new java.util.ArrayList<>(values.values()));
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(values.keySet()));
    }

    @Override
    public synchronized void standinRegister(ResourceLocation key, V value) {
        if (key == null || value == null) {
            throw new IllegalArgumentException("Null id or value registering into " + name + ": " + key);
        }
        if (values.containsKey(key)) {
            throw new IllegalStateException("Duplicate registration of " + key + " in " + name);
        }
        if (keys.containsKey(value)) {
            throw new IllegalStateException("The same object registered twice in " + name + ": " + keys.get(value) + " and " + key);
        }
        values.put(key, value);
        keys.put(value, key);
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}
