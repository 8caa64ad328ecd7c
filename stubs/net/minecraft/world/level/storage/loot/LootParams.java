// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LootParams {
    /**
     * Only stores these values. The public Builder also makes a LootParams through create, which
     * this stub lacks.
     */
    public static class Builder {
        private final ServerLevel level;
        private BlockPos pos;
        private BlockState state;
        private BlockEntity blockEntity;
        private Entity entity;
        private ItemStack tool;

        public Builder(ServerLevel level) { this.level = level; }

        public Builder standinWith(BlockPos pos, BlockState state, BlockEntity blockEntity, Entity entity, ItemStack tool) {
            this.pos = pos;
            this.state = state;
            this.blockEntity = blockEntity;
            this.entity = entity;
            this.tool = tool;
            return this;
        }
    }
}
