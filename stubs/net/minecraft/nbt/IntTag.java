// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) { this.data = data; }

    public static IntTag valueOf(int data) { return new IntTag(data); }

    @Override public byte m_7060_() { return 3; }
    @Override public long getAsLong() { return (long) data; }
    @Override public int getAsInt() { return (int) data; }
    @Override public double getAsDouble() { return data; }
    @Override public float getAsFloat() { return (float) data; }
    @Override public byte getAsByte() { return (byte) data; }
    @Override protected Number getAsNumber() { return data; }
    @Override public String toString() { return data + ""; }
}
