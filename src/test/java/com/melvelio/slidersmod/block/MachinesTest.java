/*
 * Drives each machine block entity through one server-side job and reads back what it left. place
 * puts the block at a new far-off spot and moves the player beside it. charge pushes energy
 * through the energy capability, and insert feeds items through the item handler. tick advances
 * the host, and each test then checks output slots, state, progress or stored energy. Output
 * printed during ticks and packet triggers is appended to out, so a test can look for chat text
 * from any earlier step. The static level and spot counter are shared by every test in the class.
 */
package com.melvelio.slidersmod.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.melvelio.slidersmod.HostTestSupport;
import com.melvelio.slidersmod.block.entity.AnalyzerStationBlockEntity;
import com.melvelio.slidersmod.block.entity.ProtoSynchronizerBlockEntity;
import com.melvelio.slidersmod.block.entity.QuantumGatePrototypeBlockEntity;
import com.melvelio.slidersmod.block.entity.QuantumRecallStationBlockEntity;
import com.melvelio.slidersmod.block.entity.ResearchTableBlockEntity;
import com.melvelio.slidersmod.block.entity.TimerCustomizerBlockEntity;
import com.melvelio.slidersmod.block.entity.TimerRecyclerBlockEntity;
import com.melvelio.slidersmod.block.entity.TimerSlotExpanderBlockEntity;
import com.melvelio.slidersmod.block.entity.TimerWorkbenchBlockEntity;
import com.melvelio.slidersmod.client.sound.BlockSoundManager;
import com.melvelio.slidersmod.dimension.DimKeys;
import com.melvelio.slidersmod.entity.VortexEntity;
import com.melvelio.slidersmod.init.ModBlocks;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.item.ExodusTimerItem;
import com.melvelio.slidersmod.item.QuantumMarkerItem;
import com.melvelio.slidersmod.item.QuantumRelocatorItem;
import com.melvelio.slidersmod.menu.TimerSlotExpanderMenu;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.QuantumGateTriggerPacket;
import com.melvelio.slidersmod.network.QuantumRecallTriggerPacket;
import com.melvelio.slidersmod.system.DimensionSeedRegistry;
import com.melvelio.slidersmod.util.CustomVortexVisuals;
import com.melvelio.slidersmod.util.RecycleRecipeResolver;
import com.melvelio.slidersmod.util.TimerUpgradeSlots;
import com.melvelio.slidersmod.util.UpgradeInstance;
import com.melvelio.slidersmod.util.UpgradeRarity;
import com.melvelio.slidersmod.util.UpgradeType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.network.NetworkHooks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The machines: each placed at a fresh spot, given energy through its
 * capability and inputs through its item handler (or its menu-backed slot), ticked by the server,
 * output read back; then one harmless mistake per machine.
 */
class MachinesTest extends HostTestSupport {
    /**
     * Set once before any test, after the inherited boot has filled host.
     */
    static ServerLevel level;
    /**
     * Never reset between tests, so each placement in the run lands at a new spot whatever the
     * test order.
     */
    static int spot;
    /**
     * Position of the most recent place call; tests that search for entities or break blocks work
     * from it.
     */
    BlockPos pos;

    @BeforeAll
    static void overworld() {
        level = host.server().m_129783_();
    }

    @SuppressWarnings("unchecked")
    <T extends BlockEntity> T place(Block block) {
        spot++;
        // Spot is bumped before use, so the first block goes to x = -300050, the second to
        // -300100, and so on. The 50-block gap keeps one test's drops, vortices and mobs out of
        // another's search boxes, which reach at most a few blocks from pos.
        pos = new BlockPos(-300_000 - spot * 50, 64, 0);
        // The player stands 3 blocks south of the block, centred on x, with yaw 180, facing north
        // toward it. The menu test relies on this starting distance being short.
        player.teleportTo(level, pos.m_123341_() + 0.5, 64, pos.m_123343_() + 3.5, 180f, 0f);
        level.m_7731_(pos, block.m_49966_(), 3);
        // The cast is unchecked, so a wrong block entity type only shows up as a
        // ClassCastException at the caller's assignment.
        T be = (T) level.m_7702_(pos);
        assertNotNull(be, "no block entity for " + block);
        return be;
    }

    static void charge(BlockEntity be, int fe) {
        // With no energy capability, orElse gives null and the first receive throws.
        IEnergyStorage energy = be.getCapability(ForgeCapabilities.ENERGY, null).orElse(null);
        int got = 0;
        // A storage may take less than asked per call, so this repeats. Taking nothing ends the
        // loop, so a full storage cannot spin forever, and the assertion then fails when capacity
        // ran out. With a per-call limit of 1000 and fe of 2500, the calls take 1000, 1000 and
        // 500.
        while (got < fe) {
            int r = energy.receiveEnergy(fe - got, false);
            if (r <= 0) break;
            got += r;
        }
        assertEquals(fe, got);
    }

