// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    // ---- writers ----

    /** put */
    public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public Tag put(String key, Tag value) { return m_128365_(key, value); }

    /** putInt */
    public void m_128405_(String key, int value) { tags.put(key, IntTag.valueOf(value)); }

    public void putInt(String key, int value) { m_128405_(key, value); }

    /** putLong */
    public void m_128356_(String key, long value) { tags.put(key, LongTag.valueOf(value)); }

    public void putLong(String key, long value) { m_128356_(key, value); }

    /** putFloat */
    public void m_128350_(String key, float value) { tags.put(key, FloatTag.valueOf(value)); }

    /** putDouble */
    public void m_128347_(String key, double value) { tags.put(key, DoubleTag.valueOf(value)); }

    public void putDouble(String key, double value) { m_128347_(key, value); }

    /** putString */
    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }

    public void putString(String key, String value) { m_128359_(key, value); }

    /** putBoolean */
    public void m_128379_(String key, boolean value) { tags.put(key, ByteTag.valueOf((byte) (value ? 1 : 0))); }

    public void putBoolean(String key, boolean value) { m_128379_(key, value); }

    /** putUUID: stored as an int array of four */
    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public void putUUID(String key, UUID value) { m_128362_(key, value); }

    /** remove */
    public void m_128473_(String key) { tags.remove(key); }

    public void remove(String key) { m_128473_(key); }

    // ---- readers ----

    /** get */
    public Tag m_128423_(String key) { return tags.get(key); }

    private byte typeOf(String key) {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.m_7060_();
    }

    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public boolean contains(String key) { return m_128441_(key); }

    /** contains(key, type); type 99 matches any number */
    public boolean m_128425_(String key, int type) {
        byte actual = typeOf(key);
        if (actual == type) return true;
        if (type != TAG_ANY_NUMERIC) return false;
        return actual >= TAG_BYTE && actual <= TAG_DOUBLE;
    }

    /** hasUUID */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 4;
    }

    public boolean hasUUID(String key) { return m_128403_(key); }

    /** getUUID */
    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof IntArrayTag a) || a.getAsIntArray().length != 4) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type IntArray of length 4 at " + key);
        }
        int[] v = a.getAsIntArray();
        return new UUID((long) v[0] << 32 | (v[1] & 0xFFFFFFFFL), (long) v[2] << 32 | (v[3] & 0xFFFFFFFFL));
    }

    public UUID getUUID(String key) { return m_128342_(key); }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    /** getInt */
    public int m_128451_(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsInt(); }

    public int getInt(String key) { return m_128451_(key); }

    /** getLong */
    public long m_128454_(String key) { NumericTag n = number(key); return n == null ? 0L : n.getAsLong(); }

    public long getLong(String key) { return m_128454_(key); }

    /** getFloat */
    public float m_128457_(String key) { NumericTag n = number(key); return n == null ? 0.0F : n.getAsFloat(); }

    /** getDouble */
    public double m_128459_(String key) { NumericTag n = number(key); return n == null ? 0.0D : n.getAsDouble(); }

    public double getDouble(String key) { return m_128459_(key); }

    /** getBoolean */
    public boolean m_128471_(String key) { NumericTag n = number(key); return n != null && n.getAsByte() != 0; }

    public boolean getBoolean(String key) { return m_128471_(key); }

    /** getString: "" when absent or not a string */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.m_7916_() : "";
    }

    public String getString(String key) { return m_128461_(key); }

    /** getCompound: the stored compound, or a new empty one (not stored) */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public CompoundTag getCompound(String key) { return m_128469_(key); }

    /** getList(key, elementType): the stored list if its elements have that type (or it is empty), else a new empty one */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == elementType)) {
            return l;
        }
        return new ListTag();
    }

    /** isEmpty */
    public boolean m_128456_() { return tags.isEmpty(); }

    // ---- Tag ----

    @Override public byte m_7060_() { return TAG_COMPOUND; }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            copy.tags.put(e.getKey(), e.getValue().m_6426_());
        }
        return copy;
    }

    public CompoundTag copy() { return m_6426_(); }

    @Override public String m_7916_() { return toString(); }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        boolean first = true;
        // Keys print in insertion order here, while Minecraft's toString sorts them.
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (!first) b.append(',');
            first = false;
            String k = e.getKey();
            b.append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }
}
