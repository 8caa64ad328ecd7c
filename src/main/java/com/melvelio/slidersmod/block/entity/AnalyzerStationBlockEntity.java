/*
 * Runs a three-slot machine that turns a timer plus a consumable modulator into a changed copy of
 * the timer, and pays for it with stored energy. On the server, tick checks the slots every game
 * tick. While a valid pair sits in the inputs and the output is empty, it spends 25 energy per
 * tick, and after 200 paid ticks it writes the copy to the output and takes one item from each
 * input. On the client, tick only starts or stops the looping sound from the synced progress and
 * flag. The item handler, the Container methods and the capabilities share one set of stacks, and
 * any slot change through the handler resets progress.
 */
package com.melvelio.slidersmod.block.entity;

import com.melvelio.slidersmod.client.sound.BlockSoundManager;
import com.melvelio.slidersmod.init.ModBlockEntities;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.item.ExodusTimerItem;
import com.melvelio.slidersmod.item.QuantumRelocatorItem;
import com.melvelio.slidersmod.menu.AnalyzerStationMenu;
import com.melvelio.slidersmod.util.ClassicTimerHelper;
import com.melvelio.slidersmod.util.TimerUpgradeAnalyzer;
import com.melvelio.slidersmod.util.TimerUpgradeSlots;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * AnalyzerStationBlockEntity — processes a timer with a modulator item, 3 slots.
 *
 * Slot 0 : Any timer item              → INPUT
 * Slot 1 : Phase Modulator / crystal buffer / Quantum Relocator with encoded seed → INPUT (consumed)
 * Slot 2 : Result timer                → output
 *
 * Process time  : 200 ticks / operation
 * Energy / tick : 25 FE
 *
 * Phase Modulator — resets the timer and clears its overheat state.
 * Crystal buffers (single-use and regular tiers) — scale the remaining time
 *   of a damaged timer by 0.75 / 0.5 / 0.25.
 * Quantum Relocator — writes its encoded seed into an Exodus Timer.
 */
public class AnalyzerStationBlockEntity extends BlockEntity implements MenuProvider, Container {

    // ── Slots ─────────────────────────────────────────────────────────────────
    public static final int SLOT_TIMER     = 0; // input — any timer
    public static final int SLOT_MODULATOR = 1; // input — Phase Mod, crystal buffer or seeded relocator
    public static final int SLOT_OUTPUT    = 2; // output — result

    private static final int SLOT_COUNT = 3;

    // ── Energy ────────────────────────────────────────────────────────────────
    private static final int ENERGY_CAPACITY      = 25_000;
    /**
     * Counts paid ticks, not elapsed ones, because a tick without enough energy leaves progress
     * where it is.
     */
    public  static final int PROCESS_TIME         = 200;
    /**
     * The full cost of one operation, drawn in equal slices each tick rather than in one lump.
     */
    public  static final int ENERGY_PER_OPERATION = 5_000;
    private static final int ENERGY_PER_TICK = ENERGY_PER_OPERATION / PROCESS_TIME; // 5000 / 200 = 25

    // ── Capabilities ──────────────────────────────────────────────────────────
    private final ItemStackHandler itemHandler = new ItemStackHandler(SLOT_COUNT) {
        // Runs after any handler-side slot change, including the tick writing the output, so
        // adding or removing an input restarts the operation from zero.
        @Override
        protected void onContentsChanged(int slot) {
            AnalyzerStationBlockEntity.this.m_6596_();
            AnalyzerStationBlockEntity.this.onInventoryChanged(slot);
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Only insertion through the handler is checked here; setStackInSlot does not consult
            // it, which is how the tick places a result into slot 2 even though this rejects
            // everything there.
            return switch (slot) {
                case SLOT_TIMER     -> TimerUpgradeSlots.isTimer(stack);
                // A relocator counts only while it carries an encoded seed, so a blank one cannot
                // be inserted this way.
                case SLOT_MODULATOR -> stack.m_150930_(ModItems.PHASE_MODULATOR.get())
                        || stack.m_150930_(ModItems.SINGLE_USE_CRYSTAL_BUFFER.get())
                        || stack.m_150930_(ModItems.SINGLE_USE_ADV_CRYSTAL_BUFFER.get())
                        || stack.m_150930_(ModItems.SINGLE_USE_ULTIMATE_CRYSTAL_BUFFER.get())
                        || (stack.m_41720_() instanceof QuantumRelocatorItem
                            && QuantumRelocatorItem.hasEncodedSeed(stack))
                        || stack.m_150930_(ModItems.CRYSTAL_BUFFER.get())
                        || stack.m_150930_(ModItems.ADVANCED_CRYSTAL_BUFFER.get())
                        || stack.m_150930_(ModItems.ULTIMATE_CRYSTAL_BUFFER.get());
                case SLOT_OUTPUT    -> false; // output only
                default             -> false;
            };
        }
    };
    /**
     * Not final because reviveCaps replaces it with a fresh wrapper.
     */
    private LazyOptional<ItemStackHandler> itemCapability
            = LazyOptional.of(() -> itemHandler);

