/*
 * Draws the OG vortex border as an OBJ mesh laid in the plane of the entity's width and height
 * axes, scaled by the entity's fade factor and with its texture scrolled over time. The draw
 * method gets a mesh from resolveMesh and a texture from resolveTexture, both keyed on the
 * entity's custom texture id, then orients and scales the pose and emits one or two passes. Meshes
 * are loaded on first use into static fields that every instance of this renderer shares. The
 * speed, angle, scale and glow settings are static as well.
 */
package com.melvelio.slidersmod.client.renderer;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.ObjMesh;
import com.melvelio.slidersmod.client.VortexRenderTypes;
import com.melvelio.slidersmod.entity.OgVortexBorderObjEntity;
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

public class OgVortexBorderObjRenderer extends EntityRenderer<OgVortexBorderObjEntity> {

    /**
     * Lazily filled cache for the default mesh; together with the CUSTOM_* fields below it is
     * shared by all border entities, and each field stays null until resolveMesh first needs that
     * variant.
     */
    private static ObjMesh MESH;
    private static ObjMesh CUSTOM_MESH;
    private static ObjMesh CUSTOM_1_MESH;
    private static ObjMesh CUSTOM_2_MESH;
    private static ObjMesh CUSTOM_3_MESH;
    private static ObjMesh CUSTOM_4_MESH;
    private static ObjMesh CUSTOM_5_MESH;
    private static ObjMesh CUSTOM_6_MESH;

    private static final ResourceLocation OBJ = ResourceLocation.fromNamespaceAndPath(
            "slidersmod", "models/entity/ogvortexborder.obj"
    );

    private static final ResourceLocation CUSTOM_OBJ = ResourceLocation.fromNamespaceAndPath(
            "slidersmod", "models/entity/customogborder.obj"
    );

    private static final ResourceLocation CUSTOM_1_OBJ = ResourceLocation.fromNamespaceAndPath(
            "slidersmod", "models/entity/custom1vortexborder.obj"
    );
    private static final ResourceLocation CUSTOM_2_OBJ = ResourceLocation.fromNamespaceAndPath(
            "slidersmod", "models/entity/custom2vortexborder.obj"
    );

    private static final ResourceLocation CUSTOM_3_OBJ = ResourceLocation.fromNamespaceAndPath(
            "slidersmod", "models/entity/custom3vortexborder.obj"
    );

    private static final ResourceLocation CUSTOM_4_OBJ = ResourceLocation.fromNamespaceAndPath(
            "slidersmod", "models/entity/custom4vortexborder.obj"
    );

    private static final ResourceLocation CUSTOM_5_OBJ = ResourceLocation.fromNamespaceAndPath(
            "slidersmod", "models/entity/custom5vortexborder.obj"
    );

    private static final ResourceLocation CUSTOM_6_OBJ = ResourceLocation.fromNamespaceAndPath(
            "slidersmod", "models/entity/custom6vortexborder.obj"
    );

    /**
     * Default texture, used for entities without a custom appearance and handed to
     * CustomVortexVisuals as the value it gets for custom ids.
     */
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath(
            "slidersmod", "textures/entity/ogvortex.png"
    );

    // Tunables, initialised from the OG vortex renderer

    public static float SCROLL_SPEED = OgVortexObjRenderer.SCROLL_SPEED;
    /**
     * These are copied once when this class initialises, so assigning new values to the
     * OgVortexObjRenderer fields later does not change the border; set these fields directly
     * instead.
     */
    public static float SCROLL_ANGLE_DEG = OgVortexObjRenderer.SCROLL_ANGLE_DEG;
    public static float SCALE = OgVortexObjRenderer.SCALE;

    // Optional additive glow pass.
    public static boolean GLOW = OgVortexObjRenderer.GLOW;

