// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<Key<?>, Supplier<? extends Value<?>>> DEFAULTS = new LinkedHashMap<>();

    public static final Key<BooleanValue> f_46140_ = register("doDaylightCycle", () -> new BooleanValue(true));
    public static final Key<IntegerValue> f_46143_ = register("randomTickSpeed", () -> new IntegerValue(3));

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        for (Map.Entry<Key<?>, Supplier<? extends Value<?>>> e : DEFAULTS.entrySet()) {
            rules.put(e.getKey(), e.getValue().get());
        }
    }

    private static <T extends Value<T>> Key<T> register(String name, Supplier<T> factory) {
        Key<T> key = new Key<>(name);
        DEFAULTS.put(key, factory);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) rules.get(key);
    }

    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id) { this.id = id; }

        @Override
        public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) { this.value = value; }

        public boolean m_46223_() { return value; }

        /**
         * The server is ignored; Minecraft's setter also runs the rule's change callback.
         */
        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) { this.value = value; }

        public int m_46288_() { return value; }

        /**
         * As above, the change callback that Minecraft runs is skipped.
         */
        public void m_151489_(int value, MinecraftServer server) { this.value = value; }
    }
}
