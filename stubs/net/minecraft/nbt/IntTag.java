// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) { this.data = data; }

    /**
     * Always new; Minecraft caches small values.
     */
    public static IntTag valueOf(int data) { return new IntTag(data); }

    @Override public byte m_7060_() { return 3; }
    @Override protected Number getAsNumber() { return data; }
    @Override public String toString() { return data + ""; }
}
