// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    private final int maxStackSize;
    private final int maxDamage;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
    }

    // Forge: stack-aware max stack size.
    public int getMaxStackSize(ItemStack stack) {
        return this.maxStackSize;
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The game's item starts eating when the item is food; this stub always passes.
        return new InteractionResultHolder<>(InteractionResult.PASS, player.m_21120_(hand));
    }

    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    private int damageOf(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128451_("Damage") : 0;
    }

    public boolean m_142522_(ItemStack stack) {
        // The game also hides the bar for a stack whose tag sets Unbreakable; this stub does not
        // check that.
        return this.maxDamage > 0 && this.damageOf(stack) > 0;
    }

    public int m_142158_(ItemStack stack) {
        if (this.maxDamage <= 0) {
            return 13;
        }
        return Math.round(13.0F - this.damageOf(stack) * 13.0F / this.maxDamage);
    }

    // Green when whole, shading to red as the damage grows.
    public int m_142159_(ItemStack stack) {
        float left = this.maxDamage <= 0 ? 1.0F : Math.max(0.0F, (this.maxDamage - (float) this.damageOf(stack)) / this.maxDamage);
        return java.awt.Color.HSBtoRGB(left / 3.0F, 1.0F, 1.0F) & 0xFFFFFF;
    }

    public boolean m_5812_(ItemStack stack) {
        // The game needs a non-empty Enchantments list; this stub counts the key alone, even when
        // it holds an empty list.
        return stack.m_41782_() && stack.m_41783_().m_128441_("Enchantments");
    }

    public boolean m_6777_(BlockState state, Level level, BlockPos pos, Player player) {
        return true;
    }

    // Forge: true stops the block from being broken.
    public boolean onBlockStartBreak(ItemStack stack, BlockPos pos, Player player) {
        return false;
    }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;

        public Item.Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Item.Properties m_41503_(int maxDamage) {
            this.maxDamage = maxDamage;
            if (maxDamage > 0) {
                this.maxStackSize = 1;
            }
            return this;
        }
    }
}
