// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.gui;

/** Text metrics: every character is 6 pixels wide, a line is 9 pixels high. */
public class Font {
    public final int f_92710_ = 9;

    public Font() {
    }

    /** width of a string in pixels (formatting codes take no room) */
    public int m_92895_(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            width += 6;
        }
        return width;
    }
}
