// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.event.entity.EntityEvent;

/** Posted when a player throws an item, before the item entity joins the level. */
public class ItemTossEvent extends EntityEvent {
    public ItemTossEvent(ItemEntity entity) {
        super(entity);
    }

    @Override
    public ItemEntity getEntity() {
        return (ItemEntity) super.getEntity();
    }
}
