/*
 * Keeps a vortex portal's chosen look in an NBT compound: a model id, a texture id and a tint,
 * each under its own key. The read methods first write any missing key with a default, so reading
 * can change the tag, and then turn stored strings back into enum constants, using ORIGINAL for
 * unknown ids. Storing a model also writes four boolean family flags. ModelVariant gives each
 * model's family, default texture and portal size, TextureVariant gives a showcase target and
 * whether it can be tinted, and enforceTexture keeps a model and its stored texture consistent.
 */
package com.melvelio.slidersmod.util;

import com.melvelio.slidersmod.portal.VortexPortalTargets;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public final class CustomVortexVisuals {
    public static final String TAG_MODEL = "CustomVortexModel";
    public static final String TAG_TEXTURE = "CustomVortexTexture";
    public static final String TAG_TINT = "CustomVortexTint";
    /**
     * Written by ensureDefaults when the tag holds no int tint, so readTint returns this value for
     * a fresh tag.
     */
    public static final int DEFAULT_TINT = 0xFFFFFF;

    private CustomVortexVisuals() {
    }

    /**
     * Groups model variants for applyTimerFlags, where PROTO counts as Egyptian as well as having
     * its own flag.
     */
    public enum PortalFamily {
        ORIGINAL,
        LOGAN,
        EGYPTIAN,
        PROTO,
        EXODUS
    }

    /**
     * Each constant carries its NBT id, family, default texture, a custom flag and the portal's
     * width and height; EXODUS-family models are 4.2 wide, and every model is 3.0 high. isCustom
     * reads the custom field, but tintable comes from the default texture, so the two are separate
     * values even though they agree for every constant listed.
     */
    public enum ModelVariant {
        ORIGINAL("original", PortalFamily.ORIGINAL, TextureVariant.ORIGINAL, false, 3.0D, 3.0D),
        CUSTOM_ORIGINAL("custom_original", PortalFamily.ORIGINAL, TextureVariant.CUSTOM_OG, true, 3.0D, 3.0D),
        LOGAN("logan", PortalFamily.LOGAN, TextureVariant.LOGAN, false, 3.0D, 3.0D),
        EGYPTIAN("egyptian", PortalFamily.EGYPTIAN, TextureVariant.EGYPTIAN, false, 3.0D, 3.0D),
        CUSTOM_EGYPTIAN("custom_egyptian", PortalFamily.EGYPTIAN, TextureVariant.CUSTOM_EGYPTIAN, true, 3.0D, 3.0D),
        PROTO("proto", PortalFamily.PROTO, TextureVariant.PROTO, false, 3.0D, 3.0D),
        EXODUS("exodus", PortalFamily.EXODUS, TextureVariant.EXODUS, false, 4.2D, 3.0D),
        CUSTOM_EXODUS("custom_exodus", PortalFamily.EXODUS, TextureVariant.CUSTOM_EXODUS, true, 4.2D, 3.0D),
        CUSTOM_1("custom_1", PortalFamily.ORIGINAL, TextureVariant.CUSTOM_1, true, 3.0D, 3.0D),
        CUSTOM_2("custom_2", PortalFamily.ORIGINAL, TextureVariant.CUSTOM_2, true, 3.0D, 3.0D),
        CUSTOM_3("custom_3", PortalFamily.ORIGINAL, TextureVariant.CUSTOM_3, true, 3.0D, 3.0D),
        CUSTOM_4("custom_4", PortalFamily.ORIGINAL, TextureVariant.CUSTOM_4, true, 3.0D, 3.0D),
        CUSTOM_5("custom_5", PortalFamily.ORIGINAL, TextureVariant.CUSTOM_5, true, 3.0D, 3.0D),
        CUSTOM_6("custom_6", PortalFamily.ORIGINAL, TextureVariant.CUSTOM_6, true, 3.0D, 3.0D),
        ECUSTOM_1("ecustom_1", PortalFamily.EGYPTIAN, TextureVariant.ECUSTOM_1, true, 3.0D, 3.0D),
        ECUSTOM_2("ecustom_2", PortalFamily.EGYPTIAN, TextureVariant.ECUSTOM_2, true, 3.0D, 3.0D),
        ECUSTOM_3("ecustom_3", PortalFamily.EGYPTIAN, TextureVariant.ECUSTOM_3, true, 3.0D, 3.0D),
        ECUSTOM_4("ecustom_4", PortalFamily.EGYPTIAN, TextureVariant.ECUSTOM_4, true, 3.0D, 3.0D),
        ECUSTOM_5("ecustom_5", PortalFamily.EGYPTIAN, TextureVariant.ECUSTOM_5, true, 3.0D, 3.0D),
        EXCUSTOM_1("excustom_1", PortalFamily.EXODUS, TextureVariant.EXCUSTOM_1, true, 4.2D, 3.0D),
        EXCUSTOM_2("excustom_2", PortalFamily.EXODUS, TextureVariant.EXCUSTOM_2, true, 4.2D, 3.0D);

        private final String id;
        private final PortalFamily family;
        private final TextureVariant defaultTexture;
        private final boolean custom;
        private final double width;
        private final double height;

        ModelVariant(String id, PortalFamily family, TextureVariant texture, boolean custom, double width, double height) {
            this.id = id;
            this.family = family;
            this.defaultTexture = texture;
            this.custom = custom;
            this.width = width;
            this.height = height;
        }

        public String id() {
            return id;
        }

        public TextureVariant defaultTexture() {
            return defaultTexture;
        }

        public boolean tintable() {
            return defaultTexture.tintable();
        }

        public boolean isCustom() {
            return custom;
        }

        public double portalWidth() {
            return width;
        }

        public double portalHeight() {
            return height;
        }

        public PortalFamily family() {
            return family;
        }

        /**
         * Writes all four flags on every call, so changing a tag from EXODUS to ORIGINAL clears
         * IsExodusVortex instead of leaving it set. A PROTO model sets both IsEgyptianVortex and
         * IsProtoVortex, and ORIGINAL-family models set none.
         */
        public void applyTimerFlags(CompoundTag tag) {
            tag.m_128379_("IsLoganVortex", family == PortalFamily.LOGAN);
            tag.m_128379_("IsExodusVortex", family == PortalFamily.EXODUS);
            tag.m_128379_("IsEgyptianVortex", family == PortalFamily.EGYPTIAN || family == PortalFamily.PROTO);
            tag.m_128379_("IsProtoVortex", family == PortalFamily.PROTO);
        }

        /**
         * Matches case-insensitively, lowering with Locale.ROOT so the result does not depend on
         * the default locale, and never returns null: null, empty or unknown input gives ORIGINAL.
         * Model ids use underscores, so "EXODUS" gives EXODUS but the texture id "custom1" gives
         * ORIGINAL rather than CUSTOM_1.
         */
        public static ModelVariant byId(String raw) {
            if (raw == null || raw.isEmpty()) {
                return ORIGINAL;
            }
            String normalized = raw.toLowerCase(Locale.ROOT);
            for (ModelVariant variant : values()) {
                if (variant.id.equals(normalized)) {
                    return variant;
                }
            }
            return ORIGINAL;
        }
    }

    /**
     * Texture ids differ from model ids (no underscores, and "customog" for CUSTOM_OG). Each
     * custom texture points at its family's base showcase target, so several constants share one
     * target; each supplier reads its VortexPortalTargets field when showcaseTarget is called, not
     * when the enum is created.
     */
    public enum TextureVariant {
        ORIGINAL("original", () -> VortexPortalTargets.ORIGINAL, false),
        LOGAN("logan", () -> VortexPortalTargets.LOGAN, false),
        EGYPTIAN("egyptian", () -> VortexPortalTargets.EGYPTIAN, false),
        PROTO("proto", () -> VortexPortalTargets.PROTO, false),
        EXODUS("exodus", () -> VortexPortalTargets.EXODUS, false),
        CUSTOM_OG("customog", () -> VortexPortalTargets.ORIGINAL, true),
        CUSTOM_EGYPTIAN("customegypt", () -> VortexPortalTargets.EGYPTIAN, true),
        CUSTOM_EXODUS("customexodus", () -> VortexPortalTargets.EXODUS, true),
        CUSTOM_1("custom1", () -> VortexPortalTargets.ORIGINAL, true),
        CUSTOM_2("custom2", () -> VortexPortalTargets.ORIGINAL, true),
        CUSTOM_3("custom3", () -> VortexPortalTargets.ORIGINAL, true),
        CUSTOM_4("custom4", () -> VortexPortalTargets.ORIGINAL, true),
        CUSTOM_5("custom5", () -> VortexPortalTargets.ORIGINAL, true),
        CUSTOM_6("custom6", () -> VortexPortalTargets.ORIGINAL, true),
        ECUSTOM_1("ecustom1", () -> VortexPortalTargets.EGYPTIAN, true),
        ECUSTOM_2("ecustom2", () -> VortexPortalTargets.EGYPTIAN, true),
        ECUSTOM_3("ecustom3", () -> VortexPortalTargets.EGYPTIAN, true),
        ECUSTOM_4("ecustom4", () -> VortexPortalTargets.EGYPTIAN, true),
        ECUSTOM_5("ecustom5", () -> VortexPortalTargets.EGYPTIAN, true),
        EXCUSTOM_1("excustom1", () -> VortexPortalTargets.EXODUS, true),
        EXCUSTOM_2("excustom2", () -> VortexPortalTargets.EXODUS, true);

        private final String id;
        private final Supplier<VortexPortalTargets.ShowcaseTarget> targetSupplier;
        private final boolean tintable;

        TextureVariant(String id, Supplier<VortexPortalTargets.ShowcaseTarget> targetSupplier, boolean tintable) {
            this.id = id;
            this.targetSupplier = targetSupplier;
            this.tintable = tintable;
        }

        public String id() {
            return id;
        }

        public VortexPortalTargets.ShowcaseTarget showcaseTarget() {
            return targetSupplier.get();
        }

        public boolean tintable() {
            return tintable;
        }

        /**
         * Same rules as ModelVariant.byId: "CUSTOM1" gives CUSTOM_1, while the model id "custom_1"
         * matches nothing and gives ORIGINAL.
         */
        public static TextureVariant byId(String raw) {
            if (raw == null || raw.isEmpty()) {
                return ORIGINAL;
            }
            String normalized = raw.toLowerCase(Locale.ROOT);
            for (TextureVariant variant : values()) {
                if (variant.id.equals(normalized)) {
                    return variant;
                }
            }
            return ORIGINAL;
        }
    }

    /**
     * Because ensureDefaults runs first, a tag with no model string gets ORIGINAL written into it,
     * which also sets all four family flags to false, before the id is read back.
     */
    public static ModelVariant readModel(CompoundTag tag) {
        ensureDefaults(tag);
        return ModelVariant.byId(tag.m_128461_(TAG_MODEL));
    }

    public static TextureVariant readTexture(CompoundTag tag) {
        ensureDefaults(tag);
        return TextureVariant.byId(tag.m_128461_(TAG_TEXTURE));
    }

    /**
     * The stored int is returned as is, with no check of its range.
     */
    public static int readTint(CompoundTag tag) {
        ensureDefaults(tag);
        return tag.m_128451_(TAG_TINT);
    }

    /**
     * Only the model id and family flags are written; the texture key is left alone, so a texture
     * that does not suit the new model stays stored unless a result from enforceTexture is stored
     * separately.
     */
    public static void storeModel(CompoundTag tag, ModelVariant variant) {
        tag.m_128359_(TAG_MODEL, variant.id());
        variant.applyTimerFlags(tag);
    }

    public static void storeTexture(CompoundTag tag, TextureVariant variant) {
        tag.m_128359_(TAG_TEXTURE, variant.id());
    }

    public static void storeTint(CompoundTag tag, int tint) {
        tag.m_128405_(TAG_TINT, tint);
    }

    // NBT type ids: 8 = string, 3 = int
    private static void ensureDefaults(CompoundTag tag) {
        // Each key is checked on its own and by tag type, so a model stored under TAG_MODEL as
        // another type is replaced, and an existing texture or tint is kept even when the model is
        // defaulted.
        if (!tag.m_128425_(TAG_MODEL, 8)) {
            storeModel(tag, ModelVariant.ORIGINAL);
        }
        if (!tag.m_128425_(TAG_TEXTURE, 8)) {
            storeTexture(tag, ModelVariant.ORIGINAL.defaultTexture());
        }
        if (!tag.m_128425_(TAG_TINT, 3)) {
            storeTint(tag, DEFAULT_TINT);
        }
    }

    /**
     * Unknown ids resolve to ORIGINAL, which is not tintable, so they give false.
     */
    public static boolean isTintableTexture(String textureId) {
        return TextureVariant.byId(textureId).tintable();
    }

    /**
     * Only tintable textures get their own path; the five base textures and any unknown id, which
     * byId turns into ORIGINAL, return fallback. Paths are listed per constant rather than built
     * from the id, and several constants share a file (CUSTOM_4 and ECUSTOM_3 both use
     * custom4.png), so changing an id does not change its file.
     */
    public static ResourceLocation resolveEntityTexture(String textureId, ResourceLocation fallback) {
        TextureVariant variant = TextureVariant.byId(textureId);
        return switch (variant) {
            case CUSTOM_OG -> ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/customog.png");
            case CUSTOM_EGYPTIAN -> ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/customegypt.png");
            case CUSTOM_EXODUS -> ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/customexodus.png");
            case CUSTOM_1 -> ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom1.png");
            case CUSTOM_2 -> ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom2.png");
            case CUSTOM_3 -> ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom3.png");
            case CUSTOM_4 -> ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom4.png");
            case CUSTOM_5 -> ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom5.png");
            case CUSTOM_6 -> ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom6.png");
            case ECUSTOM_1 -> ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom1.png");
            case ECUSTOM_2 -> ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom2.png");
            case ECUSTOM_3 -> ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom4.png");
            case ECUSTOM_4 -> ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom5.png");
            case ECUSTOM_5 -> ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom7.png");
            case EXCUSTOM_1 -> ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom2.png");
            case EXCUSTOM_2 -> ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/entity/custom7.png");
            default -> fallback;
        };
    }

    /**
     * Rules in order: a stored texture equal to the model's default is kept; a model whose default
     * is not tintable gets its default; a non-tintable stored texture is replaced by the default;
     * otherwise the stored texture is kept. Family is not compared, so model CUSTOM_1 keeps a
     * stored EXCUSTOM_2, model ORIGINAL with stored CUSTOM_1 returns ORIGINAL, and model CUSTOM_1
     * with stored LOGAN returns CUSTOM_1.
     */
    public static TextureVariant enforceTexture(ModelVariant model, TextureVariant stored) {
        if (stored == model.defaultTexture()) {
            return stored;
        }
        if (!model.tintable()) {
            return model.defaultTexture();
        }
        if (!stored.tintable()) {
            return model.defaultTexture();
        }
        return stored;
    }
}
