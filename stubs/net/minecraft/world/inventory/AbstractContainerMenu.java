// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    private final List<ContainerData> dataSlots = new ArrayList<>();
    @Nullable
    private final MenuType<?> menuType;
    @Nullable
    private AbstractContainerMenu remote;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
    }

    public MenuType<?> m_6772_() {
        if (this.menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return this.menuType;
    }

    protected static void m_38869_(Container container, int size) {
        if (container.m_6643_() < size) {
            throw new IllegalArgumentException("Container size " + container.m_6643_() + " is smaller than expected " + size);
        }
    }

    protected Slot m_38897_(Slot slot) {
        this.f_38839_.add(slot);
        return slot;
    }

    protected void m_38884_(ContainerData data) {
        this.dataSlots.add(data);
    }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    // The block at the access point is still the menu's block and the player is within 8 blocks.
    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.m_39299_((level, pos) -> level.m_8055_(pos).m_60734_() == block
                && player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D, true);
    }

    // Host-internal: ties this (server) menu to the menu the client built for it, so that
    // m_38946_ copies the data slot values across, as the game's data sync does.
    public void standinLink(AbstractContainerMenu clientMenu) {
        this.remote = clientMenu;
        this.m_38946_();
    }

    public void m_38946_() {
        AbstractContainerMenu client = this.remote;
        if (client == null || client == this) {
            return;
        }
        for (int d = 0; d < this.dataSlots.size() && d < client.dataSlots.size(); d++) {
            ContainerData from = this.dataSlots.get(d);
            ContainerData to = client.dataSlots.get(d);
            if (from == to) {
                continue;
            }
            for (int i = 0; i < from.m_6499_(); i++) {
                to.m_8050_(i, from.m_6413_(i));
            }
        }
    }

    // Host-internal: the values of the menu's data slots, in order.
    public List<Integer> standinDataValues() {
        List<Integer> values = new ArrayList<>();
        for (ContainerData data : this.dataSlots) {
            for (int i = 0; i < data.m_6499_(); i++) {
                values.add(data.m_6413_(i));
            }
        }
        return values;
    }

    // Host-internal: a shift-click on the slot: the menu's quick move, repeated while it moves
    // some of the same item out of the slot. Returns what left the slot.
    public int standinQuickMove(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        int before = slot.m_7993_().m_41613_();
        if (!slot.m_8010_(player)) {
            return 0;
        }
        int left = before;
        ItemStack moved = this.m_7648_(player, index);
        while (!moved.m_41619_() && slot.m_7993_().m_150930_(moved.m_41720_()) && slot.m_7993_().m_41613_() < left) {
            left = slot.m_7993_().m_41613_();
            moved = this.m_7648_(player, index);
        }
        return before - slot.m_7993_().m_41613_();
    }

    // Host-internal: a number key over the slot: its stack and the hotbar slot's trade places, as
    // far as the slot lets the one go and takes the other (at most its own stack limit).
    public void standinSwap(Player player, int index, int hotbar) {
        Slot slot = this.f_38839_.get(index);
        Inventory inventory = player.m_150109_();
        ItemStack held = inventory.f_35974_.get(hotbar);
        ItemStack here = slot.m_7993_();
        if (!here.m_41619_() && !slot.m_8010_(player) || !held.m_41619_() && !slot.m_5857_(held)) {
            return;
        }
        ItemStack in = held.m_41619_() ? ItemStack.f_41583_ : held.m_41620_(Math.min(held.m_41613_(), slot.m_5866_(held)));
        slot.m_5852_(in);
        if (held.m_41619_()) {
            inventory.f_35974_.set(hotbar, here);
        } else if (!here.m_41619_()) {
            ItemStack rest = here.m_41777_();
            if (!inventory.m_36054_(rest)) {
                player.m_36176_(rest, true);
            }
        }
        if (!here.m_41619_()) {
            slot.m_142406_(player, here);
        }
    }

    // Moves as much of the stack as fits into slots [start, end): first onto equal stacks, then
    // into the first empty slot that takes it. True when anything moved.
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41741_() > 1) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = this.f_38839_.get(reverse ? end - 1 - n : start + n);
                ItemStack here = slot.m_7993_();
                if (here.m_41619_() || !ItemStack.m_150942_(stack, here)) {
                    continue;
                }
                int max = slot.m_5866_(here);
                int total = here.m_41613_() + stack.m_41613_();
                if (total <= max) {
                    stack.m_41764_(0);
                    here.m_41764_(total);
                    slot.m_6654_();
                    moved = true;
                } else if (here.m_41613_() < max) {
                    stack.m_41774_(max - here.m_41613_());
                    here.m_41764_(max);
                    slot.m_6654_();
                    moved = true;
                }
            }
        }
        if (!stack.m_41619_()) {
            for (int n = 0; n < end - start; n++) {
                Slot slot = this.f_38839_.get(reverse ? end - 1 - n : start + n);
                int amount = Math.min(stack.m_41613_(), slot.m_5866_(stack));
                if (amount > 0 && slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    slot.m_5852_(stack.m_41620_(amount));
                    slot.m_6654_();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
