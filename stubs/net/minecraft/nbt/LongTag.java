// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) { this.data = data; }

    /**
     * Always new; Minecraft caches small values.
     */
    public static LongTag valueOf(long data) { return new LongTag(data); }

    @Override public byte m_7060_() { return 4; }
    @Override protected Number getAsNumber() { return data; }
    @Override public String toString() { return data + "L"; }
}
