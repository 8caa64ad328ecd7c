/*
 * Container screen that draws its background from the analyzer_station texture, then a progress
 * arrow, an energy bar and faint ghost images of the two expected inputs. m_7286_ works out the
 * centred origin itself and passes it to renderProgress, renderEnergy and renderInputOverlay in
 * that order, so the ghost items are drawn last. Progress and energy are each turned into a 0-100
 * percentage before reaching the shared renderers.
 */
package com.melvelio.slidersmod.screen;

import com.melvelio.slidersmod.gui.EnergyBarRenderer;
import com.melvelio.slidersmod.gui.ProgressArrowRenderer;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.menu.TimerSlotExpanderMenu;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class TimerSlotExpanderScreen extends AbstractContainerScreen<TimerSlotExpanderMenu> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("slidersmod", "textures/gui/analyzer_station.png");

    public TimerSlotExpanderScreen(TimerSlotExpanderMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        this.f_97730_ = 8;
        // The inventory label sits 92 px above the bottom of the 166 px panel, at y 74.
        this.f_97731_ = this.f_97727_ - 92;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97728_ = 8;
        this.f_97729_ = 6;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, TEXTURE);

        // The origin is recomputed from the screen size; for example, with a width of 480 it is
        // (480 - 176) / 2 = 152.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // This draws the 176x166 region from the top-left of the texture.
        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);

        renderProgress(guiGraphics, x, y);

        renderEnergy(guiGraphics, x, y);

        renderInputOverlay(guiGraphics, x, y);
    }

    private void renderProgress(GuiGraphics guiGraphics, int x, int y) {
        int arrowX = x + 101;
        int arrowY = y + 38;

        // When not processing, the arrow is drawn empty at 0%.
        if (this.f_97732_.isProcessing()) {
            int scaledProgress = this.f_97732_.getScaledProgress();
            int max = this.f_97732_.getMaxProgress();
            // ProgressArrowRenderer expects 0-100, so scale progress to percent
            int progressPercent = (scaledProgress * 100) / max;
            // Progress above the maximum is capped; for example, 12 of 24 gives 50, while 30 of 24
            // would give 125 and is capped at 100.
            if (progressPercent > 100) progressPercent = 100;
            ProgressArrowRenderer.renderProgressArrow(guiGraphics, arrowX, arrowY, progressPercent);
        } else {
            ProgressArrowRenderer.renderProgressArrow(guiGraphics, arrowX, arrowY, 0);
        }
    }

    private void renderEnergy(GuiGraphics guiGraphics, int x, int y) {
        int barX = x + 12;
        int barY = y + 18;
        int energyMax = this.f_97732_.getMaxEnergy();
        // EnergyBarRenderer expects 0-100, so calculate percentage
        int energyPercent = energyMax > 0 ?
                (this.f_97732_.getEnergy() * 100) / energyMax :
                0;
        EnergyBarRenderer.renderEnergyBar(guiGraphics, barX, barY, energyPercent);
    }

    private void renderInputOverlay(GuiGraphics g, int x, int y) {
        // These stacks are created each frame only to be drawn as icons.
        ItemStack timer = new ItemStack(ModItems.ORIGINAL_TIMER.get());
        ItemStack upgrade = new ItemStack(ModItems.SLOT_EXPANSER_UPGRADE.get());

        // Blending has to be on for the 0.35 alpha below to make the icons translucent.
        RenderSystem.enableBlend();

        // Draw the expected input items as faint ghost items.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 0.35F);

        // The timer icon is drawn at panel offset (44, 34) and the upgrade icon at (80, 34).
        g.m_280203_(timer, x + 44, y + 34);
        g.m_280203_(upgrade, x + 80, y + 34);

        // Do not leave the shader tinted for the rest of the UI.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // Blending is turned back off to match the state it was in before this method.
        RenderSystem.disableBlend();
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // m_280072_ is called after super's m_88315_, so anything it draws lies on top.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
