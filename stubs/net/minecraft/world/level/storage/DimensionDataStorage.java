// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved data of one level. Loaded objects are cached by name; save() writes each dirty one to its
 * stored tag ({"data": ...}), and a later computeIfAbsent after the cache is dropped loads it back.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Map<String, CompoundTag> stored = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        T data;
        CompoundTag file = stored.get(name);
        if (file != null) {
            data = loader.apply(file.m_128469_("data"));
        } else {
            data = factory.get();
        }
        cache.put(name, data);
        return data;
    }

    @SuppressWarnings("unchecked")

    /** save: every dirty entry is written to its stored tag. */
    public void m_78151_() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (data.m_77764_() || !stored.containsKey(e.getKey())) {
                CompoundTag file = new CompoundTag();
                file.m_128365_("data", data.m_7176_(new CompoundTag()));
                stored.put(e.getKey(), file);
                data.m_77760_(false);
            }
        }
    }

    /** Host-internal: forget the loaded objects, as a restart does; the stored tags stay. */
    public void standinDropCache() { cache.clear(); }
}
