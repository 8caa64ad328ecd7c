package com.melvelio.slidersmod.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Helper class for rendering progress arrows in GUI screens.
 * Uses custom slidersmod progress arrow textures.
 * 
 * The rightarrow.png texture contains two progress arrows:
 * - Empty arrow (background): at y=0, width=29, height=8
 * - Full arrow (fill): at y=8, width=29, height=8
 * 
 * Usage:
 * - Position the arrow at the desired location on your GUI
 * - The arrow will show the background and fill from left to right based on the percentage
 */
public class ProgressArrowRenderer {
    
    /**
     * The path is resolved under the "slidersmod" namespace, in the textures/gui folder.
     */
    private static final ResourceLocation ARROW_TEXTURE = 
        ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/gui/rightarrow.png");
    
    // Arrow texture dimensions (from rightarrow.png - 29x16 total with two 29x8 arrows)
    private static final int ARROW_WIDTH = 29;
    /**
     * The two 8-row arrows stack into the 16-row sheet height passed to every draw, so that
     * literal 16 must stay 2 * ARROW_HEIGHT.
     */
    private static final int ARROW_HEIGHT = 8;
    
    // Arrow positions in the texture (v coordinates)
    private static final int EMPTY_ARROW_V = 0;   // Empty arrow starts at y=0
    /**
     * Equal to ARROW_HEIGHT because the fill strip sits directly under the empty one.
     */
    private static final int FULL_ARROW_V = 8;    // Full arrow starts at y=8
    
    /**
     * Renders a progress arrow using the rightarrow.png texture.
     * The arrow consists of two layers:
     * - Background (empty arrow): always fully rendered
     * - Fill (full arrow): rendered from left to right based on the progress percentage
     * 
     * @param graphics The GuiGraphics instance
     * @param x The x position (top-left corner)
     * @param y The y position (top-left corner)
     * @param progress Progress percentage (0 to 100)
     */
    public static void renderProgressArrow(GuiGraphics graphics, int x, int y, int progress) {
        // Clamp progress to 0-100
        progress = Math.max(0, Math.min(100, progress));
        
        // Render the empty arrow background
        // Source: rightarrow.png at (0, 0) with size 29x8, Destination: (x, y) with size 29x8
        graphics.m_280163_(ARROW_TEXTURE, x, y, 0.0f, (float)EMPTY_ARROW_V, ARROW_WIDTH, ARROW_HEIGHT, ARROW_WIDTH, 16);
        
        // Calculate progress width (arrow fills from left to right)
        if (progress > 0) {
            // Floor rounding over 29 columns: 50 percent gives 1450 / 100 = 14 columns, and 3
            // percent gives 0. Nothing shows until 4 percent (116 / 100 = 1). Source and
            // destination both start at the left edge, so the fill grows rightward.
            int progressWidth = (progress * ARROW_WIDTH) / 100;
            
            // Render the full arrow with progress clipping
            // Source: rightarrow.png at (0, FULL_ARROW_V) with size progressWidth x 8
            // Destination: (x, y) with size progressWidth x 8
            graphics.m_280163_(ARROW_TEXTURE, 
                         x, y,  // Destination position
                         0, (float)FULL_ARROW_V,  // Source position
                         progressWidth, ARROW_HEIGHT,  // Size
                         ARROW_WIDTH, 16);  // Total texture dimensions
        }
    }
    
    /**
     * Renders a progress arrow at a custom size.
     * 
     * @param graphics The GuiGraphics instance
     * @param x The x position (top-left corner)
     * @param y The y position (top-left corner)
     * @param width The desired width
     * @param height The desired height
     * @param progress Progress percentage (0 to 100)
     */
    public static void renderProgressArrowScaled(GuiGraphics graphics, int x, int y, int width, int height, int progress) {
        // Clamp progress to 0-100
        progress = Math.max(0, Math.min(100, progress));
        
        // Render the empty arrow background, stretched from its 29x8 strip
        graphics.m_280411_(ARROW_TEXTURE, x, y, width, height, 0.0f, (float)EMPTY_ARROW_V, ARROW_WIDTH, ARROW_HEIGHT, ARROW_WIDTH, 16);
        
        // Calculate progress width relative to the requested width
        if (progress > 0) {
            // The fill scales to the requested width. For example, width 58 at 50 percent gives 29
            // columns, drawn from the left 14 columns of the fill strip.
            int progressWidth = (progress * width) / 100;
            
            // Render the full arrow with progress clipping
            graphics.m_280411_(ARROW_TEXTURE, 
                         x, y,  // Destination position
                         progressWidth, height,  // Destination size
                         0, (float)FULL_ARROW_V,  // Source position
                         (progress * ARROW_WIDTH) / 100, ARROW_HEIGHT,  // Source size
                         ARROW_WIDTH, 16);  // Total texture dimensions
        }
    }
    
    /**
     * Gets the full arrow width.
     * 
     * @return The arrow width
     */
    public static int getArrowWidth() {
        return ARROW_WIDTH;
    }
    
    /**
     * Gets the full arrow height.
     * 
     * @return The arrow height
     */
    public static int getArrowHeight() {
        return ARROW_HEIGHT;
    }
}
