// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    /**
     * Always builds a new tag; Minecraft reuses cached ones.
     */
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }

    @Override public byte m_7060_() { return 1; }
    @Override protected Number getAsNumber() { return data; }
    @Override public String toString() { return data + "b"; }
}
