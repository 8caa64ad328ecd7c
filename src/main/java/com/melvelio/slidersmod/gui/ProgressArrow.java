package com.melvelio.slidersmod.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Helper class for rendering progress arrows in GUI screens.
 * Supports different Mekanism progress arrow textures.
 * 
 * The textures are sprite sheets with 3 frames vertically:
 * - Frame 0 (y=0): Work in progress (first animation frame)
 * - Frame 1 (y=frameHeight): Finished work (second animation frame)
 * - Frame 2 (y=frameHeight*2): No power condition (third animation frame)
 * 
 * Usage:
 * - Position the arrow at the desired location on your GUI
 * - Progress is controlled by the progress parameter (0-100) and condition (hasPower)
 */
public class ProgressArrow {
    
    private final ResourceLocation texture;
    private final int width;
    /**
     * One frame's height. Every draw declares the sheet as height * 3 tall, so the sheet must hold
     * exactly three frames of this size stacked vertically.
     */
    private final int height;
    private final int textureX;
    /**
     * textureX and textureY locate frame 0. The other frames are taken to sit directly below it,
     * at textureY + height and textureY + 2 * height.
     */
    private final int textureY;
    
    /**
     * Creates a new progress arrow from a sprite sheet texture.
     * 
     * @param texture The resource location of the progress arrow texture
     * @param width Width of one frame in the sprite sheet
     * @param height Height of one frame in the sprite sheet
     * @param textureX X offset in the texture
     * @param textureY Y offset in the texture (first frame)
     */
    public ProgressArrow(ResourceLocation texture, int width, int height, int textureX, int textureY) {
        // Values are stored as given, with no check for a null texture or a non-positive size.
        this.texture = texture;
        this.width = width;
        this.height = height;
        this.textureX = textureX;
        this.textureY = textureY;
    }
    
    /**
     * Small right progress arrow (8x8, 3 frames vertically)
     */
    public static ProgressArrow smallRightArrow(int textureX, int textureY) {
        // The factories fix the frame at 8 or 16 pixels square, so these sheets are declared 24 or
        // 48 pixels tall when drawn.
        return new ProgressArrow(
            ResourceLocation.fromNamespaceAndPath("mekanism", "textures/gui/progress/small_right.png"),
            8, 8, textureX, textureY
        );
    }
    
    /**
     * Large right progress arrow (16x16, 3 frames vertically)
     */
    public static ProgressArrow largeRightArrow(int textureX, int textureY) {
        return new ProgressArrow(
            ResourceLocation.fromNamespaceAndPath("mekanism", "textures/gui/progress/large_right.png"),
            16, 16, textureX, textureY
        );
    }
    
    /**
     * Small left progress arrow (8x8, 3 frames vertically)
     */
    public static ProgressArrow smallLeftArrow(int textureX, int textureY) {
        return new ProgressArrow(
            ResourceLocation.fromNamespaceAndPath("mekanism", "textures/gui/progress/small_left.png"),
            8, 8, textureX, textureY
        );
    }
    
    /**
     * Large left progress arrow (16x16, 3 frames vertically)
     */
    public static ProgressArrow largeLeftArrow(int textureX, int textureY) {
        return new ProgressArrow(
            ResourceLocation.fromNamespaceAndPath("mekanism", "textures/gui/progress/large_left.png"),
            16, 16, textureX, textureY
        );
    }
    
    /**
     * Renders the progress arrow at the specified position.
     * 
     * Frame selection:
     * - If hasPower is false: uses frame 2 (no power)
     * - If progress == 0: uses frame 0 (work in progress)
     * - If progress > 0: uses frame 1 (finished work)
     * 
     * @param graphics The GuiGraphics instance
     * @param x The x position to render at (top-left corner)
     * @param y The y position to render at (top-left corner)
     * @param progress Progress value (0-100)
     * @param hasPower Whether the slide has power
     */
    public void render(GuiGraphics graphics, int x, int y, int progress, boolean hasPower) {
        // Clamp progress to 0-100
        progress = Math.max(0, Math.min(100, progress));
        
        // Determine which frame to use
        // Frame 0: work in progress (progress == 0) - first animation state
        // Frame 1: finished work (progress > 0) - second animation state
        // Frame 2: no power (hasPower == false) - third animation state
        int frame = getFrameIndex(progress, hasPower);
        
        // Calculate texture V coordinate (frame index * frame height)
        int textureV = textureY + (frame * height);
        
        // Render the arrow
        // Note: Using blit with source dimensions equal to destination for 1:1 render
        graphics.m_280163_(texture, x, y, textureX, textureV, width, height, width, height * 3);
    }
    
    /**
     * Renders the progress arrow at a custom size.
     * 
     * @param graphics The GuiGraphics instance
     * @param x The x position to render at (top-left corner)
     * @param y The y position to render at (top-left corner)
     * @param renderWidth The width to render (can be different from texture width)
     * @param renderHeight The height to render (can be different from texture height)
     * @param progress Progress value (0-100)
     * @param hasPower Whether the slide has power
     */
    public void renderScaled(GuiGraphics graphics, int x, int y, int renderWidth, int renderHeight, int progress, boolean hasPower) {
        // Clamp progress to 0-100
        progress = Math.max(0, Math.min(100, progress));
        
        // Determine frame
        int frame = getFrameIndex(progress, hasPower);
        // Example: with height 16 and textureY 0, no power selects frame 2 and v = 32, the top of
        // the third frame.
        int textureV = textureY + (frame * height);
        
        // Render at the requested size
        graphics.m_280411_(texture, x, y, renderWidth, renderHeight, textureX, textureV, width, height, width, height * 3);
    }
    
    /**
     * Determines which frame index to use based on progress and power state.
     * 
     * @param progress Progress value (0-100)
     * @param hasPower Whether the slide has power
     * @return Frame index (0 = work in progress, 1 = finished work, 2 = no power)
     */
    private int getFrameIndex(int progress, boolean hasPower) {
        // Power is checked first, so an unpowered machine shows frame 2 whatever its progress.
        if (!hasPower) {
            return 2; // No power condition - third animation state
        }
        
        // Only exactly 0 selects frame 0. Any value from 1 to 100 gives frame 1, so the arrow
        // never grows with progress; it only switches frames.
        if (progress == 0) {
            return 0; // Work in progress - first animation state
        }
        
        return 1; // Finished work - second animation state
    }
    
    /**
     * Gets the width of one frame in the sprite sheet.
     * 
     * @return The width
     */
    public int getWidth() {
        return width;
    }
    
    /**
     * Gets the height of one frame in the sprite sheet.
     * 
     * @return The height
     */
    public int getHeight() {
        // One frame's height, not the sheet's, which is three times this.
        return height;
    }
    
    /**
     * Gets the texture X offset.
     * 
     * @return The X offset
     */
    public int getTextureX() {
        return textureX;
    }
    
    /**
     * Gets the texture Y offset (first frame).
     * 
     * @return The Y offset
     */
    public int getTextureY() {
        return textureY;
    }
}
