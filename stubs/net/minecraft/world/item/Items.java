// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_42413_ = register("coal", new Item(new Item.Properties()));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_151050_ = register("raw_iron", new Item(new Item.Properties()));
    public static final Item f_151053_ = register("raw_gold", new Item(new Item.Properties()));
    public static final Item f_42584_ = register("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42615_ = register("book", new Item(new Item.Properties()));
    /**
     * Plain item here: unlike the game's, it isn't placeable and its tooltip key begins item., not
     * block.
     */
    public static final Item f_42680_ = register("player_head", new Item(new Item.Properties()));

    private static Item register(String name, Item item) {
        ForgeRegistries.ITEMS.standinRegister(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
