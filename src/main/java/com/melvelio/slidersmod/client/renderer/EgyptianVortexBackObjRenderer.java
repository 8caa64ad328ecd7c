/*
 * Draws the Egyptian back-vortex entity as one OBJ mesh, animated by choosing one of 32 frames per
 * one-second cycle of game time. The mesh is loaded on first render into static fields shared by
 * all instances, and a failed load stops all later drawing. Each render rotates the pose to the
 * entity's two axes and scales it by OgVortexBackObjRenderer.SCALE. It then draws a translucent
 * pass and an optional glow pass with a texture and tint taken from the entity's custom
 * appearance, or with the default texture.
 */
package com.melvelio.slidersmod.client.renderer;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.ObjMeshRawUV;
import com.melvelio.slidersmod.client.VortexRenderTypes;
import com.melvelio.slidersmod.entity.EgyptianVortexBackObjEntity;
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

public class EgyptianVortexBackObjRenderer extends EntityRenderer<EgyptianVortexBackObjEntity> {

    private static final ResourceLocation OBJ =
            ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/backvortexegyptian.obj");

    // Default (fallback) texture.
    private static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/back.png");

    /**
     * Serves both as the number of frames in one cycle and as the count passed to the draw calls,
     * so changing it changes the frame rate as well as how the texture is divided.
     */
    private static final int FRAME_COUNT = 32;

    /**
     * Static, so one mesh is shared across renderer instances; MESH_LOAD_FAILED latches once set
     * and is never cleared.
     */
    private static ObjMeshRawUV MESH;
    private static boolean MESH_LOAD_FAILED;

    public EgyptianVortexBackObjRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(EgyptianVortexBackObjEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // If the load fails, MESH stays null. This render draws nothing and skips super.m_7392_;
        // the failure is logged once and the load is not tried again.
        try {
            if (MESH_LOAD_FAILED) return;
            if (MESH == null) MESH = ObjMeshRawUV.load(OBJ);
        } catch (Exception e) {
            MESH_LOAD_FAILED = true;
            SlidersMod.LOGGER.error("Failed to load mesh {}", OBJ, e);
            return;
        }

        // Checked after the mesh load, so a hidden entity still triggers the one-time load but
        // draws nothing and skips the super call.
        if (!entity.isVisible()) return;

        // ---- Cycle progress 0..1 from game time, one cycle per second ----
        float age = Math.floorMod(entity.m_9236_().m_46467_(), 20L) + partialTicks;
        float seconds = age / 20.0F;
        // For example, 130 ticks reduce to 10, plus 0.5 gives 0.525 seconds and progress 0.525.
        // Then 0.525 × 32 = 16.8, which gives frame 16.
        float progress01 = seconds - (float) Math.floor(seconds); // fract()

        // Frame index 0..31.
        int frame = Math.floorMod((int) (progress01 * FRAME_COUNT), FRAME_COUNT);

        poseStack.m_85836_();

        // Both axes come from the entity; a near-zero axis falls back to world X or Y.
        Quaternionf q = buildOrientationQuaternion(entity.getAxisW(), entity.getAxisH());
        poseStack.m_252781_(q);

        // Uniform scale.
        poseStack.m_85841_(OgVortexBackObjRenderer.SCALE, OgVortexBackObjRenderer.SCALE, OgVortexBackObjRenderer.SCALE);

        Matrix4f pose = poseStack.m_85850_().m_252922_();

        // Resolved once so both passes use the same texture that m_5478_ reports.
        ResourceLocation texture = resolveTexture(entity);

        VertexConsumer translucent = buffer.m_6299_(VortexRenderTypes.vortex(texture));
        // Custom entities unpack 0xRRGGBB into channels for the tinted draw; others draw untinted.
        if (entity.hasCustomAppearance()) {
            int tint = entity.getCustomTint();
            int tr = (tint >> 16) & 255;
            int tg = (tint >> 8) & 255;
            int tb = tint & 255;
            MESH.drawVerticalFrameTinted(translucent, pose, 0xF000F0, frame, FRAME_COUNT, tr, tg, tb);
        } else {
            MESH.drawVerticalFrame(translucent, pose, 0xF000F0, frame, FRAME_COUNT);
        }

        // Repeats the same frame and tint with RenderType.m_110488_ when
        // OgVortexBackObjRenderer.GLOW is set.
        if (OgVortexBackObjRenderer.GLOW) {
            VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(texture));
            if (entity.hasCustomAppearance()) {
                int tint = entity.getCustomTint();
                int tr = (tint >> 16) & 255;
                int tg = (tint >> 8) & 255;
                int tb = tint & 255;
                MESH.drawVerticalFrameTinted(glow, pose, 0xF000F0, frame, FRAME_COUNT, tr, tg, tb);
            } else {
                MESH.drawVerticalFrame(glow, pose, 0xF000F0, frame, FRAME_COUNT);
            }
        }

        poseStack.m_85849_();

        // Called only after m_85849_, so it receives the unmodified pose.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EgyptianVortexBackObjEntity entity) {
        return resolveTexture(entity);
    }

    /**
     * A non-custom entity always gets TEX; a custom one delegates to CustomVortexVisuals with TEX
     * as the fallback.
     */
    private static ResourceLocation resolveTexture(EgyptianVortexBackObjEntity entity) {
        if (entity.hasCustomAppearance()) {
            return CustomVortexVisuals.resolveEntityTexture(entity.getCustomTextureId(), TEX);
        }
        return TEX;
    }

    /**
     * Normalizes each axis before OrientationUtil builds the rotation, so a zero-length width
     * becomes (1,0,0) and a zero-length height becomes (0,1,0).
     */
    private static Quaternionf buildOrientationQuaternion(Vec3 axisW, Vec3 axisH) {
        Vec3 w = normalizeOrFallback(axisW, new Vec3(1, 0, 0));
        Vec3 h = normalizeOrFallback(axisH, new Vec3(0, 1, 0));

        return OrientationUtil.orientationFromAxes(w, h);
    }

    /**
     * Returns the fallback when the squared length is below 1e-6, for example (0.0005, 0, 0) with
     * 2.5e-7; the result is checked again after normalizing.
     */
    private static Vec3 normalizeOrFallback(Vec3 v, Vec3 fallback) {
        if (v.m_82556_() < 1.0e-6) return fallback;
        Vec3 n = v.m_82541_();
        if (n.m_82556_() < 1.0e-6) return fallback;
        return n;
    }
}
