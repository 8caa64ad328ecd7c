/*
 * Container screen that draws a 176x166 background, a progress arrow and an energy bar from the
 * menu's values, with a tooltip of the raw energy numbers when the cursor is over the bar.
 * Progress and energy are each turned into whole percentages before being passed to the shared
 * renderers.
 */
package com.melvelio.slidersmod.screen;

import com.melvelio.slidersmod.gui.EnergyBarRenderer;
import com.melvelio.slidersmod.gui.ProgressArrowRenderer;
import com.melvelio.slidersmod.menu.TimerRecyclerMenu;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

public class TimerRecyclerScreen extends AbstractContainerScreen<TimerRecyclerMenu> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("slidersmod", "textures/gui/timer_recycler.png");
    private static final int GUI_W = 176;
    private static final int GUI_H = 166;

    public TimerRecyclerScreen(TimerRecyclerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = GUI_W;
        this.f_97727_ = GUI_H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The title is at (8, 6), and the inventory label is 92 px above the bottom: 166 - 92 =
        // 74.
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = this.f_97727_ - 92;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // The shader colour is reset to opaque white so the background is not drawn with a tint
        // left by an earlier draw.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        g.m_280163_(TEXTURE, this.f_97735_, this.f_97736_, 0.0F, 0.0F, this.f_97726_, this.f_97727_, 256, 256);

        // The maximum is floored at 1 so the division cannot be by zero, and the current value is
        // clamped into 0..max; for example, 30 of 120 gives 25.
        int maxProg = Math.max(f_97732_.getMaxProgress(), 1);
        int curProg = Mth.m_14045_(f_97732_.getProgress(), 0, maxProg);
        int progress = (int)(curProg * 100.0F / maxProg);
        ProgressArrowRenderer.renderProgressArrow(g, this.f_97735_ + 73, this.f_97736_ + 37, progress);

        int eMax = Math.max(f_97732_.getMaxEnergyStored(), 1);
        // The integer percentage truncates; for example, 2500 of 10000 FE gives 25.
        int eCur = Mth.m_14045_(f_97732_.getEnergyStored(), 0, eMax);
        int energyPercent = eMax > 0 ? (eCur * 100) / eMax : 0;
        EnergyBarRenderer.renderEnergyBar(g, this.f_97735_ + 12, this.f_97736_ + 18, energyPercent);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // m_280072_ is called last so the tooltip is drawn over everything rendered before it.
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, delta);
        this.m_280072_(g, mouseX, mouseY);
    }

    @Override
    protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) {
        super.m_280072_(g, mouseX, mouseY);

        int x1 = this.f_97735_ + 12;
        int y1 = this.f_97736_ + 18;
        int y2 = this.f_97736_ + 68;
        // The hover box spans x+12..x+20 and y+18..y+68 inclusive, matching where the energy bar
        // is drawn. The tooltip shows raw values, such as "2500 / 10000 FE".
        if (mouseX >= x1 && mouseX <= x1 + 8 && mouseY >= y1 && mouseY <= y2) {
            Component tooltip = Component.m_237113_(
                    f_97732_.getEnergyStored() + " / " + f_97732_.getMaxEnergyStored() + " FE");
            g.m_280557_(this.f_96547_, tooltip, mouseX, mouseY);
        }
    }
}
