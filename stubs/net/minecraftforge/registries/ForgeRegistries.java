// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ForgeRegistries {
    // Created in the order the loader's registry phase fills them: what a supplier of a later
    // registry reads (a block inside a BlockItem, a sound in a block) is registered first.
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make("sound_event");
    public static final IForgeRegistry<Block> BLOCKS = make("block");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type");
    public static final IForgeRegistry<Item> ITEMS = make("item");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = make("block_entity_type");
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = make("menu");
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = make("recipe_serializer");
    public static final IForgeRegistry<CreativeModeTab> CREATIVE_MODE_TABS = make("creative_mode_tab");

    private ForgeRegistries() {
    }

    private static <T> IForgeRegistry<T> make(String path) {
        return ForgeRegistry.standinByName(new ResourceLocation("minecraft", path));
    }
}
