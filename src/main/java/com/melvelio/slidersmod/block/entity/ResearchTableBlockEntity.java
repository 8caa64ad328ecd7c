/*
 * Runs a powered research machine that turns 1 to 5 enhancement chips into a randomly chosen
 * upgrade item. The server tick pays the whole energy cost up front and starts a 600-tick run.
 * When the run ends it rolls success against a chance that grows with the chip count, and it uses
 * up the chips either way. On success it draws an item from a weighted pool, which widens at 3 and
 * at 4 chips, rolls a rarity and writes the upgrade data into the item stack. An item handler, an
 * energy store and a seven-value data block are shared with the menu, with capability callers and
 * with saving.
 */
package com.melvelio.slidersmod.block.entity;

import com.melvelio.slidersmod.advancements.AchievementManager;
import com.melvelio.slidersmod.client.sound.BlockSoundManager;
import com.melvelio.slidersmod.init.ModBlockEntities;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.menu.ResearchTableMenu;
import com.melvelio.slidersmod.util.UpgradeInstance;
import com.melvelio.slidersmod.util.UpgradeRarity;
import com.melvelio.slidersmod.util.UpgradeType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state fields below are changed only by the server branch of tick and by inventory callbacks.
 * The data block and the save tag carry them to the menu and the client.
 */
public class ResearchTableBlockEntity extends BlockEntity implements MenuProvider, Container {
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;
    private static final int SLOT_COUNT = 2;

    /**
     * The length of one run, counted in server ticks; progress goes up by one each tick.
     */
    private static final int PROCESS_TIME = 600;
    private static final int ENERGY_CAPACITY = 100000;
    /**
     * The most energy accepted from one receive call, however much the sender offers.
     */
    private static final int MAX_RECEIVE = 1000;

    /**
     * Both tables are read at index chips - 1, so 1 chip gives a 40% chance for 5000 energy and 5
     * chips give 100% for 25000.
     */
    private static final int[] SUCCESS_CHANCE = {40, 50, 60, 75, 100};
    private static final int[] ENERGY_COST = {5000, 8000, 12000, 18000, 25000};

    public enum ResearchState {
        IDLE,
        PROCESSING,
        SUCCESS,
        FAILURE;

        /**
         * Any ordinal out of range maps to IDLE, so a corrupt saved or synced value falls back to
         * the resting state. Saved states are stored by ordinal, so reordering the constants
         * changes what old saves load as.
         */
        public static ResearchState fromOrdinal(int ordinal) {
            if (ordinal < 0 || ordinal >= ResearchState.values().length) {
                return IDLE;
            }
            return ResearchState.values()[ordinal];
        }
    }

    /**
     * Each content change marks the entity changed and then resets the display state, so inserting
     * or taking items between runs clears a SUCCESS or FAILURE result.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
            handleInventoryChanged(slot);
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // The output slot refuses every insert through the handler; finishResearch fills it
            // with setStackInSlot, which skips this check.
            if (slot == SLOT_OUTPUT) {
                return false;
            }
            return stack.m_150930_(ModItems.SLIDE_ENHANCEMENT_CHIP.get());
        }

        @Override
        public int getSlotLimit(int slot) {
            if (slot == SLOT_INPUT) {
                // Five input chips match the top entry of both tables, so the chip count never
                // needs more than index 4.
                return 5;
            }
            return super.getSlotLimit(slot);
        }
    };
    /**
     * Capability wrappers are fields rather than final values, because invalidateCaps kills them
     * and reviveCaps must make new ones.
     */
    private LazyOptional<ItemStackHandler> itemCapability = LazyOptional.of(() -> itemHandler);

