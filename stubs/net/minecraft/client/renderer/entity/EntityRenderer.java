// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws one entity type. The base render draws nothing (no name tags here). */
public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_;
    protected float f_114477_;        // shadowRadius

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
    }

    /** render */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
    }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);
}
