// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** A button that steps through a list of values; each press moves to the next one. */
public class CycleButton<T> extends AbstractButton {
    private final Component caption;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final boolean displayOnlyValue;
    private final OnValueChange<T> onValueChange;
    private int index;
    private T value;

    CycleButton(int x, int y, int width, int height, Component caption, List<T> values, int index, T value,
                Function<T, Component> valueStringifier, boolean displayOnlyValue, OnValueChange<T> onValueChange) {
        super(x, y, width, height, caption);
        this.caption = caption;
        this.values = values;
        this.index = index;
        this.value = value;
        this.valueStringifier = valueStringifier;
        this.displayOnlyValue = displayOnlyValue;
        this.onValueChange = onValueChange;
        m_93666_(label(value));
    }

    /** builder(valueStringifier) */
    public static <T> Builder<T> m_168894_(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    private Component label(T v) {
        Component valueText = valueStringifier.apply(v);
        if (displayOnlyValue) {
            return valueText;
        }
        return Component.m_237113_(caption.getString() + ": " + valueText.getString());
    }

    /** setValue (no callback) */
    public void m_168892_(T value) {
        int i = values.indexOf(value);
        if (i >= 0) {
            this.index = i;
        }
        this.value = value;
        m_93666_(label(value));
    }

    @Override
    public void m_5691_() {
        if (values.isEmpty()) {
            return;
        }
        // Always steps forward; the game's cycle button steps back when Shift is held.
        index = Math.floorMod(index + 1, values.size());
        T next = values.get(index);
        m_168892_(next);
        onValueChange.onValueChange(this, next);
    }

    @Override
    public String standinValue() {
        return String.valueOf(value);
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private List<T> values = new ArrayList<>();
        private T initialValue;
        private boolean displayOnlyValue;

        Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        /** withValues */
        @SafeVarargs
        public final Builder<T> m_168961_(T... values) {
            this.values = new ArrayList<>(Arrays.asList(values));
            return this;
        }

        /** displayOnlyValue */
        public Builder<T> m_168929_() {
            this.displayOnlyValue = true;
            return this;
        }

        /** withInitialValue */
        public Builder<T> m_168948_(T value) {
            this.initialValue = value;
            return this;
        }

        /** create(x, y, width, height, caption, onValueChange) */
        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component caption,
                                        OnValueChange<T> onValueChange) {
            if (values.isEmpty()) {
                throw new IllegalStateException("No values for cycle button");
            }
            T v = initialValue != null ? initialValue : values.get(0);
            int i = Math.max(0, values.indexOf(v));
            return new CycleButton<>(x, y, width, height, caption, values, i, v, valueStringifier,
                    displayOnlyValue, onValueChange);
        }
    }
}
