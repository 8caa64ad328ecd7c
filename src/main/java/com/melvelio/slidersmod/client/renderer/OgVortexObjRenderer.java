/*
 * Draws the OG vortex as one OBJ mesh at the entity's position, scaled uniformly by SCALE and with
 * its texture scrolled over time. The mesh is loaded once into a static field shared by all
 * instances, and a static flag stops further load attempts after the first failure.
 * OgVortexObjBorderRenderer reads the public static tunables once, when that class initialises,
 * and keeps its own copies.
 */
package com.melvelio.slidersmod.client.renderer;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.ObjMesh;
import com.melvelio.slidersmod.client.VortexRenderTypes;
import com.melvelio.slidersmod.entity.OgVortexObjEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class OgVortexObjRenderer extends EntityRenderer<OgVortexObjEntity> {

    private static ObjMesh MESH;
    /**
     * Set only when ObjMesh.load throws; once it is true, the draw method returns at its first
     * check on every frame.
     */
    private static boolean MESH_LOAD_FAILED;

    private static final ResourceLocation OBJ = ResourceLocation.fromNamespaceAndPath(
            "slidersmod", "models/entity/ogvortex.obj"
    );

    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath(
            "slidersmod", "textures/entity/ogvortex.png"
    );

    // Tunables

    public static float SCROLL_SPEED = 0.243f;
    /**
     * At 270 the scroll runs along negative v: cos is near zero and sin is -1, so with speed 0.243
     * and t = 10 the v offset is wrapped from -2.43 while u stays near 0.
     */
    public static float SCROLL_ANGLE_DEG = 270f;
    public static float SCALE = 1.0f;

    // Optional glow pass, off by default.
    public static boolean GLOW = false;

    public OgVortexObjRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // No shadow
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(OgVortexObjEntity e, float yaw, float pt, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {

        try {
            // A failed load is logged once and leaves MESH null; later frames do not retry it.
            if (MESH_LOAD_FAILED) return;
            if (MESH == null) MESH = ObjMesh.load(OBJ);
        } catch (Exception ex) {
            MESH_LOAD_FAILED = true;
            SlidersMod.LOGGER.error("Failed to load mesh {}", OBJ, ex);
            return;
        }

        // Animate scroll (wrap to avoid float growth)
        float t = (e.m_9236_().m_46467_() + pt) / 20.0f;
        float ang = (float) Math.toRadians(SCROLL_ANGLE_DEG);
        float du = ObjMesh.wrap01(t * SCROLL_SPEED * (float) Math.cos(ang));
        float dv = ObjMesh.wrap01(t * SCROLL_SPEED * (float) Math.sin(ang));

        poseStack.m_85836_();

        // No rotation is applied here, only the uniform scale, so the mesh keeps its model-space
        // orientation.
        poseStack.m_85841_(SCALE, SCALE, SCALE);

        Matrix4f mat = poseStack.m_85850_().m_252922_();

        // MAIN PASS
        VertexConsumer vc = buffers.m_6299_(VortexRenderTypes.vortex(TEX));
        // MESH is non-null here because the guarded load above either set it or returned.
        MESH.draw(vc, mat, 0x00F000F0, du, dv);

        // Optional GLOW pass (disabled by default)
        if (GLOW) {
            VertexConsumer vc2 = buffers.m_6299_(RenderType.m_110488_(TEX));
            MESH.draw(vc2, mat, 0x00F000F0, du, dv);
        }

        poseStack.m_85849_();

        super.m_7392_(e, yaw, pt, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(OgVortexObjEntity entity) {
        return TEX;
    }
}
