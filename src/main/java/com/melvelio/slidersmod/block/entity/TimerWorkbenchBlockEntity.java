/*
 * Runs a two-slot workbench that takes a timer item, moves its installed upgrades out into a
 * 30-slot buffer of upgrade items for editing, and later writes the buffer back onto the timer and
 * moves it to the output slot. Putting a timer in the timer slot fires itemHandler's change hook,
 * which calls loadUpgradesFromTimer; requestApply then lets the static tick run IDLE, ANALYZING,
 * WORKING and finishProcessing, which calls applyUpgradesFromBuffer and mapStackToUpgrade. On the
 * client, tick only starts or stops a looping sound. Progress, state and energy reach the menu
 * through a four-value ContainerData, and everything is saved to and restored from NBT.
 */
package com.melvelio.slidersmod.block.entity;

import com.melvelio.slidersmod.client.sound.BlockSoundManager;
import com.melvelio.slidersmod.init.ModBlockEntities;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.menu.TimerWorkbenchMenu;
import com.melvelio.slidersmod.util.TimerUpgradeData;
import com.melvelio.slidersmod.util.TimerUpgradeSlots;
import com.melvelio.slidersmod.util.UpgradeInstance;
import com.melvelio.slidersmod.util.UpgradeRarity;
import com.melvelio.slidersmod.util.UpgradeType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exposes the same two slots through the Container methods and the ITEM_HANDLER capability; both
 * read and write itemHandler, so changes to the timer slot made either way fire the same reset
 * hook.
 */
public class TimerWorkbenchBlockEntity extends BlockEntity implements MenuProvider, Container {

    // Slots
    public static final int SLOT_TIMER = 0;
    /**
     * Receives the finished timer; isItemValid rejects every insertion here, so the handler only
     * lets items be taken out.
     */
    public static final int SLOT_OUTPUT = 1;
    /**
     * Only the timer and output slots; the upgrade buffer lives in upgradeHandler and is not part
     * of this count.
     */
    private static final int SLOT_COUNT = 2;

    /**
     * Tag keys written onto buffer items by createStackFromUpgrade and read back by
     * mapStackToUpgrade, so an upgrade's value and rarity survive the trip from timer to item and
     * back.
     */
    private static final String TAG_UPGRADE_VALUE = "UpgradeValue";
    private static final String TAG_UPGRADE_RARITY = "UpgradeRarity";

    // Timing constants
    public static final int ANALYZE_TIME = 100;  // 5 seconds
    /**
     * WORK_TIME counts only ticks on which energy was paid, so a power shortage stretches this
     * phase without resetting it.
     */
    public static final int WORK_TIME = 100;     // 5 seconds

    // Energy constants
    public static final int ENERGY_CAPACITY = 20000;
    public static final int ENERGY_PER_OPERATION = 10000;
    /**
     * A full WORKING phase draws 100 × 100 = 10,000 energy, half of the 20,000 capacity.
     */
    public static final int ENERGY_PER_TICK = 100;

    // State
    private State state = State.IDLE;
    /**
     * Counts ticks within the current phase only; it goes back to 0 on each phase change and
     * whenever the timer slot changes.
     */
    private int progress = 0;
    /**
     * Set by requestApply and cleared by tick when it starts analysis; while true, canPickupTimer
     * keeps the timer in its slot.
     */
    private boolean applyRequested = false;

    // Item handlers
    private final ItemStackHandler itemHandler = new ItemStackHandler(SLOT_COUNT) {
        // Any change to the timer slot, including emptying it, cancels analysis or work in
        // progress and rebuilds the buffer from whatever timer is now present.
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
            if (slot == SLOT_TIMER) {
                state = State.IDLE;
                progress = 0;
                applyRequested = false;
                ItemStack stack = itemHandler.getStackInSlot(SLOT_TIMER);
                // With no timer the buffer stays empty, which is what lets canPickupTimer pass
                // again after a timer is removed.
                clearUpgradeBuffer(); // Reset buffer to match timer slots
                if (!stack.m_41619_()) {
                    TimerUpgradeSlots.initializeTimer(stack);
                    // This strips the upgrades off the stack that sits in the slot, so from here
                    // on the buffer, not the timer, holds them.
                    loadUpgradesFromTimer(stack);
                }
                m_6596_();
            }
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Insertion through the handler accepts only a timer and only into the timer slot.
            return slot == SLOT_TIMER && TimerUpgradeSlots.isTimer(stack);
        }

