// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.item.crafting;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

// The item stacks any one of which fills a recipe cell; no stacks means the cell stays empty.
public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(new ItemStack[0]);

    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) {
        this.items = items;
    }

    public static Ingredient m_43927_(ItemStack... stacks) {
        return stacks.length == 0 ? f_43901_ : new Ingredient(stacks.clone());
    }

    public ItemStack[] m_43908_() {
        return this.items.clone();
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (this.items.length == 0) {
            return stack.m_41619_();
        }
        for (ItemStack candidate : this.items) {
            if (candidate.m_150930_(stack.m_41720_())) {
                return true;
            }
        }
        return false;
    }
}
