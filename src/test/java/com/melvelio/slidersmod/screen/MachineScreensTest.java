/*
 * Opens each machine's screen by placing its block at a fresh spot, right-clicking it and ticking
 * once, then asserts that a container screen opened and renders. Tests then act on the screen with
 * button clicks, typing, slider moves and raw mouse or key events. After a tick they read the
 * result back from the block entity at the same position or from the chat output. The analyzer and
 * customizer tests fill a slot of the block entity before opening, so the screen works on that
 * content. nextSlot is never reset in this class, so positions keep advancing across all tests,
 * including those that call reset() in a loop.
 */
package com.melvelio.slidersmod.screen;

import static com.melvelio.slidersmod.client.ClientTestKit.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melvelio.slidersmod.block.entity.AnalyzerStationBlockEntity;
import com.melvelio.slidersmod.block.entity.ProtoSynchronizerBlockEntity;
import com.melvelio.slidersmod.block.entity.QuantumGatePrototypeBlockEntity;
import com.melvelio.slidersmod.block.entity.QuantumRecallStationBlockEntity;
import com.melvelio.slidersmod.block.entity.TimerCustomizerBlockEntity;
import com.melvelio.slidersmod.block.entity.TimerWorkbenchBlockEntity;
import com.melvelio.slidersmod.init.ModBlocks;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.util.TimerUpgradeSlots;
import com.melvelio.slidersmod.util.UpgradeInstance;
import com.melvelio.slidersmod.util.UpgradeRarity;
import com.melvelio.slidersmod.util.UpgradeType;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each machine's menu opens its screen on the client (right-click on the block), the
 * screen renders, and its buttons/fields send their packets to the block entity. The Analyzer
 * Station's screen shows the report of the timer in its timer slot.
 */
class MachineScreensTest {
    /**
     * Counts the machines placed during the whole class run; spot() turns the count into a grid
     * offset.
     */
    private static int nextSlot;

    @BeforeEach
    void setUp() {
        reset();
    }

    /** A fresh spot near the player, so every machine gets its own block. */
    private static BlockPos spot() {
        BlockPos base = player().m_20183_();
        int i = nextSlot++;
        // Three columns two blocks apart start 2 blocks along +x, and rows two blocks apart start
        // 3 blocks back along z: i=0 gives (+2, -3) and i=4 gives (4%3=1 so +4, 4/3=1 so -1). The
        // y stays at the player's own height.
        return new BlockPos(base.m_123341_() + 2 + (i % 3) * 2, base.m_123342_(), base.m_123343_() - 3 + (i / 3) * 2);
    }

    private static Screen open(Block block, BlockPos pos) {
        place(block, pos);
        useOn(pos);
        // The tick after the right-click gives the menu time to open before screen() is read.
        tick(1);
        Screen screen = screen();
        assertNotNull(screen, "no screen opened for " + block);
        assertInstanceOf(AbstractContainerScreen.class, screen);
        // standinRender must return a graphics frame; the analyzer test reads drawn text from the
        // same kind of frame.
        GuiGraphics frame = screen.standinRender();
        assertNotNull(frame);
        return screen;
    }

    @Test
    void passiveMachinesOpenTheirScreens() {
        // Each row pairs a block with the screen class its right-click must open, and the loop
        // casts both entries back.
        Object[][] machines = {
                {ModBlocks.TIMER_SLOT_EXPANDER.get(), TimerSlotExpanderScreen.class},
                {ModBlocks.ANALYZER_STATION.get(), AnalyzerStationScreen.class},
                {ModBlocks.RESEARCH_TABLE.get(), ResearchTableScreen.class},
                {ModBlocks.TIMER_RECYCLER.get(), TimerRecyclerScreen.class},
        };
        for (Object[] m : machines) {
            // reset() runs for every machine, but nextSlot still advances, so each machine gets
            // its own position.
            reset();
            Screen screen = open((Block) m[0], spot());
            assertInstanceOf((Class<?>) m[1], screen);
            tick(2); // container ticks run with the screen open
            // Closing the screen directly must leave screen() null.
            screen.m_7379_();
            assertNull(screen());
        }
    }

