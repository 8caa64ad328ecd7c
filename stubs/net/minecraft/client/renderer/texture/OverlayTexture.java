// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.renderer.texture;

/** The hurt/white overlay; only "no overlay" is used. */
public class OverlayTexture {
    /** NO_OVERLAY: u 0, v 10, packed as u | v << 16 */
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {
    }
}
