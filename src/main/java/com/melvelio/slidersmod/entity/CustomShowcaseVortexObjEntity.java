/*
 * Holds the display state of a showcase vortex model: a style id, an integer tint, and an
 * orientation frame made of a width axis, a height axis and a normal. All five values live in
 * synced entity data, so values set on the server reach clients. They also round-trip through the
 * save tag as a string, an int and three x/y/z double compounds. configure and
 * configureOrientation are the write paths, and the getters turn the stored float vectors back
 * into Vec3 on each call.
 */
package com.melvelio.slidersmod.entity;

import com.melvelio.slidersmod.util.CustomVortexVisuals;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public class CustomShowcaseVortexObjEntity extends Entity {

    private static final EntityDataAccessor<String> DATA_STYLE =
            SynchedEntityData.m_135353_(CustomShowcaseVortexObjEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> DATA_TINT =
            SynchedEntityData.m_135353_(CustomShowcaseVortexObjEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Vector3f> DATA_AXIS_W =
            SynchedEntityData.m_135353_(CustomShowcaseVortexObjEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_AXIS_H =
            SynchedEntityData.m_135353_(CustomShowcaseVortexObjEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_NORMAL =
            SynchedEntityData.m_135353_(CustomShowcaseVortexObjEntity.class, EntityDataSerializers.f_268676_);

    public CustomShowcaseVortexObjEntity(EntityType<? extends CustomShowcaseVortexObjEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The defaults form the frame W=+X, H=+Y, normal=+Z, where (1,0,0)×(0,1,0) = (0,0,1) matches
     * the normal, with a tint of 0xFFFFFF. An entity that is never configured therefore still has
     * a complete, consistent state.
     */
    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_STYLE, CustomVortexVisuals.ModelVariant.CUSTOM_ORIGINAL.id());
        f_19804_.m_135372_(DATA_TINT, 0xFFFFFF);
        f_19804_.m_135372_(DATA_AXIS_W, new Vector3f(1.0f, 0.0f, 0.0f));
        f_19804_.m_135372_(DATA_AXIS_H, new Vector3f(0.0f, 1.0f, 0.0f));
        f_19804_.m_135372_(DATA_NORMAL, new Vector3f(0.0f, 0.0f, 1.0f));
    }

    /**
     * No-gravity and no-physics are set again after the parent tick on every tick, not once, so
     * the entity neither falls nor collides.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        this.m_20242_(true);
        this.f_19794_ = true;
    }

    /**
     * Only keys present in the tag overwrite data, and a missing key keeps the default from
     * m_8097_. A tag lacking Normal, for example, still loads with +Z. Vectors are read as doubles
     * and narrowed to float on the way into synced data.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Style")) {
            f_19804_.m_135381_(DATA_STYLE, tag.m_128461_("Style"));
        }
        if (tag.m_128441_("Tint")) {
            f_19804_.m_135381_(DATA_TINT, tag.m_128451_("Tint"));
        }
        if (tag.m_128441_("AxisW")) {
            f_19804_.m_135381_(DATA_AXIS_W, toVector3f(vecFromTag(tag.m_128469_("AxisW"))));
        }
        if (tag.m_128441_("AxisH")) {
            f_19804_.m_135381_(DATA_AXIS_H, toVector3f(vecFromTag(tag.m_128469_("AxisH"))));
        }
        if (tag.m_128441_("Normal")) {
            f_19804_.m_135381_(DATA_NORMAL, toVector3f(vecFromTag(tag.m_128469_("Normal"))));
        }
    }

    /**
     * Writes all five values every time, using the read method's key names. The vectors go through
     * the getters, so each float is widened to double before saving.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128359_("Style", f_19804_.m_135370_(DATA_STYLE));
        tag.m_128405_("Tint", f_19804_.m_135370_(DATA_TINT));
        tag.m_128365_("AxisW", vecToTag(getAxisW()));
        tag.m_128365_("AxisH", vecToTag(getAxisH()));
        tag.m_128365_("Normal", vecToTag(getNormal()));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Stores only the variant's id string, so the variant read back is whatever ModelVariant.byId
     * resolves that string to.
     */
    public void configure(CustomVortexVisuals.ModelVariant variant, int tint) {
        f_19804_.m_135381_(DATA_STYLE, variant.id());
        f_19804_.m_135381_(DATA_TINT, tint);
    }

    public CustomVortexVisuals.ModelVariant getVariant() {
        return CustomVortexVisuals.ModelVariant.byId(f_19804_.m_135370_(DATA_STYLE));
    }

    public int getTint() {
        return f_19804_.m_135370_(DATA_TINT);
    }

    /**
     * The three vectors are stored as given, with no normalising or orthogonality check.
     */
    public void configureOrientation(Vec3 axisW, Vec3 axisH, Vec3 normal) {
        f_19804_.m_135381_(DATA_AXIS_W, toVector3f(axisW));
        f_19804_.m_135381_(DATA_AXIS_H, toVector3f(axisH));
        f_19804_.m_135381_(DATA_NORMAL, toVector3f(normal));
    }

    public Vec3 getAxisW() { return toVec(f_19804_.m_135370_(DATA_AXIS_W)); }
    public Vec3 getAxisH() { return toVec(f_19804_.m_135370_(DATA_AXIS_H)); }
    public Vec3 getNormal() { return toVec(f_19804_.m_135370_(DATA_NORMAL)); }

    private static Vector3f toVector3f(Vec3 vec) {
        return new Vector3f((float) vec.f_82479_, (float) vec.f_82480_, (float) vec.f_82481_);
    }

    private static Vec3 toVec(Vector3f vec) {
        return new Vec3(vec.x(), vec.y(), vec.z());
    }

    /**
     * Each component is its own double under x, y and z, the same keys vecFromTag reads; a missing
     * key reads back as 0.0.
     */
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
}
