/*
 * Checks client-facing item behaviour on a Host booted once for the whole class: tooltip text, the
 * durability-style bar, and a crafting recipe that has to keep the timer's tag. The tooltip helper
 * gathers an item's tooltip lines into one string. The bar tests set tag values relative to the
 * current world time, so the numbers come out the same on every run.
 */
package com.melvelio.slidersmod.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.util.TimerUpgradeSlots;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.standin.Host;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Upgrade items, NBT-keeping crafting and bar/tooltips. */
class ItemInfoAndCraftingTest {
    /**
     * One Host is shared by every test in the class and is booted once, before the first test.
     */
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.boot();
    }

    /**
     * Collects the tooltip lines for the stack in the player's level and joins their text with
     * newlines, so each test can search the whole tooltip with contains.
     */
    static String tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.m_41720_().m_7373_(stack, host.player().m_9236_(), lines, TooltipFlag.f_256752_);
        StringBuilder text = new StringBuilder();
        lines.forEach(c -> text.append(c.getString()).append('\n'));
        return text.toString();
    }

    @Test
    void advancedCrystalBufferShowsItsRolledValue() {
        ItemStack buffer = new ItemStack(ModItems.ADVANCED_CRYSTAL_BUFFER.get());
        // An UpgradeValue of 0.8 has to appear in the tooltip as the multiplier "x0.8".
        buffer.m_41784_().m_128347_("UpgradeValue", 0.8);
        assertTrue(tooltip(buffer).contains("Timer damaged time x0.8"), tooltip(buffer));
    }

    @Test
    void upgradingALoganTimerKeepsItsData() {
        ItemStack logan = new ItemStack(ModItems.LOGAN_TIMER.get());
        logan.m_41784_().m_128356_("ConfiguredTime", 600L);
        TimerUpgradeSlots.initializeTimer(logan);
        ItemStack chip = new ItemStack(ModItems.SLIDE_ENHANCEMENT_CHIP.get());
        // The empty stack fills the four corner cells of the 3×3 grid.
        ItemStack none = ItemStack.f_41583_;
        ItemStack result = host.server().standinRecipes()
                .standinCraft(host.player(), List.of(none, chip, none, chip, logan, chip, none, chip, none));
        assertSame(ModItems.UPGRADED_LOGAN_TIMER_TIER1.get(), result.m_41720_());
        // The crafted tier 1 timer must carry a tag equal to the source timer's, including its
        // configured time and its initialised upgrade slots.
        assertEquals(logan.m_41783_(), result.m_41783_());
    }

    @Test
    void tier3BarEmptiesAndTurnsYellowAsTheRunGoesOn() {
        Item tier3 = ModItems.UPGRADED_LOGAN_TIMER_TIER3.get();
        ItemStack timer = new ItemStack(tier3);
        // An inactive, unconfigured tier 3 timer shows no bar, and its colour is green.
        assertFalse(tier3.m_142522_(timer));
        assertEquals(0x00FF00, tier3.m_142159_(timer));

        long now = Minecraft.m_91087_().f_91073_.m_46467_();
        CompoundTag tag = timer.m_41784_();
        tag.m_128356_("ConfiguredTime", 60L);
        tag.m_128379_("IsActive", true);
        // The timer was activated 40 × 20 = 800 ticks ago, so 20 of its 60 seconds remain.
        tag.m_128356_("ActivationTime", now - 40 * 20);
        assertTrue(tier3.m_142522_(timer));
        // With a third of the run left, the bar width is expected to be 4 and the colour turns
        // yellow.
        assertEquals(4, tier3.m_142158_(timer)); // 20 of 60 s left
        assertEquals(0xFFFF00, tier3.m_142159_(timer));

        // The overheat flag takes priority over the progress colour and turns the bar red.
        tag.m_128379_("IsOverheated", true);
        assertEquals(0xFF0000, tier3.m_142159_(timer));
        assertTrue(tooltip(new ItemStack(ModItems.ORIGINAL_TIMER.get())).contains("Not configured"));
    }

    @Test
    void damagedTimerTooltipsFollowTheSwingWindow() {
        long now = host.player().m_9236_().m_46467_();
        // Both damaged kinds are checked against the same window.
        for (Item item : List.of(ModItems.EGYPTIAN_TIMER_DAMAGED.get(), ModItems.EXODUS_TIMER_DAMAGED.get())) {
            ItemStack timer = new ItemStack(item);
            timer.m_41784_().m_128356_("RemainingTime", 1200L);
            // 1200 − 1150 leaves 50 ticks, which falls inside the final window, so the tooltip
            // announces an active vortex window.
            timer.m_41784_().m_128356_("ActivationTime", now - 1150); // 50 ticks left: a swing opens
            assertTrue(tooltip(timer).contains("VORTEX WINDOW ACTIVE"), tooltip(timer));
            // 1200 − 1300 gives −100, so the timer has expired and the window line must be absent.
            timer.m_41784_().m_128356_("ActivationTime", now - 1300); // expired: a swing does not
            assertFalse(tooltip(timer).contains("VORTEX WINDOW ACTIVE"), tooltip(timer));
        }
    }
}
