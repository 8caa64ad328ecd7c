// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Draws a block entity. */
public interface BlockEntityRenderer<T extends BlockEntity> {
    /** render */
    void m_6922_(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
                 int packedLight, int packedOverlay);

    /** shouldRenderOffScreen */
    default boolean m_5932_(T blockEntity) {
        return false;
    }
}