    static IItemHandler items(BlockEntity be) {
        return be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
    }

    /**
     * Commits the insert (simulate false) and returns what the handler refused. Tests use
     * assertSame on the result to check that the whole stack was turned away as the same object.
     */
    static ItemStack insert(BlockEntity be, int slot, ItemStack stack) {
        return items(be).insertItem(slot, stack, false);
    }

    /**
     * Unlike the inherited run(String), this appends rather than replaces, and the output is not
     * echoed. Out therefore builds up over a test: the gate loop sees "Vortex open!" from
     * whichever attempt printed it.
     */
    void run(Runnable action) {
        out += captured(action);
    }

    void tick(int n) {
        run(() -> host.tick(n));
    }

    /**
     * A slot is added only when initialisation gave the category none, so the result has at least
     * one slot there, not necessarily exactly one.
     */
    static ItemStack timerWithSlot(int category) {
        ItemStack timer = new ItemStack(ModItems.ORIGINAL_TIMER.get());
        TimerUpgradeSlots.initializeTimer(timer);
        if (TimerUpgradeSlots.getSlotCount(timer, category) == 0) {
            TimerUpgradeSlots.addSlotToCategory(timer, category);
        }
        return timer;
    }

    @Test
    void workbenchInstallsTheBufferedUpgrade() {
        TimerWorkbenchBlockEntity bench = place(ModBlocks.TIMER_WORKBENCH.get());
        charge(bench, 10_000);
        assertTrue(insert(bench, TimerWorkbenchBlockEntity.SLOT_TIMER, timerWithSlot(1)).m_41619_());
        ItemStack reducer = new ItemStack(ModItems.OVERHEAT_COOLDOWN_REDUCER.get());
        // Value and rarity are written on the stack beforehand, so the bench installs 90.0 rather
        // than rolling a value on install.
        reducer.m_41784_().m_128347_("UpgradeValue", 90.0);
        reducer.m_41784_().m_128359_("UpgradeRarity", "RARE");
        bench.getUpgradeHandler().setStackInSlot(5, reducer); // category 1, first slot
        // Nothing starts until the apply is requested; inserting the timer alone is not enough.
        bench.requestApply();

        // The job runs as two phases, analysis and then work. The test waits for both to finish
        // plus two more ticks before reading the output.
        tick(TimerWorkbenchBlockEntity.ANALYZE_TIME + TimerWorkbenchBlockEntity.WORK_TIME + 2);
        ItemStack done = bench.m_8020_(TimerWorkbenchBlockEntity.SLOT_OUTPUT);
        UpgradeInstance inst = TimerUpgradeSlots.getUpgrade(done, 1, 0);
        assertNotNull(inst, done.toString());
        assertEquals(UpgradeType.OVERHEAT_COOLDOWN_REDUCER, inst.getType());
        assertEquals(90.0, inst.getPrimaryValue());
        // Both the input timer slot and buffer slot 5 are empty afterwards, so the upgrade left
        // the buffer and went into the timer.
        assertTrue(bench.getTimerStack().m_41619_());
        assertTrue(bench.getUpgradeHandler().getStackInSlot(5).m_41619_());
    }

    @Test
    void workbenchShortOfEnergyStallsWithTheTimerStillIn() {
        TimerWorkbenchBlockEntity bench = place(ModBlocks.TIMER_WORKBENCH.get());
        // 99 FE lets the bench get through analysis but not do the work.
        charge(bench, 99);
        insert(bench, TimerWorkbenchBlockEntity.SLOT_TIMER, timerWithSlot(1));
        bench.requestApply();
        tick(TimerWorkbenchBlockEntity.ANALYZE_TIME + 20);
        // Container data slot 1 holds the state's ordinal, so the bench has reached WORKING. Data
        // slot 0 stays 0 after twenty extra ticks, and the timer is neither consumed nor output.
        assertEquals(TimerWorkbenchBlockEntity.State.WORKING.ordinal(), bench.getContainerData().m_6413_(1));
        assertEquals(0, bench.getContainerData().m_6413_(0));
        assertFalse(bench.getTimerStack().m_41619_());
        assertTrue(bench.m_8020_(TimerWorkbenchBlockEntity.SLOT_OUTPUT).m_41619_());
    }

