// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    public static void m_19002_(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), container.m_8020_(i));
        }
    }

    public static void m_19010_(Level level, BlockPos pos, NonNullList<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), stack);
        }
    }

    // Spills the whole stack as one item entity at the given point; the stack given is emptied.
    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }
        ItemEntity entity = new ItemEntity(level, x, y, z, stack.m_41777_());
        level.m_7967_(entity);
        stack.m_41764_(0);
    }
}
