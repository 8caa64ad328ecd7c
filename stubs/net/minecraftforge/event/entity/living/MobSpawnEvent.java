// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.HasResult;

public class MobSpawnEvent extends EntityEvent {
    private final Mob mob;
    private final ServerLevel level;
    private final double x;
    private final double y;
    private final double z;

    protected MobSpawnEvent(Mob mob, ServerLevel level, double x, double y, double z) {
        super(mob);
        this.mob = mob;
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Mob getEntity() {
        return mob;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** Fired before a mob is finalized and added; a canceled spawn is not added. */
    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent {
        private boolean spawnCancelled;

        /**
         * The spawn type is dropped, so unlike Forge there is no getSpawnType here.
         */
        public FinalizeSpawn(Mob mob, ServerLevel level, double x, double y, double z, MobSpawnType spawnType) {
            super(mob, level, x, y, z);
        }

        public void setSpawnCancelled(boolean cancel) {
            this.spawnCancelled = cancel;
        }

        public boolean isSpawnCancelled() {
            return spawnCancelled;
        }
    }

    /** DENY forbids the placement, ALLOW forces it, DEFAULT keeps the vanilla check. */
    @HasResult
    public static class SpawnPlacementCheck extends Event {
        private final EntityType<?> entityType;
        private final ServerLevel level;

        /**
         * Only the entity type and level are kept; Forge also offers the spawn type, position and
         * random source.
         */
        public SpawnPlacementCheck(EntityType<?> entityType, ServerLevel level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
            this.entityType = entityType;
            this.level = level;
        }

        public EntityType<?> getEntityType() {
            return entityType;
        }

        public LevelAccessor getLevel() {
            return level;
        }
    }
}