    @Test
    void slotExpanderAddsOneSlotAndUsesOneExpander() {
        TimerSlotExpanderBlockEntity expander = place(ModBlocks.TIMER_SLOT_EXPANDER.get());
        // 8000 FE is exactly one run's cost: the stored energy ends at 0.
        charge(expander, 8000);
        ItemStack timer = new ItemStack(ModItems.LOGAN_TIMER.get());
        TimerUpgradeSlots.initializeTimer(timer);
        int before = TimerUpgradeSlots.getTotalSlots(timer);
        insert(expander, TimerSlotExpanderBlockEntity.SLOT_TIMER, timer);
        insert(expander, TimerSlotExpanderBlockEntity.SLOT_UPGRADE, new ItemStack(ModItems.SLOT_EXPANSER_UPGRADE.get(), 3));

        // This call advances the server alone, so the sound check before host.tick(1) tells a
        // server-side sound apart from the client-side one.
        run(() -> host.server().standinTick());
        assertFalse(BlockSoundManager.isSoundPlaying(pos), "the server plays no sound");
        tick(1);
        assertTrue(BlockSoundManager.isSoundPlaying(pos), "the client plays the working sound");
        tick(TimerSlotExpanderBlockEntity.PROCESS_TIME - 1);
        ItemStack done = expander.m_8020_(TimerSlotExpanderBlockEntity.SLOT_OUTPUT);
        assertSame(ModItems.LOGAN_TIMER.get(), done.m_41720_());
        assertEquals(before + 1, TimerUpgradeSlots.getTotalSlots(done));
        // Three expander items went in and one run used one of them, leaving two.
        assertEquals(2, expander.m_8020_(TimerSlotExpanderBlockEntity.SLOT_UPGRADE).m_41613_());
        assertEquals(0, expander.getEnergyStorage().getEnergyStored());
    }

    @Test
    void slotExpanderRefusesAnythingButItsUpgradeItem() {
        TimerSlotExpanderBlockEntity expander = place(ModBlocks.TIMER_SLOT_EXPANDER.get());
        ItemStack diamond = new ItemStack(Items.f_42415_);
        // The same object coming back means the whole diamond stack was refused, not part of it.
        assertSame(diamond, insert(expander, TimerSlotExpanderBlockEntity.SLOT_UPGRADE, diamond));
        ItemStack notATimer = new ItemStack(ModItems.PHASE_MODULATOR.get());
        assertSame(notATimer, insert(expander, TimerSlotExpanderBlockEntity.SLOT_TIMER, notATimer));
        assertTrue(expander.m_7983_());

        // Shift-clicked first, the upgrade goes to the upgrade slot, not the timer's.
        TimerSlotExpanderMenu menu = new TimerSlotExpanderMenu(0, player.m_150109_(), expander, new SimpleContainerData(3));
        emptyInventory();
        player.m_150109_().m_6836_(0, new ItemStack(ModItems.SLOT_EXPANSER_UPGRADE.get()));
        // The move on menu slot 27 is checked only by where the item ends up: in the upgrade slot,
        // with the timer slot still empty.
        menu.m_7648_(player, 27);
        assertTrue(expander.m_8020_(TimerSlotExpanderBlockEntity.SLOT_TIMER).m_41619_());
        assertEquals(1, expander.m_8020_(TimerSlotExpanderBlockEntity.SLOT_UPGRADE).m_41613_());
    }

    @Test
    void analyzerCutsTheRemainingTimeOfADamagedTimer() {
        AnalyzerStationBlockEntity analyzer = place(ModBlocks.ANALYZER_STATION.get());
        charge(analyzer, 5000);
        ItemStack damaged = new ItemStack(ModItems.EXODUS_TIMER_DAMAGED.get());
        // With RemainingTime at 8000, the output carries 6000, so one run with the crystal buffer
        // removes 2000.
        damaged.m_41784_().m_128356_("RemainingTime", 8000L);
        insert(analyzer, AnalyzerStationBlockEntity.SLOT_TIMER, damaged);
        insert(analyzer, AnalyzerStationBlockEntity.SLOT_MODULATOR, new ItemStack(ModItems.CRYSTAL_BUFFER.get()));

        tick(AnalyzerStationBlockEntity.PROCESS_TIME + 1);
        ItemStack done = analyzer.m_8020_(AnalyzerStationBlockEntity.SLOT_OUTPUT);
        assertSame(ModItems.EXODUS_TIMER_DAMAGED.get(), done.m_41720_());
        assertEquals(6000L, done.m_41783_().m_128454_("RemainingTime"));
        assertTrue(analyzer.m_8020_(AnalyzerStationBlockEntity.SLOT_TIMER).m_41619_());
        assertTrue(analyzer.m_8020_(AnalyzerStationBlockEntity.SLOT_MODULATOR).m_41619_());
        // 5000 FE charged and none left, so this run draws exactly 5000.
        assertEquals(0, analyzer.getEnergyStored());
    }

