// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public interface RecipeSerializer<T extends Recipe<?>> {
    // Host-internal: vanilla's shaped crafting, registered when the loader loads this holder, for
    // the recipe data that names "minecraft:crafting_shaped".
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped", new ShapedRecipe.Serializer());

    T m_6729_(ResourceLocation id, JsonObject json);

    T m_8005_(ResourceLocation id, FriendlyByteBuf buffer);

    void m_6178_(FriendlyByteBuf buffer, T recipe);

    private static <S extends RecipeSerializer<?>> S register(String name, S serializer) {
        ForgeRegistries.RECIPE_SERIALIZERS.standinRegister(new ResourceLocation("minecraft", name), serializer);
        return serializer;
    }
}
