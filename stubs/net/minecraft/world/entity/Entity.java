// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity;

import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = new Vec3(0.0D, 0.0D, 0.0D);
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean invisible;
    private boolean shiftKeyDown;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private CompoundTag persistentData;
    private final Set<String> tags = new java.util.HashSet<>();
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    /** noPhysics */
    public boolean f_19794_;
    /** tickCount */
    public int f_19797_;
    /** entityData */
    protected final SynchedEntityData f_19804_;
    /** hurtMarked */
    public boolean f_19864_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    // ----- overridables -----

    /** defineSynchedData */
    protected abstract void m_8097_();

    /** readAdditionalSaveData */
    protected abstract void m_7378_(CompoundTag tag);

    /** addAdditionalSaveData */
    protected abstract void m_7380_(CompoundTag tag);

    /** getAddEntityPacket */
    public abstract Packet<ClientGamePacketListener> m_5654_();

    /** shouldRenderAtSqrDistance */
    public boolean m_6783_(double distSqr) {
        // Leaves out the game's view-distance scale and its fallback to a size of 1 when the box
        // size is NaN.
        double size = this.m_20191_().m_82309_() * 64.0D;
        return distSqr < size * size;
    }

    /** tick */
    public void m_8119_() {
        this.m_6075_();
        if (!this.m_9236_().f_46443_) {
            this.standinServerTick();
        }
    }

    /** Host glue: what the stand-in's own entities do each tick on the server, after the base tick (falling, ageing). */
    protected void standinServerTick() {
    }

    /** baseTick */
    public void m_6075_() {
        // Only counts ticks, where the game's baseTick also updates fire, water and portal state.
        this.f_19797_++;
    }

    // ----- level / identity -----

    /** Host glue: a client copy takes the synced data of the server's entity, as the game's data packets do. */
    public void standinSyncFrom(Entity server) {
        this.f_19804_.standinCopyFrom(server.f_19804_);
    }

    /** Host glue: the level now holding this entity. */
    public void standinSetLevel(Level level) {
        this.level = level;
    }

    /** level */
    public Level m_9236_() {
        return this.level;
    }

    public Level level() {
        return this.m_9236_();
    }

    /** getServer */
    @Nullable
    public MinecraftServer m_20194_() {
        return this.level instanceof ServerLevel sl ? sl.m_7654_() : null;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return this.type;
    }

    public EntityType<?> getType() {
        return this.m_6095_();
    }

    /** getUUID */
    public UUID m_20148_() {
        return this.uuid;
    }

    public UUID getUUID() {
        return this.m_20148_();
    }

    /** setUUID */
    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    /** getName */
    public Component m_7755_() {
        // Always the type's name: there are no custom names here, which the game's getName would
        // return first.
        return this.type.m_20676_();
    }

    public Component getName() {
        return this.m_7755_();
    }

    /** getDisplayName */
    public Component m_5446_() {
        // Adds none of the team formatting or hover text that the game's display name carries.
        return this.m_7755_();
    }

    public Component getDisplayName() {
        return this.m_5446_();
    }

    /** getRandom */
    public RandomSource m_217043_() {
        return this.f_19796_;
    }

    /** getTags */
    public Set<String> m_19880_() {
        return this.tags;
    }

    /** addTag: false when the tag was already there. */
    public boolean m_20049_(String tag) {
        // No cap here; the game refuses a new tag once the entity has 1024.
        return this.tags.add(tag);
    }

    public CompoundTag getPersistentData() {
        if (this.persistentData == null) {
            this.persistentData = new CompoundTag();
        }
        return this.persistentData;
    }

    /** damageSources */
    public DamageSources m_269291_() {
        return this.level.m_269111_();
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) {
    }

    // ----- position, rotation, motion -----

    /** getX */
    public double m_20185_() {
        return this.x;
    }

    /** getY */
    public double m_20186_() {
        return this.y;
    }

    /** getZ */
    public double m_20189_() {
        return this.z;
    }

    public double getX() {
        return this.m_20185_();
    }

    public double getY() {
        return this.m_20186_();
    }

    public double getZ() {
        return this.m_20189_();
    }

    /** position */
    public Vec3 m_20182_() {
        return new Vec3(this.x, this.y, this.z);
    }

    public Vec3 position() {
        return this.m_20182_();
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(this.x), (int) Math.floor(this.y), (int) Math.floor(this.z));
    }

    public BlockPos blockPosition() {
        return this.m_20183_();
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** moveTo */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        this.m_6034_(x, y, z);
        this.m_146922_(yRot);
        this.m_146926_(xRot);
    }

    /** getYRot */
    public float m_146908_() {
        return this.yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return this.xRot;
    }

    public float getYRot() {
        return this.m_146908_();
    }

    public float getXRot() {
        return this.m_146909_();
    }

    /** setYRot */
    public void m_146922_(float yRot) {
        // Takes any float, where the game ignores a NaN or infinite yaw.
        this.yRot = yRot;
    }

    /** setXRot */
    public void m_146926_(float xRot) {
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return this.deltaMovement;
    }

    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.m_20256_(motion);
    }

    /** setDeltaMovement(x, y, z) */
    public void m_20334_(double x, double y, double z) {
        this.m_20256_(new Vec3(x, y, z));
    }

    /** push */
    public void m_5997_(double x, double y, double z) {
        Vec3 m = this.m_20184_();
        this.m_20256_(new Vec3(m.f_82479_ + x, m.f_82480_ + y, m.f_82481_ + z));
    }

    /** Moves by the delta movement with gravity and drag, stopping on top of solid blocks. */
    protected void standinMove() {
        Vec3 m = this.m_20184_();
        double dy = m.f_82480_;
        if (!this.noGravity && !this.f_19794_) {
            dy -= 0.08D;
        }
        double nx = this.x + m.f_82479_;
        double ny = this.y + dy;
        double nz = this.z + m.f_82481_;
        this.onGround = false;
        if (!this.f_19794_ && dy < 0.0D) {
            // Only the block holding the new point is tested, so a move can pass through walls or
            // skip a solid block in a fast fall; the game's move collides with block shapes along
            // the path.
            BlockPos below = new BlockPos((int) Math.floor(nx), (int) Math.floor(ny), (int) Math.floor(nz));
            if (!this.level.m_8055_(below).m_60795_()) {
                ny = below.m_123342_() + 1.0D;
                dy = 0.0D;
                this.onGround = true;
            }
        }
        this.m_6034_(nx, ny, nz);
        double drag = this.onGround ? 0.546D : 0.91D;
        double mx = m.f_82479_ * drag;
        double mz = m.f_82481_ * drag;
        dy *= 0.98D;
        if (Math.abs(mx) < 0.003D) mx = 0.0D;
        if (Math.abs(mz) < 0.003D) mz = 0.0D;
        if (Math.abs(dy) < 0.003D) dy = 0.0D;
        this.deltaMovement = new Vec3(mx, dy, mz);
    }

    /** getLookAngle */
    public Vec3 m_20154_() {
        return this.standinViewVector(this.xRot, this.yRot);
    }

    public Vec3 getLookAngle() {
        return this.m_20154_();
    }

    protected Vec3 standinViewVector(float xRot, float yRot) {
        double p = Math.toRadians(xRot);
        double yw = Math.toRadians(-yRot);
        double cy = Math.cos(yw);
        double sy = Math.sin(yw);
        double cp = Math.cos(p);
        double sp = Math.sin(p);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    /** getEyeHeight */
    public float m_20192_() {
        return this.type.standinHeight() * 0.85F;
    }

    /** getEyePosition */
    public Vec3 m_20299_(float partialTick) {
        // Ignores partialTick and uses the current position, where the game interpolates from the
        // previous tick's position.
        return new Vec3(this.x, this.y + this.m_20192_(), this.z);
    }

    public Vec3 getEyePosition(float partialTick) {
        return this.m_20299_(partialTick);
    }

    /** getUpVector */
    public Vec3 m_20289_(float partialTick) {
        return this.standinViewVector(this.xRot - 90.0F, this.yRot);
    }

    public Vec3 getUpVector(float partialTick) {
        return this.m_20289_(partialTick);
    }

    /** getBbWidth */
    public float m_20205_() {
        return this.type.standinWidth();
    }

    /** getBbHeight */
    public float m_20206_() {
        return this.type.standinHeight();
    }

    public float getBbHeight() {
        return this.m_20206_();
    }

    /** getBoundingBox */
    public AABB m_20191_() {
        double hw = this.m_20205_() / 2.0D;
        return new AABB(this.x - hw, this.y, this.z - hw, this.x + hw, this.y + this.m_20206_(), this.z + hw);
    }

    /** distanceTo */
    public float m_20270_(Entity other) {
        return (float) Math.sqrt(this.m_20280_(other));
    }

    /** distanceToSqr(Entity) */
    public double m_20280_(Entity other) {
        return this.m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_());
    }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ----- flags -----

    /** setNoGravity */
    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** isInvulnerable */
    public boolean m_20147_() {
        return this.invulnerable;
    }

    /** setInvisible */
    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    /** The sneak key held or released. */
    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return this.shiftKeyDown;
    }

    /** isCrouching */
    public boolean m_6047_() {
        return this.shiftKeyDown;
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }

    // ----- damage -----

    /** hurt: a plain entity takes no damage. */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /** spawnAtLocation */
    @Nullable
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || this.level.f_46443_) {
            return null;
        }
        ItemEntity item = new ItemEntity(this.level, this.x, this.y, this.z, stack);
        item.m_32010_(10);
        this.level.m_7967_(item);
        return item;
    }

    // ----- removal -----

    /** remove */
    public void m_142687_(RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
        if (this.level != null) {
            this.level.standinRemove(this);
        }
    }

    /** discard */
    public void m_146870_() {
        this.m_142687_(RemovalReason.DISCARDED);
    }

    /** isRemoved */
    public boolean m_213877_() {
        return this.removalReason != null;
    }

    /** isAlive */
    public boolean m_6084_() {
        return !this.m_213877_();
    }

    // ----- teleport -----

    /** teleportTo(x, y, z) within the current level */
    public void m_6021_(double x, double y, double z) {
        // Moves on either side without a level check, where the game's teleportTo(x, y, z) acts
        // only in a server level.
        this.m_6034_(x, y, z);
    }

    public void teleportTo(double x, double y, double z) {
        this.m_6021_(x, y, z);
    }

    /** teleportTo(level, x, y, z, relative, yRot, xRot); across levels the entity moves into the new level. */
    public boolean m_264318_(ServerLevel level, double x, double y, double z, Set<?> relative, float yRot, float xRot) {
        if (this.m_213877_()) {
            return false;
        }
        Level old = this.level;
        // The same object moves into the new level; the game's cross-level teleport of a
        // non-player creates a copy there and removes this entity.
        if (old != level) {
            if (old != null) {
                old.standinRemove(this);
            }
            this.m_7678_(x, y, z, yRot, xRot);
            level.standinAdd(this);
            this.standinChangedLevel(old, level);
        } else {
            this.m_7678_(x, y, z, yRot, xRot);
        }
        return true;
    }

    /** Called after this entity moved from one level to another. */
    protected void standinChangedLevel(@Nullable Level from, Level to) {
    }

    public boolean canChangeDimensions() {
        return !this.m_213877_();
    }

    /** changeDimension: moves this entity into the level at the same position. */
    @Nullable
    public Entity changeDimension(ServerLevel destination) {
        if (!this.canChangeDimensions()) {
            return null;
        }
        // Keeps the coordinates and returns this same entity, where the game asks its teleporter
        // for an entry point and returns a new copy.
        this.m_264318_(destination, this.x, this.y, this.z, Set.of(), this.yRot, this.xRot);
        return this;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[" + this.m_7755_().getString() + ", " + this.level + ", "
            + String.format("%.2f, %.2f, %.2f", this.x, this.y, this.z) + "]";
    }

    /**
     * Two reasons only; the game's enum also has UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER and
     * CHANGED_DIMENSION.
     */
    public enum RemovalReason {
        KILLED,
        DISCARDED;
    }
}
