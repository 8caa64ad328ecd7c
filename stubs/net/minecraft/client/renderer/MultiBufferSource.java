// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out a vertex consumer per render type. */
@FunctionalInterface
public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType renderType);
}
