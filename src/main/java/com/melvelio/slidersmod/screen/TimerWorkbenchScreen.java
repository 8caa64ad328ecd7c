/*
 * Client screen for the timer workbench menu. It draws a centred background, a progress arrow and
 * an energy bar from values read off the menu (f_97732_). When the menu's timer stack is not
 * empty, it also draws one row of slot frames per upgrade category and shows a faded hint item in
 * each empty upgrade-buffer slot. Its Apply button sends the workbench block position to the
 * server in a TimerWorkbenchApplyPacket.
 */
package com.melvelio.slidersmod.screen;

import com.melvelio.slidersmod.block.entity.TimerWorkbenchBlockEntity;
import com.melvelio.slidersmod.gui.EnergyBarRenderer;
import com.melvelio.slidersmod.gui.ProgressArrowRenderer;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.menu.TimerWorkbenchMenu;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.TimerWorkbenchApplyPacket;
import com.melvelio.slidersmod.util.TimerUpgradeSlots;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class TimerWorkbenchScreen extends AbstractContainerScreen<TimerWorkbenchMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("slidersmod", "textures/gui/timer_workbench.png");
    private static final ResourceLocation SLOT_TEXTURE = new ResourceLocation("slidersmod", "textures/gui/slot.png");
    /**
     * Y offset of each category row, spaced 25 apart, one per category index 0 to 5 walked by
     * renderSlots.
     */
    private static final int[] CATEGORY_Y = {13, 38, 63, 88, 113, 138};
    /**
     * X offset of each slot column, spaced 23 apart, which limits each row to five drawn slots.
     */
    private static final int[] SLOT_X = {125, 148, 171, 194, 217};
    /**
     * Moves the 22 by 22 frame up and left by 3 so that it surrounds the item drawn at the
     * unshifted position.
     */
    private static final int DECOR_OFFSET = -3;

    public TimerWorkbenchScreen(TimerWorkbenchMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // These 256 by 197 values are also the size m_7286_ uses to centre and blit the background
        // texture.
        this.f_97726_ = 256;
        this.f_97727_ = 197;
        this.f_97730_ = Integer.MAX_VALUE;
        this.f_97731_ = Integer.MAX_VALUE;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        int btnX = this.f_97735_ + 32;
        // Puts the button 32 right of f_97735_ and 98 below f_97736_.
        int btnY = this.f_97736_ + 73 + 25;
        // Builds a 60 by 20 button labelled Apply whose press calls sendApply.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Apply"), button -> this.sendApply())
                .m_252987_(btnX, btnY, 60, 20)
                .m_253136_());
    }

    private void sendApply() {
        // The packet carries only the block position taken from the menu.
        ModNetworking.CHANNEL.sendToServer(
                new TimerWorkbenchApplyPacket(this.f_97732_.getBlockPos()));
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        // Resets the tint to opaque white so a colour left over from earlier drawing does not tint
        // the background.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, TEXTURE);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Centres the panel, for example (480 - 256) / 2 = 112, and every later element is placed
        // relative to this x and y.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);
        renderProgress(guiGraphics, x, y);
        renderEnergy(guiGraphics, x, y);
        renderSlots(guiGraphics, x, y);
        RenderSystem.disableBlend();
    }

    private void renderProgress(GuiGraphics guiGraphics, int x, int y) {
        int arrowX = x + 71;
        int arrowY = y + 53;
        int state = this.f_97732_.getState();
        int percent = 0;
        // Analysis fills the first half of the arrow and work fills the second half, so WORKING
        // with progress 40 gives 50 + 40 * 50 / 100 = 70. Any other state shows 0.
        if (state == TimerWorkbenchBlockEntity.State.ANALYZING.ordinal()) {
            percent = this.f_97732_.getProgress() * 50 / 100;
        } else if (state == TimerWorkbenchBlockEntity.State.WORKING.ordinal()) {
            percent = 50 + this.f_97732_.getProgress() * 50 / 100;
        }
        // Caps the value at 100 in case progress goes above 100.
        percent = Math.min(100, percent);
        ProgressArrowRenderer.renderProgressArrow(guiGraphics, arrowX, arrowY, percent);
    }

    private void renderEnergy(GuiGraphics guiGraphics, int x, int y) {
        int barX = x + 12;
        int barY = y + 18;
        int energyMax = this.f_97732_.getMaxEnergy();
        // A maximum of 0 shows an empty bar instead of dividing by zero. Otherwise 2500 of 10000
        // gives 25, since multiplying before dividing keeps integer precision.
        int energyPercent = energyMax > 0 ? this.f_97732_.getEnergy() * 100 / energyMax : 0;
        EnergyBarRenderer.renderEnergyBar(guiGraphics, barX, barY, energyPercent);
    }

    private void renderSlots(GuiGraphics g, int left, int top) {
        ItemStack timer = this.f_97732_.getTimerStack();
        // With no timer, neither frames nor hints are drawn.
        if (timer.m_41619_()) return;
        TimerUpgradeSlots.initializeTimer(timer);
        for (int cat = 0; cat < 6; cat++) {
            int count = TimerUpgradeSlots.getSlotCount(timer, cat);
            // Stops at five columns even when the slot count is larger.
            for (int s = 0; s < count && s < SLOT_X.length; s++) {
                int px = SLOT_X[s], py = CATEGORY_Y[cat];
                g.m_280163_(SLOT_TEXTURE, left + px + DECOR_OFFSET, top + py + DECOR_OFFSET, 0, 0, 22, 22, 22, 22);
                // upgrade buffer holds 5 slots per category
                int bufferIndex = cat * 5 + s;
                ItemStack current = this.f_97732_.getBlockEntity().getUpgradeHandler().getStackInSlot(bufferIndex);
                // Hints appear only in empty slots and are drawn at 35 percent alpha. Opacity is
                // then restored so that later drawing is not faded.
                if (current.m_41619_()) {
                    ItemStack hint = getHintStack(cat, s, timer);
                    if (!hint.m_41619_()) {
                        RenderSystem.enableBlend();
                        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 0.35F);
                        g.m_280203_(hint, left + px, top + py);
                        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                        RenderSystem.disableBlend();
                    }
                }
            }
        }
    }

    /**
     * Maps each category to one fixed hint item. Category 4 instead picks a different item for
     * each slot position. An unknown category or slot gives an empty stack, which renderSlots
     * skips.
     */
    private ItemStack getHintStack(int cat, int slot, ItemStack timer) {
        return switch (cat) {
            case 0 -> new ItemStack(ModItems.OVERHEAT_PROBABILITY_REDUCER.get());
            case 1 -> new ItemStack(ModItems.OVERHEAT_COOLDOWN_REDUCER.get());
            case 2 -> new ItemStack(ModItems.TEMPORAL_STABILIZER.get());
            case 3 -> new ItemStack(ModItems.DIMENSIONAL_BUFFER.get());
            case 4 -> {
                ItemStack s = switch (slot) {
                    case 0 -> new ItemStack(ModItems.EGYPTIAN_TRACKER_UPGRADE.get());
                    case 1 -> new ItemStack(ModItems.EXODUS_SEED_UPGRADE.get());
                    case 2 -> new ItemStack(ModItems.DIMENSION_ANCHOR.get());
                    case 3 -> new ItemStack(ModItems.PORTAL_STABILITY_UPGRADE.get());
                    case 4 -> new ItemStack(ModItems.CRYSTAL_BUFFER.get());
                    default -> ItemStack.f_41583_;
                };
                yield s;
            }
            case 5 -> new ItemStack(ModItems.SPATIAL_ALIGNMENT_REGULATOR.get());
            default -> ItemStack.f_41583_;
        };
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // These three draw calls run in a fixed order, so m_280273_'s output lies under what the
        // super call draws, and m_280072_ draws last, on top.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
