// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) { this.data = data; }

    /**
     * Always builds a new tag; Minecraft shares one zero tag.
     */
    public static FloatTag valueOf(float data) { return new FloatTag(data); }

    @Override public byte m_7060_() { return 5; }
    @Override protected Number getAsNumber() { return data; }
    @Override public String toString() { return data + "f"; }
}
