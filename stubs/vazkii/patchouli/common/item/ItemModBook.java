// Stand-in for the Patchouli API used by slidersmod.
package vazkii.patchouli.common.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/** Patchouli's one guide-book item (patchouli:guide_book); the book it opens is its NBT "patchouli:book". */
public class ItemModBook extends Item {
    public static final ItemModBook GUIDE_BOOK = new ItemModBook();

    static {
        ForgeRegistries.ITEMS.standinRegister(new ResourceLocation("patchouli", "guide_book"), GUIDE_BOOK);
    }

    public ItemModBook() {
        super(new Item.Properties().m_41487_(1));
    }
}
