// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.item.crafting;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final String group;
    private final CraftingBookCategory category;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> recipeItems;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height,
            NonNullList<Ingredient> recipeItems, ItemStack result) {
        this.id = id;
        this.group = group;
        this.category = category;
        this.width = width;
        this.height = height;
        this.recipeItems = recipeItems;
        this.result = result;
    }

    @Override
    public ResourceLocation m_6423_() {
        return this.id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        // This builds a new serializer on each call. Minecraft returns the registered
        // RecipeSerializer.SHAPED_RECIPE, so identity checks against that instance fail here.
        return new ShapedRecipe.Serializer();
    }

    @Override
    public String m_6076_() {
        return this.group;
    }

    @Override
    public CraftingBookCategory m_245232_() {
        return this.category;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return this.result;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return this.recipeItems;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        return width >= this.width && height >= this.height;
    }

    // The pattern, or its mirror image, sits somewhere in the grid and every other cell is empty.
    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        for (int dx = 0; dx <= container.m_39347_() - this.width; dx++) {
            for (int dy = 0; dy <= container.m_39346_() - this.height; dy++) {
                if (this.matchesAt(container, dx, dy, true) || this.matchesAt(container, dx, dy, false)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchesAt(CraftingContainer container, int dx, int dy, boolean mirrored) {
        for (int x = 0; x < container.m_39347_(); x++) {
            for (int y = 0; y < container.m_39346_(); y++) {
                int px = x - dx;
                int py = y - dy;
                Ingredient wanted = Ingredient.f_43901_;
                if (px >= 0 && py >= 0 && px < this.width && py < this.height) {
                    int column = mirrored ? this.width - px - 1 : px;
                    wanted = this.recipeItems.get(column + py * this.width);
                }
                if (!wanted.test(container.m_8020_(x + y * container.m_39347_()))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registryAccess) {
        return this.m_8043_(registryAccess).m_41777_();
    }

    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        public Serializer() {
        }

        // Reads "pattern" (rows of key characters, space = empty), "key" (character -> {"item": id}
        // or a list of them), "result" ({"item": id, "count": n}), optional "group" and "category".
        @Override
        public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            JsonArray patternJson = json.getAsJsonArray("pattern");
            if (patternJson == null || patternJson.size() == 0) {
                throw new JsonSyntaxException("Missing pattern in recipe " + id);
            }
            String[] pattern = new String[patternJson.size()];
            for (int i = 0; i < pattern.length; i++) {
                pattern[i] = patternJson.get(i).getAsString();
                if (pattern[i].length() != pattern[0].length()) {
                    throw new JsonSyntaxException("Pattern rows must have the same width in recipe " + id);
                }
            }
            Map<Character, Ingredient> key = new HashMap<>();
            key.put(' ', Ingredient.f_43901_);
            JsonObject keyJson = json.getAsJsonObject("key");
            if (keyJson != null) {
                // Unlike Minecraft, a key symbol that the pattern never uses is not rejected.
                for (Map.Entry<String, JsonElement> entry : keyJson.entrySet()) {
                    if (entry.getKey().length() != 1 || entry.getKey().equals(" ")) {
                        throw new JsonSyntaxException("Invalid key entry '" + entry.getKey() + "' in recipe " + id);
                    }
                    key.put(entry.getKey().charAt(0), ingredientFromJson(entry.getValue()));
                }
            }
            // Unlike Minecraft, blank border rows and columns are kept and the size is not capped
            // at 3. The pattern [" # ", " # "] gives width 3 here, where Minecraft trims it to 1,
            // so the only placement in a 3x3 grid is the middle column. A 4-wide pattern never
            // matches at all.
            int width = pattern[0].length();
            int height = pattern.length;
            NonNullList<Ingredient> items = NonNullList.m_122780_(width * height, Ingredient.f_43901_);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    Ingredient ingredient = key.get(pattern[y].charAt(x));
                    if (ingredient == null) {
                        throw new JsonSyntaxException("Pattern references undefined symbol '" + pattern[y].charAt(x) + "' in recipe " + id);
                    }
                    items.set(x + y * width, ingredient);
                }
            }
            String group = json.has("group") ? json.get("group").getAsString() : "";
            CraftingBookCategory category = CraftingBookCategory.byName(json.has("category") ? json.get("category").getAsString() : "misc");
            JsonObject resultJson = json.getAsJsonObject("result");
            if (resultJson == null) {
                throw new JsonSyntaxException("Missing result in recipe " + id);
            }
            // Only the item and count are read; Forge also reads an "nbt" tag, which is ignored
            // here.
            ItemStack result = new ItemStack(itemById(resultJson.get("item").getAsString()),
                    resultJson.has("count") ? resultJson.get("count").getAsInt() : 1);
            return new ShapedRecipe(id, group, category, width, height, items, result);
        }

        private static Ingredient ingredientFromJson(JsonElement json) {
            if (json.isJsonArray()) {
                JsonArray array = json.getAsJsonArray();
                ItemStack[] stacks = new ItemStack[array.size()];
                for (int i = 0; i < stacks.length; i++) {
                    stacks[i] = new ItemStack(itemById(array.get(i).getAsJsonObject().get("item").getAsString()));
                }
                return Ingredient.m_43927_(stacks);
            }
            JsonObject object = json.getAsJsonObject();
            // Tag ingredients ({"tag": ...}), which Minecraft accepts, are rejected here.
            if (!object.has("item")) {
                throw new JsonSyntaxException("Only item ingredients are supported: " + object);
            }
            return Ingredient.m_43927_(new ItemStack(itemById(object.get("item").getAsString())));
        }

        private static Item itemById(String name) {
            ResourceLocation itemId = ResourceLocation.m_135820_(name);
            Item item = itemId == null ? null : ForgeRegistries.ITEMS.getValue(itemId);
            if (item == null) {
                throw new JsonSyntaxException("Unknown item '" + name + "'");
            }
            return item;
        }

        @Override
        public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            int width = buffer.m_130242_();
            int height = buffer.m_130242_();
            String group = buffer.m_130277_();
            CraftingBookCategory category = CraftingBookCategory.byName(buffer.m_130277_());
            NonNullList<Ingredient> items = NonNullList.m_122780_(width * height, Ingredient.f_43901_);
            for (int i = 0; i < items.size(); i++) {
                ItemStack[] stacks = new ItemStack[buffer.m_130242_()];
                for (int s = 0; s < stacks.length; s++) {
                    stacks[s] = readStack(buffer);
                }
                items.set(i, Ingredient.m_43927_(stacks));
            }
            ItemStack result = readStack(buffer);
            return new ShapedRecipe(id, group, category, width, height, items, result);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, ShapedRecipe recipe) {
            buffer.m_130130_(recipe.width);
            buffer.m_130130_(recipe.height);
            buffer.m_130070_(recipe.group);
            // The category goes out as its name string, where Minecraft writes the enum ordinal,
            // so the byte layout differs from Minecraft's.
            buffer.m_130070_(recipe.category.m_7912_());
            for (Ingredient ingredient : recipe.recipeItems) {
                ItemStack[] stacks = ingredient.m_43908_();
                buffer.m_130130_(stacks.length);
                for (ItemStack stack : stacks) {
                    writeStack(buffer, stack);
                }
            }
            writeStack(buffer, recipe.result);
        }

        // Item id and count; the recipe's stacks carry no tag.
        private static void writeStack(FriendlyByteBuf buffer, ItemStack stack) {
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            buffer.m_130070_(itemId == null ? "minecraft:air" : itemId.toString());
            buffer.m_130130_(stack.m_41613_());
        }

        private static ItemStack readStack(FriendlyByteBuf buffer) {
            String name = buffer.m_130277_();
            int count = buffer.m_130242_();
            ResourceLocation itemId = ResourceLocation.m_135820_(name);
            Item item = itemId == null ? null : ForgeRegistries.ITEMS.getValue(itemId);
            return item == null ? ItemStack.f_41583_ : new ItemStack(item, count);
        }
    }
}
