/*
 * Holds the orientation of a flat vortex border as three synced unit vectors (width axis, height
 * axis, normal), plus a fade-out flag and start tick, so server and client see the same values.
 * configureOrientation normalizes and stores the axes, and the getters convert them back to Vec3.
 * The save and load overrides round-trip the axes through nested x/y/z compound tags.
 * getScaleFactor turns entity age, or the time since startFadeOut, into a 0 to 1 size factor, and
 * each tick re-applies no gravity and no physics so the border stays where it was placed.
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

import org.joml.Vector3f;

/**
 * OBJ-based vortex border entity.
 * Stores an oriented quad (width axis, height axis and normal).
 */
public class LoganVortexBorderObjEntity extends Entity {
    /**
     * Together the defaults form a right-handed basis facing +Z. They are copied before being used
     * as sync defaults because Vector3f is mutable, and a shared instance would let a change to
     * the synced value alter the default.
     */
    private static final Vector3f DEFAULT_AXIS_W = new Vector3f(1.0f, 0.0f, 0.0f);
    private static final Vector3f DEFAULT_AXIS_H = new Vector3f(0.0f, 1.0f, 0.0f);
    private static final Vector3f DEFAULT_NORMAL = new Vector3f(0.0f, 0.0f, 1.0f);

    /**
     * Also used as the length of the fade-out in getScaleFactor, so growing and shrinking take the
     * same number of ticks.
     */
    public static final int FADE_IN_TICKS = 10; // 0.5 seconds
        /**
         * Each axis slot holds a unit vector when set through configureOrientation, but values
         * loaded from a tag are stored exactly as read.
         */
        private static final EntityDataAccessor<Vector3f> DATA_AXIS_W =
            SynchedEntityData.m_135353_(LoganVortexBorderObjEntity.class, EntityDataSerializers.f_268676_);
        private static final EntityDataAccessor<Vector3f> DATA_AXIS_H =
            SynchedEntityData.m_135353_(LoganVortexBorderObjEntity.class, EntityDataSerializers.f_268676_);
        private static final EntityDataAccessor<Vector3f> DATA_NORMAL =
            SynchedEntityData.m_135353_(LoganVortexBorderObjEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Boolean> DATA_FADING_OUT =
        SynchedEntityData.m_135353_(LoganVortexBorderObjEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Holds the game time, cast to int, at which startFadeOut ran; getScaleFactor reads it only
     * while the fading flag is set.
     */
    private static final EntityDataAccessor<Integer> DATA_FADE_START_TICK =
        SynchedEntityData.m_135353_(LoganVortexBorderObjEntity.class, EntityDataSerializers.f_135028_);

    public LoganVortexBorderObjEntity(EntityType<? extends LoganVortexBorderObjEntity> type, Level level) {
        super(type, level);
        }

        /**
         * Registers every synced slot with its default, which must happen before any get or set on
         * them. A fresh border faces +Z, is not fading and has start tick 0.
         */
        @Override
        protected void m_8097_() {
            this.f_19804_.m_135372_(DATA_AXIS_W, new Vector3f(DEFAULT_AXIS_W));
            this.f_19804_.m_135372_(DATA_AXIS_H, new Vector3f(DEFAULT_AXIS_H));
            this.f_19804_.m_135372_(DATA_NORMAL, new Vector3f(DEFAULT_NORMAL));
            this.f_19804_.m_135372_(DATA_FADING_OUT, false);
            this.f_19804_.m_135372_(DATA_FADE_START_TICK, 0);
        }

        /**
         * Each key is applied only if present, so a tag that lacks one keeps the current value.
         * Loaded axes are not normalized.
         */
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
                if (tag.m_128441_("FadingOut")) {
                    this.f_19804_.m_135381_(DATA_FADING_OUT, tag.m_128471_("FadingOut"));
                }
                if (tag.m_128441_("FadeStart")) {
                    this.f_19804_.m_135381_(DATA_FADE_START_TICK, tag.m_128451_("FadeStart"));
                }
            }

            /**
             * Writes the three axes as nested x/y/z double tags plus the fade state, using the
             * same keys the load method reads back.
             */
            @Override
            protected void m_7380_(CompoundTag tag) {
                tag.m_128365_("AxisW", vecToTag(getAxisW()));
                tag.m_128365_("AxisH", vecToTag(getAxisH()));
                tag.m_128365_("Normal", vecToTag(getNormal()));
                    tag.m_128379_("FadingOut", isFadingOut());
                    tag.m_128405_("FadeStart", this.f_19804_.m_135370_(DATA_FADE_START_TICK));
                }

        /**
         * After the base tick, no gravity and no physics are set again on every tick, so the
         * border does not fall and passes through blocks.
         */
        @Override
    public void m_8119_() {
            super.m_8119_();
            this.m_20242_(true);
            this.f_19794_ = true;
    }

        /**
         * Uses the Forge spawning packet so that clients can create this mod-registered entity
         * type.
         */
        @Override
        public Packet<ClientGamePacketListener> m_5654_() {
            return NetworkHooks.getEntitySpawningPacket(this);
        }

        /**
         * Each axis is normalized on its own and none is made perpendicular to the others, so the
         * stored set is only as orthogonal as the inputs. A zero or near-zero input falls back to
         * that axis's default.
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
         * Returns the fallback when the squared length is below 1.0E-6, which is a length under
         * 0.001. For example, (0.0005, 0, 0) has a squared length of 2.5E-7 and falls back.
         * Otherwise the vector is normalized, and the result is checked again before it is
         * returned.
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
         * Narrowing the doubles to float for the synced slot means the stored axes keep only float
         * precision.
         */
        private static Vector3f toVector3f(Vec3 vec) {
            return new Vector3f((float) vec.f_82479_, (float) vec.f_82480_, (float) vec.f_82481_);
        }

        private static Vec3 toVec(Vector3f vec) {
            return new Vec3(vec.x(), vec.y(), vec.z());
        }

    /**
     * Gets the fade scale factor: grows from 0.0 to 1.0 over FADE_IN_TICKS after spawning,
     * and shrinks back to 0.0 over the same time once fading out.
     * @param partialTick The partial tick time for smooth interpolation
     * @return Scale factor from 0.0 (invisible) to 1.0 (full size)
     */
    public float getScaleFactor(float partialTick) {
        if (isFadingOut()) {
            int startTick = this.f_19804_.m_135370_(DATA_FADE_START_TICK);
            // Elapsed time is the ticks since the fade started plus the partial tick; with no
            // level, the current time counts as 0. For example, a start of 1000, a game time of
            // 1003 and a partial tick of 0.25 give 3.25, so the scale is 1 - 3.25/10 = 0.675. From
            // 10 ticks on, the clamp holds the scale at 0.
            float elapsed = (float)((this.m_9236_() != null ? this.m_9236_().m_46467_() : 0L) - startTick) + partialTick;
            return Mth.m_14036_(1.0f - elapsed / (float) FADE_IN_TICKS, 0.0f, 1.0f);
        }

        // The fade-in uses the entity's tick count. For example, a tick count of 4 with a partial
        // tick of 0.5 gives 4.5/10 = 0.45, and the scale stays at 1.0 from tick 10 on.
        float age = (float) this.f_19797_ + partialTick;
        return Mth.m_14036_(age / (float) FADE_IN_TICKS, 0.0f, 1.0f);
    }

    /**
     * Calling this again while already fading resets the start tick, so the scale jumps back to
     * 1.0 and shrinks again.
     */
    public void startFadeOut() {
        this.f_19804_.m_135381_(DATA_FADING_OUT, true);
        int startTick = (int)(this.m_9236_() != null ? this.m_9236_().m_46467_() : 0L);
        this.f_19804_.m_135381_(DATA_FADE_START_TICK, startTick);
    }

    private boolean isFadingOut() {
        return this.f_19804_.m_135370_(DATA_FADING_OUT);
    }

}
