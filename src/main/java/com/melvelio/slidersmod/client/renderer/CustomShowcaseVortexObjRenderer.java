/*
 * Draws a showcase vortex entity whose model variant selects an OBJ mesh, a texture, a scroll
 * speed and angle, and one of three draw paths from a table built in the constructor. Each render
 * looks up the variant's entry and loads its mesh lazily into a per-renderer cache. It then turns
 * game time into UV scroll offsets, splits the entity's tint into red, green and blue, and hands
 * everything to the matching private draw method. The texture query reads the same table, so
 * drawing and texture lookup always agree on a variant's texture.
 */
package com.melvelio.slidersmod.client.renderer;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.ObjMesh;
import com.melvelio.slidersmod.client.VortexRenderTypes;
import com.melvelio.slidersmod.entity.CustomShowcaseVortexObjEntity;
import com.melvelio.slidersmod.util.CustomVortexVisuals;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class CustomShowcaseVortexObjRenderer extends EntityRenderer<CustomShowcaseVortexObjEntity> {

    /**
     * Chooses which private draw method m_7392_ calls; EGYPTIAN is the only one that changes
     * ObjMesh's static flags and uses a different render type.
     */
    private enum RenderPipeline { OG, EGYPTIAN, EXODUS }

    /**
     * Bundles everything one variant needs; the scroll values are read from the matching
     * standalone renderer's static constants, so a showcase variant scrolls with that renderer's
     * settings.
     */
    private record MeshConfig(
            ResourceLocation obj,
            ResourceLocation texture,
            float scrollSpeed,
            float scrollAngleDeg,
            RenderPipeline pipeline) {}

    /**
     * Wraps only the OBJ location, so the cache key ignores texture and pipeline and two configs
     * naming the same OBJ would share one loaded mesh.
     */
    private record MeshKey(ResourceLocation resource) {}

    /**
     * Filled lazily in m_7392_ and owned by this renderer instance; a failed load stores no entry.
     */
    private final Map<MeshKey, ObjMesh> meshCache = new HashMap<>();
    /**
     * Filled once in the constructor; a variant without an entry draws nothing and gets
     * CUSTOM_OG_BORDER_TEX from m_5478_.
     */
    private final Map<CustomVortexVisuals.ModelVariant, MeshConfig> configs =
            new EnumMap<>(CustomVortexVisuals.ModelVariant.class);

    private static final ResourceLocation CUSTOM_OG_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/customog.obj");
    private static final ResourceLocation CUSTOM_OG_BORDER_TEX = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/customog.png");
    private static final ResourceLocation CUSTOM_1_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/custom1vortex.obj");
    private static final ResourceLocation CUSTOM_1_TEX = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom1.png");
    private static final ResourceLocation CUSTOM_2_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/custom2vortex.obj");
    private static final ResourceLocation CUSTOM_2_TEX = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom2.png");
    private static final ResourceLocation CUSTOM_3_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/custom3vortex.obj");
    private static final ResourceLocation CUSTOM_3_TEX = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom3.png");
    private static final ResourceLocation CUSTOM_4_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/custom4vortex.obj");
    private static final ResourceLocation CUSTOM_4_TEX = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom4.png");
    private static final ResourceLocation CUSTOM_5_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/custom5vortex.obj");
    private static final ResourceLocation CUSTOM_5_TEX = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom5.png");
    private static final ResourceLocation CUSTOM_6_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/custom6vortex.obj");
    private static final ResourceLocation CUSTOM_6_TEX = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom6.png");
    /**
     * Has no matching OBJ; it is used only as the texture of ECUSTOM_5 and EXCUSTOM_2.
     */
    private static final ResourceLocation CUSTOM_7_TEX = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom7.png");

    /**
     * Apart from CUSTOM_EGYPTIAN, the Egyptian and Exodus variants reuse textures of the numbered
     * custom set rather than having their own.
     */
    private static final ResourceLocation CUSTOM_EGYPT_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/customegypt.obj");
    private static final ResourceLocation CUSTOM_EGYPT_TEX = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/customegypt.png");
    private static final ResourceLocation CUSTOM_EGYPT_1_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/ecustom1.obj");
    private static final ResourceLocation CUSTOM_EGYPT_2_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/ecustom2.obj");
    private static final ResourceLocation CUSTOM_EGYPT_3_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/ecustom3.obj");
    private static final ResourceLocation CUSTOM_EGYPT_4_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/ecustom4.obj");
    private static final ResourceLocation CUSTOM_EGYPT_5_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/ecustom5.obj");

    private static final ResourceLocation CUSTOM_EXO_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/customexodus.obj");
    private static final ResourceLocation CUSTOM_EXO_TEX = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/customexodus.png");
    private static final ResourceLocation CUSTOM_EXO_1_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/excustom1.obj");
    private static final ResourceLocation CUSTOM_EXO_2_OBJ = ResourceLocation.fromNamespaceAndPath("slidersmod", "models/entity/excustom2.obj");

    /**
     * Sets f_114477_ to zero and registers every variant; each entry borrows the scroll constants
     * of the renderer whose pipeline it uses.
     */
    public CustomShowcaseVortexObjRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
        configs.put(CustomVortexVisuals.ModelVariant.CUSTOM_ORIGINAL, new MeshConfig(CUSTOM_OG_OBJ, CUSTOM_OG_BORDER_TEX, OgVortexObjRenderer.SCROLL_SPEED, OgVortexObjRenderer.SCROLL_ANGLE_DEG, RenderPipeline.OG));
        configs.put(CustomVortexVisuals.ModelVariant.CUSTOM_1, new MeshConfig(CUSTOM_1_OBJ, CUSTOM_1_TEX, OgVortexObjRenderer.SCROLL_SPEED, OgVortexObjRenderer.SCROLL_ANGLE_DEG, RenderPipeline.OG));
        configs.put(CustomVortexVisuals.ModelVariant.CUSTOM_2, new MeshConfig(CUSTOM_2_OBJ, CUSTOM_2_TEX, OgVortexObjRenderer.SCROLL_SPEED, OgVortexObjRenderer.SCROLL_ANGLE_DEG, RenderPipeline.OG));
        configs.put(CustomVortexVisuals.ModelVariant.CUSTOM_3, new MeshConfig(CUSTOM_3_OBJ, CUSTOM_3_TEX, OgVortexObjRenderer.SCROLL_SPEED, OgVortexObjRenderer.SCROLL_ANGLE_DEG, RenderPipeline.OG));
        configs.put(CustomVortexVisuals.ModelVariant.CUSTOM_4, new MeshConfig(CUSTOM_4_OBJ, CUSTOM_4_TEX, OgVortexObjRenderer.SCROLL_SPEED, OgVortexObjRenderer.SCROLL_ANGLE_DEG, RenderPipeline.OG));
        configs.put(CustomVortexVisuals.ModelVariant.CUSTOM_5, new MeshConfig(CUSTOM_5_OBJ, CUSTOM_5_TEX, OgVortexObjRenderer.SCROLL_SPEED, OgVortexObjRenderer.SCROLL_ANGLE_DEG, RenderPipeline.OG));
        configs.put(CustomVortexVisuals.ModelVariant.CUSTOM_6, new MeshConfig(CUSTOM_6_OBJ, CUSTOM_6_TEX, OgVortexObjRenderer.SCROLL_SPEED, OgVortexObjRenderer.SCROLL_ANGLE_DEG, RenderPipeline.OG));
        configs.put(CustomVortexVisuals.ModelVariant.CUSTOM_EGYPTIAN, new MeshConfig(CUSTOM_EGYPT_OBJ, CUSTOM_EGYPT_TEX, EgyptianVortexObjRenderer.SCROLL_SPEED, EgyptianVortexObjRenderer.SCROLL_ANGLE_DEG, RenderPipeline.EGYPTIAN));
        // Texture numbers do not follow mesh numbers here (ECUSTOM_3 uses CUSTOM_4_TEX), and
        // CUSTOM_2_TEX serves CUSTOM_2, ECUSTOM_2 and EXCUSTOM_1, so editing one texture constant
        // changes several variants.
        configs.put(CustomVortexVisuals.ModelVariant.ECUSTOM_1, new MeshConfig(CUSTOM_EGYPT_1_OBJ, CUSTOM_1_TEX, EgyptianVortexObjRenderer.SCROLL_SPEED, EgyptianVortexObjRenderer.SCROLL_ANGLE_DEG, RenderPipeline.EGYPTIAN));
        configs.put(CustomVortexVisuals.ModelVariant.ECUSTOM_2, new MeshConfig(CUSTOM_EGYPT_2_OBJ, CUSTOM_2_TEX, EgyptianVortexObjRenderer.SCROLL_SPEED, EgyptianVortexObjRenderer.SCROLL_ANGLE_DEG, RenderPipeline.EGYPTIAN));
        configs.put(CustomVortexVisuals.ModelVariant.ECUSTOM_3, new MeshConfig(CUSTOM_EGYPT_3_OBJ, CUSTOM_4_TEX, EgyptianVortexObjRenderer.SCROLL_SPEED, EgyptianVortexObjRenderer.SCROLL_ANGLE_DEG, RenderPipeline.EGYPTIAN));
        configs.put(CustomVortexVisuals.ModelVariant.ECUSTOM_4, new MeshConfig(CUSTOM_EGYPT_4_OBJ, CUSTOM_5_TEX, EgyptianVortexObjRenderer.SCROLL_SPEED, EgyptianVortexObjRenderer.SCROLL_ANGLE_DEG, RenderPipeline.EGYPTIAN));
        configs.put(CustomVortexVisuals.ModelVariant.ECUSTOM_5, new MeshConfig(CUSTOM_EGYPT_5_OBJ, CUSTOM_7_TEX, EgyptianVortexObjRenderer.SCROLL_SPEED, EgyptianVortexObjRenderer.SCROLL_ANGLE_DEG, RenderPipeline.EGYPTIAN));
        configs.put(CustomVortexVisuals.ModelVariant.CUSTOM_EXODUS, new MeshConfig(CUSTOM_EXO_OBJ, CUSTOM_EXO_TEX, ExodusVortexObjRenderer.SCROLL_SPEED, ExodusVortexObjRenderer.SCROLL_ANGLE_DEG, RenderPipeline.EXODUS));
        configs.put(CustomVortexVisuals.ModelVariant.EXCUSTOM_1, new MeshConfig(CUSTOM_EXO_1_OBJ, CUSTOM_2_TEX, ExodusVortexObjRenderer.SCROLL_SPEED, ExodusVortexObjRenderer.SCROLL_ANGLE_DEG, RenderPipeline.EXODUS));
        configs.put(CustomVortexVisuals.ModelVariant.EXCUSTOM_2, new MeshConfig(CUSTOM_EXO_2_OBJ, CUSTOM_7_TEX, ExodusVortexObjRenderer.SCROLL_SPEED, ExodusVortexObjRenderer.SCROLL_ANGLE_DEG, RenderPipeline.EXODUS));
    }

    /**
     * Runs lookup, lazy mesh load, scroll and tint computation, then dispatch, in that order; any
     * early return also skips the super call at the end.
     */
    @Override
    public void m_7392_(CustomShowcaseVortexObjEntity entity, float yaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        CustomVortexVisuals.ModelVariant variant = entity.getVariant();
        MeshConfig config = configs.get(variant);
        if (config == null) return;

        // computeIfAbsent stores nothing when the lambda returns null, so a broken OBJ is logged
        // and retried on every render instead of being cached as missing.
        ObjMesh mesh = meshCache.computeIfAbsent(new MeshKey(config.obj()), key -> {
            try {
                return ObjMesh.load(key.resource());
            } catch (Exception e) {
                SlidersMod.LOGGER.error("Unable to load custom vortex OBJ {}", key.resource(), e);
                return null;
            }
        });
        if (mesh == null) return;

        // Seconds of game time; for example tick 200 with partialTicks 0.5 gives 200.5 / 20 =
        // 10.025.
        float time = (entity.m_9236_().m_46467_() + partialTicks) / 20.0f;
        // The scroll angle splits speed between U and V; with angle 90 degrees cos is 0 and sin is
        // 1, so at speed 0.5 and 4 seconds du's input is 0 and dv's is 2 before ObjMesh.wrap01.
        float angle = (float) Math.toRadians(config.scrollAngleDeg());
        float du = ObjMesh.wrap01(time * config.scrollSpeed() * (float) Math.cos(angle));
        float dv = ObjMesh.wrap01(time * config.scrollSpeed() * (float) Math.sin(angle));

        // No translation, rotation or scale is applied between this call and m_85849_, so the mesh
        // is drawn in the incoming pose; the two calls must stay paired.
        poseStack.m_85836_();
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // Tint is packed as 0xRRGGBB; for example 0x3366CC gives red 51, green 102 and blue 204,
        // and any bits above the low 24 are dropped.
        int tint = entity.getTint();
        int red = (tint >> 16) & 0xFF;
        int green = (tint >> 8) & 0xFF;
        int blue = tint & 0xFF;

        // Covers all three pipeline values; a new value needs a case here or its variants draw
        // nothing.
        switch (config.pipeline()) {
            case OG -> renderOg(mesh, pose, buffer, config.texture(), du, dv, red, green, blue);
            case EGYPTIAN -> renderEgyptian(mesh, pose, buffer, config.texture(), du, dv, red, green, blue);
            case EXODUS -> renderExodus(mesh, pose, buffer, config.texture(), du, dv, red, green, blue);
        }

        poseStack.m_85849_();
        // Runs after the pose stack is restored, so the base renderer sees the same pose it was
        // given.
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Draws the mesh once with the vortex render type and, when OgVortexObjRenderer.GLOW is set, a
     * second time with RenderType.m_110488_ using the same offsets and tint; both passes use the
     * fixed value 0xF000F0 instead of packedLight.
     */
    private void renderOg(ObjMesh mesh, Matrix4f pose, MultiBufferSource buffer, ResourceLocation texture,
                          float du, float dv, int r, int g, int b) {
        VertexConsumer translucent = buffer.m_6299_(VortexRenderTypes.vortex(texture));
        mesh.drawTinted(translucent, pose, 0xF000F0, du, dv, r, g, b);
        if (OgVortexObjRenderer.GLOW) {
            VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(texture));
            mesh.drawTinted(glow, pose, 0xF000F0, du, dv, r, g, b);
        }
    }

    /**
     * Uses RenderType.m_110473_ instead of the vortex type, and enables both windings and flat
     * view normals only for these draws.
     */
    private void renderEgyptian(ObjMesh mesh, Matrix4f pose, MultiBufferSource buffer, ResourceLocation texture,
                                float du, float dv, int r, int g, int b) {
        // The flags are static and shared by every ObjMesh, so the old values are saved here and
        // written back at the end to leave later draws unaffected.
        boolean prevBoth = ObjMesh.DRAW_BOTH_WINDINGS;
        boolean prevFlat = ObjMesh.FORCE_FLAT_VIEW_NORMAL;
        ObjMesh.DRAW_BOTH_WINDINGS = true;
        ObjMesh.FORCE_FLAT_VIEW_NORMAL = true;
        VertexConsumer translucent = buffer.m_6299_(RenderType.m_110473_(texture));
        mesh.drawTinted(translucent, pose, 0xF000F0, du, dv, r, g, b);
        if (EgyptianVortexObjRenderer.GLOW) {
            VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(texture));
            mesh.drawTinted(glow, pose, 0xF000F0, du, dv, r, g, b);
        }
        ObjMesh.DRAW_BOTH_WINDINGS = prevBoth;
        ObjMesh.FORCE_FLAT_VIEW_NORMAL = prevFlat;
    }

    /**
     * Same two passes as renderOg, with the glow pass gated by ExodusVortexObjRenderer.GLOW.
     */
    private void renderExodus(ObjMesh mesh, Matrix4f pose, MultiBufferSource buffer, ResourceLocation texture,
                              float du, float dv, int r, int g, int b) {
        VertexConsumer translucent = buffer.m_6299_(VortexRenderTypes.vortex(texture));
        mesh.drawTinted(translucent, pose, 0xF000F0, du, dv, r, g, b);
        if (ExodusVortexObjRenderer.GLOW) {
            VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(texture));
            mesh.drawTinted(glow, pose, 0xF000F0, du, dv, r, g, b);
        }
    }

    /**
     * Returns the variant's configured texture, or CUSTOM_OG_BORDER_TEX when the variant has no
     * entry.
     */
    @Override
    public ResourceLocation m_5478_(CustomShowcaseVortexObjEntity entity) {
        MeshConfig config = configs.get(entity.getVariant());
        return config != null ? config.texture() : CUSTOM_OG_BORDER_TEX;
    }

    private static Quaternionf buildOrientation(Vec3 axisW, Vec3 axisH) {
        Vec3 w = normalize(axisW, new Vec3(1.0D, 0.0D, 0.0D));
        Vec3 h = normalize(axisH, new Vec3(0.0D, 1.0D, 0.0D));
        return OrientationUtil.orientationFromAxes(w, h);
    }

    private static Vec3 normalize(Vec3 vec, Vec3 fallback) {
        if (vec.m_82556_() < 1.0E-6D) return fallback;
        Vec3 normalized = vec.m_82541_();
        return normalized.m_82556_() < 1.0E-6D ? fallback : normalized;
    }
}
