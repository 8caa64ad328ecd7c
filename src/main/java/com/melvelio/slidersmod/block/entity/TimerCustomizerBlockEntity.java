/*
 * Holds one timer item and mirrors its visual settings (model variant, texture variant, tint,
 * timer appearance) and its tracking flags in fields that a menu can read and edit. Each change to
 * the slot runs syncFromItem, which copies the item's settings into the fields. applySettings goes
 * the other way: it checks the requested values and then writes them onto the held stack through
 * writeToTimer. The fields reach the menu through a six-entry data view and are saved to and
 * loaded from block NBT. The vanilla Container methods and the item-handler capability both use
 * the same one-slot handler.
 */
package com.melvelio.slidersmod.block.entity;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.init.ModBlockEntities;
import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.menu.TimerCustomizerMenu;
import com.melvelio.slidersmod.util.CustomVortexVisuals;
import com.melvelio.slidersmod.util.TimerAppearance;
import com.melvelio.slidersmod.util.TimerUpgradeData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TimerCustomizerBlockEntity extends BlockEntity implements Container, MenuProvider {

    public static final int SLOT_TIMER = 0;
    private static final int DATA_SIZE = 6;

    /**
     * One-slot store behind both the Container methods and the capability. Its change callback
     * re-reads the inserted item into the fields, so removing the timer clears the tracking flags
     * right away.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            super.onContentsChanged(slot);
            syncFromItem();
            m_6596_();
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Only CustomTimerItem stacks pass this check, so insertion paths that consult it
            // reject any other item.
            return stack.m_41720_() instanceof CustomTimerItem;
        }
    };

    /**
     * Replaced with a fresh optional in reviveCaps after invalidateCaps has killed this one.
     */
    private LazyOptional<IItemHandler> handlerOptional = LazyOptional.of(() -> itemHandler);
    private final ContainerData dataAccess;

    private CustomVortexVisuals.ModelVariant modelVariant = CustomVortexVisuals.ModelVariant.ORIGINAL;
    private CustomVortexVisuals.TextureVariant textureVariant = CustomVortexVisuals.TextureVariant.ORIGINAL;
    /**
     * A 24-bit RGB value that setTint keeps within 0 to 0xFFFFFF. The default is white.
     */
    private int tint = 0xFFFFFF;

    private boolean trackingMode;
    /**
     * Mirrors whether the held timer has the tracker upgrade. applySettings, syncFromItem and
     * writeToTimer each allow trackingMode to be on only while this is true.
     */
    private boolean trackerAvailable;

    private TimerAppearance timerAppearance = TimerAppearance.ORIGINAL;

    public TimerCustomizerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TIMER_CUSTOMIZER.get(), pos, state);
        // Index map for the menu: 0 is the model ordinal, 1 the texture ordinal, 2 the tint, 3
        // tracking as 1/0, 4 tracker availability as 1/0, and 5 the appearance model index. Writes
        // to indices 0 to 2 go through the same checks as applySettings, so an out-of-range model
        // index is ignored. Unknown indices read as 0 and ignore writes.
        this.dataAccess = new SimpleContainerData(DATA_SIZE) {
            @Override
            public int m_6413_(int index) {
                return switch (index) {
                    case 0 -> modelVariant.ordinal();
                    case 1 -> textureVariant.ordinal();
                    case 2 -> tint;
                    case 3 -> trackingMode ? 1 : 0;
                    case 4 -> trackerAvailable ? 1 : 0;
                    case 5 -> timerAppearance.getModelIndex();
                    default -> 0;
                };
            }

            @Override
            public void m_8050_(int index, int value) {
                switch (index) {
                    case 0 -> setModelByIndex(value);
                    case 1 -> setTextureByIndex(value);
                    case 2 -> setTint(value);
                    case 3 -> trackingMode = value > 0;
                    case 4 -> trackerAvailable = value > 0;
                    case 5 -> timerAppearance = TimerAppearance.fromIndex(value);
                    default -> {
                    }
                }
            }
        };
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    public ContainerData getDataAccess() {
        return dataAccess;
    }

    /**
     * Order matters here. setModelByIndex resets the texture to the model's default, so the
     * texture has to be applied after it, or the chosen texture would be lost. For example, model
     * 2 with texture 5 first gives model 2's default texture, and then texture 5 as filtered by
     * enforceTexture. A tracking request is dropped when no tracker upgrade is present. The result
     * is then written onto the held stack.
     */
    public void applySettings(int modelIndex, int textureIndex, int tintValue, boolean tracking, int timerAppearanceIndex) {
        setModelByIndex(modelIndex);
        setTextureByIndex(textureIndex);
        setTint(tintValue);
        this.trackingMode = tracking && trackerAvailable;

        TimerAppearance oldAppearance = this.timerAppearance;
        this.timerAppearance = TimerAppearance.fromIndex(timerAppearanceIndex);

        SlidersMod.LOGGER.info("[SERVER] Timer appearance updated: {} -> {} (index: {})",
                oldAppearance != null ? oldAppearance.id() : "null",
                this.timerAppearance.id(),
                timerAppearanceIndex);

        // Mutates the stack in place rather than going through setStackInSlot.
        writeToTimer();
        m_6596_();
    }

    /**
     * An out-of-range index leaves both model and texture untouched. A valid index also resets the
     * texture, so texture choices must come after this call.
     */
    private void setModelByIndex(int index) {
        CustomVortexVisuals.ModelVariant[] values = CustomVortexVisuals.ModelVariant.values();
        if (index < 0 || index >= values.length) {
            return;
        }
        this.modelVariant = values[index];
        this.textureVariant = modelVariant.defaultTexture();
    }

    private void setTextureByIndex(int index) {
        CustomVortexVisuals.TextureVariant[] values = CustomVortexVisuals.TextureVariant.values();
        if (index < 0 || index >= values.length) {
            return;
        }
        // The requested texture is filtered against the current model, so the stored pair is
        // always one that enforceTexture allows.
        this.textureVariant = CustomVortexVisuals.enforceTexture(modelVariant, values[index]);
    }

    private void setTint(int tintValue) {
        // Clamps to the RGB range: -5 becomes 0 and 0x1FFFFFF becomes 0xFFFFFF.
        this.tint = Math.max(0, Math.min(0xFFFFFF, tintValue));
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        handlerOptional.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        handlerOptional = LazyOptional.of(() -> itemHandler);
    }

    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return handlerOptional.cast();
        }
        return super.getCapability(cap, side);
    }

    /**
     * Enums are stored by ordinal, so reordering their constants changes what existing saves load
     * as.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Inventory", itemHandler.serializeNBT());
        tag.m_128405_("Model", modelVariant.ordinal());
        tag.m_128405_("Texture", textureVariant.ordinal());
        tag.m_128405_("Tint", tint);
        tag.m_128379_("TrackingMode", trackingMode);
        tag.m_128379_("TrackerAvailable", trackerAvailable);
        tag.m_128405_("TimerAppearance", timerAppearance.getModelIndex());
    }

    /**
     * The fields are read after the inventory, so the saved values win over anything derived from
     * the loaded stack. Model comes before texture for the same reason as in applySettings.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("Inventory")) {
            itemHandler.deserializeNBT(tag.m_128469_("Inventory"));
        }
        setModelByIndex(tag.m_128451_("Model"));
        setTextureByIndex(tag.m_128451_("Texture"));
        setTint(tag.m_128451_("Tint"));
        trackingMode = tag.m_128471_("TrackingMode");
        trackerAvailable = tag.m_128471_("TrackerAvailable");
        timerAppearance = TimerAppearance.fromIndex(tag.m_128451_("TimerAppearance"));
    }

    /**
     * When the slot is empty or holds a foreign item, only the two tracking flags are cleared; the
     * visual fields keep their last values.
     */
    public void syncFromItem() {
        ItemStack stack = itemHandler.getStackInSlot(SLOT_TIMER);
        if (!(stack.m_41720_() instanceof CustomTimerItem customTimer)) {
            this.trackerAvailable = false;
            this.trackingMode = false;
            return;
        }

        // Fills in any missing visual data so the getters below have something to read.
        CustomTimerItem.ensureVisualDefaults(stack);
        this.modelVariant = CustomTimerItem.getSelectedModelVariant(stack);
        // Re-filters the texture in case the item holds a model and texture pair that does not
        // match.
        this.textureVariant = CustomVortexVisuals.enforceTexture(modelVariant, CustomTimerItem.getSelectedTextureVariant(stack));
        this.tint = CustomTimerItem.getCustomTint(stack);
        this.timerAppearance = CustomTimerItem.getTimerAppearance(stack);

        this.trackerAvailable = TimerUpgradeData.hasTrackerUpgrade(stack);
        
        // Tracking mode is read from the item, but only kept on while the tracker upgrade is present
        int trackingFlag = stack.m_41784_().m_128451_("TrackingMode");
        this.trackingMode = trackerAvailable && trackingFlag == 1;
        m_6596_();
    }

    /**
     * Does nothing unless the slot holds a custom timer.
     */
    private void writeToTimer() {
        ItemStack stack = itemHandler.getStackInSlot(SLOT_TIMER);
        if (!(stack.m_41720_() instanceof CustomTimerItem customTimer)) {
            return;
        }

        CustomTimerItem.setModelVariant(stack, modelVariant);
        CustomTimerItem.setTextureVariant(stack, textureVariant);
        CustomTimerItem.setCustomTint(stack, tint);
        CustomTimerItem.setTimerAppearance(stack, timerAppearance);

        // Without the upgrade the flag is forced to 0, so a timer that loses the upgrade does not
        // keep tracking on.
        if (trackerAvailable) {
            stack.m_41784_().m_128405_("TrackingMode", trackingMode ? 1 : 0);
        } else {
            stack.m_41784_().m_128405_("TrackingMode", 0);
        }
    }

    public boolean hasTrackerUpgrade() {
        return trackerAvailable;
    }

    public boolean isTrackingMode() {
        return trackingMode;
    }

    public CustomVortexVisuals.ModelVariant getModelVariant() {
        return modelVariant;
    }

    public CustomVortexVisuals.TextureVariant getTextureVariant() {
        return textureVariant;
    }

    public int getTint() {
        return tint;
    }

    public TimerAppearance getTimerAppearance() {
        return timerAppearance;
    }

    public Component getName() {
        return Component.m_237115_("block.slidersmod.timer_customizer");
    }

    @Override
    public Component m_5446_() {
        return getName();
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new TimerCustomizerMenu(containerId, playerInventory, this);
    }

    @Override
    public int m_6643_() {
        return itemHandler.getSlots();
    }

    /**
     * Only the timer slot is checked, and it is the handler's only slot.
     */
    @Override
    public boolean m_7983_() {
        ItemStack stack = itemHandler.getStackInSlot(SLOT_TIMER);
        return stack.m_41619_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return itemHandler.getStackInSlot(slot);
    }

    /**
     * Non-positive amounts and empty slots return an empty stack without touching the handler.
     * Otherwise extraction goes through the handler, whose callback re-syncs the fields.
     */
    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack stack = itemHandler.getStackInSlot(slot);
        if (stack.m_41619_() || amount <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack split = itemHandler.extractItem(slot, amount, false);
        if (!split.m_41619_()) {
            m_6596_();
        }
        return split;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = itemHandler.getStackInSlot(slot);
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        // Clearing through the handler fires its change callback, so the tracking flags reset.
        itemHandler.setStackInSlot(slot, ItemStack.f_41583_);
        m_6596_();
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // Storing via the handler also fires its callback; the explicit sync follows it.
        itemHandler.setStackInSlot(slot, stack);
        syncFromItem();
        m_6596_();
    }

    @Override
    public boolean m_6542_(Player player) {
        // Use ends when this block entity is no longer the one at its position, or when the player
        // is more than 8 blocks (squared distance 64) from the block centre.
        if (this.f_58857_ == null || this.f_58857_.m_7702_(this.f_58858_) != this) {
            return false;
        }
        return player.m_20275_(this.f_58858_.m_123341_() + 0.5D, this.f_58858_.m_123342_() + 0.5D,
                this.f_58858_.m_123343_() + 0.5D) <= 64.0D;
    }

    @Override
    public void m_6211_() {
        itemHandler.setStackInSlot(SLOT_TIMER, ItemStack.f_41583_);
        syncFromItem();
    }

    public void drops() {
        // Skips client-side levels, so items spill only once.
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }
        // Spills the contents of every Container slot at the block position.
        Containers.m_19002_(f_58857_, this.f_58858_, this);
    }
}
