/*
 * Draws the main egyptian vortex OBJ mesh scaled by SCALE, with texture offsets scrolling at
 * SCROLL_SPEED along the direction SCROLL_ANGLE_DEG. Its public static fields double as shared
 * settings that the border renderer also reads.
 */
package com.melvelio.slidersmod.client.renderer;

import com.melvelio.slidersmod.client.ObjMesh;
import com.melvelio.slidersmod.entity.EgyptianVortexObjEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class EgyptianVortexObjRenderer extends EntityRenderer<EgyptianVortexObjEntity> {

    private static final ResourceLocation OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/egyptianvortex.obj");
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/egyptianvortex.png");

    /**
     * Mutable statics, so a change reaches every instance of both renderers from the next frame.
     */
    public static float SCROLL_SPEED = 0.6f;
    public static float SCROLL_ANGLE_DEG = 270.0f;
    public static float SCALE = 1.0f;
    /**
     * Read by the egyptian border renderer to decide on its glow pass.
     */
    public static boolean GLOW = false;

    private static ObjMesh MESH;

    public EgyptianVortexObjRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }

    @Override
    public void m_7392_(EgyptianVortexObjEntity entity,
                       float entityYaw,
                       float partialTicks,
                       PoseStack poseStack,
                       MultiBufferSource buffer,
                       int packedLight) {

        try {
            // A failed load returns without logging and leaves MESH null, so the load is tried
            // again every frame.
            if (MESH == null) MESH = ObjMesh.load(OBJ);
        } catch (Exception e) {
            return;
        }

        float t = (entity.m_9236_().m_46467_() + partialTicks) / 20.0f;

        // At 270 degrees the cosine is nearly zero, so uOff barely moves while vOff gets t * 0.6 *
        // -1; at t = 2 that is -1.2 before wrap01.
        float ang = (float) Math.toRadians(SCROLL_ANGLE_DEG);
        float uOff = ObjMesh.wrap01(t * SCROLL_SPEED * (float) Math.cos(ang));
        float vOff = ObjMesh.wrap01(t * SCROLL_SPEED * (float) Math.sin(ang));

        // Always show both faces and use view-facing flat normals.
        boolean prevDraw = ObjMesh.DRAW_BOTH_WINDINGS;
        boolean prevNormals = ObjMesh.FORCE_FLAT_VIEW_NORMAL;
        ObjMesh.DRAW_BOTH_WINDINGS = true;
        ObjMesh.FORCE_FLAT_VIEW_NORMAL = true;

        poseStack.m_85836_();

        poseStack.m_85841_(SCALE, SCALE, SCALE);

        Matrix4f pose = poseStack.m_85850_().m_252922_();
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEX));
        int light = 15728880;
        MESH.draw(vc, pose, light, uOff, vOff);

        poseStack.m_85849_();

        // Unlike the border renderer, the flags are restored before the super call, which
        // therefore sees their earlier values.
        ObjMesh.DRAW_BOTH_WINDINGS = prevDraw;
        ObjMesh.FORCE_FLAT_VIEW_NORMAL = prevNormals;
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EgyptianVortexObjEntity entity) {
        return TEX;
    }
}