    /**
     * Holds up to 25,000, enough for five full operations at 5,000 each, and accepts at most 1,000
     * per receive call.
     */
    private final CustomEnergyStorage energyStorage = new CustomEnergyStorage(ENERGY_CAPACITY, 1000);
    private LazyOptional<IEnergyStorage> energyCapability
            = LazyOptional.of(() -> energyStorage);

    // ── State ─────────────────────────────────────────────────────────────────
    private int progress = 0;
    /**
     * True only while the last server tick actually paid energy and advanced; it drives the client
     * sound.
     */
    private boolean processing = false;

    /**
     * Index 0 is progress, 1 is stored energy and 2 is the processing flag as 1 or 0; the
     * overrides read and write the live fields directly.
     */
    private final ContainerData data = new SimpleContainerData(3) {
        @Override
        public int m_6413_(int i) { return switch (i) {
            case 0 -> progress;
            case 1 -> energyStorage.getEnergyStored();
            case 2 -> processing ? 1 : 0;
            default -> 0; }; }
        @Override
        public void m_8050_(int i, int v) {
            switch (i) {
                case 0 -> progress    = v;
                // Goes through setEnergy, which caps the value at capacity.
                case 1 -> energyStorage.setEnergy(v);
                case 2 -> processing  = (v != 0);
            }
        }
        @Override public int m_6499_() { return 3; }
    };

