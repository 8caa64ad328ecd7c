// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

/** Immutable: a colour (or none) and a set of format flags. */
public class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    private final ChatFormatting color;
    private final Set<ChatFormatting> formats;

    private Style(ChatFormatting color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    /** withColor */
    public Style m_131140_(ChatFormatting color) {
        return new Style(color != null && !color.m_126664_() && color != ChatFormatting.RESET ? color : null, EnumSet.copyOf(withNone(formats)));
    }

    /** applyFormat: a colour replaces the colour, a format is added, reset clears all */
    public Style m_131157_(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return f_131099_;
        if (f.m_126664_()) {
            Set<ChatFormatting> s = EnumSet.copyOf(withNone(formats));
            s.add(f);
            return new Style(color, s);
        }
        return m_131140_(f);
    }

    private static Set<ChatFormatting> withNone(Set<ChatFormatting> s) {
        return s.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : s;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && s.color == color && s.formats.equals(formats);
    }

    @Override
    public int hashCode() { return (color == null ? 0 : color.hashCode()) * 31 + formats.hashCode(); }

    @Override
    public String toString() { return "Style{color=" + color + ", formats=" + formats + "}"; }
}
