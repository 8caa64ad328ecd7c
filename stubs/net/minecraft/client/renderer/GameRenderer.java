// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.renderer;

/** The frame renderer: only its shader getter is used, and there are no shaders here. */
public class GameRenderer {
    private static final Object POSITION_TEX_SHADER = new Object();

    private GameRenderer() {
    }

    /** getPositionTexShader */
    public static Object m_172817_() {
        return POSITION_TEX_SHADER;
    }
}