    public AnalyzerStationBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ANALYZER_STATION.get(), pos, state);
    }

    // ── Tick ──────────────────────────────────────────────────────────────────
    public static void tick(Level level, BlockPos pos, BlockState state, AnalyzerStationBlockEntity entity) {
        // Client side handles only sound: it plays while progress is above zero and the flag is
        // set, and stops once either fails; isSoundPlaying keeps each call from repeating every
        // tick.
        if (level.f_46443_) {
            if (entity.progress > 0 && entity.processing
                    && !BlockSoundManager.isSoundPlaying(pos)) {
                BlockSoundManager.startBlockSound(pos, ModSounds.ANALYZER_STATION_ACTIVE.get());
            } else if ((!entity.processing || entity.progress == 0)
                    && BlockSoundManager.isSoundPlaying(pos)) {
                BlockSoundManager.stopBlockSound(pos);
            }
            return;
        }

        // Set once energy is spent, so the sync at the end runs only on ticks that changed state.
        boolean dirty = false;

        ItemStack timer     = entity.itemHandler.getStackInSlot(SLOT_TIMER);
        ItemStack modulator = entity.itemHandler.getStackInSlot(SLOT_MODULATOR);
        ItemStack output    = entity.itemHandler.getStackInSlot(SLOT_OUTPUT);

        // Output slot must be empty and both inputs present
        if (timer.m_41619_() || modulator.m_41619_() || !output.m_41619_()) {
            // Removing an input or leaving a result in the output throws away partial progress.
            entity.progress   = 0;
            entity.processing = false;
            return;
        }

        // When building the result, the branches are tried in the order Phase Modulator,
        // relocator, buffer.
        boolean isInfinite     = modulator.m_150930_(ModItems.PHASE_MODULATOR.get());
        boolean isSingleUse    = modulator.m_150930_(ModItems.SINGLE_USE_CRYSTAL_BUFFER.get())
                || modulator.m_150930_(ModItems.SINGLE_USE_ADV_CRYSTAL_BUFFER.get())
                || modulator.m_150930_(ModItems.SINGLE_USE_ULTIMATE_CRYSTAL_BUFFER.get());
        boolean isRelocatorSeed = modulator.m_41720_() instanceof QuantumRelocatorItem
                && QuantumRelocatorItem.hasEncodedSeed(modulator);
        // Regular crystal buffers (any of the three tiers) are handled like single-use ones
        if (!isSingleUse && (modulator.m_150930_(ModItems.CRYSTAL_BUFFER.get())
                || modulator.m_150930_(ModItems.ADVANCED_CRYSTAL_BUFFER.get())
                || modulator.m_150930_(ModItems.ULTIMATE_CRYSTAL_BUFFER.get()))) {
            isSingleUse = true;
        }

        // An item that matches none of the kinds, such as a relocator with no encoded seed, halts
        // and resets the machine.
        if (!isInfinite && !isSingleUse && !isRelocatorSeed) {
            entity.progress   = 0;
            entity.processing = false;
            return;
        }
        // Relocator path only processes Exodus Timer input
        if (isRelocatorSeed && !isExodusTimer(timer)) {
            entity.progress   = 0;
            entity.processing = false;
            return;
        }

        // Lack of energy pauses without resetting progress, so a run resumes where it stopped once
        // power returns.
        if (entity.energyStorage.getEnergyStored() < ENERGY_PER_TICK) {
            entity.processing = false;
            return;
        }

        // Exactly 25 per tick, so 200 paid ticks draw 5,000 in total.
        entity.energyStorage.extractEnergy(ENERGY_PER_TICK, false);
        entity.progress++;
        entity.processing = true;
        dirty = true;

        if (entity.progress >= PROCESS_TIME) {
            // The result is a copy of the whole timer stack; the input stack itself is shrunk
            // afterwards.
            ItemStack result = timer.m_41777_();
            CompoundTag tag  = result.m_41784_();

            // Overheat state is cleared both through direct tag edits and through
            // ClassicTimerHelper.
            if (isInfinite) {
                ClassicTimerHelper.resetTimer(result);
                tag.m_128379_("IsOverheated", false);
                tag.m_128473_("IsCooldownOverheat");
                tag.m_128473_("CooldownEndTime");
                ClassicTimerHelper.setOverheated(result, false);
            } else if (isRelocatorSeed) {
                String seed = QuantumRelocatorItem.getEncodedSeed(modulator);
                // An empty encoded seed leaves the copy unchanged, yet both inputs are still
                // consumed below.
                if (!seed.isEmpty()) {
                    ExodusTimerItem.setConfiguredSeed(result, seed);
                }
            } else if (isSingleUse && ClassicTimerHelper.isDamagedTimer(result)) {
                double factor = getSingleUseFactor(modulator);
                long remaining = tag.m_128454_("RemainingTime");
                if (remaining > 0 && factor > 0) {
                    // The floor of 20 keeps the result above zero: 12000 at 0.5 gives 6000, but 30
                    // at 0.25 gives 7, which is raised to 20.
                    long adjusted = Math.max(20, (long)(remaining * factor));
                    tag.m_128356_("RemainingTime", adjusted);
                }
            }

            // Place result in output slot; consume both inputs
            entity.itemHandler.setStackInSlot(SLOT_OUTPUT, result);
            timer.m_41774_(1); // one-time repair consumes the timer
            modulator.m_41774_(1); // always consumed in AnalyzerStation

            entity.progress   = 0;
            entity.processing = false;
            dirty = true;
        }

        // Runs only on ticks that spent energy or finished; it passes the same state twice with
        // flag 3.
        if (dirty) {
            entity.m_6596_();
            level.m_7260_(pos, state, state, 3);
        }
    }

    // ── Inventory changed ─────────────────────────────────────────────────────
    private void onInventoryChanged(int slot) {
        // Called from the handler on every slot change; it skips m_6596_ only when the level is
        // known to be client-side.
        progress   = 0;
        processing = false;
        if (!levelIsClient()) m_6596_();
    }

    // ── Getters ───────────────────────────────────────────────────────────────
    public int getProgress()            { return progress; }
    public int getEnergyStored()        { return energyStorage.getEnergyStored(); }
    public int getMaxEnergyStored()     { return energyStorage.getMaxEnergyStored(); }
    public ItemStackHandler getItemHandler() { return itemHandler; }
    public ContainerData getData()      { return data; }
    public LazyOptional<IEnergyStorage> getEnergyCapability() { return energyCapability; }

    /**
     * Spills each non-empty slot, including a finished result, at the block's position, and does
     * nothing without a level; the slots themselves are not cleared.
     */
    public void drops() {
        if (f_58857_ == null) return;
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack stack = itemHandler.getStackInSlot(i);
            if (!stack.m_41619_()) Containers.m_18992_(f_58857_, f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_(), stack);
        }
    }

    // ── Static helpers ────────────────────────────────────────────────────────
    public static boolean isAnalyzableTimer(ItemStack stack) {
        // True for a non-empty stack whose item TimerUpgradeAnalyzer reports as supported.
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        return TimerUpgradeAnalyzer.isSupportedTimer(item);
    }

    /**
     * Matches by registry name, so any item whose key path contains exodus_timer counts, whatever
     * its namespace; an unregistered item gives false.
     */
    private static boolean isExodusTimer(ItemStack timer) {
        ResourceLocation rl =
                ForgeRegistries.ITEMS.getKey(timer.m_41720_());
        return rl != null && rl.m_135815_().contains("exodus_timer");
    }

    // ── Container interface ───────────────────────────────────────────────────
    @Override public int m_6643_() { return SLOT_COUNT; }
    @Override public boolean m_7983_() { for (int i = 0; i < SLOT_COUNT; i++) if (!itemHandler.getStackInSlot(i).m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { return itemHandler.getStackInSlot(slot); }
    /**
     * Goes through extractItem, so the amount taken may be smaller than asked; m_6596_ is called
     * only when something came out.
     */
    @Override public ItemStack m_7407_(int slot, int amount) {
        ItemStack result = itemHandler.extractItem(slot, amount, false);
        if (!result.m_41619_()) m_6596_();
        return result;
    }
    /**
     * Empties the slot through setStackInSlot and returns what was there, even an empty stack.
     */
    @Override public ItemStack m_8016_(int slot) { ItemStack s = itemHandler.getStackInSlot(slot); itemHandler.setStackInSlot(slot, ItemStack.f_41583_); m_6596_(); return s; }
    /**
     * Bypasses isItemValid, so any stack can be placed into any slot this way.
     */
    @Override public void m_6836_(int slot, ItemStack stack) { itemHandler.setStackInSlot(slot, stack); m_6596_(); }
    @Override public boolean m_6542_(Player player)  { return Container.m_272074_(this, player); }

    /**
     * Clears all stacks and resets progress and the flag, but stored energy stays.
     */
    @Override public void m_6211_() {
        for (int i = 0; i < SLOT_COUNT; i++) itemHandler.setStackInSlot(i, ItemStack.f_41583_);
        progress = 0; processing = false;
    }

    // ── Single-use crystal multiplier ─────────────────────────────────────────
    /**
     * Returns the remaining-time multiplier for a crystal buffer.
     * 1.0 = removes 0% of current remaining time (not used here — non-crystals never reach this).
     * 0.75 = removes 25% of current remaining time.
     * 0.5  = removes 50%.
     * 0.25 = removes 75%.
     *
     * The formula in the logic above is:
     *   newRemaining = max(20, oldRemaining * this_factor)
     * e.g. Advanced buffer (0.5) → 10 min left outputs a 5 min timer.
     */
    private static double getSingleUseFactor(ItemStack modulator) {
        // Regular and single-use buffers of the same tier share a factor; the 1.0 fallback leaves
        // time unchanged.
        if (modulator.m_150930_(ModItems.SINGLE_USE_CRYSTAL_BUFFER.get()))
            return 0.75;
        if (modulator.m_150930_(ModItems.SINGLE_USE_ADV_CRYSTAL_BUFFER.get()))
            return 0.5;
        if (modulator.m_150930_(ModItems.SINGLE_USE_ULTIMATE_CRYSTAL_BUFFER.get()))
            return 0.25;
        if (modulator.m_150930_(ModItems.CRYSTAL_BUFFER.get()))
            return 0.75;
        if (modulator.m_150930_(ModItems.ADVANCED_CRYSTAL_BUFFER.get()))
            return 0.5;
        if (modulator.m_150930_(ModItems.ULTIMATE_CRYSTAL_BUFFER.get()))
            return 0.25;
        return 1.0;
    }

    // ── Forge capability ──────────────────────────────────────────────────────
    @Override
    public <T> LazyOptional<T> getCapability(
            @NotNull Capability<T> cap, @Nullable Direction side) {
        // The same capability object is returned for every side, including a null side.
        if (cap == ForgeCapabilities.ITEM_HANDLER) return itemCapability.cast();
        if (cap == ForgeCapabilities.ENERGY)       return energyCapability.cast();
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
        // An invalidated LazyOptional cannot be made valid again, so new wrappers around the same
        // handler and storage are created.
        itemCapability = LazyOptional.of(() -> itemHandler);
        energyCapability = LazyOptional.of(() -> energyStorage);
    }

    // ── NBT ───────────────────────────────────────────────────────────────────
    @Override
    protected void m_183515_(CompoundTag tag) {
        // Writes inventory, energy, progress and the flag; m_142466_ below reads the same four
        // keys.
        super.m_183515_(tag);
        tag.m_128365_("inventory", itemHandler.serializeNBT());
        tag.m_128365_("energy",    energyStorage.serializeNBT());
        tag.m_128405_("progress",  progress);
        tag.m_128379_("processing", processing);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        itemHandler.deserializeNBT(tag.m_128469_("inventory"));
        // The energy entry is passed on as is; a missing or non-compound entry leaves the stored
        // amount untouched.
        energyStorage.deserializeNBT(tag.m_128423_("energy"));
        progress   = tag.m_128451_("progress");
        processing = tag.m_128471_("processing");
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from this entity alone.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override public CompoundTag m_5995_() { return m_187482_(); }

    @Override
    public Packet m_58483_() { return getUpdatePacket(); }

    /**
     * Feeds an incoming tag straight into m_142466_, so client copies take the same four saved
     * keys.
     */
    public void handleUpdateTag(CompoundTag tag) { m_142466_(tag); }

    // ── MenuProvider ──────────────────────────────────────────────────────────
    @Override public Component m_5446_() { return Component.m_237115_("block.slidersmod.analyzer_station"); }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
        // Passes the live data object, so the menu reads progress, energy and the flag from this
        // entity's fields.
        return new AnalyzerStationMenu(id, inv, this, data);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────
    private boolean levelIsClient() {
        // False when there is no level, so onInventoryChanged still calls m_6596_ before the
        // entity has a level.
        return f_58857_ != null && f_58857_.f_46443_;
    }

    // ── Energy storage inner class ────────────────────────────────────────────
    private class CustomEnergyStorage implements IEnergyStorage {
        /**
         * Loading from a tag does not clamp this value; only setEnergy caps it at capacity.
         */
        private int energy;
        private final int capacity;
        private final int maxReceive;

        CustomEnergyStorage(int capacity, int maxReceive) {
            this.capacity   = capacity;
            this.maxReceive = maxReceive;
        }

        @Override public int receiveEnergy(int maxReceive, boolean simulate) {
            // Capped by free space, the 1,000 per-call limit and the offer: with 24,500 stored and
            // 2,000 offered, 500 is taken.
            int can = Math.min(capacity - energy, Math.min(this.maxReceive, maxReceive));
            // Simulated or zero transfers leave the entity unmarked.
            if (!simulate && can > 0) { energy += can; AnalyzerStationBlockEntity.this.m_6596_(); }
            return can;
        }
        @Override public int extractEnergy(int maxExtract, boolean simulate) {
            // Extraction has no per-call cap beyond what is stored.
            int can = Math.min(energy, maxExtract);
            if (!simulate && can > 0) { energy -= can; AnalyzerStationBlockEntity.this.m_6596_(); }
            return can;
        }
        @Override public int   getEnergyStored()  { return energy; }
        @Override public int   getMaxEnergyStored() { return capacity; }
        @Override public boolean canExtract()     { return true; }
        @Override public boolean canReceive()     { return true; }

        void setEnergy(int e) { this.energy = Math.min(e, capacity); }
        CompoundTag serializeNBT() { CompoundTag t = new CompoundTag(); t.m_128405_("energy", energy); return t; }
        void deserializeNBT(@Nullable Tag nbt) {
            if (nbt instanceof CompoundTag cmpd) energy = cmpd.m_128451_("energy");
        }
    }
}
