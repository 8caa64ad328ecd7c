/*
 * Draws one of 32 animation frames from a texture on an OBJ mesh, oriented to the entity's width
 * and height axes. The mesh is loaded on the first m_7392_ call into a static shared by all
 * instances, and a flag stops retries after a failure. For a visible entity, each call picks the
 * frame index from the tick within the current second and resolves the texture, which may be a
 * custom one. It then draws with or without the entity's tint, and once more through
 * RenderType.m_110488_ when GLOW is set. m_5478_ uses the same texture resolution, so it matches
 * what is drawn.
 */
package com.melvelio.slidersmod.client.renderer;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.ObjMeshRawUV;
import com.melvelio.slidersmod.client.VortexRenderTypes;
import com.melvelio.slidersmod.entity.OgVortexBackObjEntity;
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

public class OgVortexBackObjRenderer extends EntityRenderer<OgVortexBackObjEntity> {
    private static final int FRAME_COUNT = 32;

    private static ObjMeshRawUV MESH;
    private static boolean MESH_LOAD_FAILED;

    private static final ResourceLocation OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/backvortex.obj");
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/back.png");

    /**
     * Makes the setup message appear once per run across all instances.
     */
    private static boolean LOGGED_SETUP = false;

    /**
     * Copied from OgVortexObjRenderer when this class initialises; later changes there do not
     * reach this renderer.
     */
    public static float SCALE = OgVortexObjRenderer.SCALE;
    public static boolean GLOW = OgVortexObjRenderer.GLOW;

    public OgVortexBackObjRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(OgVortexBackObjEntity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        try {
            if (MESH == null) {
                if (MESH_LOAD_FAILED) {
                    return;
                }
                MESH = ObjMeshRawUV.load(OBJ);
            }
        } catch (Exception e) {
            MESH_LOAD_FAILED = true;
            SlidersMod.LOGGER.error("Failed to load OgVortexBack mesh from {}", OBJ, e);
            return;
        }

        // Checked after the load attempt, so the mesh loads even while the entity is hidden.
        // Returning before m_85836_ leaves the pose stack balanced and skips super.m_7392_.
        if (!entity.isVisible()) {
            return;
        }

        if (!LOGGED_SETUP) {
            LOGGED_SETUP = true;
            SlidersMod.LOGGER.info("OgVortexBack renderer using {} frames from {}", FRAME_COUNT, TEX);
        }

        // one full pass through all frames per second
        float tSeconds = (Math.floorMod(entity.m_9236_().m_46467_(), 20L) + partialTicks) / 20.0f;
        // tSeconds reaches 1.0 only when the reduced tick is 19 and partialTicks is 1; subtracting
        // the floor turns that into 0.
        float cycle = tSeconds - (float) Math.floor(tSeconds);
        // The tick count is reduced to the current second first, so a large game time keeps its
        // partial tick. At 10.53 s, cycle is 0.53 and 0.53 * 32 = 16.96, giving frame 16. floorMod
        // keeps the result in 0..31 even if cycle rounds up to 1.0.
        int frame = Math.floorMod((int) (cycle * FRAME_COUNT), FRAME_COUNT);

        poseStack.m_85836_();
        Quaternionf rotation = buildOrientationQuaternion(entity.getAxisW(), entity.getAxisH());
        poseStack.m_252781_(rotation);
        poseStack.m_85841_(SCALE, SCALE, SCALE);

        Matrix4f pose = poseStack.m_85850_().m_252922_();

        // Resolved once per call and used for both passes, so the glow pass draws the same texture
        // as the base pass.
        ResourceLocation texture = resolveTexture(entity);
        VertexConsumer carrier = buffer.m_6299_(VortexRenderTypes.vortex(texture));
        // full-bright packed light
        int full = 15728880;
        if (entity.hasCustomAppearance()) {
            int tint = entity.getCustomTint();
            // The masks read the low three bytes as red, green and blue and ignore the top byte:
            // 0x3366FF gives 51, 102 and 255.
            int r = (tint >> 16) & 0xFF;
            int g = (tint >> 8) & 0xFF;
            int b = tint & 0xFF;
            MESH.drawVerticalFrameTinted(carrier, pose, full, frame, FRAME_COUNT, r, g, b);
        } else {
            MESH.drawVerticalFrame(carrier, pose, full, frame, FRAME_COUNT);
        }
        // The glow pass repeats the base pass's frame and tint choice, so the two layers match.
        if (GLOW) {
            VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(texture));
            if (entity.hasCustomAppearance()) {
                int tint = entity.getCustomTint();
                int r = (tint >> 16) & 0xFF;
                int g = (tint >> 8) & 0xFF;
                int b = tint & 0xFF;
                MESH.drawVerticalFrameTinted(glow, pose, full, frame, FRAME_COUNT, r, g, b);
            } else {
                MESH.drawVerticalFrame(glow, pose, full, frame, FRAME_COUNT);
            }
        }

        poseStack.m_85849_();

        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(OgVortexBackObjEntity entity) {
        return resolveTexture(entity);
    }

    private static ResourceLocation resolveTexture(OgVortexBackObjEntity entity) {
        if (entity.hasCustomAppearance()) {
            // Only entities with a custom appearance consult CustomVortexVisuals, with TEX passed
            // as its second argument; all others get TEX directly.
            return CustomVortexVisuals.resolveEntityTexture(entity.getCustomTextureId(), TEX);
        }
        return TEX;
    }

    /**
     * Unlike the border renderer, no normal and no half-turn about Y are applied. A degenerate
     * width or height axis falls back to unit X or Y.
     */
    private static Quaternionf buildOrientationQuaternion(Vec3 axisW, Vec3 axisH) {
        Vec3 w = normalizeOrFallback(axisW, new Vec3(1, 0, 0));
        Vec3 h = normalizeOrFallback(axisH, new Vec3(0, 1, 0));
        return OrientationUtil.orientationFromAxes(w, h);
    }

    private static Vec3 normalizeOrFallback(Vec3 vec, Vec3 fallback) {
        if (vec.m_82556_() < 1.0E-6) return fallback;
        Vec3 res = vec.m_82541_();
        if (res.m_82556_() < 1.0E-6) return fallback;
        return res;
    }
}
