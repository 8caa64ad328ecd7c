/*
 * Draws the proto vortex border mesh, oriented to the entity's width and height axes, scaled by
 * the entity's fade factor and scrolled diagonally. Speed and scale are read from
 * ProtoVortexObjRenderer's static fields on every frame, so changing them there affects both
 * renderers. The mesh is loaded once into a static field, and a failure flag stops retries after
 * the first logged error.
 */
package com.melvelio.slidersmod.client.renderer;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.ObjMesh;
import com.melvelio.slidersmod.client.VortexRenderTypes;
import com.melvelio.slidersmod.entity.ProtoVortexBorderObjEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class ProtoVortexBorderObjRenderer extends EntityRenderer<ProtoVortexBorderObjEntity> {

    private static ObjMesh MESH;
    private static boolean MESH_LOAD_FAILED;

    private static final ResourceLocation OBJ = ResourceLocation.fromNamespaceAndPath(
            "slidersmod", "models/entity/protovortexborder.obj"
    );

    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath(
            "slidersmod", "textures/entity/protovortex.png"
    );

    public ProtoVortexBorderObjRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(ProtoVortexBorderObjEntity e, float yaw, float pt, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        try {
            // The failure flag is consulted only while MESH is null, so a mesh that has loaded is
            // always used.
            if (MESH == null) {
                if (MESH_LOAD_FAILED) {
                    return;
                }
                MESH = ObjMesh.load(OBJ);
            }
        } catch (Exception ex) {
            MESH_LOAD_FAILED = true;
            SlidersMod.LOGGER.error("Failed to load mesh {}", OBJ, ex);
            return;
        }

        float t = (e.m_9236_().m_46467_() + pt) / 20.0f;
        // Both offsets take the same negative value, so the texture moves along the u = v
        // diagonal: at speed 0.6 and t = 10 each offset is wrapped from -6. SCROLL_ANGLE_DEG is
        // not read here.
        float du = ObjMesh.wrap01(-t * ProtoVortexObjRenderer.SCROLL_SPEED);
        float dv = ObjMesh.wrap01(-t * ProtoVortexObjRenderer.SCROLL_SPEED);

        float fade = e.getScaleFactor(pt);
        // The check comes after the load, so a zero fade still triggers the first mesh load but
        // draws nothing; returning before m_85836_ keeps it paired with m_85849_.
        if (fade <= 0.0f) {
            return;
        }

        poseStack.m_85836_();

        Quaternionf q = orientation(e.getAxisW(), e.getAxisH());
        // The half turn is multiplied on the right, so it turns the mesh about its own Y axis
        // before the axis orientation is applied.
        q.mul(new Quaternionf().rotateY((float) Math.PI));
        poseStack.m_252781_(q);

        poseStack.m_85841_(
                ProtoVortexObjRenderer.SCALE * fade,
                ProtoVortexObjRenderer.SCALE * fade,
                ProtoVortexObjRenderer.SCALE * fade
        );

        Matrix4f mat = poseStack.m_85850_().m_252922_();
        VertexConsumer vc = buffers.m_6299_(VortexRenderTypes.vortex(TEX));
        MESH.draw(vc, mat, 0x00F000F0, du, dv);

        poseStack.m_85849_();

        super.m_7392_(e, yaw, pt, poseStack, buffers, light);
    }

    /**
     * A near-zero width axis falls back to (1, 0, 0) and a near-zero height axis to (0, 1, 0).
     */
    private static Quaternionf orientation(Vec3 axisW, Vec3 axisH) {
        Vec3 w = normalize(axisW, new Vec3(1.0, 0.0, 0.0));
        Vec3 h = normalize(axisH, new Vec3(0.0, 1.0, 0.0));
        return OrientationUtil.orientationFromAxes(w, h);
    }

    /**
     * Tests the value before m_82541_ and again after it, so a zero-length input never reaches
     * m_82541_.
     */
    private static Vec3 normalize(Vec3 value, Vec3 fallback) {
        if (value.m_82556_() < 1.0E-6) {
            return fallback;
        }
        Vec3 normalized = value.m_82541_();
        if (normalized.m_82556_() < 1.0E-6) {
            return fallback;
        }
        return normalized;
    }

    @Override
    public ResourceLocation m_5478_(ProtoVortexBorderObjEntity entity) {
        return TEX;
    }
}
