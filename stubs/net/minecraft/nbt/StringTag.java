// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        if (data == null) throw new NullPointerException("Null string not allowed");
        this.data = data;
    }

    /** valueOf */
    public static StringTag m_129297_(String data) { return new StringTag(data); }

    @Override public byte m_7060_() { return TAG_STRING; }
    @Override public StringTag m_6426_() { return this; }
    @Override public String m_7916_() { return data; }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag s && s.data.equals(data); }

    @Override
    public int hashCode() { return data.hashCode(); }

    @Override
    public String toString() { return quote(data); }

    /**
     * Always uses double quotes; Minecraft uses single ones if the text's first quote mark is a
     * double quote.
     */
    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\');
            b.append(c);
        }
        return b.append('"').toString();
    }
}
