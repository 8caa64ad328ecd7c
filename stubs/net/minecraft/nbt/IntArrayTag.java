// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.nbt;

import java.util.Arrays;

public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data.clone(); }

    /**
     * Returns a copy, so writes don't reach the tag; Minecraft returns the backing array.
     */
    public int[] getAsIntArray() { return data.clone(); }

    @Override public byte m_7060_() { return TAG_INT_ARRAY; }
    @Override public IntArrayTag m_6426_() { return new IntArrayTag(data); }
    @Override public String m_7916_() { return toString(); }

    @Override
    public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) b.append(i == 0 ? "" : ",").append(data[i]);
        return b.append(']').toString();
    }
}