    private final CustomEnergyStorage energyStorage = new CustomEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE);
    private LazyOptional<IEnergyStorage> energyCapability = LazyOptional.of(() -> energyStorage);

    /**
     * Counts up from 0 toward PROCESS_TIME while PROCESSING, and goes back to 0 when a run ends or
     * is cancelled.
     */
    private int progress = 0;
    private ResearchState state = ResearchState.IDLE;
    /**
     * Between runs these two show a preview for the chips now in the slot. During a run they hold
     * the values fixed when the run began.
     */
    private int activeChance = 0;
    private int activeEnergyCost = 0;
    /**
     * Set when a run begins, possibly lowered when it ends, and 0 at all other times.
     */
    private int chipsToConsume = 0;

    // Synced to the menu: progress, max progress, energy, max energy, state, chance, energy cost
    private final ContainerData data = new SimpleContainerData(7) {
        // Index 1 and index 3 return constants, so the matching setter ignores them. Any unknown
        // index reads as 0.
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> PROCESS_TIME;
                case 2 -> energyStorage.getEnergyStored();
                case 3 -> energyStorage.getMaxEnergyStored();
                case 4 -> state.ordinal();
                case 5 -> activeChance;
                case 6 -> activeEnergyCost;
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            switch (index) {
                case 0 -> progress = value;
                // The energy store caps the written value at its capacity.
                case 2 -> energyStorage.setEnergy(value);
                case 4 -> state = ResearchState.fromOrdinal(value);
                case 5 -> activeChance = value;
                case 6 -> activeEnergyCost = value;
            }
        }

        @Override
        public int m_6499_() {
            return 7;
        }
    };

    public ResearchTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RESEARCH_TABLE.get(), pos, state);
    }

    /**
     * The f_46443_ branch only starts or stops the looping sound to match the synced state and
     * returns before any game logic. The rest runs the machine.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, ResearchTableBlockEntity entity) {
        if (level.f_46443_) {
            if (entity.state == ResearchState.PROCESSING && !BlockSoundManager.isSoundPlaying(pos)) {
                BlockSoundManager.startBlockSound(pos, ModSounds.RESEARCH_TABLE_ACTIVE.get());
            } else if (entity.state != ResearchState.PROCESSING && BlockSoundManager.isSoundPlaying(pos)) {
                BlockSoundManager.stopBlockSound(pos);
            }
            return;
        }

        boolean dirty = false;
        // A running job is cancelled when its input is removed or swapped out. The energy paid at
        // the start stays spent and no chips are used.
        if (entity.state == ResearchState.PROCESSING) {
            ItemStack inputStack = entity.itemHandler.getStackInSlot(SLOT_INPUT);
            if (inputStack.m_41619_() || !inputStack.m_150930_(ModItems.SLIDE_ENHANCEMENT_CHIP.get())) {
                entity.state = ResearchState.IDLE;
                entity.progress = 0;
                dirty = true;
            } else {
                entity.progress++;
                if (entity.progress >= PROCESS_TIME) {
                    entity.finishResearch();
                    dirty = true;
                }
            }
        } else {
            // canStartResearch is tried in SUCCESS and FAILURE too. After a FAILURE with chips
            // left, an empty output and enough energy, the next run starts on the next tick.
            if (entity.canStartResearch()) {
                entity.beginResearch();
                dirty = true;
            } else if (entity.state == ResearchState.IDLE) {
                entity.updatePreviewStats();
            }
        }

        // A block update goes out only when the state or the run changed, so the client sees the
        // new state and fields through the update packet.
        if (dirty) {
            entity.m_6596_();
            level.m_7260_(pos, state, state, 3);
        }
    }

    /**
     * An occupied output slot blocks new runs, so a finished reward must be taken out before the
     * next run can start.
     */
    private boolean canStartResearch() {
        if (!itemHandler.getStackInSlot(SLOT_OUTPUT).m_41619_()) {
            return false;
        }

        ItemStack stack = itemHandler.getStackInSlot(SLOT_INPUT);
        if (stack.m_41619_() || !stack.m_150930_(ModItems.SLIDE_ENHANCEMENT_CHIP.get())) {
            return false;
        }

        // Example: 3 chips give cost ENERGY_COST[2] = 12000 and chance 60. With 11999 stored the
        // method returns false, but the preview already shows 60 and 12000.
        int chips = Math.min(stack.m_41613_(), 5);
        int cost = ENERGY_COST[chips - 1];
        activeChance = SUCCESS_CHANCE[chips - 1];
        activeEnergyCost = cost;
        return energyStorage.getEnergyStored() >= cost;
    }

    /**
     * Without valid chips the preview reads 0 chance and 0 cost, which the menu receives through
     * indexes 5 and 6.
     */
    private void updatePreviewStats() {
        ItemStack stack = itemHandler.getStackInSlot(SLOT_INPUT);
        if (stack.m_41619_() || !stack.m_150930_(ModItems.SLIDE_ENHANCEMENT_CHIP.get())) {
            activeChance = 0;
            activeEnergyCost = 0;
        } else {
            int chips = Math.min(stack.m_41613_(), 5);
            activeChance = SUCCESS_CHANCE[chips - 1];
            activeEnergyCost = ENERGY_COST[chips - 1];
        }
    }

    /**
     * The caller has already checked the item and the energy. The count and cost are read again
     * here so the values paid for and the values stored match.
     */
    private void beginResearch() {
        ItemStack stack = itemHandler.getStackInSlot(SLOT_INPUT);
        int chips = Math.min(stack.m_41613_(), 5);
        if (chips <= 0) {
            return;
        }

        int chance = SUCCESS_CHANCE[chips - 1];
        int cost = ENERGY_COST[chips - 1];

        if (energyStorage.getEnergyStored() < cost) {
            return;
        }

        // The full cost is taken at the start, not spread over the run.
        energyStorage.extractEnergy(cost, false);
        progress = 0;
        // The count fixed at start, lowered if chips are taken out, decides both how many chips are
        // used up and which reward pool is drawn from, even if more chips are added during the run.
        chipsToConsume = chips;
        activeChance = chance;
        activeEnergyCost = cost;
        state = ResearchState.PROCESSING;
    }

    /**
     * Called when progress reaches PROCESS_TIME. The chip count is re-read first, so chips taken
     * out mid-run lower the chance, the reward pool and the number of chips used up.
     */
    private void finishResearch() {
        progress = 0;
        ItemStack remaining = itemHandler.getStackInSlot(SLOT_INPUT);
        // Example: a run started with 4 chips and 2 are left, so 2 chips are used up and the
        // chance drops to SUCCESS_CHANCE[1] = 50.
        chipsToConsume = Math.min(chipsToConsume, remaining.m_41613_());
        if (chipsToConsume > 0) {
            activeChance = SUCCESS_CHANCE[chipsToConsume - 1];
        }
        ServerLevel serverLevel = (f_58857_ instanceof ServerLevel sl) ? sl : null;
        // The roll draws 0..99, so a chance of 100 always passes and a chance of 40 passes for
        // rolls 0..39. A missing ServerLevel counts as a failure.
        boolean success = serverLevel != null && serverLevel.f_46441_.m_188503_(100) < activeChance;
        if (success && serverLevel != null) {
            ItemStack reward = getRandomUpgrade(serverLevel.f_46441_, chipsToConsume);
            // With 0 chips left, forChips returns an empty pool, so a passed roll still becomes a
            // failure here.
            if (reward.m_41619_()) {
                success = false;
            } else {
                ItemStack output = itemHandler.getStackInSlot(SLOT_OUTPUT);
                if (output.m_41619_()) {
                    itemHandler.setStackInSlot(SLOT_OUTPUT, reward);
                } else {
                    // If the output slot was filled during the run, the reward is spawned in the
                    // world at the block centre instead.
                    Containers.m_18992_(serverLevel, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5, reward);
                }
            }
        }

        if (chipsToConsume > 0) {
            ItemStack input = itemHandler.getStackInSlot(SLOT_INPUT);
            if (!input.m_41619_()) {
                // Chips are used up after the reward, on success and failure alike, and never more
                // than the slot still holds.
                int toRemove = Math.min(chipsToConsume, input.m_41613_());
                itemHandler.extractItem(SLOT_INPUT, toRemove, false);
            }
        }

        state = success ? ResearchState.SUCCESS : ResearchState.FAILURE;
        // Put back to 0 so the value saved between runs carries no leftover count.
        chipsToConsume = 0;

        if (serverLevel != null) {
            // Players inside the radius are matched by the value from m_123331_ compared with 100.
            // Each of them has the failure streak reset on success or increased on failure.
            List<ServerPlayer> nearby = serverLevel.m_8795_(player -> player.m_20183_().m_123331_(f_58858_) < 100.0); // 10 block radius
            for (ServerPlayer player : nearby) {
                if (success) {
                    AchievementManager.resetResearchFailures(player);
                } else {
                    AchievementManager.addResearchFailure(player);
                }
            }
        }
    }

    /**
     * Both slots, including any unclaimed reward, are copied into a list and spilled at the block
     * position.
     */
    public void drops() {
        NonNullList<ItemStack> drops = NonNullList.m_122780_(itemHandler.getSlots(), ItemStack.f_41583_);
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            drops.set(i, itemHandler.getStackInSlot(i));
        }
        Containers.m_19010_(f_58857_, f_58858_, drops);
    }

    /**
     * Changes to the input between runs always return to IDLE with fresh preview values. Emptying
     * the output clears a SUCCESS result only when no run is active.
     */
    private void handleInventoryChanged(int slot) {
        if (slot == SLOT_INPUT && state != ResearchState.PROCESSING) {
            state = ResearchState.IDLE;
            updatePreviewStats();
        }
        if (slot == SLOT_OUTPUT && itemHandler.getStackInSlot(SLOT_OUTPUT).m_41619_() && state != ResearchState.PROCESSING) {
            state = ResearchState.IDLE;
        }
    }

    /**
     * A running job is never interrupted; only a finished result goes back to IDLE.
     */
    public void clearStatus() {
        if (state == ResearchState.SUCCESS || state == ResearchState.FAILURE) {
            state = ResearchState.IDLE;
        }
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    public ContainerData getContainerData() {
        return data;
    }

    public boolean isProcessing() {
        return state == ResearchState.PROCESSING;
    }

    public ResearchState getState() {
        return state;
    }

    @Override
    public int m_6643_() {
        return SLOT_COUNT;
    }

    @Override
    public boolean m_7983_() {
        // The container counts as empty only when every handler slot is empty.
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            if (!itemHandler.getStackInSlot(i).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return itemHandler.getStackInSlot(slot);
    }

    /**
     * Extraction goes through the handler, so its change callback still runs when items are
     * actually removed.
     */
    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack result = itemHandler.extractItem(slot, amount, false);
        if (slot == SLOT_OUTPUT && result.m_41619_()) {
            handleInventoryChanged(slot);
        }
        return result;
    }

    /**
     * setStackInSlot with the empty stack still fires the handler callback, so the state reset
     * happens here too.
     */
    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = itemHandler.getStackInSlot(slot);
        itemHandler.setStackInSlot(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        itemHandler.setStackInSlot(slot, stack);
    }

    @Override
    public boolean m_6542_(Player player) {
        // Access is refused once this entity has been replaced or removed at its position.
        // Otherwise the player's value from m_20275_ to the block centre must be at most 64.
        if (f_58857_ == null || f_58857_.m_7702_(f_58858_) != this) {
            return false;
        }
        return player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            itemHandler.setStackInSlot(i, ItemStack.f_41583_);
        }
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.slidersmod.research_table");
    }

    @Override
    public @Nullable AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        // The menu gets the shared data block, so its seven values track this entity's fields
        // live.
        return new ResearchTableMenu(id, inventory, this, data);
    }

    /**
     * The keys written here must match those read in m_142466_. Each field, including
     * chipsToConsume, is saved, so a run survives a reload with its count.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("inventory", itemHandler.serializeNBT());
        tag.m_128365_("energy", energyStorage.serializeNBT());
        tag.m_128405_("progress", progress);
        tag.m_128405_("state", state.ordinal());
        tag.m_128405_("chance", activeChance);
        tag.m_128405_("energyCost", activeEnergyCost);
        tag.m_128405_("chipsToConsume", chipsToConsume);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        itemHandler.deserializeNBT(tag.m_128469_("inventory"));
        // The energy tag is a nested compound. Anything else under that key is ignored and the
        // stored energy stays as it was.
        energyStorage.deserializeNBT(tag.m_128423_("energy"));
        progress = tag.m_128451_("progress");
        state = ResearchState.fromOrdinal(tag.m_128451_("state"));
        activeChance = tag.m_128451_("chance");
        activeEnergyCost = tag.m_128451_("energyCost");
        chipsToConsume = tag.m_128451_("chipsToConsume");
    }

    /**
     * The client gets the tag from m_5995_, and handleUpdateTag feeds it through the same load
     * path as a saved world.
     */
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Item and energy requests on any side get the same two objects, so pipes and cables can
        // reach the output slot and the energy store.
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
        // An invalidated LazyOptional stays invalid, so new wrappers are built around the same
        // handler and store.
        itemCapability = LazyOptional.of(() -> itemHandler);
        energyCapability = LazyOptional.of(() -> energyStorage);
    }

    /**
     * The weight is relative within the combined pool. Negative weights count as zero when
     * picking.
     */
    private record SupplierEntry(Item item, int weight) {}

    private static class UpgradePools {
        /**
         * TIER_ONE weights add up to 32, and TEMPORAL_STABILIZER's 8 gives it 8/32, a quarter of
         * the draws.
         */
        private static final List<SupplierEntry> TIER_ONE = List.of(
                new SupplierEntry(ModItems.CRYSTAL_BUFFER.get(), 4),
                new SupplierEntry(ModItems.PHASE_MODULATOR.get(), 4),
                new SupplierEntry(ModItems.OVERHEAT_PROBABILITY_REDUCER.get(), 4),
                new SupplierEntry(ModItems.TEMPORAL_STABILIZER.get(), 8),
                new SupplierEntry(ModItems.OVERHEAT_COOLDOWN_REDUCER.get(), 4),
                new SupplierEntry(ModItems.QUANTUM_RELOCATOR.get(), 4),
                new SupplierEntry(ModItems.SLOT_EXPANSER_UPGRADE.get(), 4)
        );

        private static final List<SupplierEntry> TIER_TWO = List.of(
                new SupplierEntry(ModItems.DIMENSIONAL_BUFFER.get(), 4),
                new SupplierEntry(ModItems.EGYPTIAN_TRACKER_UPGRADE.get(), 2),
                new SupplierEntry(ModItems.PORTAL_STABILITY_UPGRADE.get(), 2),
                new SupplierEntry(ModItems.SPATIAL_ALIGNMENT_REGULATOR.get(), 2)
        );

        private static final List<SupplierEntry> TIER_THREE = List.of(
                new SupplierEntry(ModItems.VORTEX_CALIBRATOR.get(), 1),
                new SupplierEntry(ModItems.DIMENSION_ANCHOR.get(), 2),
                new SupplierEntry(ModItems.EXODUS_SEED_UPGRADE.get(), 2)
        );

        /**
         * Example: 3 chips give TIER_ONE plus TIER_TWO, total weight 42. 4 or 5 chips add
         * TIER_THREE for 47. Any count outside 1..5 gives an empty list.
         */
        static List<SupplierEntry> forChips(int chips) {
            return switch (chips) {
                case 1, 2 -> TIER_ONE;
                case 3 -> concat(TIER_ONE, TIER_TWO);
                case 4, 5 -> concat(concat(TIER_ONE, TIER_TWO), TIER_THREE);
                default -> List.of();
            };
        }

        /**
         * A new list is built, so the fixed tier lists are never changed.
         */
        private static List<SupplierEntry> concat(List<SupplierEntry> a, List<SupplierEntry> b) {
            List<SupplierEntry> combined = new ArrayList<>(a.size() + b.size());
            combined.addAll(a);
            combined.addAll(b);
            return combined;
        }
    }

    /**
     * Returns the empty stack when the pool is empty or has no positive weight. finishResearch
     * treats that as a failure.
     */
    private static ItemStack getRandomUpgrade(RandomSource random, int chips) {
        List<SupplierEntry> pool = UpgradePools.forChips(chips);
        if (pool.isEmpty()) {
            return ItemStack.f_41583_;
        }

        SupplierEntry entry = pickWeighted(pool, random);
        if (entry == null) {
            return ItemStack.f_41583_;
        }

        UpgradeRarity rolledRarity = rollRarity(random);
        return createUpgradeStack(entry.item(), rolledRarity, random);
    }

    /**
     * Walks the running sum of weights. Example with TIER_ONE: a roll of 5 passes CRYSTAL_BUFFER
     * at 4 and stops at PHASE_MODULATOR at 8.
     */
    private static SupplierEntry pickWeighted(List<SupplierEntry> pool, RandomSource random) {
        int total = pool.stream().mapToInt(SupplierEntry::weight).filter(weight -> weight > 0).sum();
        if (total <= 0) {
            return null;
        }
        int roll = random.m_188503_(total);
        int cumulative = 0;
        for (SupplierEntry entry : pool) {
            int w = Math.max(0, entry.weight());
            cumulative += w;
            if (roll < cumulative) {
                return entry;
            }
        }
        return pool.get(pool.size() - 1);
    }

    /**
     * The shares are 55% COMMON, 25% UNCOMMON, 10% RARE, 7% EPIC and 3% LEGENDARY, from rolls
     * 0..54, 55..79, 80..89, 90..96 and 97..99.
     */
    private static UpgradeRarity rollRarity(RandomSource random) {
        int roll = random.m_188503_(100);
        if (roll < 55) {
            return UpgradeRarity.COMMON;
        }
        if (roll < 80) {
            return UpgradeRarity.UNCOMMON;
        }
        if (roll < 90) {
            return UpgradeRarity.RARE;
        }
        if (roll < 97) {
            return UpgradeRarity.EPIC;
        }
        return UpgradeRarity.LEGENDARY;
    }

    /**
     * Some items use the rolled rarity and others a fixed one, so a lucky roll does not raise
     * those. Items with no branch here, such as PHASE_MODULATOR and QUANTUM_RELOCATOR, come out
     * with no upgrade data.
     */
    private static ItemStack createUpgradeStack(Item item, UpgradeRarity rarity, RandomSource random) {
        ItemStack stack = new ItemStack(item);
        UpgradeInstance inst = null;
        if (item == ModItems.OVERHEAT_PROBABILITY_REDUCER.get()) {
            inst = UpgradeInstance.createWithGeneratedValue(UpgradeType.OVERHEAT_PROBABILITY_REDUCER, rarity, random);
        } else if (item == ModItems.OVERHEAT_COOLDOWN_REDUCER.get()) {
            inst = UpgradeInstance.createWithGeneratedValue(UpgradeType.OVERHEAT_COOLDOWN_REDUCER, rarity, random);
        } else if (item == ModItems.TEMPORAL_STABILIZER.get()) {
            inst = UpgradeInstance.createWithGeneratedValue(UpgradeType.TEMPORAL_STABILIZER, rarity, random);
        } else if (item == ModItems.DIMENSIONAL_BUFFER.get()) {
            UpgradeType type = mapDimensionalBufferType(rarity);
            inst = UpgradeInstance.createWithGeneratedValue(type, rarity, random);
        } else if (item == ModItems.EGYPTIAN_TRACKER_UPGRADE.get()) {
            inst = UpgradeInstance.createWithGeneratedValue(UpgradeType.EGYPTIAN_TRACKER, UpgradeRarity.EPIC, random);
        } else if (item == ModItems.EXODUS_SEED_UPGRADE.get()) {
            inst = UpgradeInstance.createWithGeneratedValue(UpgradeType.EXODUS_SEED, UpgradeRarity.EPIC, random);
        } else if (item == ModItems.DIMENSION_ANCHOR.get()) {
            inst = UpgradeInstance.createWithGeneratedValue(UpgradeType.DIMENSION_ANCHOR, UpgradeRarity.EPIC, random);
        } else if (item == ModItems.CRYSTAL_BUFFER.get()) {
            inst = UpgradeInstance.createWithGeneratedValue(UpgradeType.CRYSTAL_BUFFER, UpgradeRarity.COMMON, random);
        } else if (item == ModItems.ADVANCED_CRYSTAL_BUFFER.get()) {
            inst = UpgradeInstance.createWithGeneratedValue(UpgradeType.CRYSTAL_BUFFER, UpgradeRarity.RARE, random);
        } else if (item == ModItems.ULTIMATE_CRYSTAL_BUFFER.get()) {
            inst = UpgradeInstance.createWithGeneratedValue(UpgradeType.CRYSTAL_BUFFER, UpgradeRarity.LEGENDARY, random);
        } else if (item == ModItems.SLOT_EXPANSER_UPGRADE.get()) {
            // Both slot expander items are built with a fixed value of 0.0 and differ only in
            // rarity.
            inst = new UpgradeInstance(UpgradeType.SLOT_EXPANDER, UpgradeRarity.UNCOMMON, 0.0);
        } else if (item == ModItems.VORTEX_CALIBRATOR.get()) {
            inst = new UpgradeInstance(UpgradeType.SLOT_EXPANDER, UpgradeRarity.EPIC, 0.0);
        } else if (item == ModItems.PORTAL_STABILITY_UPGRADE.get()) {
            inst = UpgradeInstance.createWithGeneratedValue(UpgradeType.PORTAL_STABILITY, rarity, random);
        } else if (item == ModItems.SPATIAL_ALIGNMENT_REGULATOR.get()) {
            inst = UpgradeInstance.createWithGeneratedValue(UpgradeType.VORTEX_ROTATOR, rarity, random);
        }

        // Only the value and the rarity name are written, so readers of the stack must look for
        // these two keys.
        if (inst != null) {
            CompoundTag tag = stack.m_41784_();
            tag.m_128347_("UpgradeValue", inst.getPrimaryValue());
            tag.m_128359_("UpgradeRarity", inst.getRarity().name());
        }
        return stack;
    }

    /**
     * Each of the five rarities maps to one buffer tier, from COMMON to tier 1 up to LEGENDARY to
     * tier 5.
     */
    private static UpgradeType mapDimensionalBufferType(UpgradeRarity rarity) {
        return switch (rarity) {
            case COMMON -> UpgradeType.DIMENSIONAL_BUFFER_TIER1;
            case UNCOMMON -> UpgradeType.DIMENSIONAL_BUFFER_TIER2;
            case RARE -> UpgradeType.DIMENSIONAL_BUFFER_TIER3;
            case EPIC -> UpgradeType.DIMENSIONAL_BUFFER_TIER4;
            case LEGENDARY -> UpgradeType.DIMENSIONAL_BUFFER_TIER5;
        };
    }

    /**
     * An inner class, so it can mark the owning entity changed when energy arrives.
     */
    private class CustomEnergyStorage implements IEnergyStorage {
        private int energy;
        private final int capacity;
        private final int maxReceive;

        CustomEnergyStorage(int capacity, int maxReceive) {
            this.capacity = capacity;
            this.maxReceive = maxReceive;
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // Example: with 99500 stored and 2000 offered, received = min(500, min(1000, 2000)) =
            // 500, which fills the store.
            int received = Math.min(capacity - energy, Math.min(this.maxReceive, maxReceive));
            if (!simulate && received > 0) {
                energy += received;
                m_6596_();
            }
            return received;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // Never goes below zero. With 3000 stored, a request for 5000 returns 3000.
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
            return true;
        }

        @Override
        public boolean canReceive() {
            return true;
        }

        /**
         * Used by the data-block setter. Values above capacity are cut to capacity.
         */
        void setEnergy(int value) {
            this.energy = Math.min(value, capacity);
        }

        CompoundTag serializeNBT() {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("energy", energy);
            return tag;
        }

        void deserializeNBT(@Nullable net.minecraft.nbt.Tag nbt) {
            if (nbt instanceof CompoundTag compound) {
                energy = compound.m_128451_("energy");
            }
        }
    }
}
