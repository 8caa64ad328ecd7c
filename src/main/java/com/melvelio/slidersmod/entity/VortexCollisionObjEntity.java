/*
 * Defines a flat, disc-shaped collision slab placed at this entity's position. Orientation
 * vectors, a FRONT or BACK role, and non-negative damage and knockback values are kept in synced
 * entity data, while the collision model location is a plain field. configurePlacement and
 * configureRole set these values. isEntityTouching tests another entity by checking sample points
 * of its m_20191_ box against the slab through isPointInside, where the role decides which side of
 * the plane the slab extends to. m_7380_ and m_7378_ save and restore the same values under fixed
 * keys.
 */
package com.melvelio.slidersmod.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Holds the transform for a vortex collision volume.
 * This entity provides position and orientation so collision detection can line up with the vortex.
 */
public class VortexCollisionObjEntity extends Entity {

    /**
     * Each of the three sizes below gets the margin added in isPointInside: the planar radius
     * becomes 1.6, the depth reaches 0.45, and the side facing away from the role reaches 0.1.
     */
    private static final double COLLISION_RADIUS = 1.5d;
    private static final double COLLISION_THICKNESS = 0.35d;
    private static final double COLLISION_MARGIN = 0.1d;

    /**
     * The role is stored and saved as its ordinal, so reordering these constants would change what
     * saved roles mean.
     */
    public enum CollisionRole {
        FRONT,
        BACK
    }

    private static final Vector3f DEFAULT_AXIS_W = new Vector3f(1.0f, 0.0f, 0.0f);
    private static final Vector3f DEFAULT_AXIS_H = new Vector3f(0.0f, 1.0f, 0.0f);
    private static final Vector3f DEFAULT_NORMAL = new Vector3f(0.0f, 0.0f, 1.0f);

