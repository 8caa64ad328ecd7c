// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** GUI drawing: nothing is drawn, but the text asked to be drawn (and tooltips) is kept in order. */
public class GuiGraphics {
    private final List<String> drawnText = new ArrayList<>();
    private final List<int[]> textBoxes = new ArrayList<>();
    private final List<String> tooltips = new ArrayList<>();

    public GuiGraphics() {
    }

    private int text(Font font, String text, int x, int y) {
        int width = font == null || text == null ? 0 : font.m_92895_(text);
        if (text != null) {
            drawnText.add(text);
            textBoxes.add(new int[]{x, y, width});
        }
        return width;
    }

    /** drawString(font, text, x, y, color) */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        return x + text(font, text, x, y);
    }

    /** drawString(font, text, x, y, color, shadow) */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return x + text(font, text, x, y);
    }

    /** drawString(font, component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return x + text(font, text == null ? null : text.getString(), x, y);
    }

    /** drawCenteredString(font, text, centerX, y, color) */
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        int width = font == null || text == null ? 0 : font.m_92895_(text);
        text(font, text, centerX - width / 2, y);
    }

    /** renderTooltip(font, component, x, y) */
    public void m_280557_(Font font, Component text, int x, int y) {
        if (text != null) {
            tooltips.add(text.getString());
        }
    }

    /** fill(x1, y1, x2, y2, color) */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** blit(texture, x, y, u, v, width, height) on a 256x256 sheet */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
    }

    /** blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    /** renderItem(stack, x, y) */
    public void m_280203_(ItemStack stack, int x, int y) {
    }

    /** renderFakeItem(stack, x, y) */
    public void m_280480_(ItemStack stack, int x, int y) {
    }

    /** renderItemDecorations(font, stack, x, y) */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
    }

    /** host-internal: the text drawn so far, in order */
    public List<String> standinDrawnText() {
        return Collections.unmodifiableList(drawnText);
    }

    /** host-internal: where the i-th drawn text went: {x, y, width} */
    public int[] standinTextBox(int index) {
        return textBoxes.get(index).clone();
    }
}
