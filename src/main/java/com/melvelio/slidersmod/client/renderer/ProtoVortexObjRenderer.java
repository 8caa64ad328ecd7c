/*
 * Draws the proto vortex mesh at the entity's position with a uniform scale and a scrolling
 * texture, using RenderType.m_110473_ rather than the shared vortex render type. Around its single
 * draw call it turns two static ObjMesh flags on and then puts their earlier values back. The mesh
 * is cached statically, with a failure flag that stops retries. ProtoVortexBorderObjRenderer also
 * reads SCROLL_SPEED and SCALE from this class.
 */
package com.melvelio.slidersmod.client.renderer;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.ObjMesh;
import com.melvelio.slidersmod.entity.ProtoVortexObjEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class ProtoVortexObjRenderer extends EntityRenderer<ProtoVortexObjEntity> {

    private static ObjMesh MESH;
    private static boolean MESH_LOAD_FAILED;

    private static final ResourceLocation OBJ = ResourceLocation.fromNamespaceAndPath(
            "slidersmod", "models/entity/protovortex.obj"
    );

    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath(
            "slidersmod", "textures/entity/protovortex.png"
    );

    /**
     * ProtoVortexBorderObjRenderer reads this each frame too, so a change here alters both vortex
     * parts.
     */
    public static float SCROLL_SPEED = 0.6F;
    public static float SCROLL_ANGLE_DEG = 270f;
    public static float SCALE = 1.0f;

    public static boolean GLOW = false;

    public ProtoVortexObjRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);

        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(ProtoVortexObjEntity e, float yaw, float pt, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {

        try {
            if (MESH_LOAD_FAILED) return;
            if (MESH == null) MESH = ObjMesh.load(OBJ);
        } catch (Exception ex) {
            MESH_LOAD_FAILED = true;
            SlidersMod.LOGGER.error("Failed to load mesh {}", OBJ, ex);
            return;
        }

        float t = (e.m_9236_().m_46467_() + pt) / 20.0f;
        float ang = (float) Math.toRadians(SCROLL_ANGLE_DEG);
        // At 270 only v moves: at speed 0.6 and t = 10 the v offset is wrapped from -6 and the u
        // offset from a value near 0.
        float du = ObjMesh.wrap01(t * SCROLL_SPEED * (float) Math.cos(ang));
        float dv = ObjMesh.wrap01(t * SCROLL_SPEED * (float) Math.sin(ang));

        poseStack.m_85836_();

        poseStack.m_85841_(SCALE, SCALE, SCALE);

        Matrix4f mat = poseStack.m_85850_().m_252922_();

        // The previous values are saved because these ObjMesh flags are static and shared with
        // every other renderer that draws through ObjMesh.
        boolean prevBoth = ObjMesh.DRAW_BOTH_WINDINGS;
        boolean prevFlat = ObjMesh.FORCE_FLAT_VIEW_NORMAL;
        ObjMesh.DRAW_BOTH_WINDINGS = true;
        ObjMesh.FORCE_FLAT_VIEW_NORMAL = true;

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(TEX));
        int FULL_BRIGHT = 0x00F000F0;
        MESH.draw(vc, mat, FULL_BRIGHT, du, dv);

        poseStack.m_85849_();

        // Restored after the draw, so other ObjMesh users keep the flag values they had before
        // this frame.
        ObjMesh.DRAW_BOTH_WINDINGS = prevBoth;
        ObjMesh.FORCE_FLAT_VIEW_NORMAL = prevFlat;

        super.m_7392_(e, yaw, pt, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(ProtoVortexObjEntity entity) {
        return TEX;
    }
}
