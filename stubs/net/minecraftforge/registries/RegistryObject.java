// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    /**
     * Only DeferredRegister sets the value here; Forge looks it up in the registry.
     */
    void standinBind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        T v = value;
        if (v == null) {
            throw new NullPointerException("Registry Object not present: " + id);
        }
        return v;
    }

    public boolean isPresent() {
        return value != null;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public String toString() {
        return "RegistryObject[" + id + "]";
    }
}
