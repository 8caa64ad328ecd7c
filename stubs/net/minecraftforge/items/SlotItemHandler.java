// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.items;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.inventory.Slot;

// A menu slot over one slot of an item handler; the container handed to Slot is never used.
public class SlotItemHandler extends Slot {
    private static final Container EMPTY_CONTAINER = new SimpleContainer(0);

    /**
     * Forge exposes this handler through a public getItemHandler() accessor, which this stub
     * lacks.
     */
    private final IItemHandler itemHandler;
    private final int index;

    public SlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
        super(EMPTY_CONTAINER, index, xPosition, yPosition);
        this.itemHandler = itemHandler;
        this.index = index;
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
        return !stack.m_41619_() && this.itemHandler.isItemValid(this.index, stack);
    }

    @Override
    public ItemStack m_7993_() {
        return this.itemHandler.getStackInSlot(this.index);
    }

    @Override
    public void m_5852_(ItemStack stack) {
        ((IItemHandlerModifiable) this.itemHandler).setStackInSlot(this.index, stack);
        this.m_6654_();
    }

    @Override
    public void m_6654_() {
    }

    @Override
    public int m_6641_() {
        return this.itemHandler.getSlotLimit(this.index);
    }

    @Override
    public int m_5866_(ItemStack stack) {
        return Math.min(this.m_6641_(), stack.m_41741_());
    }

    @Override
    public boolean m_8010_(Player player) {
        return !this.itemHandler.extractItem(this.index, 1, true).m_41619_();
    }
}
