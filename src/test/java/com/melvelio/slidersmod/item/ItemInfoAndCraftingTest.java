package com.melvelio.slidersmod.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.init.ModRecipeSerializers;
import com.melvelio.slidersmod.recipe.PreserveNbtShapedRecipe;
import com.melvelio.slidersmod.util.TimerUpgradeSlots;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.standin.Host;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Upgrade items, NBT-keeping crafting and bar/tooltips (J24-J26). */
class ItemInfoAndCraftingTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.boot();
    }

    static String tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.m_41720_().m_7373_(stack, host.player().m_9236_(), lines, TooltipFlag.f_256752_);
        StringBuilder text = new StringBuilder();
        lines.forEach(c -> text.append(c.getString()).append('\n'));
        return text.toString();
    }

    @Test
    void j24AdvancedCrystalBufferShowsItsRolledValue() {
        ItemStack buffer = new ItemStack(ModItems.ADVANCED_CRYSTAL_BUFFER.get());
        buffer.m_41784_().m_128347_("UpgradeValue", 0.8);
        assertTrue(tooltip(buffer).contains("Timer damaged time x0.8"), tooltip(buffer));
    }

    /** A 3x3 grid as the crafting table holds it. */
    static CraftingContainer grid(ItemStack... stacks) {
        return new CraftingContainer() {
            public int m_39347_() { return 3; }
            public int m_39346_() { return 3; }
            public int m_6643_() { return 9; }
            public boolean m_7983_() { return false; }
            public ItemStack m_8020_(int slot) { return slot < stacks.length ? stacks[slot] : ItemStack.f_41583_; }
            public ItemStack m_7407_(int slot, int amount) { return ItemStack.f_41583_; }
            public ItemStack m_8016_(int slot) { return ItemStack.f_41583_; }
            public void m_6836_(int slot, ItemStack stack) { stacks[slot] = stack; }
            public void m_6596_() { }
            public boolean m_6542_(Player player) { return true; }
            public void m_6211_() { }
        };
    }

    @Test
    void j25UpgradingALoganTimerKeepsItsData() throws Exception {
        String path = "data/slidersmod/recipes/upgraded_logan_timer_tier1.json";
        JsonObject json;
        try (Reader r = new InputStreamReader(getClass().getClassLoader().getResourceAsStream(path), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(r).getAsJsonObject();
        }
        ResourceLocation id = new ResourceLocation(json.get("type").getAsString());
        assertSame(ModRecipeSerializers.PRESERVE_NBT_SHAPED.get(), net.minecraftforge.registries.ForgeRegistries.RECIPE_SERIALIZERS.getValue(id));
        PreserveNbtShapedRecipe recipe = ModRecipeSerializers.PRESERVE_NBT_SHAPED.get()
                .m_6729_(new ResourceLocation("slidersmod", "upgraded_logan_timer_tier1"), json);

        ItemStack logan = new ItemStack(ModItems.LOGAN_TIMER.get());
        logan.m_41784_().m_128356_("ConfiguredTime", 600L);
        TimerUpgradeSlots.initializeTimer(logan);
        ItemStack chip = new ItemStack(ModItems.SLIDE_ENHANCEMENT_CHIP.get());
        CraftingContainer good = grid(ItemStack.f_41583_, chip, ItemStack.f_41583_, chip, logan, chip, ItemStack.f_41583_, chip, ItemStack.f_41583_);
        Level level = host.player().m_9236_();
        assertTrue(recipe.m_5818_(good, level));
        ItemStack result = recipe.m_5874_(good, null);
        assertSame(ModItems.UPGRADED_LOGAN_TIMER_TIER1.get(), result.m_41720_());
        assertEquals(logan.m_41783_(), result.m_41783_());

        CraftingContainer wrong = grid(ItemStack.f_41583_, chip, ItemStack.f_41583_, chip, new ItemStack(ModItems.ORIGINAL_TIMER.get()), chip);
        assertFalse(recipe.m_5818_(wrong, level));
    }

    @Test
    void j26Tier3BarEmptiesAndTurnsYellowAsTheRunGoesOn() {
        Item tier3 = ModItems.UPGRADED_LOGAN_TIMER_TIER3.get();
        ItemStack timer = new ItemStack(tier3);
        assertFalse(tier3.m_142522_(timer));
        assertEquals(0x00FF00, tier3.m_142159_(timer));

        long now = Minecraft.m_91087_().f_91073_.m_46467_();
        CompoundTag tag = timer.m_41784_();
        tag.m_128356_("ConfiguredTime", 60L);
        tag.m_128379_("IsActive", true);
        tag.m_128356_("ActivationTime", now - 40 * 20);
        assertTrue(tier3.m_142522_(timer));
        assertEquals(4, tier3.m_142158_(timer)); // 20 of 60 s left
        assertEquals(0xFFFF00, tier3.m_142159_(timer));

        tag.m_128379_("IsOverheated", true);
        assertEquals(0xFF0000, tier3.m_142159_(timer));
        assertTrue(tooltip(new ItemStack(ModItems.ORIGINAL_TIMER.get())).contains("Not configured"));
    }
}
