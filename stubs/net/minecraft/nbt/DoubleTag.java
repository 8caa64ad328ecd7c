// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) { this.data = data; }

    /**
     * Always builds a new tag; Minecraft shares one zero tag.
     */
    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    @Override public byte m_7060_() { return 6; }
    @Override protected Number getAsNumber() { return data; }
    @Override public String toString() { return data + "d"; }
}
