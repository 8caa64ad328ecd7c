/*
 * Draws an entity as a textured OBJ border mesh whose texture offsets scroll over time, turned to
 * the entity's two axes and sized by its scale factor. resolveMesh picks one of seven meshes by
 * the custom texture id and loads each into a static field the first time it is needed, then
 * reuses it for every instance. While drawing, the shared ObjMesh winding and normal flags are
 * forced on and afterwards set back to their earlier values. Scroll speed, base scale and the glow
 * switch are read from EgyptianVortexObjRenderer's static fields, so changing them there changes
 * this border too.
 */
package com.melvelio.slidersmod.client.renderer;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.ObjMesh;
import com.melvelio.slidersmod.client.VortexRenderTypes;
import com.melvelio.slidersmod.entity.EgyptianVortexBorderObjEntity;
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

public class EgyptianVortexBorderObjRenderer extends EntityRenderer<EgyptianVortexBorderObjEntity> {

    /**
     * resolveMesh keys these by the custom ids "customegypt" and "ecustom1" to "ecustom5"; OBJ
     * serves every other id and entities without a custom appearance.
     */
    private static final ResourceLocation OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/egyptianvortexborder.obj");
        private static final ResourceLocation CUSTOM_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/customegyptborder.obj");
    private static final ResourceLocation CUSTOM_1_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/ecustom1border.obj");
    private static final ResourceLocation CUSTOM_2_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/ecustom2border.obj");
    private static final ResourceLocation CUSTOM_3_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/ecustom3border.obj");
    private static final ResourceLocation CUSTOM_4_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/ecustom4border.obj");
    private static final ResourceLocation CUSTOM_5_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/ecustom5border.obj");
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/egyptianvortex.png");

    /**
     * Static, so all renderer instances share one copy of each mesh; a field stays null until its
     * load succeeds.
     */
    private static ObjMesh MESH;
        private static ObjMesh CUSTOM_MESH;
    private static ObjMesh CUSTOM_1_MESH;
    private static ObjMesh CUSTOM_2_MESH;
    private static ObjMesh CUSTOM_3_MESH;
    private static ObjMesh CUSTOM_4_MESH;
    private static ObjMesh CUSTOM_5_MESH;

    public EgyptianVortexBorderObjRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(EgyptianVortexBorderObjEntity entity,
                       float entityYaw,
                       float partialTicks,
                       PoseStack poseStack,
                       MultiBufferSource buffer,
                       int packedLight) {
        ObjMesh mesh = resolveMesh(entity);
        if (mesh == null) return;

        // The m_46467_ tick count plus partialTicks, divided by 20; 100 ticks with partialTicks
        // 0.5 gives t = 5.025.
        float t = (entity.m_9236_().m_46467_() + partialTicks) / 20.0f;

        // Half the main vortex's speed: with SCROLL_SPEED 0.6, t = 5 gives scroll = 1.5. Both
        // offsets come from the one diag value, u mirrored as 1 - diag, so the texture moves along
        // a diagonal.
        float scroll = t * EgyptianVortexObjRenderer.SCROLL_SPEED * 0.5f;
        float diag = ObjMesh.wrap01(-scroll);
        float uOff = ObjMesh.wrap01(1f - diag);
        float vOff = diag;
        float scaleFactor = entity.getScaleFactor(partialTicks);
        // A zero or negative factor returns before the flags or pose stack are touched, so nothing
        // is drawn and the super call is skipped.
        if (scaleFactor <= 0f) return;

        // Always show both faces and use view-facing flat normals.
        boolean prevDraw = ObjMesh.DRAW_BOTH_WINDINGS;
        boolean prevNormals = ObjMesh.FORCE_FLAT_VIEW_NORMAL;
        ObjMesh.DRAW_BOTH_WINDINGS = true;
        ObjMesh.FORCE_FLAT_VIEW_NORMAL = true;

        poseStack.m_85836_();

        // Orient using packed axes
        Quaternionf baseRot = buildOrientation(entity.getAxisW(), entity.getAxisH());

        // baseRot.mul puts the half turn about Y on the right, so it acts in the mesh's own frame
        // before the axis orientation.
        Quaternionf extractionFlip = new Quaternionf().rotateY((float) Math.PI);
        baseRot.mul(extractionFlip);

        poseStack.m_252781_(baseRot);

        // Scale so the plane becomes the right size
        float s = EgyptianVortexObjRenderer.SCALE * scaleFactor;
        // A SCALE of 1.0 with a scale factor of 0.5 draws the mesh at half size.
        poseStack.m_85841_(s, s, s);

        Matrix4f pose = poseStack.m_85850_().m_252922_();
        ResourceLocation texture = resolveTexture(entity);
        // Every draw uses the fixed light value 15728880; packedLight only goes on to the super
        // call.
        VertexConsumer vc = buffer.m_6299_(VortexRenderTypes.vortex(texture));
        if (entity.hasCustomAppearance()) {
            int tint = entity.getCustomTint();
            // Bits above 23 are dropped; 0xFF8040 gives red 255, green 128, blue 64.
            int tr = (tint >> 16) & 255;
            int tg = (tint >> 8) & 255;
            int tb = tint & 255;
            mesh.drawTinted(vc, pose, 15728880, uOff, vOff, tr, tg, tb);
        } else {
            mesh.draw(vc, pose, 15728880, uOff, vOff);
        }

        // A second pass of the same mesh, pose and offsets into the RenderType.m_110488_ buffer,
        // run only while EgyptianVortexObjRenderer.GLOW is true.
        if (EgyptianVortexObjRenderer.GLOW) {
            VertexConsumer glowVc = buffer.m_6299_(RenderType.m_110488_(texture));
            if (entity.hasCustomAppearance()) {
                int tint = entity.getCustomTint();
                int tr = (tint >> 16) & 255;
                int tg = (tint >> 8) & 255;
                int tb = tint & 255;
                mesh.drawTinted(glowVc, pose, 15728880, uOff, vOff, tr, tg, tb);
            } else {
                mesh.draw(glowVc, pose, 15728880, uOff, vOff);
            }
        }

        poseStack.m_85849_();

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        // Restored only after the super call, so that call also runs with both flags forced on.
        ObjMesh.DRAW_BOTH_WINDINGS = prevDraw;
        ObjMesh.FORCE_FLAT_VIEW_NORMAL = prevNormals;
    }