    public OgVortexBorderObjRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // No shadow
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(OgVortexBorderObjEntity e, float yaw, float pt, PoseStack poseStack,
                        MultiBufferSource buffers, int light)  {

        // A null mesh means the load threw and was logged, so the frame is skipped; nothing
        // records the failure, so the next frame calls the loader again.
        ObjMesh mesh = resolveMesh(e);
        if (mesh == null) return;

        // Animate scroll (wrap to avoid float growth)
        float t = (e.m_9236_().m_46467_() + pt) / 20.0f;
        // With the defaults copied from OgVortexObjRenderer (speed 0.243, angle 270), cos is near
        // zero and sin is -1, so at t = 10 du wraps a value near 0 and dv wraps -2.43: the texture
        // slides along v only.
        float ang = (float) Math.toRadians(SCROLL_ANGLE_DEG);
        float du = ObjMesh.wrap01(t * SCROLL_SPEED * (float) Math.cos(ang));
        float dv = ObjMesh.wrap01(t * SCROLL_SPEED * (float) Math.sin(ang));

        float fade = e.getScaleFactor(pt);
        // Returning here, before m_85836_, keeps it paired with m_85849_ below; a zero or negative
        // fade draws nothing.
        if (fade <= 0.0f) return;

        poseStack.m_85836_();

        // Orient the mesh to the entity's width/height axes.
        Quaternionf rotation = buildOrientationQuaternion(e.getAxisW(), e.getAxisH(), e.getNormal());
        // Half turn about Y
        rotation.mul(new Quaternionf().rotateY((float) Math.PI));
        // mul puts the half turn on the right, so it turns the mesh about its own Y axis before
        // the axis orientation is applied.
        poseStack.m_252781_(rotation);

        // The uniform scale shrinks with the fade: SCALE 1.0 and a fade of 0.25 draw the mesh at a
        // quarter size.
        poseStack.m_85841_(SCALE * fade, SCALE * fade, SCALE * fade);

        // The matrix is read after both rotation and scale, so the main pass and the glow pass
        // share the same transform and scroll offsets.
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        ResourceLocation texture = resolveTexture(e);

        VertexConsumer vc = buffers.m_6299_(VortexRenderTypes.vortex(texture));
        // A custom tint is split into 8-bit channels: tint 0x336699 gives red 51, green 102 and
        // blue 153, and any bits above the low 24 are ignored.
        if (e.hasCustomAppearance()) {
            int tint = e.getCustomTint();
            int red = (tint >> 16) & 0xFF;
            int green = (tint >> 8) & 0xFF;
            int blue = tint & 0xFF;
            mesh.drawTinted(vc, mat, 0x00F000F0, du, dv, red, green, blue);
        } else {
            mesh.draw(vc, mat, 0x00F000F0, du, dv);
        }

        // The glow pass redraws the same mesh, matrix, offsets and tint into a second buffer
        // obtained from RenderType.m_110488_.
        if (GLOW) {
            VertexConsumer vc2 = buffers.m_6299_(RenderType.m_110488_(texture));
            if (e.hasCustomAppearance()) {
                int tint = e.getCustomTint();
                int red = (tint >> 16) & 0xFF;
                int green = (tint >> 8) & 0xFF;
                int blue = tint & 0xFF;
                mesh.drawTinted(vc2, mat, 0x00F000F0, du, dv, red, green, blue);
            } else {
                mesh.draw(vc2, mat, 0x00F000F0, du, dv);
            }
        }

        poseStack.m_85849_();

        super.m_7392_(e, yaw, pt, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(OgVortexBorderObjEntity entity) {
        // Uses the same lookup as the draw path, so both agree on the texture for custom entities.
        return resolveTexture(entity);
    }

    /**
     * Custom ids are resolved by CustomVortexVisuals with TEX passed as its default; entities
     * without a custom appearance get TEX.
     */
    private static ResourceLocation resolveTexture(OgVortexBorderObjEntity entity) {
        if (entity.hasCustomAppearance()) {
            return CustomVortexVisuals.resolveEntityTexture(entity.getCustomTextureId(), TEX);
        }
        return TEX;
    }

    /**
     * Maps the custom texture id to a mesh and caches each variant after its first successful
     * load. Entities without a custom appearance use an empty id, which matches no literal, and
     * any unknown id also matches none, so both fall through to the default border mesh. Each id
     * equals at most one literal, so the order of the checks does not change the result.
     */
    private ObjMesh resolveMesh(OgVortexBorderObjEntity entity) {
        String textureId = entity.hasCustomAppearance() ? entity.getCustomTextureId() : "";
        boolean useCustom = "customog".equals(textureId);
        boolean useCustom1 = "custom1".equals(textureId);
        boolean useCustom2 = "custom2".equals(textureId);
        boolean useCustom3 = "custom3".equals(textureId);
        boolean useCustom4 = "custom4".equals(textureId);
        boolean useCustom5 = "custom5".equals(textureId);
        boolean useCustom6 = "custom6".equals(textureId);
        try {
            if (useCustom3) {
                if (CUSTOM_3_MESH == null) {
                    CUSTOM_3_MESH = ObjMesh.load(CUSTOM_3_OBJ);
                }
                return CUSTOM_3_MESH;
            }
            if (useCustom4) {
                if (CUSTOM_4_MESH == null) {
                    CUSTOM_4_MESH = ObjMesh.load(CUSTOM_4_OBJ);
                }
                return CUSTOM_4_MESH;
            }
            if (useCustom5) {
                if (CUSTOM_5_MESH == null) {
                    CUSTOM_5_MESH = ObjMesh.load(CUSTOM_5_OBJ);
                }
                return CUSTOM_5_MESH;
            }
            if (useCustom6) {
                if (CUSTOM_6_MESH == null) {
                    CUSTOM_6_MESH = ObjMesh.load(CUSTOM_6_OBJ);
                }
                return CUSTOM_6_MESH;
            }
            if (useCustom1) {
                if (CUSTOM_1_MESH == null) {
                    CUSTOM_1_MESH = ObjMesh.load(CUSTOM_1_OBJ);
                }
                return CUSTOM_1_MESH;
            }
            if (useCustom2) {
                if (CUSTOM_2_MESH == null) {
                    CUSTOM_2_MESH = ObjMesh.load(CUSTOM_2_OBJ);
                }
                return CUSTOM_2_MESH;
            }
            if (useCustom) {
                if (CUSTOM_MESH == null) {
                    CUSTOM_MESH = ObjMesh.load(CUSTOM_OBJ);
                }
                return CUSTOM_MESH;
            }
            if (MESH == null) {
                MESH = ObjMesh.load(OBJ);
            }
            return MESH;
        } catch (Exception ex) {
            SlidersMod.LOGGER.error("Unable to load OG vortex border OBJ", ex);
            return null;
        }
    }

    /**
     * Each axis is normalised or replaced before OrientationUtil builds the rotation, so a
     * near-zero width axis defaults to (1, 0, 0) and a near-zero height axis to (0, 1, 0).
     */
    private static Quaternionf buildOrientationQuaternion(Vec3 axisW, Vec3 axisH, Vec3 normal) {
        Vec3 w = normalizeOrFallback(axisW, new Vec3(1.0, 0.0, 0.0));
        Vec3 h = normalizeOrFallback(axisH, new Vec3(0.0, 1.0, 0.0));
        return OrientationUtil.orientationFromAxes(w, h);
    }

    /**
     * Compares m_82556_ with 1.0E-6 both before and after m_82541_, so a zero-length input never
     * reaches m_82541_, and a result that is still near zero is replaced by fallback too.
     */
    private static Vec3 normalizeOrFallback(Vec3 value, Vec3 fallback) {
        if (value.m_82556_() < 1.0E-6) {
            return fallback;
        }

        Vec3 normalized = value.m_82541_();
        if (normalized.m_82556_() < 1.0E-6) {
            return fallback;
        }
        return normalized;
    }

}
