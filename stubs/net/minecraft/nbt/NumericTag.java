// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public long getAsLong() { return getAsNumber().longValue(); }
    public int getAsInt() { return getAsNumber().intValue(); }
    public double getAsDouble() { return getAsNumber().doubleValue(); }
    public float getAsFloat() { return getAsNumber().floatValue(); }
    public byte getAsByte() { return getAsNumber().byteValue(); }
    protected abstract Number getAsNumber();

    @Override
    public NumericTag m_6426_() { return this; }

    /**
     * No type suffix here; Minecraft's getAsString gives SNBT such as 1b.
     */
    @Override
    public String m_7916_() { return String.valueOf(getAsNumber()); }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() { return getAsNumber().hashCode(); }
}
