// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> f_44107_ = new RecipeType<>() {
        @Override
        public String toString() {
            return "crafting";
        }
    };
}
