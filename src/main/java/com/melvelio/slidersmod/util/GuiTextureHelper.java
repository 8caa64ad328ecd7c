package com.melvelio.slidersmod.util;

/**
 * Helper class for converting texture coordinates to logical GUI coordinates
 * Automatically scales all coordinates to fit the GUI image size
 * 
 * Texture coordinates are defined in a standard 500x500 space
 * Display size is 240x240 (scaled to 48%)
 */
public class GuiTextureHelper {
  
  // Standard texture size that coordinates are defined in
  public static final int TEXTURE_SIZE = 500;
  
  // Scale applied to GUI images
  public static final float DISPLAY_SCALE = 0.48F;
  
  // Display size - GUI images are scaled to 48%
  public static final int DISPLAY_SIZE = Math.round(TEXTURE_SIZE * DISPLAY_SCALE);
  
  // Scale factor: DISPLAY_SIZE / TEXTURE_SIZE
  public static final float SCALE_RATIO = (float) DISPLAY_SIZE / TEXTURE_SIZE;
  
  /**
   * Scale a texture X coordinate to display X coordinate
   * @param textureX The X coordinate in 500x500 texture space
   * @return The logical X coordinate in 240x240 display space
   */
  public static int toLogicalX(int textureX) {
    // Rounds half up. For example, 101 * 0.48 = 48.48 gives 48, and 500 gives 240. Float precision
    // is ample at these sizes.
    return Math.round(textureX * SCALE_RATIO);
  }
  
  /**
   * Scale a texture Y coordinate to display Y coordinate
   * @param textureY The Y coordinate in 500x500 texture space
   * @return The logical Y coordinate in 240x240 display space
   */
  public static int toLogicalY(int textureY) {
    return Math.round(textureY * SCALE_RATIO);
  }
  
  /**
   * Scale a texture width to logical width
   * @param textureWidth Width in 500x500 texture space
   * @return Width in 240x240 display space
   */
  public static int toLogicalWidth(int textureWidth) {
    return Math.round(textureWidth * SCALE_RATIO);
  }
  
  /**
   * Scale a texture height to logical height
   * @param textureHeight Height in 500x500 texture space
   * @return Height in 240x240 display space
   */
  public static int toLogicalHeight(int textureHeight) {
    return Math.round(textureHeight * SCALE_RATIO);
  }
  
  /**
   * Helper class to represent a texture bounding box
   */
  public static class TextureRect {
    public final int x1, y1, x2, y2; // Texture coordinates
    
    public TextureRect(int x1, int y1, int x2, int y2) {
      this.x1 = x1;
      this.y1 = y1;
      this.x2 = x2;
      this.y2 = y2;
    }
    
    public int getLogicalX() {
      return toLogicalX(x1);
    }
    
    public int getLogicalY() {
      return toLogicalY(y1);
    }
    
    /**
     * The width is rounded on its own, so scaled x plus scaled width can be one off from scaled
     * x2. With x1=1 and x2=2, x and width are both 0, but toLogicalX(2) is 1. The width is
     * negative when x2 < x1.
     */
    public int getLogicalWidth() {
      return toLogicalWidth(x2 - x1);
    }
    
    public int getLogicalHeight() {
      return toLogicalHeight(y2 - y1);
    }
    
    /**
     * Integer division truncates before scaling: (1 + 4) / 2 = 2, which scales to 1.
     */
    public int getCenterX() {
      return toLogicalX((x1 + x2) / 2);
    }
    
    public int getCenterY() {
      return toLogicalY((y1 + y2) / 2);
    }
  }
}
