// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

/** Something drawn each frame. */
public interface Renderable {
    void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
