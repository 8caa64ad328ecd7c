// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public final NonNullList<ItemStack> items = f_35974_;
    public final NonNullList<ItemStack> offhand = f_35976_;
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public ItemStack m_36056_() {
        return this.f_35977_ >= 0 && this.f_35977_ < 9 ? this.f_35974_.get(this.f_35977_) : ItemStack.f_41583_;
    }

    public int m_36062_() {
        for (int i = 0; i < this.f_35974_.size(); i++) {
            if (this.f_35974_.get(i).m_41619_()) {
                return i;
            }
        }
        return -1;
    }

    public int m_36030_(ItemStack stack) {
        for (int i = 0; i < this.f_35974_.size(); i++) {
            ItemStack here = this.f_35974_.get(i);
            if (!here.m_41619_() && ItemStack.m_150942_(stack, here)) {
                return i;
            }
        }
        return -1;
    }

    // Merges into matching stacks of the main inventory first, then fills free slots; what fits
    // is taken from the stack given. True when the whole stack went in.
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        // Merges only into main slots in index order; the real inventory tries the selected slot
        // and the offhand first.
        for (int i = 0; i < this.f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack here = this.f_35974_.get(i);
            if (!here.m_41619_() && ItemStack.m_150942_(here, stack)) {
                int room = Math.min(here.m_41741_(), this.m_6893_()) - here.m_41613_();
                int moved = Math.min(room, stack.m_41613_());
                if (moved > 0) {
                    here.m_41769_(moved);
                    stack.m_41774_(moved);
                }
            }
        }
        while (!stack.m_41619_()) {
            int free = this.m_36062_();
            if (free < 0) {
                return false;
            }
            int moved = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), this.m_6893_()));
            this.f_35974_.set(free, stack.m_41620_(moved));
        }
        return true;
    }

    // Ticks every stack held, as the player's tick does.
    public void m_36068_() {
        for (NonNullList<ItemStack> list : this.compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.m_41619_()) {
                    // Only a main slot can count as selected; the real tick passes selected == i
                    // for the armour and offhand lists too.
                    stack.m_41666_(this.f_35978_.m_9236_(), this.f_35978_, i, list == this.f_35974_ && i == this.f_35977_);
                }
            }
        }
    }

    @Override
    public int m_6643_() {
        return this.f_35974_.size() + this.f_35975_.size() + this.f_35976_.size();
    }

    @Override
    public boolean m_7983_() {
        for (NonNullList<ItemStack> list : this.compartments) {
            for (ItemStack stack : list) {
                if (!stack.m_41619_()) {
                    return false;
                }
            }
        }
        return true;
    }

    private NonNullList<ItemStack> listOf(int slot) {
        for (NonNullList<ItemStack> list : this.compartments) {
            if (slot < list.size()) {
                return list;
            }
            slot -= list.size();
        }
        return null;
    }

    private int indexIn(int slot) {
        for (NonNullList<ItemStack> list : this.compartments) {
            if (slot < list.size()) {
                return slot;
            }
            slot -= list.size();
        }
        return -1;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        NonNullList<ItemStack> list = this.listOf(slot);
        return list == null ? ItemStack.f_41583_ : list.get(this.indexIn(slot));
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        NonNullList<ItemStack> list = this.listOf(slot);
        if (list == null || amount <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack here = list.get(this.indexIn(slot));
        if (here.m_41619_()) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = here.m_41620_(amount);
        if (here.m_41619_()) {
            list.set(this.indexIn(slot), ItemStack.f_41583_);
        }
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        NonNullList<ItemStack> list = this.listOf(slot);
        if (list == null) {
            return ItemStack.f_41583_;
        }
        ItemStack here = list.get(this.indexIn(slot));
        list.set(this.indexIn(slot), ItemStack.f_41583_);
        return here;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        NonNullList<ItemStack> list = this.listOf(slot);
        if (list != null) {
            list.set(this.indexIn(slot), stack);
        }
    }

    public void setItem(int slot, ItemStack stack) {
        this.m_6836_(slot, stack);
    }

    /**
     * Does nothing; the real one increments the inventory's change counter.
     */
    @Override
    public void m_6596_() {
    }

    @Override
    public boolean m_6542_(Player player) {
        // Only the living owner passes; the real check accepts any player within 8 blocks of an
        // owner that is not removed.
        return player == this.f_35978_ && this.f_35978_.m_6084_();
    }

    @Override
    public void m_6211_() {
        for (NonNullList<ItemStack> list : this.compartments) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, ItemStack.f_41583_);
            }
        }
    }
}