    @Test
    void encodedRelocatorCarriesItsSeedIntoAnExodusTimer() {
        ItemStack relocator = new ItemStack(ModItems.QUANTUM_RELOCATOR.get());
        // Before encoding, the relocator reports false on the same check that reports true once a
        // seed is written.
        assertFalse(relocator.m_41720_().m_5812_(relocator));
        QuantumRelocatorItem.encodeSeed(relocator, "98765432");
        assertTrue(relocator.m_41720_().m_5812_(relocator), "an encoded relocator glows");

        AnalyzerStationBlockEntity analyzer = place(ModBlocks.ANALYZER_STATION.get());
        charge(analyzer, 5000);
        insert(analyzer, AnalyzerStationBlockEntity.SLOT_TIMER, new ItemStack(ModItems.EXODUS_TIMER.get()));
        // The analyzer takes the whole encoded relocator in its modulator slot; the remainder is
        // empty.
        assertTrue(insert(analyzer, AnalyzerStationBlockEntity.SLOT_MODULATOR, relocator).m_41619_());
        tick(AnalyzerStationBlockEntity.PROCESS_TIME + 1);

        ItemStack done = analyzer.m_8020_(AnalyzerStationBlockEntity.SLOT_OUTPUT);
        // The seed written into the relocator is read back from the Exodus timer in the output,
        // and the relocator has been used up.
        assertEquals("98765432", ExodusTimerItem.getConfiguredSeed(done));
        assertTrue(analyzer.m_8020_(AnalyzerStationBlockEntity.SLOT_MODULATOR).m_41619_());
    }

    @Test
    void analyzerIdlesOnARelocatorNextToANonExodusTimer() {
        AnalyzerStationBlockEntity analyzer = place(ModBlocks.ANALYZER_STATION.get());
        charge(analyzer, 5000);
        ItemStack relocator = new ItemStack(ModItems.QUANTUM_RELOCATOR.get());
        QuantumRelocatorItem.encodeSeed(relocator, "11223344");
        // Same relocator setup as the Exodus case, but with a Logan timer in the timer slot.
        insert(analyzer, AnalyzerStationBlockEntity.SLOT_TIMER, new ItemStack(ModItems.LOGAN_TIMER.get()));
        insert(analyzer, AnalyzerStationBlockEntity.SLOT_MODULATOR, relocator);

        tick(20);
        // The pairing is rejected before work begins: no progress and no energy drawn over twenty
        // ticks.
        assertEquals(0, analyzer.getProgress());
        assertEquals(5000, analyzer.getEnergyStored());
        assertTrue(analyzer.m_8020_(AnalyzerStationBlockEntity.SLOT_OUTPUT).m_41619_());
    }

    @Test
    void researchTableTurnsFiveChipsIntoAnUpgrade() {
        ResearchTableBlockEntity table = place(ModBlocks.RESEARCH_TABLE.get());
        charge(table, 25_000);
        insert(table, ResearchTableBlockEntity.SLOT_INPUT, new ItemStack(ModItems.SLIDE_ENHANCEMENT_CHIP.get(), 5));
        // Two ticks are enough for the table to pick up the chips and enter PROCESSING.
        tick(2);
        assertEquals(ResearchTableBlockEntity.ResearchState.PROCESSING, table.getState());

        // After 600 more ticks the research has finished, left a reward in the output and used all
        // five chips.
        tick(600);
        assertEquals(ResearchTableBlockEntity.ResearchState.SUCCESS, table.getState());
        ItemStack reward = table.m_8020_(ResearchTableBlockEntity.SLOT_OUTPUT);
        assertFalse(reward.m_41619_());
        assertTrue(table.m_8020_(ResearchTableBlockEntity.SLOT_INPUT).m_41619_());
    }

    @Test
    void researchTableWaitsUntilItHoldsTheCost() {
        ResearchTableBlockEntity table = place(ModBlocks.RESEARCH_TABLE.get());
        charge(table, 7999); // two chips cost 8000
        insert(table, ResearchTableBlockEntity.SLOT_INPUT, new ItemStack(ModItems.SLIDE_ENHANCEMENT_CHIP.get(), 2));
        // One FE short of the cost, the table stays IDLE and keeps both chips, so it does not
        // start on part of the energy.
        tick(20);
        assertEquals(ResearchTableBlockEntity.ResearchState.IDLE, table.getState());
        assertEquals(2, table.m_8020_(ResearchTableBlockEntity.SLOT_INPUT).m_41613_());
    }