    @Test
    void clickOnTheExtensionHalfOpensTheMachine() {
        for (Block block : new Block[] {ModBlocks.TIMER_WORKBENCH.get(), ModBlocks.RESEARCH_TABLE.get()}) {
            reset();
            BlockPos pos = spot();
            place(block, pos);
            Level level = player().m_9236_();
            // The placement step runs with the player and an empty stack, so the block to the west
            // holds the extension that the click below targets.
            block.m_6402_(level, pos, level.m_8055_(pos), player(), ItemStack.f_41583_);
            useOn(pos.m_121945_(Direction.WEST)); // the extension of a machine facing north
            tick(1);
            // Any screen counts here; its class is not checked.
            assertNotNull(screen(), "no screen opened from the extension of " + block);
        }
    }

    @Test
    void analyzerScreenShowsTheReportOfTheTimerInItsSlot() {
        BlockPos pos = spot();
        place(ModBlocks.ANALYZER_STATION.get(), pos);
        ItemStack timer = new ItemStack(ModItems.ORIGINAL_TIMER.get());
        TimerUpgradeSlots.addSlotToCategory(timer, 0);
        // Category 0 gets one slot, and an EPIC overheat reducer at 20 goes into its first
        // position, index 0, which the report lists as Slot 1 with 20% and EPIC.
        TimerUpgradeSlots.addUpgrade(timer, 0, 0, new UpgradeInstance(UpgradeType.OVERHEAT_PROBABILITY_REDUCER, UpgradeRarity.EPIC, 20));
        ((AnalyzerStationBlockEntity) player().m_9236_().m_7702_(pos)).getItemHandler().setStackInSlot(0, timer);
        // All text lines drawn in one render are joined with newlines and searched as one string.
        String drawn = String.join("\n", open(ModBlocks.ANALYZER_STATION.get(), pos).standinRender().standinDrawnText());
        // An original timer reports dimension tier 1 of 5.
        assertTrue(drawn.contains("Dimension Tier: 1/5"), drawn);
        assertTrue(drawn.contains("[Overheat Prob.] Slot 1: Overheat Probability (20%, EPIC)"), drawn);
    }

    @Test
    void workbenchApplyButtonRequestsTheApply() {
        BlockPos pos = spot();
        Screen screen = open(ModBlocks.TIMER_WORKBENCH.get(), pos);
        assertInstanceOf(TimerWorkbenchScreen.class, screen);
        TimerWorkbenchBlockEntity be = (TimerWorkbenchBlockEntity) player().m_9236_().m_7702_(pos);
        // The flag starts false on a fresh workbench, so a true value after the click can only
        // come from Apply.
        assertFalse(be.isApplyRequested());
        assertTrue(screen.standinClick("Apply"));
        tick(1);
        assertTrue(be.isApplyRequested(), "the apply request reached the block entity");
    }

    @Test
    void customizerButtonsWriteIntoTheInsertedTimer() {
        BlockPos pos = spot();
        place(ModBlocks.TIMER_CUSTOMIZER.get(), pos);
        TimerCustomizerBlockEntity be = (TimerCustomizerBlockEntity) player().m_9236_().m_7702_(pos);
        // A custom timer goes into the timer slot before the screen opens, so the customizer
        // buttons have a timer to write into.
        be.m_6836_(TimerCustomizerBlockEntity.SLOT_TIMER, new ItemStack(ModItems.CUSTOM_TIMER.get()));
        Screen screen = open(ModBlocks.TIMER_CUSTOMIZER.get(), pos);
        assertInstanceOf(TimerCustomizerScreen.class, screen);

        ItemStack timer = be.m_8020_(TimerCustomizerBlockEntity.SLOT_TIMER);
        // The appearance is compared by ordinal; the stack is fetched from the slot again after
        // the tick instead of reusing the earlier reference.
        int before = CustomTimerItem.getTimerAppearance(timer).ordinal();
        assertTrue(screen.standinClick(">"));
        tick(1);
        int after = CustomTimerItem.getTimerAppearance(be.m_8020_(TimerCustomizerBlockEntity.SLOT_TIMER)).ordinal();
        assertNotEquals(before, after, "the appearance moved on");

        assertTrue(screen.standinSlide("R", 1.0));
        tick(1);
        // Slider R at 1.0 must set the whole red byte: masking the tint with 0xFF0000 keeps bits
        // 16 to 23, which must all be 1.
        assertEquals(0xFF0000, be.getTint() & 0xFF0000, "red channel at full");
    }

