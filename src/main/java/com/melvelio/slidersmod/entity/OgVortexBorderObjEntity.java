/*
 * Keeps a border object's orientation, fade-out state and optional texture and tint in synced
 * entity data, registered with defaults in m_8097_ and read back through the getters.
 * configureOrientation brings in three vectors, each scaled to unit length or replaced by its
 * default. getScaleFactor turns the fade state into a factor from 0 to 1: it grows with f_19797_
 * until startFadeOut records a level tick, then shrinks from that tick. m_7380_ and m_7378_ write
 * and read the same keys, with each vector kept as a nested tag of x, y and z doubles.
 */
package com.melvelio.slidersmod.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * OG vortex border proxy entity.
 * Orientation, fade state and custom appearance are stored in SynchedEntityData so the client sees them.
 */
public class OgVortexBorderObjEntity extends Entity {

    /**
     * These three unit vectors serve twice: as the first synced orientation values and as the
     * fallbacks in configureOrientation.
     */
    private static final Vector3f DEFAULT_AXIS_W = new Vector3f(1.0f, 0.0f, 0.0f);
    private static final Vector3f DEFAULT_AXIS_H = new Vector3f(0.0f, 1.0f, 0.0f);
    private static final Vector3f DEFAULT_NORMAL = new Vector3f(0.0f, 0.0f, 1.0f);

    /**
     * This one length sets both the fade-in and the fade-out in getScaleFactor, so changing it
     * changes both.
     */
    public static final int FADE_IN_TICKS = 10;

