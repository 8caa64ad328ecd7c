/*
 * Draws the exodus border OBJ, chosen by custom texture id, with both texture offsets scrolling
 * together, turned to the entity's two axes plus a half turn about Y and scaled by SCALE times the
 * entity's scale factor. Scroll speed and base scale come from ExodusVortexObjRenderer's static
 * fields. Each mesh loads into a static field on first use and is shared by every instance. Unlike
 * the egyptian border, it leaves the ObjMesh winding and normal flags as they are and has no glow
 * pass.
 */
package com.melvelio.slidersmod.client.renderer;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.ObjMesh;
import com.melvelio.slidersmod.client.VortexRenderTypes;
import com.melvelio.slidersmod.entity.ExodusVortexBorderObjEntity;
import com.melvelio.slidersmod.util.CustomVortexVisuals;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class ExodusVortexBorderObjRenderer extends EntityRenderer<ExodusVortexBorderObjEntity> {

    private static final ResourceLocation OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/exodusborder.obj");
            /**
             * Used for the custom ids "customexodus", "excustom1" and "excustom2"; OBJ serves any
             * other id.
             */
            private static final ResourceLocation CUSTOM_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/customexodusborder.obj");
    private static final ResourceLocation CUSTOM_1_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/excustom1border.obj");
    private static final ResourceLocation CUSTOM_2_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/excustom2border.obj");
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/exodus.png");

    private static ObjMesh MESH;
            private static ObjMesh CUSTOM_MESH;
    private static ObjMesh CUSTOM_1_MESH;
    private static ObjMesh CUSTOM_2_MESH;

    public ExodusVortexBorderObjRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(ExodusVortexBorderObjEntity entity,
                       float entityYaw,
                       float partialTicks,
                       PoseStack poseStack,
                       MultiBufferSource buffer,
                       int packedLight) {
        ObjMesh mesh = resolveMesh(entity);
        if (mesh == null) return;

        // The m_46467_ tick count plus partialTicks, in seconds. uOff and vOff get the same value,
        // so the texture moves along the diagonal in the negative direction.
        float scroll = (entity.m_9236_().m_46467_() + partialTicks) / 20.0f;
        float uOff = ObjMesh.wrap01(-scroll * ExodusVortexObjRenderer.SCROLL_SPEED);
        float vOff = ObjMesh.wrap01(-scroll * ExodusVortexObjRenderer.SCROLL_SPEED);
        float fade = entity.getScaleFactor(partialTicks);
        // A zero or negative factor returns before the pose stack is used, so nothing is drawn and
        // the super call is skipped.
        if (fade <= 0f) return;

        poseStack.m_85836_();
        Quaternionf rot = orientation(entity.getAxisW(), entity.getAxisH());
        // The axis rotation goes on first, so the following 180 degree Y turn acts in the already
        // oriented frame.
        poseStack.m_252781_(rot);
        // Turn the border 180 degrees around Y.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f));
        // A fade of 0.25 with a SCALE of 2.0 draws the mesh at half size.
        float s = ExodusVortexObjRenderer.SCALE * fade;
        poseStack.m_85841_(s, s, s);

        Matrix4f pose = poseStack.m_85850_().m_252922_();
        ResourceLocation texture = resolveTexture(entity);
        VertexConsumer vc = buffer.m_6299_(VortexRenderTypes.vortex(texture));
        if (entity.hasCustomAppearance()) {
            int tint = entity.getCustomTint();
            // Bits above 23 are dropped; 0x00FF00 gives red 0, green 255, blue 0.
            int tr = (tint >> 16) & 255;
            int tg = (tint >> 8) & 255;
            int tb = tint & 255;
            mesh.drawTinted(vc, pose, 15728880, uOff, vOff, tr, tg, tb);
        } else {
            mesh.draw(vc, pose, 15728880, uOff, vOff);
        }
        poseStack.m_85849_();

        // packedLight reaches only this call; the mesh itself always uses the fixed light value
        // 15728880.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(ExodusVortexBorderObjEntity entity) {
        return resolveTexture(entity);
    }

    private ResourceLocation resolveTexture(ExodusVortexBorderObjEntity entity) {
        if (entity.hasCustomAppearance()) {
            return CustomVortexVisuals.resolveEntityTexture(entity.getCustomTextureId(), TEX);
        }
        return TEX;
    }

    private ObjMesh resolveMesh(ExodusVortexBorderObjEntity entity) {
        // Entities without a custom appearance get an empty id, and unknown or null ids match none
        // of the three, so MESH is returned.
        String meshId = entity.hasCustomAppearance() ? entity.getCustomTextureId() : "";
        boolean isCustom = "customexodus".equals(meshId);
        boolean isCustom1 = "excustom1".equals(meshId);
        boolean isCustom2 = "excustom2".equals(meshId);
        try {
            if (isCustom1) {
                if (CUSTOM_1_MESH == null) {
                    CUSTOM_1_MESH = ObjMesh.load(CUSTOM_1_OBJ);
                }
                return CUSTOM_1_MESH;
            }
            if (isCustom2) {
                if (CUSTOM_2_MESH == null) {
                    CUSTOM_2_MESH = ObjMesh.load(CUSTOM_2_OBJ);
                }
                return CUSTOM_2_MESH;
            }
            if (isCustom) {
                if (CUSTOM_MESH == null) {
                    CUSTOM_MESH = ObjMesh.load(CUSTOM_OBJ);
                }
                return CUSTOM_MESH;
            }
            // A throwing load leaves its field null, so each later frame retries and logs again,
            // and the null return skips drawing.
            if (MESH == null) {
                MESH = ObjMesh.load(OBJ);
            }
            return MESH;
        } catch (Exception e) {
            SlidersMod.LOGGER.error("Unable to load exodus border OBJ", e);
            return null;
        }
    }

    private static Quaternionf orientation(Vec3 axisW, Vec3 axisH) {
        Vec3 w = normalize(axisW, new Vec3(1, 0, 0));
        Vec3 h = normalize(axisH, new Vec3(0, 1, 0));
        return OrientationUtil.orientationFromAxes(w, h);
    }

    private static Vec3 normalize(Vec3 v, Vec3 fallback) {
        // Gives the fallback when m_82556_ is under 1.0E-6, before or after m_82541_.
        if (v.m_82556_() < 1.0E-6D) return fallback;
        Vec3 n = v.m_82541_();
        return n.m_82556_() < 1.0E-6D ? fallback : n;
    }
}
