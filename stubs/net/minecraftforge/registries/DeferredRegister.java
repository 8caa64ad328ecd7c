// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean seenRegisterEvent;
    private boolean registeredOnBus;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(ForgeRegistry.standinByName(key.m_135782_()), modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (seenRegisterEvent) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        }
        ResourceLocation id = new ResourceLocation(modid, name);
        RegistryObject<I> ro = new RegistryObject<>(id);
        for (RegistryObject<T> existing : entries.keySet()) {
            if (existing.getId().equals(id)) {
                throw new IllegalArgumentException("Duplicate registration " + name);
            }
        }
        entries.put((RegistryObject<T>) ro, sup);
        return ro;
    }

    /** Adds the listener that fills the registry when the loader fires its RegisterEvent. */
    public void register(IEventBus bus) {
        if (registeredOnBus) {
            throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        }
        registeredOnBus = true;
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        if (event.getForgeRegistry() != registry) return;
        seenRegisterEvent = true;
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            if (value == null) {
                throw new NullPointerException("Supplier for " + e.getKey().getId() + " returned null");
            }
            registry.standinRegister(e.getKey().getId(), value);
            e.getKey().standinBind(value);
        }
    }

    public Collection<RegistryObject<T>> getEntries() {
        // Returns a copy taken at the call, so entries registered later are not in it; Forge hands
        // out an unmodifiable live view of its entries.
        return Collections.unmodifiableList(new ArrayList<>(entries.keySet()));
    }
}
