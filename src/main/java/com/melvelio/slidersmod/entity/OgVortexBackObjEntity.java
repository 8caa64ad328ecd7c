/*
 * Keeps a back-shell model oriented by three synced unit axes, together with a synced visibility
 * flag and an optional texture id and tint that clients can read. setSpawnDelay hides the shell,
 * and the server tick counts the delay down and makes the shell visible at zero. An optional owner
 * vortex UUID ties the shell's life to another entity: the server discards the shell as soon as
 * that owner is not found or is dead. Orientation, delay, visibility, appearance and owner all
 * round-trip through the save and load overrides, so a reloaded shell resumes its countdown and
 * its owner link.
 */
package com.melvelio.slidersmod.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * OBJ back-shell entity for the OG vortex, with oriented rendering.
 */
public class OgVortexBackObjEntity extends Entity {
    private static final Vector3f DEFAULT_AXIS_W = new Vector3f(1.0f, 0.0f, 0.0f);
    private static final Vector3f DEFAULT_AXIS_H = new Vector3f(0.0f, 1.0f, 0.0f);
    private static final Vector3f DEFAULT_NORMAL = new Vector3f(0.0f, 0.0f, 1.0f);

    private static final EntityDataAccessor<Vector3f> DATA_AXIS_W =
        SynchedEntityData.m_135353_(OgVortexBackObjEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_AXIS_H =
        SynchedEntityData.m_135353_(OgVortexBackObjEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_NORMAL =
        SynchedEntityData.m_135353_(OgVortexBackObjEntity.class, EntityDataSerializers.f_268676_);
    /**
     * Defaults to true. It is false while a spawn delay is pending or after hide().
     */
    private static final EntityDataAccessor<Boolean> DATA_VISIBLE =
        SynchedEntityData.m_135353_(OgVortexBackObjEntity.class, EntityDataSerializers.f_135035_);
    /**
     * The empty string means no custom texture, and hasCustomAppearance tests exactly that.
     */
    private static final EntityDataAccessor<String> DATA_CUSTOM_TEXTURE =
        SynchedEntityData.m_135353_(OgVortexBackObjEntity.class, EntityDataSerializers.f_135030_);
    /**
     * The tint is stored separately from the texture, so it is kept and saved even when no custom
     * texture is set.
     */
    private static final EntityDataAccessor<Integer> DATA_CUSTOM_TINT =
        SynchedEntityData.m_135353_(OgVortexBackObjEntity.class, EntityDataSerializers.f_135028_);

    /**
     * This countdown exists only on the server and is not synced; clients see only the visibility
     * flag it drives.
     */
    private int spawnDelayTicks = 0;
    /**
     * This server-side link is not synced. Null means there is no owner and the shell is never
     * removed automatically.
     */
    @Nullable
    private UUID ownerVortexId = null;

    public OgVortexBackObjEntity(EntityType<? extends OgVortexBackObjEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_AXIS_W, new Vector3f(DEFAULT_AXIS_W));
        this.f_19804_.m_135372_(DATA_AXIS_H, new Vector3f(DEFAULT_AXIS_H));
        this.f_19804_.m_135372_(DATA_NORMAL, new Vector3f(DEFAULT_NORMAL));
        this.f_19804_.m_135372_(DATA_VISIBLE, true);
        this.f_19804_.m_135372_(DATA_CUSTOM_TEXTURE, "");
        this.f_19804_.m_135372_(DATA_CUSTOM_TINT, 0xFFFFFF);
    }

    /**
     * CustomTexture and OwnerVortex are written only when set, so loading a tag without them
     * leaves those values unchanged.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("AxisW", vecToTag(getAxisW()));
        tag.m_128365_("AxisH", vecToTag(getAxisH()));
        tag.m_128365_("Normal", vecToTag(getNormal()));
        tag.m_128405_("SpawnDelay", spawnDelayTicks);
        tag.m_128379_("Visible", this.f_19804_.m_135370_(DATA_VISIBLE));
        String textureId = this.f_19804_.m_135370_(DATA_CUSTOM_TEXTURE);
        if (!textureId.isEmpty()) {
            tag.m_128359_("CustomTexture", textureId);
        }
        tag.m_128405_("CustomTint", this.f_19804_.m_135370_(DATA_CUSTOM_TINT));
        if (ownerVortexId != null) {
            tag.m_128362_("OwnerVortex", ownerVortexId);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("AxisW")) {
            this.f_19804_.m_135381_(DATA_AXIS_W, toVector3f(vecFromTag(tag.m_128469_("AxisW"))));
        }
        if (tag.m_128441_("AxisH")) {
            this.f_19804_.m_135381_(DATA_AXIS_H, toVector3f(vecFromTag(tag.m_128469_("AxisH"))));
        }
        if (tag.m_128441_("Normal")) {
            this.f_19804_.m_135381_(DATA_NORMAL, toVector3f(vecFromTag(tag.m_128469_("Normal"))));
        }
        if (tag.m_128441_("SpawnDelay")) {
            this.spawnDelayTicks = tag.m_128451_("SpawnDelay");
        }
        // A tag with no Visible key loads as visible, which matches the synced default.
        this.f_19804_.m_135381_(DATA_VISIBLE, !tag.m_128441_("Visible") || tag.m_128471_("Visible"));
        if (tag.m_128441_("CustomTexture")) {
            this.f_19804_.m_135381_(DATA_CUSTOM_TEXTURE, tag.m_128461_("CustomTexture"));
        }
        if (tag.m_128441_("CustomTint")) {
            this.f_19804_.m_135381_(DATA_CUSTOM_TINT, tag.m_128451_("CustomTint"));
        }
        // Uses the UUID-specific presence check, which matches the UUID writer the save uses for
        // this key.
        if (tag.m_128403_("OwnerVortex")) {
            this.ownerVortexId = tag.m_128342_("OwnerVortex");
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.m_20242_(true);
        this.f_19794_ = true;

        // The owner check runs first and returns after discarding, so a removed shell does not
        // also advance its countdown. The lookup searches only this server level, so an owner that
        // is not found there counts as gone.
        if (!this.m_9236_().f_46443_ && ownerVortexId != null) {
            if (this.m_9236_() instanceof ServerLevel server) {
                Entity owner = server.m_8791_(ownerVortexId);
                if (owner == null || !owner.m_6084_()) {
                    this.m_146870_();
                    return;
                }
            }
        }

        // The countdown runs only on the server. For example, setSpawnDelay(3) hides the shell,
        // and it becomes visible on the third following server tick; the synced flag carries that
        // change to clients.
        if (!this.m_9236_().f_46443_ && spawnDelayTicks > 0) {
            spawnDelayTicks--;
            if (spawnDelayTicks <= 0) {
                this.f_19804_.m_135381_(DATA_VISIBLE, true);
            }
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Each axis is normalized separately and none is made perpendicular to the others. Near-zero
     * inputs fall back to the default basis.
     */
    public void configureOrientation(Vec3 axisW, Vec3 axisH, Vec3 normal) {
        Vec3 safeW = normalizeOrDefault(axisW, toVec(DEFAULT_AXIS_W));
        Vec3 safeH = normalizeOrDefault(axisH, toVec(DEFAULT_AXIS_H));
        Vec3 safeN = normalizeOrDefault(normal, toVec(DEFAULT_NORMAL));
        this.f_19804_.m_135381_(DATA_AXIS_W, toVector3f(safeW));
        this.f_19804_.m_135381_(DATA_AXIS_H, toVector3f(safeH));
        this.f_19804_.m_135381_(DATA_NORMAL, toVector3f(safeN));
    }

    public Vec3 getAxisW() {
        return toVec(this.f_19804_.m_135370_(DATA_AXIS_W));
    }

    public Vec3 getAxisH() {
        return toVec(this.f_19804_.m_135370_(DATA_AXIS_H));
    }

    public Vec3 getNormal() {
        return toVec(this.f_19804_.m_135370_(DATA_NORMAL));
    }

    /**
     * A negative delay is clamped to 0, which shows the shell at once. Any positive delay hides it
     * until the tick countdown reaches zero.
     */
    public void setSpawnDelay(int delayTicks) {
        this.spawnDelayTicks = Math.max(0, delayTicks);
        this.f_19804_.m_135381_(DATA_VISIBLE, this.spawnDelayTicks <= 0);
    }

    /**
     * Set the UUID of the owner vortex; this entity is removed once the owner is gone.
     */
    public void setOwnerVortex(@Nullable UUID vortexId) {
        this.ownerVortexId = vortexId;
    }

    public boolean isVisible() {
        return this.f_19804_.m_135370_(DATA_VISIBLE);
    }

    /**
     * Hiding does not touch the countdown, so a pending spawn delay still sets the shell visible
     * again when it reaches zero.
     */
    public void hide() {
        this.f_19804_.m_135381_(DATA_VISIBLE, false);
    }

    /**
     * A null texture id is stored as the empty string, which the getters treat as no custom
     * texture.
     */
    public void setCustomAppearance(@Nullable String textureId, int tint) {
        this.f_19804_.m_135381_(DATA_CUSTOM_TEXTURE, textureId == null ? "" : textureId);
        this.f_19804_.m_135381_(DATA_CUSTOM_TINT, tint);
    }

    public String getCustomTextureId() {
        return this.f_19804_.m_135370_(DATA_CUSTOM_TEXTURE);
    }

    public int getCustomTint() {
        return this.f_19804_.m_135370_(DATA_CUSTOM_TINT);
    }

    public boolean hasCustomAppearance() {
        return !getCustomTextureId().isEmpty();
    }

    /**
     * Falls back when the squared length is below 1.0E-6, which is a length under 0.001. The
     * result is checked again after normalizing.
     */
    private static Vec3 normalizeOrDefault(Vec3 value, Vec3 fallback) {
        if (value.m_82556_() < 1.0E-6) {
            return fallback;
        }
        Vec3 normalized = value.m_82541_();
        if (normalized.m_82556_() < 1.0E-6) {
            return fallback;
        }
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
     * Narrowing to float means the synced axes keep only float precision.
     */
    private static Vector3f toVector3f(Vec3 vec) {
        return new Vector3f((float) vec.f_82479_, (float) vec.f_82480_, (float) vec.f_82481_);
    }

    private static Vec3 toVec(Vector3f vec) {
        return new Vec3(vec.x(), vec.y(), vec.z());
    }
}
