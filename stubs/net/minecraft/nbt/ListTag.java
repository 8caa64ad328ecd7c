// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {
    }

    /** getCompound(index): the compound at index, or an empty one */
    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c) {
            return c;
        }
        return new CompoundTag();
    }

    /** getString(index): the string at index, or "" */
    public String m_128778_(int index) {
        if (index >= 0 && index < list.size()) {
            Tag t = list.get(index);
            return t instanceof StringTag ? t.m_7916_() : t.toString();
        }
        return "";
    }

    /** getElementType */
    public byte m_7264_() {
        return list.isEmpty() ? TAG_END : list.get(0).m_7060_();
    }

    @Override public Tag get(int index) { return list.get(index); }
    /**
     * Set and add accept any tag type here; Minecraft throws UnsupportedOperationException when it
     * differs from the list's element type.
     */
    @Override public Tag set(int index, Tag tag) { return list.set(index, tag); }
    @Override public void add(int index, Tag tag) { list.add(index, tag); }
    @Override public Tag remove(int index) { return list.remove(index); }
    @Override public int size() { return list.size(); }

    @Override public byte m_7060_() { return TAG_LIST; }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.list.add(t.m_6426_());
        return copy;
    }

    @Override public String m_7916_() { return toString(); }

    @Override
    public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }

    @Override
    public int hashCode() { return list.hashCode(); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) b.append(i == 0 ? "" : ",").append(list.get(i));
        return b.append(']').toString();
    }
}