    @Test
    void protoSynchronizerSeedFieldChecksThenSends() {
        BlockPos pos = spot();
        Screen screen = open(ModBlocks.PROTO_SYNCHRONIZER.get(), pos);
        assertInstanceOf(ProtoSynchronizerScreen.class, screen);

        assertTrue(screen.standinType(0, "123"));
        screen.m_7933_(257, 0, 0); // Enter
        tick(1);
        // Three digits fail the exactly-8 check.
        assertTrue(output().contains("Seed must be exactly 8 digits!"), output());

        screen.standinType(0, "ab12"); // letters are filtered out as typed
        assertEquals("12", screen.standinEditBoxes().get(0).m_94155_());

        // Eight digits pass the client check, so Enter now sends the seed instead of showing the
        // length message.
        screen.standinType(0, "12345678");
        screen.m_7933_(257, 0, 0);
        tick(1);
        // No Exodus timer inserted: the server refuses the seed.
        assertTrue(output().contains("Seed not stored in the inserted Exodus timer."), "the seed packet reached the server: " + output());
    }

    @Test
    void protoSynchronizerShiftClickPutsABlankRelocatorInItsInput() {
        BlockPos pos = spot();
        open(ModBlocks.PROTO_SYNCHRONIZER.get(), pos);
        ProtoSynchronizerBlockEntity be = (ProtoSynchronizerBlockEntity) player().m_9236_().m_7702_(pos);
        player().m_150109_().m_6836_(0, new ItemStack(ModItems.QUANTUM_RELOCATOR.get()));
        // The shift-click must send the relocator to the relocator input, not to the Exodus timer
        // slot, which stays empty.
        player().f_36096_.m_7648_(player(), 27); // hotbar slot 0
        assertTrue(be.m_8020_(ProtoSynchronizerBlockEntity.SLOT_EXODUS_TIMER).m_41619_());
        assertSame(ModItems.QUANTUM_RELOCATOR.get(), be.m_8020_(ProtoSynchronizerBlockEntity.SLOT_RELOCATOR_INPUT).m_41720_());
    }

    @Test
    void quantumGateDistanceSliderAndTrigger() {
        BlockPos pos = spot();
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) open(ModBlocks.QUANTUM_GATE_PROTOTYPE.get(), pos);
        assertInstanceOf(QuantumGatePrototypeScreen.class, screen);
        QuantumGatePrototypeBlockEntity be = (QuantumGatePrototypeBlockEntity) player().m_9236_().m_7702_(pos);

        // The test assumes a 229 by 166 panel and centers it to find the panel's corner; for
        // example, a screen 427 wide gives left = (427 - 229) / 2 = 99.
        int left = (screen.f_96543_ - 229) / 2;
        int top = (screen.f_96544_ - 166) / 2;
        // press on the distance slider (x 55..109, y 68..79 in the panel), drag past its right end, release
        assertTrue(screen.m_6375_(left + 100, top + 72, 0));
        screen.m_7979_(left + 115, top + 72, 0, 15, 0);
        screen.m_6348_(left + 115, top + 72, 0);
        tick(1);
        assertEquals(QuantumGatePrototypeBlockEntity.getMaxDistance(), be.getVortexDistance());

        // A press and release at x 55, the slider's left end, gives the minimum distance without
        // any drag.
        screen.m_6375_(left + 55, top + 72, 0);
        screen.m_6348_(left + 55, top + 72, 0);
        tick(1);
        assertEquals(QuantumGatePrototypeBlockEntity.getMinDistance(), be.getVortexDistance());

        // No power and no pearls: the trigger button takes the click but sends nothing.
        assertTrue(screen.standinClick("Trigger"));
        tick(1);
        // assertSame requires the very same screen object to still be shown.
        assertSame(screen, screen(), "the screen stays open when the gate cannot trigger");
    }

    @Test
    void recallStationDistanceSlider() {
        BlockPos pos = spot();
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) open(ModBlocks.QUANTUM_RECALL_STATION.get(), pos);
        assertInstanceOf(QuantumRecallStationScreen.class, screen);
        BlockEntity raw = player().m_9236_().m_7702_(pos);
        QuantumRecallStationBlockEntity be = (QuantumRecallStationBlockEntity) raw;

        // The recall station uses the same panel size and slider position as the gate screen.
        int left = (screen.f_96543_ - 229) / 2;
        int top = (screen.f_96544_ - 166) / 2;
        screen.m_6375_(left + 100, top + 72, 0);
        screen.m_7979_(left + 115, top + 72, 0, 15, 0);
        screen.m_6348_(left + 115, top + 72, 0);
        tick(1);
        // Here the distance after dragging past the right end is checked against the literal value
        // 10.
        assertEquals(10, be.getVortexDistance());
        assertTrue(screen.standinClick("Trigger"));
        tick(1);
        assertSame(screen, screen(), "no mark, no power: the recall is not triggered");
    }
}
