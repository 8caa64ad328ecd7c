package com.melvelio.slidersmod.screen;

import com.melvelio.slidersmod.gui.EnergyBarRenderer;
import com.melvelio.slidersmod.gui.ProgressArrowRenderer;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.menu.AnalyzerStationMenu;
import com.melvelio.slidersmod.util.TimerUpgradeAnalyzer;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class AnalyzerStationScreen extends AbstractContainerScreen<AnalyzerStationMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("slidersmod", "textures/gui/analyzer_station.png");
    
    public AnalyzerStationScreen(AnalyzerStationMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        
        // Set texture dimensions
        this.f_97726_ = 176;
        // The background is 176x166, so the player inventory label sits at y = 166 - 92 = 74.
        this.f_97727_ = 166;
        
        // Inventory text positions
        this.f_97730_ = 8; // Player inventory label x
        this.f_97731_ = this.f_97727_ - 92; // Player inventory label y
    }
    
    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        // Title position
        this.f_97728_ = 8; // Title label x
        this.f_97729_ = 6; // Title label y
    }
    
    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, TEXTURE);
        
        // This centres the panel on screen. For example, a screen 400 wide gives x = (400 - 176) /
        // 2 = 112.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        
        // Draw the main GUI texture
        guiGraphics.m_280163_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_, 256, 256);
        
        // Draw the dynamic energy bar
        renderEnergyBar(guiGraphics, x, y);
        
        // Draw progress arrow
        renderProgress(guiGraphics, x, y);
        
        // Draw semi-transparent faint overlays for the input slots (timer left, alternating item right)
        renderInputOverlay(guiGraphics, x, y);
    }
    
    private void renderEnergyBar(GuiGraphics guiGraphics, int x, int y) {
        // Energy bar position
        int barX = x + 12;
        int barY = y + 18;
        
        int maxEnergy = this.f_97732_.getMaxEnergyStored();
        // A maximum of zero reports 0 instead of dividing by zero. For example, 2500 out of 10000
        // gives 25.
        int energyPercent = maxEnergy > 0 ? (this.f_97732_.getEnergyStored() * 100 / maxEnergy) : 0;
        
        EnergyBarRenderer.renderEnergyBar(guiGraphics, barX, barY, energyPercent);
    }
    
    private void renderProgress(GuiGraphics guiGraphics, int x, int y) {
        // Progress arrow position
        int arrowX = x + 101;
        int arrowY = y + 38;
        
        int progress = this.f_97732_.getProgress();
        int processTime = this.f_97732_.getProcessTime();
        // Math.max keeps the divisor at least 1 when processTime is 0. For example, progress 30
        // out of 200 gives 15.
        int progressPercent = (int)((float)progress * 100 / Math.max(processTime, 1));
        
        if (this.f_97732_.isAnalyzing()) {
            ProgressArrowRenderer.renderProgressArrow(guiGraphics, arrowX, arrowY, progressPercent);
        } else {
            // When not analyzing, the arrow is drawn empty whatever progress holds.
            ProgressArrowRenderer.renderProgressArrow(guiGraphics, arrowX, arrowY, 0);
        }
    }

    private void renderInputOverlay(GuiGraphics g, int x, int y) {
        // Alternate the second overlay item every second
        boolean showMod = (System.currentTimeMillis() / 1000L) % 2L == 0L;

        ItemStack timerStack = new ItemStack(ModItems.ORIGINAL_TIMER.get());
        ItemStack overlayStack;
        if (showMod) {
            overlayStack = new ItemStack(ModItems.PHASE_MODULATOR.get());
        } else {
            overlayStack = new ItemStack(ModItems.SINGLE_USE_CRYSTAL_BUFFER.get());
        }

        // Slot top-left positions for the 16x16 item icons
        int timerX = x + 44;
        int timerY = y + 34;
        int overlayX = x + 80;
        int overlayY = y + 34;

        RenderSystem.enableBlend();
        // Draw icons semi-transparent
        RenderSystem.setShaderColor(1f, 1f, 1f, 0.35f);
        // Render timer and second icon using vanilla API
        g.m_280203_(timerStack, timerX, timerY);
        g.m_280203_(overlayStack, overlayX, overlayY);
        // Reset color and blend state
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }
    
    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        super.m_280003_(guiGraphics, mouseX, mouseY);
        // The report of the timer in the timer slot (menu index 36), one line each, right of the panel.
        int lineY = this.f_97729_;
        for (Component line : TimerUpgradeAnalyzer.buildReport(this.f_97732_.f_38839_.get(36).m_7993_())) {
            guiGraphics.m_280614_(this.f_96547_, line, this.f_97726_ + 4, lineY, 0xFFFFFF, true);
            lineY += 10;
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        // m_280072_ runs after super's drawing, so its output lands on top of the slots and items.
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
