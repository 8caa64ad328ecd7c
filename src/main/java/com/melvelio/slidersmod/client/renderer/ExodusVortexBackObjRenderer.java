/*
 * Draws a back-of-vortex mesh as a flipbook of FRAME_COUNT frames that cycles once every 20 ticks,
 * turned to the entity's axes and scaled by OgVortexBackObjRenderer.SCALE. The mesh loads once
 * into a shared static field; a failed load sets MESH_LOAD_FAILED, after which no instance draws.
 * Drawing goes through the vortex render type, tinted for custom appearances, plus a glow pass
 * while OgVortexBackObjRenderer.GLOW is on.
 */
package com.melvelio.slidersmod.client.renderer;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.ObjMeshRawUV;
import com.melvelio.slidersmod.client.VortexRenderTypes;
import com.melvelio.slidersmod.entity.ExodusVortexBackObjEntity;
import com.melvelio.slidersmod.util.CustomVortexVisuals;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class ExodusVortexBackObjRenderer extends EntityRenderer<ExodusVortexBackObjEntity> {

    private static final ResourceLocation OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/backvortexexodus.obj");
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/back.png");
    private static ObjMeshRawUV MESH;
    /**
     * Static and never cleared here, so one failure stops drawing for every entity of this type
     * from then on.
     */
    private static boolean MESH_LOAD_FAILED;
    /**
     * Passed to each draw with the frame index and used as the modulus that keeps the index in
     * range.
     */
    private static final int FRAME_COUNT = 32;

    public ExodusVortexBackObjRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(ExodusVortexBackObjEntity entity,
                       float entityYaw,
                       float partialTicks,
                       PoseStack poseStack,
                       MultiBufferSource buffer,
                       int packedLight) {

        try {
            // A load failure is logged once; later frames skip without trying again.
            if (MESH_LOAD_FAILED) return;
            if (MESH == null) MESH = ObjMeshRawUV.load(OBJ);
        } catch (Exception e) {
            MESH_LOAD_FAILED = true;
            SlidersMod.LOGGER.error("Failed to load mesh {}", OBJ, e);
            return;
        }

        // Checked after the load, so a hidden entity still triggers it; hidden entities also skip
        // the super call.
        if (!entity.isVisible()) {
            return;
        }

        // floorMod keeps the remainder in 0 to 19 even for a negative tick count, so seconds runs
        // from 0 up to 1.0; tick 19 with partialTicks 0.99 gives 0.9995, hence frame 31.
        float seconds = (Math.floorMod(entity.m_9236_().m_46467_(), 20L) + partialTicks) / 20.0f;
        // The fractional part of seconds, the tick count being reduced to the current second
        // first. For example, 106 ticks reduce to 6, giving 0.3, and 0.3 * 32 = 9.6 gives frame 9.
        float phase = seconds - (float) Math.floor(seconds);
        // If seconds is exactly 1.0 the phase is 0 and frame 0 follows; floorMod also folds a
        // product that rounds up to 32 back to 0, keeping frame within 0 to 31.
        int frame = Math.floorMod((int) (phase * (float) FRAME_COUNT), FRAME_COUNT);

        poseStack.m_85836_();

        Quaternionf q = buildOrientationQuaternion(entity.getAxisW(), entity.getAxisH());
        poseStack.m_252781_(q);
        // No per-entity scale factor applies here, unlike the border renderers.
        poseStack.m_85841_(OgVortexBackObjRenderer.SCALE, OgVortexBackObjRenderer.SCALE, OgVortexBackObjRenderer.SCALE);

        Matrix4f pose = poseStack.m_85850_().m_252922_();
        ResourceLocation texture = resolveTexture(entity);
        VertexConsumer vc = buffer.m_6299_(VortexRenderTypes.vortex(texture));
        if (entity.hasCustomAppearance()) {
            int tint = entity.getCustomTint();
            // Only the low 24 bits count; 0x3366CC gives red 51, green 102, blue 204.
            int tr = (tint >> 16) & 255;
            int tg = (tint >> 8) & 255;
            int tb = tint & 255;
            MESH.drawVerticalFrameTinted(vc, pose, 15728880, frame, FRAME_COUNT, tr, tg, tb);
        } else {
            MESH.drawVerticalFrame(vc, pose, 15728880, frame, FRAME_COUNT);
        }

        if (OgVortexBackObjRenderer.GLOW) {
            // Same mesh, pose and frame drawn again into the RenderType.m_110488_ buffer.
            VertexConsumer glowVc = buffer.m_6299_(RenderType.m_110488_(texture));
            if (entity.hasCustomAppearance()) {
                int tint = entity.getCustomTint();
                int tr = (tint >> 16) & 255;
                int tg = (tint >> 8) & 255;
                int tb = tint & 255;
                MESH.drawVerticalFrameTinted(glowVc, pose, 15728880, frame, FRAME_COUNT, tr, tg, tb);
            } else {
                MESH.drawVerticalFrame(glowVc, pose, 15728880, frame, FRAME_COUNT);
            }
        }

        poseStack.m_85849_();

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(ExodusVortexBackObjEntity entity) {
        return resolveTexture(entity);
    }

    private static ResourceLocation resolveTexture(ExodusVortexBackObjEntity entity) {
        if (entity.hasCustomAppearance()) {
            return CustomVortexVisuals.resolveEntityTexture(entity.getCustomTextureId(), TEX);
        }
        return TEX;
    }

    private static Quaternionf buildOrientationQuaternion(Vec3 axisW, Vec3 axisH) {
        Vec3 w = normalizeOrFallback(axisW, new Vec3(1, 0, 0));
        Vec3 h = normalizeOrFallback(axisH, new Vec3(0, 1, 0));
        return OrientationUtil.orientationFromAxes(w, h);
    }

    /**
     * Returns the fallback when m_82556_ is under 1.0E-6 before or after m_82541_; w falls back to
     * +X and h to +Y.
     */
    private static Vec3 normalizeOrFallback(Vec3 v, Vec3 fallback) {
        if (v.m_82556_() < 1.0E-6D) {
            return fallback;
        }
        Vec3 n = v.m_82541_();
        if (n.m_82556_() < 1.0E-6D) {
            return fallback;
        }
        return n;
    }
}