        // The timer may only leave when canPickupTimer allows it, so its upgrades are not left behind.
        @Override
        public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
            if (slot == SLOT_TIMER && !canPickupTimer()) {
                return ItemStack.f_41583_;
            }
            // The output slot has no guard and can always be emptied.
            return super.extractItem(slot, amount, simulate);
        }
    };

    /**
     * 30 slots form 6 categories of 5; buffer index = category × 5 + slot, so category 2, slot 3
     * sits at index 13.
     */
    private final ItemStackHandler upgradeHandler = new ItemStackHandler(30) {
        @Override
        protected void onContentsChanged(int slot) {
            // Edits here only mark the entity for saving; unlike the timer slot they do not reset
            // the state machine.
            m_6596_();
        }
    };

    /**
     * Not final because reviveCaps replaces it after invalidateCaps.
     */
    private LazyOptional<ItemStackHandler> itemCapability = LazyOptional.of(() -> itemHandler);

    // Energy storage
    private final CustomEnergyStorage energyStorage = new CustomEnergyStorage(ENERGY_CAPACITY, ENERGY_CAPACITY / 4);
    /**
     * energyStorage accepts at most 20,000 / 4 = 5,000 per receive call; extraction is capped only
     * by the stored amount.
     */
    private LazyOptional<IEnergyStorage> energyCapability = LazyOptional.of(() -> energyStorage);

    // Container data for GUI syncing
    private final ContainerData data = new SimpleContainerData(4) {
        // Index 0 is progress, 1 the state ordinal, 2 stored energy, 3 capacity; any other index
        // reads 0.
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> state.ordinal();
                case 2 -> energyStorage.getEnergyStored();
                case 3 -> energyStorage.getMaxEnergyStored();
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            // Index 3 is ignored because capacity is fixed; an ordinal outside State's range at
            // index 1 throws.
            switch (index) {
                case 0 -> progress = value;
                case 1 -> state = State.values()[value];
                case 2 -> energyStorage.setEnergy(value);
            }
        }

        @Override
        public int m_6499_() {
            // Must match the size passed to SimpleContainerData and the four indices served above.
            return 4;
        }
    };

    /**
     * Ordinals are written to NBT and sent through ContainerData, so reordering or inserting
     * constants changes what saved and synced numbers mean.
     */
    public enum State {
        IDLE,
        ANALYZING,
        WORKING
    }

    public TimerWorkbenchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TIMER_WORKBENCH.get(), pos, state);
    }

    /**
     * Ticker for both sides: the client branch only handles sound and returns early; the server
     * branch advances the state machine.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, TimerWorkbenchBlockEntity be) {
        if (level == null) return;

        if (level.f_46443_) {
            // Client-side: manage the working sound
            boolean processing = be.state != State.IDLE || be.progress > 0;
            if (processing) {
                if (!BlockSoundManager.isSoundPlaying(pos)) {
                    BlockSoundManager.startBlockSound(pos, ModSounds.RESEARCH_TABLE_ACTIVE.get());
                }
            } else {
                if (BlockSoundManager.isSoundPlaying(pos)) {
                    BlockSoundManager.stopBlockSound(pos);
                }
            }
            return;
        }

        // Gathers whether anything changed so the save mark and block update happen once per tick.
        boolean dirty = false;

        // A request waits while the output slot is occupied; it stays pending until the output is
        // emptied, and the timer cannot be taken meanwhile.
        if (be.state == State.IDLE && be.applyRequested && !be.itemHandler.getStackInSlot(SLOT_TIMER).m_41619_()
                && be.itemHandler.getStackInSlot(SLOT_OUTPUT).m_41619_()) {
            TimerUpgradeSlots.initializeTimer(be.itemHandler.getStackInSlot(SLOT_TIMER));
            be.state = State.ANALYZING;
            be.progress = 0;
            be.applyRequested = false;
            dirty = true;
        }

        switch (be.state) {
            case IDLE -> {
                // Do nothing - wait for an apply request
            }
            // The start tick already increments, so progress goes 1…100 and analysis lasts exactly
            // 100 ticks, starting on the request tick; no energy is used here.
            case ANALYZING -> {
                be.progress++;
                dirty = true;
                if (be.progress >= ANALYZE_TIME) {
                    be.progress = 0;
                    be.state = State.WORKING;
                }
            }
            case WORKING -> {
                // Consume energy
                if (be.energyStorage.getEnergyStored() >= ENERGY_PER_TICK) {
                    be.energyStorage.extractEnergy(ENERGY_PER_TICK, false);
                    be.progress++;
                    dirty = true;
                    if (be.progress >= WORK_TIME) {
                        be.progress = 0;
                        // finishProcessing empties the timer slot, whose change hook already sets
                        // IDLE and clears the buffer; setting IDLE here keeps the state right even
                        // if the slot was already empty.
                        be.finishProcessing();
                        be.state = State.IDLE;
                    }
                }
                // If no energy, pause (progress stays the same)
            }
        }

        if (dirty) {
            be.m_6596_();
            // Flag 3 combines neighbor notification with sending the change to clients.
            level.m_7260_(pos, state, state, 3);
        }
    }

    /**
     * Writes the buffer onto the timer, moves a copy to the output slot, then empties the timer
     * slot; any buffer items that were not applied are cleared along with the rest.
     */
    private void finishProcessing() {
        ItemStack timer = itemHandler.getStackInSlot(SLOT_TIMER);
        if (timer.m_41619_()) return;

        applyUpgradesFromBuffer(timer);
        // Output is set before the timer slot is cleared, so the timer is never absent from both
        // slots at once.
        itemHandler.setStackInSlot(SLOT_OUTPUT, timer.m_41777_());
        itemHandler.setStackInSlot(SLOT_TIMER, ItemStack.f_41583_);
        clearUpgradeBuffer();

        // Played on the server with no excluded player, so every nearby player hears it.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11671_, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
    }

    public ContainerData getContainerData() {
        return data;
    }

    /**
     * Empties both slots and the buffer and cancels a pending request; the removed stacks are not
     * handed back to the caller.
     */
    public void drops() {
        itemHandler.setStackInSlot(SLOT_TIMER, ItemStack.f_41583_);
        itemHandler.setStackInSlot(SLOT_OUTPUT, ItemStack.f_41583_);
        clearUpgradeBuffer();
        applyRequested = false;
    }

    // Public accessors for GUI/menu
    public ItemStack getTimerStack() {
        return itemHandler.getStackInSlot(SLOT_TIMER);
    }

    public ItemStackHandler getUpgradeHandler() {
        return upgradeHandler;
    }

    /**
     * Scans all 30 buffer slots and returns at the first non-empty one.
     */
    public boolean hasPendingUpgrades() {
        for (int i = 0; i < upgradeHandler.getSlots(); i++) {
            if (!upgradeHandler.getStackInSlot(i).m_41619_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Because a loaded timer has had its upgrades moved into the buffer, taking it while buffer
     * items remain would separate it from them; the rule covers only the timer slot, not the
     * finished copy in the output.
     */
    public boolean canPickupTimer() {
        return state == State.IDLE && !applyRequested && !hasPendingUpgrades();
    }

    /**
     * Only sets the flag; the next server tick acts on it if the station is idle, a timer is
     * present and the output is empty.
     */
    public void requestApply() {
        applyRequested = true;
    }

    public boolean isApplyRequested() {
        return applyRequested;
    }

    @Override
    public int m_6643_() {
        return SLOT_COUNT;
    }

    /**
     * Both the timer and the output slot count here.
     */
    @Override
    public boolean m_7983_() {
        // The upgrade buffer is not considered here.
        return itemHandler.getStackInSlot(SLOT_TIMER).m_41619_() && itemHandler.getStackInSlot(SLOT_OUTPUT).m_41619_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return itemHandler.getStackInSlot(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        // Goes through extractItem, so removing the timer this way yields an empty stack whenever
        // canPickupTimer is false.
        return itemHandler.extractItem(slot, amount, false);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        // Takes the whole stack; emptying the timer slot fires the change hook, which resets
        // processing and clears the buffer.
        ItemStack stack = itemHandler.getStackInSlot(slot);
        itemHandler.setStackInSlot(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // Placing a timer here fires the same hook, so its upgrades are moved into the buffer at
        // once.
        itemHandler.setStackInSlot(slot, stack);
    }

    @Override
    public boolean m_6542_(Player player) {
        // Returns true for every player, with no distance check.
        return true;
    }

    @Override
    public void m_6211_() {
        // Clearing the timer slot fires the reset hook; clearing the buffer and request again
        // covers the case where that slot was already empty.
        itemHandler.setStackInSlot(SLOT_TIMER, ItemStack.f_41583_);
        itemHandler.setStackInSlot(SLOT_OUTPUT, ItemStack.f_41583_);
        clearUpgradeBuffer();
        applyRequested = false;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.slidersmod.timer_workbench");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
        // The menu gets this entity and the same data object, so on the server it reads the live
        // fields through ContainerData.
        return new TimerWorkbenchMenu(id, inv, this, data);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("inventory", itemHandler.serializeNBT());
        tag.m_128365_("upgradeBuffer", upgradeHandler.serializeNBT());
        tag.m_128365_("energy", energyStorage.serializeNBT());
        tag.m_128405_("progress", progress);
        tag.m_128405_("state", state.ordinal());
        tag.m_128379_("applyRequested", applyRequested);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        itemHandler.deserializeNBT(tag.m_128469_("inventory"));
        // Reads the buffer slot by slot: at most 30 entries, each placed by its own Slot value,
        // and entries outside 0 to 29 are skipped; 10 is the NBT type id for compound tags.
        if (tag.m_128441_("upgradeBuffer")) {
            CompoundTag bufferTag = tag.m_128469_("upgradeBuffer");
            ListTag items = bufferTag.m_128437_("Items", 10);
            for (int i = 0; i < items.size() && i < 30; i++) {
                CompoundTag itemTag = items.m_128728_(i);
                int slot = itemTag.m_128451_("Slot");
                if (slot >= 0 && slot < 30) {
                    upgradeHandler.setStackInSlot(slot, ItemStack.m_41712_(itemTag));
                }
            }
        }
        // A missing or non-compound energy entry leaves the stored energy unchanged.
        energyStorage.deserializeNBT(tag.m_128423_("energy"));
        progress = tag.m_128451_("progress");
        // Indexes State by the saved ordinal; a value outside the enum throws.
        state = State.values()[tag.m_128451_("state")];
        applyRequested = tag.m_128471_("applyRequested");

        // Rebuild the upgrade buffer from the timer
        ItemStack stack = itemHandler.getStackInSlot(SLOT_TIMER);
        // loadUpgradesFromTimer clears the buffer first. When a timer is present and no
        // upgradeBuffer list was saved, the buffer is rebuilt from the timer's stored upgrades.
        if (!stack.m_41619_() && !tag.m_128441_("upgradeBuffer")) {
            TimerUpgradeSlots.initializeTimer(stack);
            loadUpgradesFromTimer(stack);
        } else if (stack.m_41619_()) {
            // With no timer, any saved buffer contents are dropped; with a timer and a saved
            // buffer, the saved buffer is kept and the timer is not read.
            clearUpgradeBuffer();
        }
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return itemCapability.cast();
        }
        if (cap == ForgeCapabilities.ENERGY) {
            return energyCapability.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        itemCapability.invalidate();
        energyCapability.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // Recreate the LazyOptionals invalidated in invalidateCaps
        itemCapability = LazyOptional.of(() -> itemHandler);
        energyCapability = LazyOptional.of(() -> energyStorage);
    }

    /**
     * Each slot write fires upgradeHandler's hook, so the entity is marked changed once per slot.
     */
    private void clearUpgradeBuffer() {
        for (int i = 0; i < upgradeHandler.getSlots(); i++) {
            upgradeHandler.setStackInSlot(i, ItemStack.f_41583_);
        }
    }

    // Moves the timer's installed upgrades into the buffer as item stacks
    private void loadUpgradesFromTimer(ItemStack timer) {
        // Cleared first so entries from an earlier timer cannot outlive this load, even when the
        // stack turns out not to be a timer.
        clearUpgradeBuffer();
        if (timer.m_41619_() || !TimerUpgradeSlots.isTimer(timer)) {
            return;
        }

        TimerUpgradeSlots.initializeTimer(timer);
        // Six categories match the 30-slot buffer; only unlocked slots are read, so locked slots
        // leave their buffer positions empty.
        for (int category = 0; category < 6; category++) {
            int unlocked = TimerUpgradeSlots.getSlotCount(timer, category);
            for (int slot = 0; slot < unlocked; slot++) {
                UpgradeInstance inst = TimerUpgradeSlots.getUpgrade(timer, category, slot);
                if (inst == null) {
                    continue;
                }
                ItemStack upgradeStack = createStackFromUpgrade(inst, timer);
                if (!upgradeStack.m_41619_()) {
                    // Same layout the apply step decodes: category 1, slot 4 → index 9.
                    int bufferIndex = category * 5 + slot;
                    upgradeHandler.setStackInSlot(bufferIndex, upgradeStack);
                }
                // The upgrade leaves the timer after its item form is made, so each upgrade is
                // held in one place only.
                TimerUpgradeSlots.removeUpgrade(timer, category, slot);
            }
        }
        m_6596_();
    }

    /**
     * Rebuilds the timer from scratch: clears its special flags and every unlocked slot, then
     * installs each buffer item that maps to an upgrade and fits an unlocked slot.
     */
    private void applyUpgradesFromBuffer(ItemStack timer) {
        TimerUpgradeSlots.initializeTimer(timer);
        // Uses the level's random source when attached, otherwise a new one; it only matters for
        // items whose tags carry no value.
        net.minecraft.util.RandomSource rnd = f_58857_ != null ? f_58857_.f_46441_ : net.minecraft.util.RandomSource.m_216327_();
        boolean appliedAny = false;

        // These flags are set again below only for upgrades actually present in the buffer, so
        // removed upgrades do not leave their effects behind.
        TimerUpgradeData.removePortalStabilityUpgrade(timer);
        TimerUpgradeData.clearSeedData(timer);
        TimerUpgradeData.removeTrackerUpgrade(timer);
        TimerUpgradeData.removeVortexRotatorUpgrade(timer);

        for (int category = 0; category < 6; category++) {
            int unlocked = TimerUpgradeSlots.getSlotCount(timer, category);
            for (int slot = 0; slot < unlocked; slot++) {
                TimerUpgradeSlots.removeUpgrade(timer, category, slot);
            }
        }

        for (int bufferIndex = 0; bufferIndex < upgradeHandler.getSlots(); bufferIndex++) {
            ItemStack stack = upgradeHandler.getStackInSlot(bufferIndex);
            if (stack.m_41619_()) {
                continue;
            }

            // Decodes the buffer layout: index 13 → category 2, slot 3.
            int category = bufferIndex / 5;
            int slotInCategory = bufferIndex % 5;
            int unlocked = TimerUpgradeSlots.getSlotCount(timer, category);
            // An item in a slot the timer has not unlocked is skipped and stays in the buffer
            // until finishProcessing clears it.
            if (slotInCategory >= unlocked) {
                continue;
            }

            UpgradeInstance inst = mapStackToUpgrade(stack, rnd, timer);
            // Only a successful add empties the buffer slot; items that map to null or are refused
            // by addUpgrade stay.
            if (inst != null && TimerUpgradeSlots.addUpgrade(timer, category, slotInCategory, inst)) {
                if (inst.getType() == UpgradeType.PORTAL_STABILITY) {
                    // Treats the primary value as seconds at 20 ticks each: 7.5 becomes 150 ticks,
                    // used for both portal durations.
                    int ticks = (int) (inst.getPrimaryValue() * 20.0);
                    TimerUpgradeData.addPortalStabilityUpgrade(timer);
                    TimerUpgradeData.setPortalDurations(timer, ticks, ticks);
                } else if (inst.getType() == UpgradeType.VORTEX_ROTATOR) {
                    TimerUpgradeData.addVortexRotatorUpgrade(timer);
                } else if (inst.getType() == UpgradeType.EGYPTIAN_TRACKER) {
                    TimerUpgradeData.addTrackerUpgrade(timer);
                } else if (inst.getType() == UpgradeType.EXODUS_SEED) {
                    TimerUpgradeData.addSeedUpgrade(timer);
                } else if (inst.getType() == UpgradeType.DIMENSION_ANCHOR) {
                    TimerUpgradeData.increaseSeedSlots(timer);
                }
                upgradeHandler.setStackInSlot(bufferIndex, ItemStack.f_41583_);
                appliedAny = true;
            }
        }

        // Tier is recomputed from the installed upgrades only when at least one was applied.
        if (appliedAny) {
            int tier = com.melvelio.slidersmod.util.UpgradeStatsCalculator.getMaxDimensionalTier(timer);
            com.melvelio.slidersmod.dimension.DimensionManager.setTimerTier(timer, tier);
            m_6596_();
        }
    }

    @Nullable
    private UpgradeInstance mapStackToUpgrade(ItemStack stack, net.minecraft.util.RandomSource rnd, ItemStack timer) {
        UpgradeRarity rarityFromTag = null;
        // NaN marks "no value in tag", so a stored 0.0 is still used as a real value.
        double valueFromTag = Double.NaN;
        if (stack.m_41782_()) {
            CompoundTag tag = stack.m_41783_();
            if (tag.m_128441_(TAG_UPGRADE_RARITY)) {
                try {
                    // An unknown rarity name is ignored and the branch default is used instead.
                    rarityFromTag = UpgradeRarity.valueOf(tag.m_128461_(TAG_UPGRADE_RARITY));
                } catch (IllegalArgumentException ignored) {
                }
            }
            if (tag.m_128441_(TAG_UPGRADE_VALUE)) {
                valueFromTag = tag.m_128459_(TAG_UPGRADE_VALUE);
            }
        }

        if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.OVERHEAT_PROBABILITY_REDUCER.get())) {
            UpgradeRarity r = rarityFromTag != null ? rarityFromTag : UpgradeRarity.COMMON;
            double v = !Double.isNaN(valueFromTag)
                    ? valueFromTag
                    : UpgradeInstance.createWithGeneratedValue(UpgradeType.OVERHEAT_PROBABILITY_REDUCER, r, rnd)
                            .getPrimaryValue();
            return new UpgradeInstance(UpgradeType.OVERHEAT_PROBABILITY_REDUCER, r, v);
        }
        if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.OVERHEAT_COOLDOWN_REDUCER.get())) {
            UpgradeRarity r = rarityFromTag != null ? rarityFromTag : UpgradeRarity.COMMON;
            double v = !Double.isNaN(valueFromTag)
                    ? valueFromTag
                    : UpgradeInstance.createWithGeneratedValue(UpgradeType.OVERHEAT_COOLDOWN_REDUCER, r, rnd)
                            .getPrimaryValue();
            return new UpgradeInstance(UpgradeType.OVERHEAT_COOLDOWN_REDUCER, r, v);
        }
        if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.TEMPORAL_STABILIZER.get())) {
            UpgradeRarity r = rarityFromTag != null ? rarityFromTag : UpgradeRarity.UNCOMMON;
            double v = !Double.isNaN(valueFromTag)
                    ? valueFromTag
                    : UpgradeInstance.createWithGeneratedValue(UpgradeType.TEMPORAL_STABILIZER, r, rnd)
                            .getPrimaryValue();
            return new UpgradeInstance(UpgradeType.TEMPORAL_STABILIZER, r, v);
        }
        if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.DIMENSIONAL_BUFFER.get())) {
            UpgradeRarity r = rarityFromTag != null ? rarityFromTag : UpgradeRarity.RARE;
            // The buffer's tier follows its rarity: RARE, the default, gives TIER3 and EPIC gives
            // TIER4.
            UpgradeType type = mapDimensionalBufferType(r);
            double v = !Double.isNaN(valueFromTag)
                    ? valueFromTag
                    : UpgradeInstance.createWithGeneratedValue(type, r, rnd).getPrimaryValue();
            return new UpgradeInstance(type, r, v);
        }
        // Accepted only on timers whose registry path contains "egyptian_timer"; on other timers
        // the item falls through and maps to null.
        if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.EGYPTIAN_TRACKER_UPGRADE.get())
                && isEgyptianTimer(timer)) {
            UpgradeRarity r = rarityFromTag != null ? rarityFromTag : UpgradeRarity.EPIC;
            double v = !Double.isNaN(valueFromTag)
                    ? valueFromTag
                    : UpgradeInstance.createWithGeneratedValue(UpgradeType.EGYPTIAN_TRACKER, r, rnd)
                            .getPrimaryValue();
            return new UpgradeInstance(UpgradeType.EGYPTIAN_TRACKER, r, v);
        }
        if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.EXODUS_SEED_UPGRADE.get())
                && isExodusTimer(timer)) {
            UpgradeRarity r = rarityFromTag != null ? rarityFromTag : UpgradeRarity.EPIC;
            double v = !Double.isNaN(valueFromTag)
                    ? valueFromTag
                    : UpgradeInstance.createWithGeneratedValue(UpgradeType.EXODUS_SEED, r, rnd)
                            .getPrimaryValue();
            return new UpgradeInstance(UpgradeType.EXODUS_SEED, r, v);
        }
        if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.DIMENSION_ANCHOR.get())
                && isExodusTimer(timer)) {
            UpgradeRarity r = rarityFromTag != null ? rarityFromTag : UpgradeRarity.EPIC;
            double v = !Double.isNaN(valueFromTag)
                    ? valueFromTag
                    : UpgradeInstance.createWithGeneratedValue(UpgradeType.DIMENSION_ANCHOR, r, rnd)
                            .getPrimaryValue();
            return new UpgradeInstance(UpgradeType.DIMENSION_ANCHOR, r, v);
        }
        // Two different items both become SLOT_EXPANDER, with 0.0 as the value when the tag has
        // none.
        if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.SLOT_EXPANSER_UPGRADE.get())
                || stack.m_150930_(com.melvelio.slidersmod.init.ModItems.VORTEX_CALIBRATOR.get())) {
            UpgradeRarity r = rarityFromTag != null ? rarityFromTag : UpgradeRarity.UNCOMMON;
            double v = !Double.isNaN(valueFromTag) ? valueFromTag : 0.0;
            return new UpgradeInstance(UpgradeType.SLOT_EXPANDER, r, v);
        }
        if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.PORTAL_STABILITY_UPGRADE.get())) {
            UpgradeRarity r = rarityFromTag != null ? rarityFromTag : UpgradeRarity.RARE;
            double v = !Double.isNaN(valueFromTag)
                    ? valueFromTag
                    : UpgradeInstance.createWithGeneratedValue(UpgradeType.PORTAL_STABILITY, r, rnd)
                            .getPrimaryValue();
            return new UpgradeInstance(UpgradeType.PORTAL_STABILITY, r, v);
        }
        if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.SPATIAL_ALIGNMENT_REGULATOR.get())) {
            UpgradeRarity r = rarityFromTag != null ? rarityFromTag : UpgradeRarity.RARE;
            double v = !Double.isNaN(valueFromTag)
                    ? valueFromTag
                    : UpgradeInstance.createWithGeneratedValue(UpgradeType.VORTEX_ROTATOR, r, rnd)
                            .getPrimaryValue();
            return new UpgradeInstance(UpgradeType.VORTEX_ROTATOR, r, v);
        }
        // All three crystal buffer items are accepted only when isDamagedTimer returns true for
        // the timer.
        if (com.melvelio.slidersmod.util.ClassicTimerHelper.isDamagedTimer(timer)) {
            if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.ULTIMATE_CRYSTAL_BUFFER.get())) {
                UpgradeRarity r = rarityFromTag != null ? rarityFromTag : UpgradeRarity.LEGENDARY;
                double v = !Double.isNaN(valueFromTag)
                        ? valueFromTag
                        : UpgradeInstance.createWithGeneratedValue(UpgradeType.CRYSTAL_BUFFER, r, rnd)
                                .getPrimaryValue();
                return new UpgradeInstance(UpgradeType.CRYSTAL_BUFFER, r, v);
            }
            if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.ADVANCED_CRYSTAL_BUFFER.get())) {
                UpgradeRarity r = rarityFromTag != null ? rarityFromTag : UpgradeRarity.RARE;
                double v = !Double.isNaN(valueFromTag)
                        ? valueFromTag
                        : UpgradeInstance.createWithGeneratedValue(UpgradeType.CRYSTAL_BUFFER, r, rnd)
                                .getPrimaryValue();
                return new UpgradeInstance(UpgradeType.CRYSTAL_BUFFER, r, v);
            }
            if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.CRYSTAL_BUFFER.get())) {
                UpgradeRarity r = rarityFromTag != null ? rarityFromTag : UpgradeRarity.COMMON;
                double v = !Double.isNaN(valueFromTag)
                        ? valueFromTag
                        : UpgradeInstance.createWithGeneratedValue(UpgradeType.CRYSTAL_BUFFER, r, rnd)
                                .getPrimaryValue();
                return new UpgradeInstance(UpgradeType.CRYSTAL_BUFFER, r, v);
            }
        }
        // Creative items ignore any tag rarity or value and always give LEGENDARY with a fixed
        // value.
        if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.CREATIVE_OVERHEAT_COOLDOWN_REDUCER.get())) {
            return new UpgradeInstance(UpgradeType.OVERHEAT_COOLDOWN_REDUCER, UpgradeRarity.LEGENDARY, 600.0);
        }
        if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.CREATIVE_OVERHEAT_PROBABILITY_REDUCER.get())) {
            return new UpgradeInstance(UpgradeType.OVERHEAT_PROBABILITY_REDUCER, UpgradeRarity.LEGENDARY, 100.0);
        }
        if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.CREATIVE_TEMPORAL_STABILIZER.get())) {
            return new UpgradeInstance(UpgradeType.TEMPORAL_STABILIZER, UpgradeRarity.LEGENDARY, 142560.0);
        }
        if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.CREATIVE_DIMENSIONAL_BUFFER.get())) {
            return new UpgradeInstance(UpgradeType.DIMENSIONAL_BUFFER_TIER5, UpgradeRarity.LEGENDARY, 5.0);
        }

        return null;
    }

    /**
     * Covers every rarity with no default branch, so a new rarity constant breaks compilation here
     * until it is mapped.
     */
    private UpgradeType mapDimensionalBufferType(UpgradeRarity rarity) {
        return switch (rarity) {
            case COMMON -> UpgradeType.DIMENSIONAL_BUFFER_TIER1;
            case UNCOMMON -> UpgradeType.DIMENSIONAL_BUFFER_TIER2;
            case RARE -> UpgradeType.DIMENSIONAL_BUFFER_TIER3;
            case EPIC -> UpgradeType.DIMENSIONAL_BUFFER_TIER4;
            case LEGENDARY -> UpgradeType.DIMENSIONAL_BUFFER_TIER5;
        };
    }

    /**
     * Reverses mapStackToUpgrade: picks the item for the upgrade type and tags it with value and
     * rarity. A creative temporal stabilizer comes back as a plain TEMPORAL_STABILIZER item that
     * keeps its value through these tags.
     */
    private ItemStack createStackFromUpgrade(UpgradeInstance inst, ItemStack timer) {
        // Stays empty for Egyptian and Exodus upgrades on a timer that fails the matching path
        // check, and for any type without a case.
        ItemStack stack = ItemStack.f_41583_;
        switch (inst.getType()) {
            case OVERHEAT_PROBABILITY_REDUCER -> stack = new ItemStack(com.melvelio.slidersmod.init.ModItems.OVERHEAT_PROBABILITY_REDUCER.get());
            case OVERHEAT_COOLDOWN_REDUCER -> stack = new ItemStack(com.melvelio.slidersmod.init.ModItems.OVERHEAT_COOLDOWN_REDUCER.get());
            case TEMPORAL_STABILIZER -> stack = new ItemStack(com.melvelio.slidersmod.init.ModItems.TEMPORAL_STABILIZER.get());
            case DIMENSIONAL_BUFFER_TIER1, DIMENSIONAL_BUFFER_TIER2, DIMENSIONAL_BUFFER_TIER3,
                 DIMENSIONAL_BUFFER_TIER4, DIMENSIONAL_BUFFER_TIER5 -> stack = new ItemStack(com.melvelio.slidersmod.init.ModItems.DIMENSIONAL_BUFFER.get());
            // Rarity chooses the item: LEGENDARY → ultimate, RARE or EPIC → advanced, the rest →
            // basic; the exact rarity travels in the tag.
            case CRYSTAL_BUFFER -> {
                if (inst.getRarity() == UpgradeRarity.LEGENDARY) {
                    stack = new ItemStack(com.melvelio.slidersmod.init.ModItems.ULTIMATE_CRYSTAL_BUFFER.get());
                } else if (inst.getRarity() == UpgradeRarity.RARE || inst.getRarity() == UpgradeRarity.EPIC) {
                    stack = new ItemStack(com.melvelio.slidersmod.init.ModItems.ADVANCED_CRYSTAL_BUFFER.get());
                } else {
                    stack = new ItemStack(com.melvelio.slidersmod.init.ModItems.CRYSTAL_BUFFER.get());
                }
            }
            case EGYPTIAN_TRACKER -> {
                if (isEgyptianTimer(timer)) {
                    stack = new ItemStack(com.melvelio.slidersmod.init.ModItems.EGYPTIAN_TRACKER_UPGRADE.get());
                }
            }
            case EXODUS_SEED -> {
                if (isExodusTimer(timer)) {
                    stack = new ItemStack(com.melvelio.slidersmod.init.ModItems.EXODUS_SEED_UPGRADE.get());
                }
            }
            case DIMENSION_ANCHOR -> {
                if (isExodusTimer(timer)) {
                    stack = new ItemStack(com.melvelio.slidersmod.init.ModItems.DIMENSION_ANCHOR.get());
                }
            }
            case PORTAL_STABILITY -> stack = new ItemStack(com.melvelio.slidersmod.init.ModItems.PORTAL_STABILITY_UPGRADE.get());
            case VORTEX_ROTATOR -> stack = new ItemStack(com.melvelio.slidersmod.init.ModItems.SPATIAL_ALIGNMENT_REGULATOR.get());
            case SLOT_EXPANDER -> stack = new ItemStack(com.melvelio.slidersmod.init.ModItems.SLOT_EXPANSER_UPGRADE.get());
        }
        
        if (!stack.m_41619_()) {
            // Creates the tag when the new stack has none, then stores the value as a double and
            // the rarity by its enum name.
            net.minecraft.nbt.CompoundTag tag = stack.m_41784_();
            tag.m_128347_(TAG_UPGRADE_VALUE, inst.getPrimaryValue());
            tag.m_128359_(TAG_UPGRADE_RARITY, inst.getRarity().name());
        }
        return stack;
    }

    private boolean isEgyptianTimer(ItemStack timer) {
        // Matches any item whose registry path contains the text, in any namespace; an item with
        // no registry key fails.
        net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(timer.m_41720_());
        return key != null && key.m_135815_().contains("egyptian_timer");
    }

    private boolean isExodusTimer(ItemStack timer) {
        net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(timer.m_41720_());
        return key != null && key.m_135815_().contains("exodus_timer");
    }

    /**
     * Static accessor for ENERGY_PER_TICK, usable without an instance.
     */
    public static int getEnergyPerTick() {
        return ENERGY_PER_TICK;
    }

    /**
     * Simple energy storage implementation.
     */
    private class CustomEnergyStorage implements IEnergyStorage {
        /**
         * An inner, non-static class so receiveEnergy can mark the outer entity changed.
         */
        private int energy;
        private final int capacity;
        private final int maxReceive;

        CustomEnergyStorage(int capacity, int maxReceive) {
            this.capacity = capacity;
            this.maxReceive = maxReceive;
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // Limited by free space, the per-call cap and the offer: with 18,000 stored and 8,000
            // offered, min(2,000, min(5,000, 8,000)) = 2,000 is taken.
            int received = Math.min(capacity - energy, Math.min(this.maxReceive, maxReceive));
            if (!simulate && received > 0) {
                energy += received;
                m_6596_();
            }
            return received;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // No per-call cap: returns at most what is stored, and unlike receiving, it does not
            // mark the entity changed itself.
            int extracted = Math.min(energy, maxExtract);
            if (!simulate && extracted > 0) {
                energy -= extracted;
            }
            return extracted;
        }

        @Override
        public int getEnergyStored() {
            return energy;
        }

        @Override
        public int getMaxEnergyStored() {
            return capacity;
        }

        @Override
        public boolean canExtract() {
            // Both directions report true, so through the ENERGY capability other code can insert
            // and also draw energy.
            return true;
        }

        @Override
        public boolean canReceive() {
            return true;
        }

        void setEnergy(int value) {
            // Values above capacity are capped, e.g. 25,000 is stored as 20,000.
            this.energy = Math.min(value, capacity);
        }

        CompoundTag serializeNBT() {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("energy", energy);
            return tag;
        }

        void deserializeNBT(@Nullable net.minecraft.nbt.Tag nbt) {
            // A null or non-compound tag leaves energy unchanged.
            if (nbt instanceof CompoundTag compound) {
                energy = compound.m_128451_("energy");
            }
        }
    }
}
