// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.core;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;

/** A registry entry: its value (and, for a Reference, its key). */
public interface Holder<T> extends Supplier<T> {

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /** key */
        public ResourceKey<T> m_205785_() { return key; }

        @Override
        public T get() { return value; }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