    @Override
    public ResourceLocation m_5478_(EgyptianVortexBorderObjEntity entity) {
        return resolveTexture(entity);
    }

    /**
     * m_5478_ returns this same choice, so the reported texture matches the drawn one.
     */
    private static ResourceLocation resolveTexture(EgyptianVortexBorderObjEntity entity) {
        if (entity.hasCustomAppearance()) {
            return CustomVortexVisuals.resolveEntityTexture(entity.getCustomTextureId(), TEX);
        }
        return TEX;
    }

    private ObjMesh resolveMesh(EgyptianVortexBorderObjEntity entity) {
        // An empty or null id matches none of the literals, because equals is called on the
        // literal, so the default mesh is used.
        String meshId = entity.hasCustomAppearance() ? entity.getCustomTextureId() : "";
        boolean isCustom = "customegypt".equals(meshId);
        boolean isCustom1 = "ecustom1".equals(meshId);
        boolean isCustom2 = "ecustom2".equals(meshId);
        boolean isCustom3 = "ecustom3".equals(meshId);
        boolean isCustom4 = "ecustom4".equals(meshId);
        boolean isCustom5 = "ecustom5".equals(meshId);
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
            if (isCustom3) {
                if (CUSTOM_3_MESH == null) {
                    CUSTOM_3_MESH = ObjMesh.load(CUSTOM_3_OBJ);
                }
                return CUSTOM_3_MESH;
            }
            if (isCustom4) {
                if (CUSTOM_4_MESH == null) {
                    CUSTOM_4_MESH = ObjMesh.load(CUSTOM_4_OBJ);
                }
                return CUSTOM_4_MESH;
            }
            if (isCustom5) {
                if (CUSTOM_5_MESH == null) {
                    CUSTOM_5_MESH = ObjMesh.load(CUSTOM_5_OBJ);
                }
                return CUSTOM_5_MESH;
            }
            if (isCustom) {
                if (CUSTOM_MESH == null) {
                    CUSTOM_MESH = ObjMesh.load(CUSTOM_OBJ);
                }
                return CUSTOM_MESH;
            }
            // A load that throws leaves its field null, so each later frame retries and logs
            // again, and the null return skips drawing.
            if (MESH == null) {
                MESH = ObjMesh.load(OBJ);
            }
            return MESH;
        } catch (Exception e) {
            SlidersMod.LOGGER.error("Unable to load egyptian vortex border OBJ", e);
            return null;
        }
    }

    private static Quaternionf buildOrientation(Vec3 axisW, Vec3 axisH) {
        // w falls back to +X and h to +Y.
        Vec3 w = normalize(axisW, new Vec3(1, 0, 0));
        Vec3 hIn = normalize(axisH, new Vec3(0, 1, 0));
        return OrientationUtil.orientationFromAxes(w, hIn);
    }

    /**
     * The fallback is returned when m_82556_ is under 1.0E-6, checked both before and after
     * m_82541_, so orientationFromAxes never gets a vector failing either test.
     */
    private static Vec3 normalize(Vec3 axis, Vec3 fallback) {
        if (axis.m_82556_() < 1.0E-6d) {
            return fallback;
        }
        Vec3 normalized = axis.m_82541_();
        if (normalized.m_82556_() < 1.0E-6d) {
            return fallback;
        }
        return normalized;
    }
}