    @Test
    void recyclerBreaksAStuckTimerDown() {
        TimerRecyclerBlockEntity recycler = place(ModBlocks.TIMER_RECYCLER.get());
        charge(recycler, 8000);
        assertTrue(insert(recycler, TimerRecyclerBlockEntity.SLOT_INPUT, new ItemStack(ModItems.EGYPTIAN_TIMER_STUCK.get())).m_41619_());

        tick(202);
        assertTrue(items(recycler).getStackInSlot(TimerRecyclerBlockEntity.SLOT_INPUT).m_41619_());
        ItemStack got = items(recycler).getStackInSlot(TimerRecyclerBlockEntity.SLOT_OUTPUT);
        // A stuck timer gives 1-2 chips or one upgrade.
        boolean chips = got.m_41720_() == ModItems.SLIDE_ENHANCEMENT_CHIP.get() && got.m_41613_() >= 1 && got.m_41613_() <= 2;
        // The recycler's reward is random, so either outcome passes: a stack of one or two chips,
        // or exactly one item the resolver counts as an upgrade.
        assertTrue(chips || (got.m_41613_() == 1 && RecycleRecipeResolver.isUpgrade(got)), got.toString());
    }

    @Test
    void recyclerRefusesAPlainItemAndSpillsItsInputWhenBroken() {
        TimerRecyclerBlockEntity recycler = place(ModBlocks.TIMER_RECYCLER.get());
        ItemStack diamond = new ItemStack(Items.f_42415_);
        assertSame(diamond, insert(recycler, TimerRecyclerBlockEntity.SLOT_INPUT, diamond));
        // Without charging, the stuck Logan timer is accepted into the input slot but never
        // processed.
        insert(recycler, TimerRecyclerBlockEntity.SLOT_INPUT, new ItemStack(ModItems.LOGAN_TIMER_STUCK.get()));
        tick(5); // no energy: nothing happens

        // Replacing the block removes its block entity, as the next assertion checks, and that
        // removal spills the slots as item entities.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        assertEquals(null, level.m_7702_(pos));
        // drops() spawns one entity per slot; the empty output slot gives an empty one.
        List<ItemEntity> dropped = level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(2)).stream()
                .filter(e -> !e.m_32055_().m_41619_()).toList();
        // Only the non-empty item entities within the box grown around pos are counted, so the one
        // drop must be the unprocessed input.
        assertEquals(1, dropped.size());
        assertSame(ModItems.LOGAN_TIMER_STUCK.get(), dropped.get(0).m_32055_().m_41720_());
    }

    @Test
    void customizerWritesModelTintAndAppearanceIntoTheTimer() {
        TimerCustomizerBlockEntity customizer = place(ModBlocks.TIMER_CUSTOMIZER.get());
        assertTrue(insert(customizer, TimerCustomizerBlockEntity.SLOT_TIMER, new ItemStack(ModItems.CUSTOM_TIMER.get())).m_41619_());
        int model = CustomVortexVisuals.ModelVariant.CUSTOM_EGYPTIAN.ordinal();
        // Arguments are the model ordinal, 0, a tint of 0x7FFFFFFF, true and appearance 2.
        customizer.applySettings(model, 0, 0x7FFFFFFF, true, 2);

        ItemStack timer = customizer.m_8020_(TimerCustomizerBlockEntity.SLOT_TIMER);
        assertEquals(CustomVortexVisuals.ModelVariant.CUSTOM_EGYPTIAN, CustomTimerItem.getSelectedModelVariant(timer));
        // The texture variant comes back as CUSTOM_EGYPTIAN although the second argument was 0, so
        // the texture follows the chosen model here.
        assertEquals(CustomVortexVisuals.TextureVariant.CUSTOM_EGYPTIAN, CustomTimerItem.getSelectedTextureVariant(timer));
        // A tint above 0xFFFFFF comes back as 0xFFFFFF: the top byte of 0x7FFFFFFF does not
        // survive.
        assertEquals(0xFFFFFF, CustomTimerItem.getCustomTint(timer));
        assertEquals(2, CustomTimerItem.getTimerAppearance(timer).ordinal());
        assertFalse(customizer.isTrackingMode(), "no tracker upgrade, so no tracking");
    }

    @Test
    void customizerTakesOnlyCustomTimers() {
        TimerCustomizerBlockEntity customizer = place(ModBlocks.TIMER_CUSTOMIZER.get());
        ItemStack original = new ItemStack(ModItems.ORIGINAL_TIMER.get());
        // An original timer is handed back whole, and the customizer stays empty.
        assertSame(original, insert(customizer, TimerCustomizerBlockEntity.SLOT_TIMER, original));
        assertTrue(customizer.m_7983_());
    }


    /**
     * The seed goes into the timer's stored seeds, which the synchroniser checks against its
     * target seed.
     */
    ItemStack exodusHolding(String seed) {
        ItemStack timer = new ItemStack(ModItems.EXODUS_TIMER.get());
        ExodusTimerItem.addStoredSeed(timer, seed);
        return timer;
    }

    @Test
    void protoSynchronizerEncodesTheSeedIntoABlankRelocator() {
        // The seed is registered in the server's seed registry first, with a dimension and
        // position, before the synchroniser looks for it.
        DimensionSeedRegistry.get(host.server()).registerSeed("40404040", DimKeys.MOUSSON, new BlockPos(1, 70, 1));
        ProtoSynchronizerBlockEntity sync = place(ModBlocks.PROTO_SYNCHRONIZER.get());
        charge(sync, 10_000);
        insert(sync, ProtoSynchronizerBlockEntity.SLOT_EXODUS_TIMER, exodusHolding("40404040"));
        insert(sync, ProtoSynchronizerBlockEntity.SLOT_RELOCATOR_INPUT, new ItemStack(ModItems.QUANTUM_RELOCATOR.get()));
        sync.setTargetSeed("40404040");

        tick(ProtoSynchronizerBlockEntity.PROCESS_TIME + 1);
        ItemStack encoded = sync.m_8020_(ProtoSynchronizerBlockEntity.SLOT_RELOCATOR_OUTPUT);
        assertEquals("40404040", QuantumRelocatorItem.getEncodedSeed(encoded));
        assertTrue(sync.m_8020_(ProtoSynchronizerBlockEntity.SLOT_RELOCATOR_INPUT).m_41619_());
        // 10,000 minus 16 FE for each of PROCESS_TIME ticks, so the run costs 16 FE per working
        // tick and nothing for the extra tick.
        assertEquals(10_000 - 16 * ProtoSynchronizerBlockEntity.PROCESS_TIME, sync.getEnergyStored());
    }

    @Test
    void protoSynchronizerIgnoresASeedTheTimerDoesNotHold() {
        DimensionSeedRegistry.get(host.server()).registerSeed("50505050", DimKeys.MOUSSON, new BlockPos(1, 70, 1));
        ProtoSynchronizerBlockEntity sync = place(ModBlocks.PROTO_SYNCHRONIZER.get());
        charge(sync, 10_000);
        // The timer holds a different seed from the one registered and targeted.
        insert(sync, ProtoSynchronizerBlockEntity.SLOT_EXODUS_TIMER, exodusHolding("12121212"));
        insert(sync, ProtoSynchronizerBlockEntity.SLOT_RELOCATOR_INPUT, new ItemStack(ModItems.QUANTUM_RELOCATOR.get()));
        sync.setTargetSeed("50505050");

        tick(20);
        // No progress, no energy drawn and no output: the target must be among the timer's stored
        // seeds.
        assertEquals(0, sync.getProgress());
        assertEquals(10_000, sync.getEnergyStored());
        assertTrue(sync.m_8020_(ProtoSynchronizerBlockEntity.SLOT_RELOCATOR_OUTPUT).m_41619_());
    }

    @Test
    void quantumGateOpensAProtoVortexAheadOfItsFacing() {
        QuantumGatePrototypeBlockEntity gate = place(ModBlocks.QUANTUM_GATE_PROTOTYPE.get());
        // Distance 4 is what the search box below is built around.
        gate.setVortexDistance(4);
        // Half the triggers fail by design; each failure costs the charge and the pearls again.
        for (int i = 0; i < 20 && !out.contains("Vortex open!"); i++) {
            charge(gate, 15_000);
            gate.setEnderPearlStack(new ItemStack(Items.f_42584_, 3));
            run(() -> ModNetworking.CHANNEL.sendToServer(new QuantumGateTriggerPacket(pos)));
            assertTrue(gate.isTriggerActive());
            // The trigger is accepted at once and takes all three pearls before any ticks pass.
            assertTrue(gate.getEnderPearlStack().m_41619_());
            tick(120);
        }
        assertTrue(out.contains("Vortex open!"), out);
        assertTrue(gate.isOverheated());

        // The gate faces NORTH (its default state), so the vortex stands 4 blocks to the north.
        AABB ahead = new AABB(pos.m_123341_(), 60, pos.m_123343_() - 5, pos.m_123341_() + 1, 75, pos.m_123343_() - 3);
        List<VortexEntity> vortices = level.m_45976_(VortexEntity.class, ahead);
        assertEquals(1, vortices.size());
        assertTrue(vortices.get(0).isProtoVortex());
    }

    @Test
    void quantumGateWithoutPearlsRefusesTheTrigger() {
        QuantumGatePrototypeBlockEntity gate = place(ModBlocks.QUANTUM_GATE_PROTOTYPE.get());
        charge(gate, 15_000);
        // Two pearls, one short of the three needed.
        gate.setEnderPearlStack(new ItemStack(Items.f_42584_, 2));
        run(() -> ModNetworking.CHANNEL.sendToServer(new QuantumGateTriggerPacket(pos)));
        assertTrue(out.contains("Insert 3 Ender Pearls"), out);
        assertFalse(gate.isTriggerActive());
        // A refused trigger takes no pearls.
        assertEquals(2, gate.getEnderPearlStack().m_41613_());
    }

    @Test
    void markerLinkedInTheStationMarksAMob() {
        QuantumRecallStationBlockEntity station = place(ModBlocks.QUANTUM_RECALL_STATION.get());
        // Two markers go in so that one is still left in hand after marking uses one.
        station.setMarkerStack(new ItemStack(ModItems.QUANTUM_MARKER.get(), 2));
        // One tick links the station's marker to the station's own position.
        tick(1);
        ItemStack marker = station.getMarkerStack();
        assertTrue(QuantumMarkerItem.isLinkedToBlock(marker));
        assertEquals(pos, QuantumMarkerItem.getLinkedBlockPos(marker));

        LivingEntity pig = (LivingEntity) EntityType.f_20510_.m_20615_(level);
        pig.m_6034_(pos.m_123341_() + 6, 64, pos.m_123343_());
        level.m_7967_(pig);
        // The player gets a copy. The station's stack and the held stack count down separately,
        // and only the held one is checked.
        ItemStack inHand = marker.m_41777_();
        player.m_21008_(InteractionHand.MAIN_HAND, inHand);
        run(() -> inHand.m_41720_().m_6880_(inHand, player, pig, InteractionHand.MAIN_HAND));
        assertTrue(out.contains("Marked:"), out);
        assertTrue(station.hasMarkedEntity());
        // Marking the pig used one of the two markers.
        assertEquals(1, inHand.m_41613_());
    }

    @Test
    void recallStationBringsTheMarkedMobBack() {
        QuantumRecallStationBlockEntity station = place(ModBlocks.QUANTUM_RECALL_STATION.get());
        LivingEntity pig = (LivingEntity) EntityType.f_20510_.m_20615_(level);
        // The pig starts at (+40, +40) from the block, about 56.6 blocks away.
        pig.m_6034_(pos.m_123341_() + 40, 64, pos.m_123343_() + 40);
        level.m_7967_(pig);
        station.markEntity(pig);
        charge(station, 200_000);
        run(() -> ModNetworking.CHANNEL.sendToServer(new QuantumRecallTriggerPacket(pos)));

        tick(201);
        // All 200,000 FE charged is used by one recall.
        assertEquals(0, station.getEnergy());
        // Squared distance against 15 * 15 = 225, so the pig ends within 15 blocks of the
        // station's centre.
        assertTrue(pig.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5) < 15 * 15,
                "pig at " + pig.m_20182_());
        assertTrue(station.isOnCooldown(level));
    }

    @Test
    void recallStationShortOfEnergyIgnoresTheTrigger() {
        QuantumRecallStationBlockEntity station = place(ModBlocks.QUANTUM_RECALL_STATION.get());
        LivingEntity pig = (LivingEntity) EntityType.f_20510_.m_20615_(level);
        pig.m_6034_(pos.m_123341_() + 40, 64, pos.m_123343_());
        level.m_7967_(pig);
        station.markEntity(pig);
        // 150,000 FE is less than the 200,000 the successful recall used up.
        charge(station, 150_000);
        run(() -> ModNetworking.CHANNEL.sendToServer(new QuantumRecallTriggerPacket(pos)));

        tick(201);
        assertEquals(150_000, station.getEnergy());
        // The pig's x is unchanged to within 0.01, and no cooldown starts, so the trigger did
        // nothing.
        assertEquals(pos.m_123341_() + 40, pig.m_20185_(), 0.01);
        assertFalse(station.isOnCooldown(level));
    }

    @Test
    void protoSynchronizerKeepsItsProgressWhileOutOfEnergy() {
        DimensionSeedRegistry.get(host.server()).registerSeed("60606060", DimKeys.MOUSSON, new BlockPos(1, 70, 1));
        ProtoSynchronizerBlockEntity sync = place(ModBlocks.PROTO_SYNCHRONIZER.get());
        // 16 FE per tick times 100 pays for exactly 100 ticks of work.
        charge(sync, 16 * 100);
        insert(sync, ProtoSynchronizerBlockEntity.SLOT_EXODUS_TIMER, exodusHolding("60606060"));
        insert(sync, ProtoSynchronizerBlockEntity.SLOT_RELOCATOR_INPUT, new ItemStack(ModItems.QUANTUM_RELOCATOR.get()));
        sync.setTargetSeed("60606060");

        tick(120);
        // Twenty of the 120 ticks found no energy, and progress held at 100 rather than resetting.
        assertEquals(100, sync.getProgress());
        // Tops up exactly the remaining ticks' cost, then runs them plus one to finish.
        charge(sync, 16 * (ProtoSynchronizerBlockEntity.PROCESS_TIME - 100));
        tick(ProtoSynchronizerBlockEntity.PROCESS_TIME - 100 + 1);
        assertEquals("60606060", QuantumRelocatorItem.getEncodedSeed(sync.m_8020_(ProtoSynchronizerBlockEntity.SLOT_RELOCATOR_OUTPUT)));
    }

    @Test
    void workbenchBrokenFromEitherHalfInSurvivalReachesTheHarvest() {
        emptyInventory();
        for (int half = 0; half < 2; half++) {
            place(ModBlocks.TIMER_WORKBENCH.get());
            Block bench = ModBlocks.TIMER_WORKBENCH.get();
            // After this call the west neighbour also holds the bench block, so both halves exist
            // before the break.
            bench.m_6402_(level, pos, bench.m_49966_(), player, ItemStack.f_41583_);
            BlockPos ext = new BlockPos(pos.m_123341_() - 1, pos.m_123342_(), pos.m_123343_()); // facing NORTH: west
            assertSame(bench, level.m_8055_(ext).m_60734_());
            // The break reports true only when the broken half was still there for the harvest step.
            assertTrue(level.standinBreakBlock(player, half == 0 ? pos : ext));
            assertTrue(level.m_8055_(pos).m_60795_() && level.m_8055_(ext).m_60795_());
        }
    }

    @Test
    void workbenchKeepsTheTimersUpgradesThroughAPipeAndASave() {
        TimerWorkbenchBlockEntity bench = place(ModBlocks.TIMER_WORKBENCH.get());
        ItemStack timer = timerWithSlot(1);
        TimerUpgradeSlots.addUpgrade(timer, 1, 0, new UpgradeInstance(UpgradeType.OVERHEAT_COOLDOWN_REDUCER, UpgradeRarity.RARE, 90.0));
        insert(bench, TimerWorkbenchBlockEntity.SLOT_TIMER, timer);
        // Extracting the timer through the item handler yields nothing, and the timer stays in the
        // bench.
        assertTrue(items(bench).extractItem(TimerWorkbenchBlockEntity.SLOT_TIMER, 1, false).m_41619_());
        assertFalse(bench.getTimerStack().m_41619_());

        // A new bench entity is loaded from the original's saved data.
        TimerWorkbenchBlockEntity loaded = new TimerWorkbenchBlockEntity(pos, bench.m_58900_());
        loaded.m_142466_(bench.m_187482_());
        // Loaded from that data, buffer slot 5 shows the timer's installed reducer with its 90.0
        // value intact.
        assertSame(ModItems.OVERHEAT_COOLDOWN_REDUCER.get(), loaded.getUpgradeHandler().getStackInSlot(5).m_41720_());
        assertEquals(90.0, loaded.getUpgradeHandler().getStackInSlot(5).m_41783_().m_128459_("UpgradeValue"));
    }

    @Test
    void researchRunSavedMidwayEndsWithItsRewardAfterLoading() {
        ResearchTableBlockEntity table = place(ModBlocks.RESEARCH_TABLE.get());
        charge(table, 25_000);
        insert(table, ResearchTableBlockEntity.SLOT_INPUT, new ItemStack(ModItems.SLIDE_ENHANCEMENT_CHIP.get(), 5));
        tick(2);
        // A copy is built and given the level before its saved data is loaded.
        ResearchTableBlockEntity loaded = new ResearchTableBlockEntity(pos, table.m_58900_());
        loaded.m_142339_(level);
        loaded.m_142466_(table.m_187482_());

        // The copy was never put into the level, so host ticks would not reach it; its static tick
        // is called by hand 600 times instead.
        run(() -> {
            for (int i = 0; i < 600; i++) ResearchTableBlockEntity.tick(level, pos, loaded.m_58900_(), loaded);
        });
        assertEquals(ResearchTableBlockEntity.ResearchState.SUCCESS, loaded.getState());
        assertFalse(loaded.m_8020_(ResearchTableBlockEntity.SLOT_OUTPUT).m_41619_());
        assertTrue(loaded.m_8020_(ResearchTableBlockEntity.SLOT_INPUT).m_41619_());
    }

    @Test
    void expanderAndWorkbenchMenusCloseWhenThePlayerWalksAway() {
        for (Block block : new Block[] {ModBlocks.TIMER_SLOT_EXPANDER.get(), ModBlocks.TIMER_WORKBENCH.get()}) {
            BlockEntity be = place(block);
            // Opening goes through the network hook, so the server-side menu is set up as in play,
            // and its output is caught by run.
            run(() -> NetworkHooks.openScreen(player, (MenuProvider) be, pos));
            tick(1);
            assertNotSame(player.f_36095_, player.f_36096_, block + ": no menu");
            // The player is moved to 30 blocks south of the block. One tick later the machine's
            // menu must have closed on its own.
            player.teleportTo(level, pos.m_123341_() + 0.5, 64, pos.m_123343_() + 30.5, 180f, 0f);
            tick(1);
            assertSame(player.f_36095_, player.f_36096_, block + ": menu still open");
        }
    }
}
