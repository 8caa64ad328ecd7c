/*
 * Draws a full-bright OBJ border mesh, oriented and sized for each entity. It uses the same lazy
 * static load, load-failure flag and time-based UV scroll as the other vortex renderers. Each call
 * reads a fade factor from the entity and skips the frame when it is zero or less. Otherwise it
 * rotates the pose to the entity's width and height axes plus a half-turn about Y, and scales by
 * SCALE times fade. It then draws once, or a second time through RenderType.m_110488_ when GLOW is
 * set.
 */
package com.melvelio.slidersmod.client.renderer;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.ObjMesh;
import com.melvelio.slidersmod.client.VortexRenderTypes;
import com.melvelio.slidersmod.entity.LoganVortexBorderObjEntity;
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

public class LoganVortexBorderObjRenderer extends EntityRenderer<LoganVortexBorderObjEntity> {
    private static ObjMesh MESH;
    private static boolean MESH_LOAD_FAILED;

    private static final ResourceLocation OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/loganvortexborder.obj");
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/loganvortex.png");

    /**
     * These are copied from LoganVortexObjRenderer when this class initialises, so later changes
     * there do not carry over to the border.
     */
    public static float SCROLL_SPEED = LoganVortexObjRenderer.SCROLL_SPEED;
    public static float SCROLL_ANGLE_DEG = LoganVortexObjRenderer.SCROLL_ANGLE_DEG;
    public static float SCALE = LoganVortexObjRenderer.SCALE;
    public static boolean GLOW = false;

    public LoganVortexBorderObjRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(LoganVortexBorderObjEntity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        try {
            if (MESH == null) {
                if (MESH_LOAD_FAILED) return;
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
        float du = ObjMesh.wrap01(t * SCROLL_SPEED * (float) Math.cos(rad));
        float dv = ObjMesh.wrap01(t * SCROLL_SPEED * (float) Math.sin(rad));
        float fade = entity.getScaleFactor(partialTicks);
        // Returning before m_85836_ leaves the pose stack untouched and skips super.m_7392_ for
        // this frame. With SCALE 1 and a fade of 0.5, the mesh is drawn at half size.
        if (fade <= 0.0F) return;

        poseStack.m_85836_();
        Quaternionf rotation = buildOrientationQuaternion(entity.getAxisW(), entity.getAxisH(), entity.getNormal());
        // turn the mesh half a revolution around Y
        rotation.mul(new Quaternionf().rotateY((float) Math.PI));
        poseStack.m_252781_(rotation);
        poseStack.m_85841_(SCALE * fade, SCALE * fade, SCALE * fade);

        Matrix4f pose = poseStack.m_85850_().m_252922_();

        VertexConsumer carrier = buffer.m_6299_(VortexRenderTypes.vortex(TEX));
        // full-bright packed light
        int full = 15728880;
        MESH.draw(carrier, pose, full, du, dv);
        if (GLOW) {
            VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(TEX));
            MESH.draw(glow, pose, full, du, dv);
        }

        poseStack.m_85849_();

        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(LoganVortexBorderObjEntity entity) {
        return TEX;
    }

    private static Quaternionf buildOrientationQuaternion(Vec3 axisW, Vec3 axisH, Vec3 normal) {
        Vec3 w = normalizeOrFallback(axisW, new Vec3(1, 0, 0));
        Vec3 h = normalizeOrFallback(axisH, new Vec3(0, 1, 0));
        return OrientationUtil.orientationFromAxes(w, h);
    }

    /**
     * A vector whose m_82556_ is under 1.0E-6, before or after m_82541_, is replaced by the
     * fallback. A degenerate axis from the entity therefore becomes the unit X or Y vector instead
     * of reaching orientationFromAxes.
     */
    private static Vec3 normalizeOrFallback(Vec3 vec, Vec3 fallback) {
        if (vec.m_82556_() < 1.0E-6) return fallback;
        Vec3 res = vec.m_82541_();
        if (res.m_82556_() < 1.0E-6) return fallback;
        return res;
    }
}
