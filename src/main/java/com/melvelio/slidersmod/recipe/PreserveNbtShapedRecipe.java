package com.melvelio.slidersmod.recipe;

import com.google.gson.JsonObject;
import com.melvelio.slidersmod.init.ModRecipeSerializers;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

/**
 * A shaped crafting recipe wrapper that copies NBT from a specific input slot to the output.
 */
public class PreserveNbtShapedRecipe implements CraftingRecipe {
    /**
     * Matching, remaining items, ingredients and the serialized shaped data all come from this
     * recipe, so this class changes only the assembled result.
     */
    private final ShapedRecipe delegate;
    /**
     * Slot read in assemble; after construction it is always in 0..8, so a JSON value of 12
     * becomes 8 and -3 becomes 0.
     */
    private final int copyIndex;
    private final ResourceLocation id;

    public PreserveNbtShapedRecipe(ShapedRecipe delegate, int copyIndex) {
        this.delegate = delegate;
        // keep index within the 3x3 grid [0..8]
        this.copyIndex = Math.max(0, Math.min(8, copyIndex));
        // Captured once here, so m_6423_ keeps returning the wrapped recipe's id.
        this.id = delegate.m_6423_();
    }

    public boolean matches(CraftingContainer container, Level level) {
        return delegate.m_5818_(container, level);
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess registryAccess) {
        // The result is built first; when it fails the m_41619_ check, it is returned untouched
        // and no slot is read.
        ItemStack result = this.delegate.m_5874_(container, registryAccess);
        if (result.m_41619_()) {
            return result;
        }

        ItemStack source = container.m_8020_(this.copyIndex);
        // The source slot goes through the same m_41619_ check, and m_41782_ must also pass,
        // before m_41783_ is called on it.
        if (!source.m_41619_() && source.m_41782_()) {
            result.m_41751_(source.m_41783_().m_6426_());
        }
        return result;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // behaves like a shaped recipe
        return this.delegate.m_8004_(width, height);
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        // Comes straight from the delegate, so this result carries no copied data; only assemble
        // applies the copy.
        return this.delegate.m_8043_(registryAccess);
    }

    @Override
    public ResourceLocation m_6423_() {
        return this.id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        // Points at this mod's serializer so the slot index is written and synced along with the
        // shaped data.
        return ModRecipeSerializers.PRESERVE_NBT_SHAPED.get();
    }

    @Override
    public RecipeType<?> m_6671_() {
        return RecipeType.f_44107_;
    }

    public NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        return this.delegate.m_7457_(container);
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return this.delegate.m_7527_();
    }

    @Override
    public String m_6076_() {
        return this.delegate.m_6076_();
    }

    @Override
    public CraftingBookCategory m_245232_() {
        return this.delegate.m_245232_();
    }

    @Nullable
    @Override
    public ItemStack m_8042_() {
        return this.delegate.m_8042_();
    }

    @Override
    public NonNullList<ItemStack> m_7457_(CraftingContainer container) {
        // Forwards to the public method, which calls the delegate's own method, so the call does
        // not loop back into this class.
        return getRemainingItems(container);
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) {
        return assemble(container, access);
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        return matches(container, level);
    }

    // Serializer for the new recipe type. It reads a regular shaped recipe JSON
    // and an optional "copy_nbt_index" in the JSON root. If missing, defaults to 4 (center).
    public static class Serializer implements RecipeSerializer<PreserveNbtShapedRecipe> {

        private final ShapedRecipe.Serializer shapedSerializer = new ShapedRecipe.Serializer();

        @Override
        public PreserveNbtShapedRecipe m_6729_(ResourceLocation recipeId, JsonObject json) {
            ShapedRecipe base = this.shapedSerializer.m_6729_(recipeId, json);
            int copyIndex = 4;
            if (json.has("copy_nbt_index")) {
                // Gson's getAsInt throws on a non-numeric value, so a malformed index stops the
                // recipe from loading, while out-of-range numbers are clamped by the constructor.
                copyIndex = json.get("copy_nbt_index").getAsInt();
            }
            return new PreserveNbtShapedRecipe(base, copyIndex);
        }

        @Override
        public @Nullable PreserveNbtShapedRecipe m_8005_(ResourceLocation recipeId, FriendlyByteBuf buffer) {
            ShapedRecipe base = this.shapedSerializer.m_8005_(recipeId, buffer);
            // Read after the shaped data because m_6178_ writes the index after it; the two orders
            // must stay matched or the buffer is misread.
            int copyIndex = buffer.m_130242_();
            return new PreserveNbtShapedRecipe(base, copyIndex);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, PreserveNbtShapedRecipe recipe) {
            this.shapedSerializer.m_6178_(buffer, recipe.delegate);
            buffer.m_130130_(recipe.copyIndex);
        }
    }
}
