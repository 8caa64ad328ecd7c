/*
 * Draws the entity as a full-bright OBJ mesh whose texture scrolls with time. The mesh is loaded
 * on the first m_7392_ call into a static shared by all instances, and a failed load sets a flag
 * so later calls return early. Each call turns the time into a wrapped UV offset, scales by SCALE
 * and draws through VortexRenderTypes.vortex(TEX) before calling super.m_7392_.
 */
package com.melvelio.slidersmod.client.renderer;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.ObjMesh;
import com.melvelio.slidersmod.client.VortexRenderTypes;
import com.melvelio.slidersmod.entity.ExodusVortexObjEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class ExodusVortexObjRenderer extends EntityRenderer<ExodusVortexObjEntity> {
    /**
     * Loaded on first render and shared by every instance. A failed load leaves it null and is
     * reported once; it is not tried again.
     */
    private static ObjMesh MESH;
    /**
     * Never cleared, so after one failure every call returns before drawing and the error is
     * logged only once.
     */
    private static boolean MESH_LOAD_FAILED;

    private static final ResourceLocation OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/exodus.obj");
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/exodus.png");

    /**
     * Public and non-final, and read on every render, so a change reaches all instances on the
     * next frame.
     */
    public static float SCROLL_SPEED = 0.243f;
    public static float SCROLL_ANGLE_DEG = 270.0f;
    public static float SCALE = 1.0f;
    public static boolean GLOW = false;

    public ExodusVortexObjRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(ExodusVortexObjEntity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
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
        // At 270 degrees cos is near zero and sin is -1, so in practice only v moves: at t = 10
        // the raw v offset is 10 * 0.243 * -1 = -2.43 before wrapping.
        float rad = (float) Math.toRadians(SCROLL_ANGLE_DEG);
        float du = ObjMesh.wrap01(t * SCROLL_SPEED * (float) Math.cos(rad));
        float dv = ObjMesh.wrap01(t * SCROLL_SPEED * (float) Math.sin(rad));

        poseStack.m_85836_();
        poseStack.m_85841_(SCALE, SCALE, SCALE);

        Matrix4f pose = poseStack.m_85850_().m_252922_();

        VertexConsumer carrier = buffer.m_6299_(VortexRenderTypes.vortex(TEX));
        // full-bright packed light
        int full = 15728880;
        MESH.draw(carrier, pose, full, du, dv);

        poseStack.m_85849_();

        // The base renderer gets the caller's packedLight, not the full-bright value used for the
        // mesh.
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(ExodusVortexObjEntity entity) {
        return TEX;
    }
}
