/*
 * Draws a white wireframe disk for the collision entity, but only when the constant
 * ENABLE_DEBUG_RENDER is true; while it is false, the draw method returns at once. The disk lies
 * in the plane of the entity's width and height axes. Its rim points come from pointOnDisk, one
 * per segment. line writes each spoke and each rim edge as two vertices.
 */
package com.melvelio.slidersmod.client.renderer;

import com.melvelio.slidersmod.entity.VortexCollisionObjEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Debug renderer for the vortex collision disk.
 *
 * When enabled, draws a white circle with spokes in the plane spanned by the
 * entity's width and height axes.
 */
public class VortexCollisionObjRenderer extends EntityRenderer<VortexCollisionObjEntity> {

    /**
     * Each segment spans 360 / 48 = 7.5 degrees, and the loop emits one spoke and one rim edge per
     * segment: 96 lines and 192 vertices per frame when enabled.
     */
    private static final int SEGMENTS = 48;

    /**
     * Radius of the drawn disk rim.
     */
    private static final double VISUAL_RADIUS = 1.5;

    /**
     * A static final constant, so for every entity the draw body after its check runs only if this
     * is set to true.
     */
    public static final boolean ENABLE_DEBUG_RENDER = false;

    public VortexCollisionObjRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(
            VortexCollisionObjEntity entity,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight) {
        if (!ENABLE_DEBUG_RENDER) {
            return;
        }

        // The axes are used as given, without normalising, so their lengths stretch the disk: a
        // width axis of length 2 puts the rim 3 units out along it.
        Vec3 w = entity.getAxisW();
        Vec3 h = entity.getAxisH();

        poseStack.m_85836_();

        VertexConsumer vc = buffer.m_6299_(RenderType.m_110467_());

        float r = 1.0f, g = 1.0f, b = 1.0f;

        for (int i = 0; i < SEGMENTS; i++) {
            // For the last segment a1 is 2π, so the final rim edge ends back at the point for
            // angle 0.
            double a0 = (i / (double) SEGMENTS) * (Math.PI * 2.0);
            double a1 = ((i + 1) / (double) SEGMENTS) * (Math.PI * 2.0);

            Vec3 p0 = pointOnDisk(w, h, a0);
            Vec3 p1 = pointOnDisk(w, h, a1);

            // Radius spokes
            line(vc, poseStack, Vec3.ZERO, p0, r, g, b);
            // Rim ring segment
            line(vc, poseStack, p0, p1, r, g, b);
        }

        poseStack.m_85849_();

        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /** Point on the collision disk at the given angle. */
    private static Vec3 pointOnDisk(Vec3 w, Vec3 h, double a) {
        // At a = 0 the point is 1.5·w and at a = π/2 it is 1.5·h, measured from the entity origin.
        double x = Math.cos(a) * VISUAL_RADIUS;
        double y = Math.sin(a) * VISUAL_RADIUS;
        return w.m_82490_(x).m_82549_(h.m_82490_(y));
    }

    /** Emits a single line segment into the vertex consumer. */
    private static void line(
            VertexConsumer vc,
            PoseStack poseStack,
            Vec3 a,
            Vec3 b,
            float r,
            float g,
            float bc
    ) {
        // Both endpoints use the pose matrix, the given colour at alpha 1.0 and a fixed (0, 1, 0)
        // vector, and each chain ends with m_5752_, so one call writes exactly two vertices.
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        vc.m_252986_(pose, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_)
                .m_85950_(r, g, bc, 1.0f)
                .m_252939_(poseStack.m_85850_().m_252943_(), 0.0f, 1.0f, 0.0f)
                .m_5752_();

        vc.m_252986_(pose, (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_)
                .m_85950_(r, g, bc, 1.0f)
                .m_252939_(poseStack.m_85850_().m_252943_(), 0.0f, 1.0f, 0.0f)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(VortexCollisionObjEntity entity) {
        // This entity intentionally has no texture.
        return null;
    }
}