    /**
     * An ordinal that doesn't fit this enum is mapped back to FRONT by getRole.
     */
    private static final EntityDataAccessor<Integer> DATA_ROLE =
        SynchedEntityData.m_135353_(VortexCollisionObjEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_DAMAGE =
        SynchedEntityData.m_135353_(VortexCollisionObjEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_KNOCKBACK =
        SynchedEntityData.m_135353_(VortexCollisionObjEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Vector3f> DATA_AXIS_W =
        SynchedEntityData.m_135353_(VortexCollisionObjEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_AXIS_H =
        SynchedEntityData.m_135353_(VortexCollisionObjEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_NORMAL =
        SynchedEntityData.m_135353_(VortexCollisionObjEntity.class, EntityDataSerializers.f_268676_);

    /**
     * This field is not in the synced data, so it exists only on the side that called
     * setCollisionModel or loaded it from a tag.
     */
    private ResourceLocation collisionModel;

    public VortexCollisionObjEntity(EntityType<? extends VortexCollisionObjEntity> type, Level level) {
        super(type, level);
        // The same m_6842_(true) call is repeated on every tick in m_8119_.
        this.m_6842_(true);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_AXIS_W, new Vector3f(DEFAULT_AXIS_W));
        this.f_19804_.m_135372_(DATA_AXIS_H, new Vector3f(DEFAULT_AXIS_H));
        this.f_19804_.m_135372_(DATA_NORMAL, new Vector3f(DEFAULT_NORMAL));
        // New instances start as FRONT, with zero damage and zero knockback, until configureRole
        // runs.
        this.f_19804_.m_135372_(DATA_ROLE, CollisionRole.FRONT.ordinal());
        this.f_19804_.m_135372_(DATA_DAMAGE, 0.0f);
        this.f_19804_.m_135372_(DATA_KNOCKBACK, 0.0f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.m_20242_(true);
        this.f_19794_ = true;
        // All three settings are re-applied after the base tick, so they hold on every tick.
        this.m_6842_(true);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Only keys that are present overwrite values, so missing ones keep the defaults from
        // m_8097_. Loaded vectors are not scaled to unit length here.
        if (tag.m_128441_("AxisW")) {
            f_19804_.m_135381_(DATA_AXIS_W, toVector3f(vecFromTag(tag.m_128469_("AxisW"))));
        }
        if (tag.m_128441_("AxisH")) {
            f_19804_.m_135381_(DATA_AXIS_H, toVector3f(vecFromTag(tag.m_128469_("AxisH"))));
        }
        if (tag.m_128441_("Normal")) {
            f_19804_.m_135381_(DATA_NORMAL, toVector3f(vecFromTag(tag.m_128469_("Normal"))));
        }
        if (tag.m_128441_("CollisionRole")) {
            f_19804_.m_135381_(DATA_ROLE, tag.m_128451_("CollisionRole"));
        }
        if (tag.m_128441_("Damage")) {
            f_19804_.m_135381_(DATA_DAMAGE, tag.m_128457_("Damage"));
        }
        if (tag.m_128441_("Knockback")) {
            f_19804_.m_135381_(DATA_KNOCKBACK, tag.m_128457_("Knockback"));
        }
        // The model is restored only when the key was written, which m_7380_ does only for a
        // non-null model.
        if (tag.m_128441_("CollisionModel")) {
            collisionModel = ResourceLocation.m_135820_(tag.m_128461_("CollisionModel"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("AxisW", vecToTag(getAxisW()));
        tag.m_128365_("AxisH", vecToTag(getAxisH()));
        tag.m_128365_("Normal", vecToTag(getNormal()));
        tag.m_128405_("CollisionRole", f_19804_.m_135370_(DATA_ROLE));
        tag.m_128350_("Damage", f_19804_.m_135370_(DATA_DAMAGE));
        tag.m_128350_("Knockback", f_19804_.m_135370_(DATA_KNOCKBACK));
        if (collisionModel != null) {
            tag.m_128359_("CollisionModel", collisionModel.toString());
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public void configurePlacement(Vec3 center, Vec3 axisW, Vec3 axisH, Vec3 normal) {
        // Both rotation arguments are fixed at zero; orientation is carried only by the three
        // synced vectors.
        this.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0f, 0.0f);
        f_19804_.m_135381_(DATA_AXIS_W, toVector3f(normalizeOrDefault(axisW, toVec(DEFAULT_AXIS_W))));
        f_19804_.m_135381_(DATA_AXIS_H, toVector3f(normalizeOrDefault(axisH, toVec(DEFAULT_AXIS_H))));
        f_19804_.m_135381_(DATA_NORMAL, toVector3f(normalizeOrDefault(normal, toVec(DEFAULT_NORMAL))));
    }

    /**
     * Negative amounts are clamped to zero, so -2 is stored as 0. The role is stored by its
     * ordinal.
     */
    public void configureRole(CollisionRole role, float damageHearts, float knockbackStrength) {
        f_19804_.m_135381_(DATA_ROLE, role.ordinal());
        f_19804_.m_135381_(DATA_DAMAGE, Math.max(damageHearts, 0.0f));
        f_19804_.m_135381_(DATA_KNOCKBACK, Math.max(knockbackStrength, 0.0f));
    }

    /**
     * Only nine points are tested: the eight corner combinations of the box bounds and m_82399_().
     * An entity whose box overlaps the slab with none of these points inside is not reported as
     * touching.
     */
    public boolean isEntityTouching(Entity entity) {
        AABB box = entity.m_20191_();
        if (box == null) return false;
        Vec3[] samplePoints = getSamplePoints(box);
        for (Vec3 point : samplePoints) {
            if (isPointInside(point)) return true;
        }
        return false;
    }

    private boolean isPointInside(Vec3 point) {
        // Every test below works on the point's offset from m_20182_(), together with the values
        // m_82526_ gives against the normal and the two axes.
        Vec3 rel = point.m_82546_(this.m_20182_());
        Vec3 axisW = getAxisW();
        Vec3 axisH = getAxisH();
        Vec3 normal = getNormal();
        double depthSigned = rel.m_82526_(normal);
        double depthAbs = Math.abs(depthSigned);
        CollisionRole role = getRole();
        // FRONT keeps points with a depth from -0.45 up to 0.1; BACK keeps points from -0.1 up to
        // 0.45. For example, a FRONT point at depth 0.2 is rejected here.
        if (role == CollisionRole.FRONT) {
            if (depthSigned > COLLISION_MARGIN) return false;
        } else {
            if (depthSigned < -COLLISION_MARGIN) return false;
        }
        if (depthAbs > COLLISION_THICKNESS + COLLISION_MARGIN) return false;
        double width = rel.m_82526_(axisW);
        double height = rel.m_82526_(axisH);
        // For example, width 1.2 and height 1.0 give 1.44 + 1.0 = 2.44, which is within 1.6
        // squared (2.56), so the point is inside.
        double radiusSq = (COLLISION_RADIUS + COLLISION_MARGIN) * (COLLISION_RADIUS + COLLISION_MARGIN);
        double planarDistanceSq = width * width + height * height;
        return planarDistanceSq <= radiusSq;
    }

    /**
     * An ordinal out of range, such as 5 read from a tag, falls back to FRONT.
     */
    public CollisionRole getRole() {
        int idx = f_19804_.m_135370_(DATA_ROLE);
        if (idx >= 0 && idx < CollisionRole.values().length) {
            return CollisionRole.values()[idx];
        }
        return CollisionRole.FRONT;
    }

    public float getDamageAmount() {
        return f_19804_.m_135370_(DATA_DAMAGE);
    }

    public float getKnockback() {
        return f_19804_.m_135370_(DATA_KNOCKBACK);
    }

    public void setCollisionModel(ResourceLocation model) {
        this.collisionModel = model;
    }

    @Nullable
    public ResourceLocation getCollisionModel() {
        return collisionModel;
    }

    /**
     * The bounds are combined into all eight corners, with m_82399_() added as the ninth point.
     */
    private Vec3[] getSamplePoints(AABB box) {
        return new Vec3[] {
            new Vec3(box.f_82288_, box.f_82289_, box.f_82290_),
            new Vec3(box.f_82288_, box.f_82289_, box.f_82293_),
            new Vec3(box.f_82288_, box.f_82292_, box.f_82290_),
            new Vec3(box.f_82288_, box.f_82292_, box.f_82293_),
            new Vec3(box.f_82291_, box.f_82289_, box.f_82290_),
            new Vec3(box.f_82291_, box.f_82289_, box.f_82293_),
            new Vec3(box.f_82291_, box.f_82292_, box.f_82290_),
            new Vec3(box.f_82291_, box.f_82292_, box.f_82293_),
            box.m_82399_()
        };
    }

    public Vec3 getAxisW() { return toVec(f_19804_.m_135370_(DATA_AXIS_W)); }
    public Vec3 getAxisH() { return toVec(f_19804_.m_135370_(DATA_AXIS_H)); }
    public Vec3 getNormal() { return toVec(f_19804_.m_135370_(DATA_NORMAL)); }

    /**
     * A squared length under 1.0E-6 counts as zero and yields the fallback; for example, (0, 0, 0)
     * becomes the default axis.
     */
    private static Vec3 normalizeOrDefault(Vec3 vec, Vec3 fallback) {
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
     * The doubles are narrowed to floats, so an axis read back can differ slightly from the one
     * that was configured.
     */
    private static Vector3f toVector3f(Vec3 vec) {
        return new Vector3f((float) vec.f_82479_, (float) vec.f_82480_, (float) vec.f_82481_);
    }

    private static Vec3 toVec(Vector3f vector) {
        return new Vec3(vector.x(), vector.y(), vector.z());
    }
}
