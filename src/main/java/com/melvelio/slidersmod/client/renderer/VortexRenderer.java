/*
 * Draws a vortex entity as a spinning, textured square that faces the camera. Rendering first
 * passes the entity and config checks, then builds the transform: camera-facing rotation, a 180
 * flip, a scale of 3, and a spin from the tick count. It then emits four vertices through the
 * vertex helper and calls the base renderer. The texture comes from m_5478_, which picks one of
 * five images from the entity's type flags.
 */
package com.melvelio.slidersmod.client.renderer;

import com.melvelio.slidersmod.config.SlidersModConfig;
import com.melvelio.slidersmod.entity.VortexEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class VortexRenderer extends EntityRenderer<VortexEntity> {

    private static final ResourceLocation VORTEX_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/ogvortex.png");
    private static final ResourceLocation LOGAN_VORTEX_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/loganvortex.png");
    private static final ResourceLocation EXODUS_VORTEX_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/exodus_vortex.png");
    private static final ResourceLocation EGYPTIAN_VORTEX_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/egyptian_vortex.png");
    private static final ResourceLocation PROTO_VORTEX_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/protovortex.png");

    public VortexRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(VortexEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        
        // An entity that reports its own immersive-portal visual gets nothing drawn here, not even
        // the base renderer's output, because this return comes before the super call.
        if (entity.usesImmersivePortalVisual()) return;
        // Beyond that, the quad is drawn only when three things hold: the config flag is on, the
        // immersive_portals mod is loaded, and f_19797_ is at least 2. Failing any one of them
        // skips the whole method.
        if (!(SlidersModConfig.ENABLE_IMMERSIVE_PORTALS.get()
                && ModList.get().isLoaded("immersive_portals")
                && entity.f_19797_ >= 2)) return;

        poseStack.m_85836_();

        // Align to billboard
        poseStack.m_252781_(f_114476_.m_253208_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));

        float scale = 3.0F; 
        // With the corners at plus and minus 0.5, a scale of 3 makes the drawn square 3 units on a
        // side.
        poseStack.m_85841_(scale, scale, scale);

        // Smooth spinning
        float rotation = (entity.f_19797_ + partialTick) * 5.0F; 
        // The angle is the tick count plus the fractional partialTick, times 5, so it also changes
        // between whole ticks; f_19797_ 10 with partialTick 0.5 gives 52.5.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rotation));

        // Fetch Matrix
        PoseStack.Pose pose = poseStack.m_85850_();
        org.joml.Matrix4f matrix4f = pose.m_252922_(); 
        org.joml.Matrix3f matrix3f = pose.m_252943_(); 

        // Select Texture
        ResourceLocation texture = m_5478_(entity);
        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110473_(texture));

        // Draw Quad
        vertex(vertexConsumer, matrix4f, matrix3f, packedLight, -0.5F, -0.5F, 0, 0.0F, 0.0F); // Bottom Left
        vertex(vertexConsumer, matrix4f, matrix3f, packedLight, -0.5F,  0.5F, 0, 0.0F, 1.0F); // Top Left
        vertex(vertexConsumer, matrix4f, matrix3f, packedLight,  0.5F,  0.5F, 0, 1.0F, 1.0F); // Top Right
        vertex(vertexConsumer, matrix4f, matrix3f, packedLight,  0.5F, -0.5F, 0, 1.0F, 0.0F); // Bottom Right

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Every vertex gets the same colour values (255, 255, 255, 200) and the same (0, 1, 0) normal,
     * so only position and texture coordinate differ between corners.
     */
    private static void vertex(VertexConsumer consumer, org.joml.Matrix4f matrix4f, org.joml.Matrix3f matrix3f,
                               int light, float x, float y, int z, float u, float v) {
        consumer.m_252986_(matrix4f, x, y, z)
                .m_6122_(255, 255, 255, 200) 
                .m_7421_(u, v)
                .m_86008_(net.minecraft.client.renderer.texture.OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(matrix3f, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(VortexEntity entity) {
        if (entity.isEgyptianVortex()) return EGYPTIAN_VORTEX_TEXTURE;
        if (entity.isProtoVortex()) return PROTO_VORTEX_TEXTURE;
        if (entity.isExodusVortex()) return EXODUS_VORTEX_TEXTURE;
        if (entity.isLoganVortex()) return LOGAN_VORTEX_TEXTURE;
        return VORTEX_TEXTURE;
    }
}
