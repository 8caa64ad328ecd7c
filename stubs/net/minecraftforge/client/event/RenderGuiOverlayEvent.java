// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.eventbus.api.Event;

/** Fired while the in-game HUD is drawn. */
public abstract class RenderGuiOverlayEvent extends Event {
    private final GuiGraphics guiGraphics;
    private final float partialTick;

    protected RenderGuiOverlayEvent(GuiGraphics guiGraphics, float partialTick) {
        this.guiGraphics = guiGraphics;
        this.partialTick = partialTick;
    }

    public GuiGraphics getGuiGraphics() {
        return guiGraphics;
    }

    /** After the overlay was drawn. */
    public static class Post extends RenderGuiOverlayEvent {
        public Post(GuiGraphics guiGraphics, float partialTick) {
            super(guiGraphics, partialTick);
        }
    }
}
