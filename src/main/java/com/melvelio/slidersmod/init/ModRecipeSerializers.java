package com.melvelio.slidersmod.init;

import com.melvelio.slidersmod.recipe.PreserveNbtShapedRecipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Recipe serializers of the mod. A recipe JSON selects one with "type": "slidersmod:<name>". The
 * recipes stay crafting recipes (RecipeType.f_44107_), so no recipe type is registered.
 */
public class ModRecipeSerializers {
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "slidersmod");

    /**
     * A shaped recipe whose result takes the NBT of one grid slot ("copy_nbt_index", default 4).
     */
    public static final RegistryObject<RecipeSerializer<PreserveNbtShapedRecipe>> PRESERVE_NBT_SHAPED =
            RECIPE_SERIALIZERS.register("preserve_nbt_shaped", PreserveNbtShapedRecipe.Serializer::new);
}