    /**
     * Each key is created once for this class; ProtoVortexBorderObjEntity adds none of its own and
     * uses these same keys.
     */
    private static final EntityDataAccessor<Vector3f> DATA_AXIS_W =
        SynchedEntityData.m_135353_(OgVortexBorderObjEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_AXIS_H =
        SynchedEntityData.m_135353_(OgVortexBorderObjEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_NORMAL =
        SynchedEntityData.m_135353_(OgVortexBorderObjEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Boolean> DATA_FADING_OUT =
        SynchedEntityData.m_135353_(OgVortexBorderObjEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_FADE_START_TICK =
        SynchedEntityData.m_135353_(OgVortexBorderObjEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<String> DATA_CUSTOM_TEXTURE =
        SynchedEntityData.m_135353_(OgVortexBorderObjEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> DATA_CUSTOM_TINT =
        SynchedEntityData.m_135353_(OgVortexBorderObjEntity.class, EntityDataSerializers.f_135028_);

    public OgVortexBorderObjEntity(EntityType<? extends OgVortexBorderObjEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        // Each default is copied, so the synced value is never the shared constant itself and
        // can't change it.
        this.f_19804_.m_135372_(DATA_AXIS_W, new Vector3f(DEFAULT_AXIS_W));
        this.f_19804_.m_135372_(DATA_AXIS_H, new Vector3f(DEFAULT_AXIS_H));
        this.f_19804_.m_135372_(DATA_NORMAL, new Vector3f(DEFAULT_NORMAL));
        this.f_19804_.m_135372_(DATA_FADING_OUT, Boolean.FALSE);
        this.f_19804_.m_135372_(DATA_FADE_START_TICK, 0);
        // The empty string means no custom texture, which is what hasCustomAppearance tests; the
        // 0xFFFFFF tint is white.
        this.f_19804_.m_135372_(DATA_CUSTOM_TEXTURE, "");
        this.f_19804_.m_135372_(DATA_CUSTOM_TINT, 0xFFFFFF);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // A value is set only when its key is present, so an older tag lacking a key keeps the
        // default from m_8097_. Loaded vectors are stored as read, not scaled to unit length.
        if (tag.m_128441_("AxisW")) {
            f_19804_.m_135381_(DATA_AXIS_W, toVector3f(vecFromTag(tag.m_128469_("AxisW"))));
        }
        if (tag.m_128441_("AxisH")) {
            f_19804_.m_135381_(DATA_AXIS_H, toVector3f(vecFromTag(tag.m_128469_("AxisH"))));
        }
        if (tag.m_128441_("Normal")) {
            f_19804_.m_135381_(DATA_NORMAL, toVector3f(vecFromTag(tag.m_128469_("Normal"))));
        }
        if (tag.m_128441_("FadingOut")) {
            f_19804_.m_135381_(DATA_FADING_OUT, tag.m_128471_("FadingOut"));
        }
        if (tag.m_128441_("FadeStart")) {
            f_19804_.m_135381_(DATA_FADE_START_TICK, tag.m_128451_("FadeStart"));
        }
        if (tag.m_128441_("CustomTexture")) {
            f_19804_.m_135381_(DATA_CUSTOM_TEXTURE, tag.m_128461_("CustomTexture"));
        }
        if (tag.m_128441_("CustomTint")) {
            f_19804_.m_135381_(DATA_CUSTOM_TINT, tag.m_128451_("CustomTint"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("AxisW", vecToTag(getAxisW()));
        tag.m_128365_("AxisH", vecToTag(getAxisH()));
        tag.m_128365_("Normal", vecToTag(getNormal()));
        tag.m_128379_("FadingOut", isFadingOut());
        // The fade start is saved as the raw level tick taken in startFadeOut, so it is only
        // meaningful against that same level's tick count.
        tag.m_128405_("FadeStart", f_19804_.m_135370_(DATA_FADE_START_TICK));
        String customTexture = f_19804_.m_135370_(DATA_CUSTOM_TEXTURE);
        // An empty texture is not written, so on load the key is absent and the value stays at the
        // default empty string.
        if (!customTexture.isEmpty()) {
            tag.m_128359_("CustomTexture", customTexture);
        }
        tag.m_128405_("CustomTint", f_19804_.m_135370_(DATA_CUSTOM_TINT));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Both settings are applied again on every tick, after the base tick, so they hold no
        // matter what set them before.
        this.m_20242_(true);
        this.f_19794_ = true;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * For example, axisW (3, 0, 4) is stored as (0.6, 0, 0.8), and a zero normal becomes the
     * default (0, 0, 1). Each vector is handled on its own, so the three are not made
     * perpendicular to each other.
     */
    public void configureOrientation(Vec3 axisW, Vec3 axisH, Vec3 normal) {
        Vec3 normalizedW = normalizeOrDefault(axisW, toVec(DEFAULT_AXIS_W));
        Vec3 normalizedH = normalizeOrDefault(axisH, toVec(DEFAULT_AXIS_H));
        Vec3 normalizedN = normalizeOrDefault(normal, toVec(DEFAULT_NORMAL));
        f_19804_.m_135381_(DATA_AXIS_W, toVector3f(normalizedW));
        f_19804_.m_135381_(DATA_AXIS_H, toVector3f(normalizedH));
        f_19804_.m_135381_(DATA_NORMAL, toVector3f(normalizedN));
    }

    public Vec3 getAxisW() { return toVec(f_19804_.m_135370_(DATA_AXIS_W)); }
    public Vec3 getAxisH() { return toVec(f_19804_.m_135370_(DATA_AXIS_H)); }
    public Vec3 getNormal() { return toVec(f_19804_.m_135370_(DATA_NORMAL)); }

    private static Vec3 normalizeOrDefault(Vec3 vec, Vec3 fallback) {
        // A squared length under 1.0E-6 counts as zero and yields the fallback, as does a scaled
        // result that comes back that small.
        if (vec.m_82556_() < 1.0E-6) return fallback;
        Vec3 normalized = vec.m_82541_();
        if (normalized.m_82556_() < 1.0E-6) return fallback;
        return normalized;
    }

    private static CompoundTag vecToTag(Vec3 vec) {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("x", vec.f_82479_);
        tag.m_128347_("y", vec.f_82480_);
        tag.m_128347_("z", vec.f_82481_);
        return tag;
    }

    private static Vec3 vecFromTag(CompoundTag tag) {
        return new Vec3(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"));
    }

    /**
     * The doubles are narrowed to floats here, so values read back through the getters can differ
     * slightly from those passed in.
     */
    private static Vector3f toVector3f(Vec3 vec) {
        return new Vector3f((float) vec.f_82479_, (float) vec.f_82480_, (float) vec.f_82481_);
    }

    private static Vec3 toVec(Vector3f vector) {
        return new Vec3(vector.x(), vector.y(), vector.z());
    }

    /**
     * The partialTicks value is added to whole ticks so the size changes smoothly between ticks.
     */
    public float getScaleFactor(float partialTicks) {
        if (isFadingOut()) {
            long start = f_19804_.m_135370_(DATA_FADE_START_TICK);
            // Without a level the current tick counts as 0. For example, with a start of 100, a
            // level tick of 104 and partialTicks 0.5, elapsed is 4.5 and the factor is 1 - 0.45 =
            // 0.55; from tick 110 on it clamps to 0.
            float elapsed = ((m_9236_() != null ? m_9236_().m_46467_() : 0L) - start) + partialTicks;
            return Mth.m_14036_(1f - elapsed / FADE_IN_TICKS, 0f, 1f);
        }
        // For example, at f_19797_ 5 and partialTicks 0.5 this gives 0.55. From tick 10 on it
        // clamps to 1.
        return Mth.m_14036_((f_19797_ + partialTicks) / FADE_IN_TICKS, 0f, 1f);
    }

    public void startFadeOut() {
        f_19804_.m_135381_(DATA_FADING_OUT, true);
        // The level tick is cast to int for the synced integer field, and getScaleFactor widens it
        // back to long.
        int startTick = (int) (m_9236_() != null ? m_9236_().m_46467_() : 0L);
        f_19804_.m_135381_(DATA_FADE_START_TICK, startTick);
    }

    private boolean isFadingOut() {
        return f_19804_.m_135370_(DATA_FADING_OUT);
    }

    /** Store a synced custom texture and tint. Pass null to clear the texture. */
    public void setCustomAppearance(@Nullable String textureId, int tint) {
        // A null texture is stored as the empty string, which later reads as no custom appearance.
        f_19804_.m_135381_(DATA_CUSTOM_TEXTURE, textureId == null ? "" : textureId);
        f_19804_.m_135381_(DATA_CUSTOM_TINT, tint);
    }

    public String getCustomTextureId() {
        return f_19804_.m_135370_(DATA_CUSTOM_TEXTURE);
    }

    public int getCustomTint() {
        return f_19804_.m_135370_(DATA_CUSTOM_TINT);
    }

    /** Whether this border has a custom texture assigned. */
    public boolean hasCustomAppearance() {
        return !getCustomTextureId().isEmpty();
    }

}
