package com.melvelio.slidersmod.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Helper class for rendering energy bars in GUI screens.
 * Uses custom slidersmod energy bar textures.
 * 
 * The bar.png texture contains two energy bars:
 * - Empty bar (background): at x=0, width=8, height=50
 * - Full bar (fill): at x=9, width=8, height=50
 * 
 * Usage:
 * - Position the bar at the desired location on your GUI
 * - The bar will show the background and fill from bottom to top based on the percentage
 */
public class EnergyBarRenderer {
    
    /**
     * The path is resolved under the "slidersmod" namespace, the same namespace the init registers
     * use.
     */
    private static final ResourceLocation BAR_TEXTURE = 
        ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/gui/bar.png");
    
    // Bar texture dimensions (from bar.png - 18x50 total with two 8x50 bars)
    private static final int BAR_WIDTH = 8;
    /**
     * The fill height is a share of these 50 rows in whole pixels: 1 percent draws nothing, 2
     * percent draws one row, 100 draws all 50.
     */
    private static final int BAR_HEIGHT = 50;
    
    // Bar positions in the texture (u coordinates)
    private static final int EMPTY_BAR_U = 0;  // Empty bar starts at x=0
    /**
     * The 18-wide sheet holds the empty bar in columns 0 to 7, a one-column gap at 8, then the
     * fill in columns 9 to 16. The literal 18, 50 passed to each draw must change with these
     * constants if the sheet changes.
     */
    private static final int FULL_BAR_U = 9;   // Full bar starts at x=9
    private static final int BAR_V = 0;        // Both bars are at y=0
    
    /**
     * Renders an energy bar using the bar.png texture.
     * The bar consists of two layers:
     * - Background (empty bar): always fully rendered
     * - Fill (full bar): rendered from bottom up based on the fill percentage
     * 
     * @param graphics The GuiGraphics instance
     * @param x The x position (top-left corner)
     * @param y The y position (top-left corner)
     * @param energyPercent Fill percentage of the energy bar (0 to 100)
     */
    public static void renderEnergyBar(GuiGraphics graphics, int x, int y, int energyPercent) {
        // Clamp fill percentage to 0-100
        energyPercent = Math.max(0, Math.min(100, energyPercent));
        
        // Render the empty bar background
        // Source: bar.png at (0, 0) with size 8x50, Destination: (x, y) with size 8x50
        graphics.m_280163_(BAR_TEXTURE, x, y, 0.0f, 0.0f, BAR_WIDTH, BAR_HEIGHT, 18, 50);
        
        // Calculate fill height (bar fills from bottom up)
        if (energyPercent > 0) {
            // Integer division rounds down, so 37 percent gives 37 * 50 / 100 = 18 rows, not 18.5.
            // Then fillStartY = 32, and source and destination both shift down by 32 rows. That
            // keeps the lower part of the texture lined up with the bottom of the bar. The clamp
            // above keeps the product at most 5000.
            int fillHeight = (energyPercent * BAR_HEIGHT) / 100;
            
            // Fill starts from bottom, so calculate source and destination y coordinates
            int fillStartY = BAR_HEIGHT - fillHeight;  // Start drawing from bottom
            
            // Render the fill bar
            // Source: bar.png at (FULL_BAR_U, fillStartY) with size BAR_WIDTH x fillHeight
            // Destination: (x, y + fillStartY) with size BAR_WIDTH x fillHeight
            graphics.m_280163_(BAR_TEXTURE, 
                         x, y + fillStartY,  // Destination position
                         FULL_BAR_U, BAR_V + fillStartY,  // Source position (adjust for partial fill)
                         BAR_WIDTH, fillHeight,  // Size
                         18, 50);  // Total texture dimensions
        }
    }
    
    /**
     * Renders an energy bar with fill percentage at a custom size.
     * 
     * @param graphics The GuiGraphics instance
     * @param x The x position (top-left corner)
     * @param y The y position (top-left corner)
     * @param width The desired width
     * @param height The desired height
     * @param energyPercent Fill percentage of the energy bar (0 to 100)
     */
    public static void renderEnergyBarScaled(GuiGraphics graphics, int x, int y, int width, int height, int energyPercent) {
        // Clamp fill percentage to 0-100
        energyPercent = Math.max(0, Math.min(100, energyPercent));
        
        // Render the empty bar background
        graphics.m_280411_(BAR_TEXTURE, x, y, width, height, 0.0f, 0.0f, BAR_WIDTH, BAR_HEIGHT, 18, 50);
        
        // Calculate fill height (bar fills from bottom up)
        if (energyPercent > 0) {
            // Same floor rounding against the requested height. For example, height 30 at 50
            // percent gives 15 rows, drawn starting 15 rows below y.
            int fillHeight = (energyPercent * height) / 100;
            int fillStartY = height - fillHeight;  // Start drawing from bottom
            int srcFillHeight = (energyPercent * BAR_HEIGHT) / 100;
            int srcStartY = BAR_HEIGHT - srcFillHeight;
            
            // Render the fill bar
            graphics.m_280411_(BAR_TEXTURE, 
                         x, y + fillStartY,  // Destination position
                         width, fillHeight,  // Destination size
                         FULL_BAR_U, BAR_V + srcStartY,  // Source position
                         BAR_WIDTH, srcFillHeight,  // Source size
                         18, 50);  // Total texture dimensions
        }
    }
    
    /**
     * Gets the full bar width.
     * 
     * @return The bar width
     */
    public static int getBarWidth() {
        return BAR_WIDTH;
    }
    
    /**
     * Gets the full bar height.
     * 
     * @return The bar height
     */
    public static int getBarHeight() {
        return BAR_HEIGHT;
    }
}
