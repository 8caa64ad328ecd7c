/*
 * Draws the entity as a full-bright OBJ mesh with a scrolling texture. The mesh is loaded on the
 * first m_7392_ call into a static shared by all instances, and a failed load sets a flag that
 * stops further attempts. Unlike the border renderer, it draws through RenderType.m_110473_(TEX)
 * rather than VortexRenderTypes, and applies no rotation or fade.
 */
package com.melvelio.slidersmod.client.renderer;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.ObjMesh;
import com.melvelio.slidersmod.entity.LoganVortexObjEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class LoganVortexObjRenderer extends EntityRenderer<LoganVortexObjEntity> {
    /**
     * Loaded on first render and shared by every instance. A failed load leaves it null and is
     * reported once; it is not tried again.
     */
    private static ObjMesh MESH;
    /**
     * Never cleared, so a broken OBJ is logged once and the entity is then skipped on every frame.
     */
    private static boolean MESH_LOAD_FAILED;

    private static final ResourceLocation OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/loganvortex.obj");
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/loganvortex.png");

    /**
     * LoganVortexBorderObjRenderer copies these three values when it initialises, so editing them
     * after that changes only this renderer.
     */
    public static float SCROLL_SPEED = 0.27f;
    public static float SCROLL_ANGLE_DEG = 270.0f;
    public static float SCALE = 1.0f;
    public static boolean GLOW = false;

    public LoganVortexObjRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(LoganVortexObjEntity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        try {
            if (MESH == null) {
                if (MESH_LOAD_FAILED) {
                    return;
                }
                MESH = ObjMesh.load(OBJ);
            }
        } catch (Exception e) {
            MESH_LOAD_FAILED = true;
            SlidersMod.LOGGER.error("Failed to load mesh {}", OBJ, e);
            return;
        }

        // UV scroll offset along SCROLL_ANGLE_DEG, wrapped to [0, 1)
        float t = (entity.m_9236_().m_46467_() + partialTicks) / 20.0f;
        float rad = (float) Math.toRadians(SCROLL_ANGLE_DEG);
        // At 270 degrees only v moves in practice: at t = 10 the raw v offset is 10 * 0.27 * -1 =
        // -2.7 before wrapping.
        float du = ObjMesh.wrap01(t * SCROLL_SPEED * (float) Math.cos(rad));
        float dv = ObjMesh.wrap01(t * SCROLL_SPEED * (float) Math.sin(rad));

        poseStack.m_85836_();
        poseStack.m_85841_(SCALE, SCALE, SCALE);

        Matrix4f pose = poseStack.m_85850_().m_252922_();

        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEX));
        // full-bright packed light
        int full = 15728880;
        MESH.draw(vc, pose, full, du, dv);

        poseStack.m_85849_();

        // The base renderer gets the caller's packedLight, not the full-bright value used for the
        // mesh.
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(LoganVortexObjEntity entity) {
        return TEX;
    }
}
