// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * A config spec: the values the builder defined, each with its default and validity check.
 * Values can be read only once the spec is loaded (the loader loads it with the defaults).
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Host-internal: loads the spec, every value starting at its default. */
    public void standinLoad() {
        // Every value goes back to its default on each load, so whatever set() stored is lost;
        // Forge instead reads the values from the config file.
        for (ConfigValue<?> v : values) {
            v.reset();
        }
        loaded = true;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> pendingComment = new ArrayList<>();

        public Builder comment(String comment) {
            pendingComment.add(comment);
            return this;
        }

        public Builder push(String path) {
            for (String part : path.split("\\.")) {
                currentPath.add(part);
            }
            pendingComment.clear();
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            }
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        private <V, C extends ConfigValue<V>> C add(C value) {
            for (ConfigValue<?> v : values) {
                if (v.getPath().equals(value.getPath())) {
                    throw new IllegalArgumentException("Config value " + String.join(".", value.getPath()) + " defined twice");
                }
            }
            values.add(value);
            return value;
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(currentPath);
            for (String part : name.split("\\.")) {
                p.add(part);
            }
            return p;
        }

        private String takeComment() {
            String c = String.join("\n", pendingComment);
            pendingComment.clear();
            return c;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), takeComment(), () -> defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            checkRange(path, defaultValue, min, max);
            return add(new IntValue(path(path), takeComment(), () -> defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            checkRange(path, defaultValue, min, max);
            return add(new DoubleValue(path(path), takeComment(), () -> defaultValue));
        }

        private static <N extends Comparable<N>> void checkRange(String path, N def, N min, N max) {
            if (min.compareTo(max) > 0 || def.compareTo(min) < 0 || def.compareTo(max) > 0) {
                throw new IllegalArgumentException("Default " + def + " of " + path + " is outside [" + min + ", " + max + "]");
            }
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(values);
            for (ConfigValue<?> v : values) {
                v.spec = spec;
            }
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        /**
         * The gathered comment is kept but never written anywhere, whereas Forge writes it into
         * the config file above the value.
         */
        private final String comment;
        private final Supplier<T> defaultSupplier;
        private ForgeConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, String comment, Supplier<T> defaultSupplier) {
            this.path = Collections.unmodifiableList(path);
            this.comment = comment;
            this.defaultSupplier = defaultSupplier;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        @Override
        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }

        public void set(T newValue) {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot set config value before config is loaded.");
            }
            value = newValue;
        }

        void reset() {
            value = getDefault();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, Supplier<Boolean> def) {
            super(path, comment, def);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, Supplier<Integer> def) {
            super(path, comment, def);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, String comment, Supplier<Double> def) {
            super(path, comment, def);
        }
    }
}
