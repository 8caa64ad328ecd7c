// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** A list that refuses nulls; a fixed-size one resets to its default element. */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    protected NonNullList(List<E> list, E defaultValue) {
        this.list = list;
        this.defaultValue = defaultValue;
    }

    /** create: an empty growable list */
    public static <E> NonNullList<E> m_122779_() {
        return new NonNullList<>(new ArrayList<>(), null);
    }

    /** withSize: a fixed-size list filled with the default */
    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> m_122780_(int size, E defaultValue) {
        Objects.requireNonNull(defaultValue);
        Object[] items = new Object[size];
        Arrays.fill(items, defaultValue);
        return new NonNullList<>((List<E>) Arrays.asList(items), defaultValue);
    }

    @Override
    public E get(int index) { return list.get(index); }

    @Override
    public E set(int index, E value) { return list.set(index, Objects.requireNonNull(value)); }

    @Override
    public void add(int index, E value) { list.add(index, Objects.requireNonNull(value)); }

    @Override
    public E remove(int index) { return list.remove(index); }

    @Override
    public int size() { return list.size(); }

    @Override
    public void clear() {
        if (defaultValue == null) {
            super.clear();
        } else {
            for (int i = 0; i < size(); i++) set(i, defaultValue);
        }
    }
}
