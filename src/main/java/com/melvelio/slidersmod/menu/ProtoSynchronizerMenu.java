/*
 * Builds the proto synchronizer's container menu, using the block entity itself as the Container
 * for three slots. Two of them are inputs whose placement rule is the block entity's own m_7013_,
 * and the third is a take-only output. Player inventory (menu 0-26) and hotbar (27-35) are added
 * first, so the block slots are menu indices 36-38, which m_7648_ relies on. A three-entry
 * ContainerData carries progress (0), energy (1) and the processing flag (2). The buffer
 * constructor supplies an empty SimpleContainerData(3) that sync fills, while maximum energy is
 * read straight from the block entity.
 */
package com.melvelio.slidersmod.menu;

import com.melvelio.slidersmod.block.entity.ProtoSynchronizerBlockEntity;
import com.melvelio.slidersmod.init.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ProtoSynchronizerMenu extends AbstractContainerMenu {
    public final ProtoSynchronizerBlockEntity blockEntity;
    private final Level level;
    private final ContainerData data;

    public ProtoSynchronizerMenu(int containerId, Inventory inv, FriendlyByteBuf extraData) {
        this(containerId, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()), new SimpleContainerData(3));
    }

    public ProtoSynchronizerMenu(int containerId, Inventory inv, BlockEntity entity, ContainerData data) {
        super(ModMenuTypes.PROTO_SYNCHRONIZER_MENU.get(), containerId);
        // Called with the player inventory and 3, the number of block slots added below, before
        // any slot is created.
        m_38869_(inv, 3);

        // A plain cast: a block entity of another type ends construction with a
        // ClassCastException.
        this.blockEntity = ((ProtoSynchronizerBlockEntity) entity);
        this.level = inv.f_35978_.m_9236_();

        this.data = data;

        addPlayerInventory(inv);
        addPlayerHotbar(inv);

        this.m_38897_(new Slot(blockEntity, 0, 43, 16) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                // Delegates placement to the block entity's own rule for its slot 0, so the menu
                // and the block entity share one definition of what fits.
                return blockEntity.m_7013_(0, stack);
            }
        });

        this.m_38897_(new Slot(blockEntity, 1, 43, 52) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                // Same delegation for block slot 1.
                return blockEntity.m_7013_(1, stack);
            }
        });

        // Output slot
        this.m_38897_(new Slot(blockEntity, 2, 115, 34) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false; // Players cannot place items here, only extract them
            }
        });

        m_38884_(data);
    }

    public int getScaledProgress() {
        int progress = this.data.m_6413_(0);
        int maxProgress = 600; // Processing total time (30 seconds)
        // Turns progress into a percentage of a fixed 600: 300 gives 50, and zero progress returns
        // 0.
        return maxProgress != 0 && progress != 0 ? progress * 100 / maxProgress : 0;
    }

    public int getScaledEnergy() {
        int energy = this.data.m_6413_(1);
        int maxEnergy = this.blockEntity.getMaxEnergy();
        if (maxEnergy == 0) return 0;
        // Scales energy to a 52-unit bar: 2500 of 10000 gives 13. A zero maximum returns 0.
        return (energy * 52) / maxEnergy;
    }

    public boolean isProcessing() {
        return this.data.m_6413_(2) != 0;
    }

    // Raw data getters
    public int getEnergy() {
        return this.data.m_6413_(1);
    }
    public int getMaxEnergy() {
        return this.blockEntity.getMaxEnergy();
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int index) {
        // Player slots (below 36) try block slots 36-38, since the end index 39 is exclusive;
        // block slots try player slots 0-35. Returns a copy of the original stack, or empty when
        // nothing moved.
        Slot sourceSlot = f_38839_.get(index);
        if (!sourceSlot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stackInSlot = sourceSlot.m_7993_();
        ItemStack copyOfStackInSlot = stackInSlot.m_41777_();

        final int PLAYER_INV_START = 36;
        final int PLAYER_INV_END = 39;

        if (index < PLAYER_INV_START) {
            if (!this.m_38903_(stackInSlot, PLAYER_INV_START, PLAYER_INV_END, false)) {
                return ItemStack.f_41583_;
            }
        } else {
            if (!this.m_38903_(stackInSlot, 0, PLAYER_INV_START, false)) {
                return ItemStack.f_41583_;
            }
        }

        // The moved items were taken out of stackInSlot in place; an emptied stack is swapped for
        // the empty constant, otherwise the slot is marked changed.
        if (stackInSlot.m_41619_()) {
            sourceSlot.m_5852_(ItemStack.f_41583_);
        } else {
            sourceSlot.m_6654_();
        }

        return copyOfStackInSlot;
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(ContainerLevelAccess.m_39289_(this.level, this.blockEntity.m_58899_()),
                player, this.blockEntity.m_58900_().m_60734_());
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9-35 in three rows of nine, starting at (8, 84) and
                // spaced 18 apart.
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int row = 0; row < 9; row++) {
            // Player inventory indices 0-8 in one row at y 142, below the main rows.
            this.m_38897_(new Slot(playerInventory, row, 8 + row * 18, 142));
        }
    }

    public BlockEntity getBlockEntity() {
        return this.blockEntity;
    }

    public BlockPos getBlockPos() {
        return this.blockEntity.m_58899_();
    }
}
