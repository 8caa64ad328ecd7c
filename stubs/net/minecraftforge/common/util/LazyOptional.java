// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.common.util;

import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

// A capability value made on first use; once invalidated it is empty for good.
public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    @Nullable
    private final Supplier<? extends T> supplier;
    @Nullable
    private T resolved;
    private boolean isValid = true;

    private LazyOptional(@Nullable Supplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(@Nullable Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    @Nullable
    private T getValue() {
        if (!this.isValid || this.supplier == null) {
            return null;
        }
        // A supplier that yields null is asked again on each call and the value counts as absent;
        // Forge throws on a null from the supplier.
        if (this.resolved == null) {
            this.resolved = this.supplier.get();
        }
        return this.resolved;
    }

    public boolean isPresent() {
        return this.getValue() != null;
    }

    public <U> LazyOptional<U> lazyMap(Function<? super T, ? extends U> mapper) {
        return this.isPresent() ? LazyOptional.of(() -> mapper.apply(this.getValue())) : empty();
    }

    public T orElse(T other) {
        T value = this.getValue();
        return value != null ? value : other;
    }

    public void invalidate() {
        if (this.isValid && this != EMPTY) {
            this.isValid = false;
            this.resolved = null;
        }
    }
}
