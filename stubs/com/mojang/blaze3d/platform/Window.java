// Stand-in for the blaze3d API used by slidersmod.
package com.mojang.blaze3d.platform;

/** The game window: a fixed size, nothing is shown. */
public class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    /** GUI-scaled width. */
    public int m_85445_() {
        return width / guiScale;
    }

    /** GUI-scaled height. */
    public int m_85446_() {
        return height / guiScale;
    }
}
