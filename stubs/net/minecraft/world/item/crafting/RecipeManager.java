// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The recipes of the data packs: every data/<ns>/recipes/<path>.json on the classpath, read by the
 * serializer registered under its "type"; and the crafting table's 3x3 grid and result slot.
 */
public class RecipeManager {
    private final List<Recipe<?>> recipes = new ArrayList<>();

    public RecipeManager() {
        ResourceManager.standinLoadData("recipes", "recipe", (id, json) -> {
            String type = json.get("type").getAsString();
            RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(ResourceLocation.m_135820_(type));
            if (serializer == null) throw new IllegalArgumentException("unknown recipe serializer " + type);
            recipes.add(serializer.m_6729_(id, json));
        });
    }

    /**
     * Host-internal: the player crafts on a 3x3 grid (cells row by row, empty stacks for empty
     * cells). The first crafting recipe that matches assembles the result, and taking it posts
     * ItemCraftedEvent as the result slot does. Returns the result, empty when nothing matches.
     */
    @SuppressWarnings("unchecked")
    public ItemStack standinCraft(Player player, List<ItemStack> cells) {
        Grid grid = new Grid();
        for (int i = 0; i < 9 && i < cells.size(); i++) grid.m_6836_(i, cells.get(i));
        for (Recipe<?> recipe : recipes) {
            if (recipe.m_6671_() != RecipeType.f_44107_) continue;
            Recipe<CraftingContainer> crafting = (Recipe<CraftingContainer>) recipe;
            if (!crafting.m_5818_(grid, player.m_9236_())) continue;
            ItemStack result = crafting.m_5874_(grid, null);
            if (result.m_41619_()) continue;
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, result, grid));
            return result;
        }
        return ItemStack.f_41583_;
    }

    private static final class Grid extends SimpleContainer implements CraftingContainer {
        Grid() {
            super(9);
        }

        @Override
        public int m_39347_() {
            return 3;
        }

        @Override
        public int m_39346_() {
            return 3;
        }
    }
}
