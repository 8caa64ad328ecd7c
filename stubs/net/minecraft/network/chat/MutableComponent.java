// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * A literal text or a translation key with arguments, a style and appended siblings.
 * A translatable's text is its template from the language table (net.minecraft.locale.Language) with
 * the args put in its %s / %1$s placeholders; a key the table lacks gives the key itself.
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
        String template = Language.getInstance().getOrDefault(key);
        String formatted = format(template, args);
        return formatted == null ? template : formatted;
    }

    /**
     * Puts the args into the template's placeholders: %s takes the next arg, %N$s the N-th, %% is a
     * percent sign. Returns null for any other placeholder or a missing arg (the template is then
     * shown as it is).
     */
    private static String format(String template, Object[] args) {
        StringBuilder b = new StringBuilder();
        int next = 0;
        for (int i = 0; i < template.length(); i++) {
            char ch = template.charAt(i);
            if (ch != '%') {
                b.append(ch);
                continue;
            }
            int j = i + 1;
            while (j < template.length() && Character.isDigit(template.charAt(j))) j++;
            int index;
            if (j > i + 1) {
                if (j >= template.length() || template.charAt(j) != '$') return null;
                index = Integer.parseInt(template.substring(i + 1, j)) - 1;
                j++;
            } else {
                index = -1;
            }
            if (j >= template.length()) return null;
            char type = template.charAt(j);
            if (type == '%' && index < 0) {
                b.append('%');
            } else if (type == 's') {
                int n = index >= 0 ? index : next++;
                if (n < 0 || n >= args.length) return null;
                Object a = args[n];
                b.append(a instanceof Component c ? c.getString() : String.valueOf(a));
            } else {
                return null;
            }
            i = j;
        }
        return b.toString();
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
