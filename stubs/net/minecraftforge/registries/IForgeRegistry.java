// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceLocation getRegistryName();

    /** The id the value was registered under, or null. */
    ResourceLocation getKey(V value);

    /** The value registered under the id, or null. */
    V getValue(ResourceLocation key);

    Collection<V> getValues();

    Set<ResourceLocation> getKeys();

    /** Host-internal: registers a value; an id can be registered only once. */
    void standinRegister(ResourceLocation key, V value);
}
