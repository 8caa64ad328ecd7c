package com.melvelio.slidersmod.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Terminal form of a damaged timer (StuckTimerManager swaps it in). It opens nothing and carries
 * no NBT; the Timer Recycler is the only use left for it. Each timer family has its own subclass,
 * which the recycler and the upgrade checks tell apart.
 */
public abstract class StuckTimerItem extends TimerItemBase {
    protected StuckTimerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            player.m_5661_(Component.m_237113_("§cTimer is permanently STUCK! It cannot be used anymore."), true);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("§4  Stuck - Cannot be used"));
        tooltip.add(Component.m_237113_("§7Recycle it in a Timer Recycler"));
    }
}
