// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.ChatFormatting;

/**
 * A literal text or a translation key with arguments, a style and appended siblings.
 * There is no language table: a translatable's text is its key, followed by "[arg1, arg2]" when it has args.
 */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent standinLiteral(String text) {
        return new MutableComponent(text == null ? "null" : text, null, null);
    }

    static MutableComponent standinTranslatable(String key, Object[] args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args);
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** setStyle */
    public MutableComponent m_6270_(Style style) {
        this.style = style == null ? Style.f_131099_ : style;
        return this;
    }

    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting format) {
        return m_6270_(style.m_131157_(format));
    }

    public MutableComponent withStyle(ChatFormatting format) { return m_130940_(format); }

    /** withStyle(ChatFormatting...) */
    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) m_130940_(f);
        return this;
    }

    /** getSiblings */
    @Override
    public List<Component> m_7360_() { return siblings; }

    private String ownText() {
        if (key == null) return text;
        if (args.length == 0) return key;
        StringBuilder b = new StringBuilder(key).append('[');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) b.append(", ");
            Object a = args[i];
            b.append(a instanceof Component c ? c.getString() : String.valueOf(a));
        }
        return b.append(']').toString();
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(ownText());
        for (Component s : siblings) b.append(s.getString());
        return b.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && java.util.Objects.equals(m.text, text) && java.util.Objects.equals(m.key, key)
                && Arrays.equals(m.args, args) && m.siblings.equals(siblings) && m.style.equals(style);
    }

    @Override
    public int hashCode() { return getString().hashCode(); }

    @Override
    public String toString() { return getString(); }
}
