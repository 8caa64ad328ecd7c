/*
 * Draws the research table screen: a background texture, a faded chip item over the input slot, a
 * progress arrow, a coloured status line and an energy bar, each at a fixed offset from f_97735_
 * and f_97736_, with values read from the menu f_97732_ on every frame. m_88315_ calls m_280273_
 * first, then the inherited pass, then m_280072_, which adds an energy tooltip after the inherited
 * one. Label positions are set in m_7856_, but m_280003_ is overridden to draw nothing.
 */
package com.melvelio.slidersmod.screen;

import com.melvelio.slidersmod.gui.EnergyBarRenderer;
import com.melvelio.slidersmod.gui.ProgressArrowRenderer;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.menu.ResearchTableMenu;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class ResearchTableScreen extends AbstractContainerScreen<ResearchTableMenu> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("slidersmod", "textures/gui/research_table.png");

    /**
     * The texture is drawn as a 176 by 166 region of a 256 by 256 sheet.
     */
    private static final int GUI_W = 176;
    private static final int GUI_H = 166;

    public ResearchTableScreen(ResearchTableMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // UNE seule source de vérité
        this.f_97726_ = GUI_W;
        this.f_97727_ = GUI_H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Placer les labels comme le menu
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        // Placed relative to the height, so 166 minus 92 gives 74.
        this.f_97731_ = this.f_97727_ - 92;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Resets the shader colour so a translucent setting left by earlier drawing cannot fade
        // the background.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        guiGraphics.m_280163_(TEXTURE, this.f_97735_, this.f_97736_, 0f, 0f,
                this.f_97726_, this.f_97727_, 256, 256);

        // ---- Overlay transparent: Slide Enhancement Chip au-dessus du slot d'entrée
        renderInputOverlay(guiGraphics, this.f_97735_, this.f_97736_);

        // The maximum is at least 1 and the current value is clamped to 0..max, so the percentage
        // stays within 0..100; for example 30 of 120 gives 25.
        int maxProg = Math.max(this.f_97732_.getMaxProgress(), 1);
        int curProg = Mth.m_14045_(this.f_97732_.getProgress(), 0, maxProg);

        // % Progression
        int progress = (int) ((curProg * 100.0F) / maxProg);

        // Flèche: x GUI = 76 ; y GUI = 38
        ProgressArrowRenderer.renderProgressArrow(guiGraphics, this.f_97735_ + 76, this.f_97736_ + 38, progress);

        // Emplacement du texte d'état ( en GUI: x=67..119, y=59..73 )
        int sx = this.f_97735_ + 67;
        int sy = this.f_97736_ + 59;
        int sw = 52;
        int sh = 14;

        // Récupérer l'état depuis le menu (ordinal : 1=en cours, 2=succès, 3=échec, sinon en attente)
        int state = this.f_97732_.getStateOrdinal();

        String status;
        int color;
        if(state == 1){
            status = "Researching...";
            // Clignotement vert/blanc simple pour attirer l'attention
            long ticks = (this.f_96541_ != null && this.f_96541_.f_91073_ != null)
                    ? this.f_96541_.f_91073_.m_46467_()
                    : System.currentTimeMillis() / 50L;
            color = ((ticks / 10) % 2 == 0) ? 0x55FF55 : 0xFFFFFF;
        } else if (state == 2) {
            status = "Success !";
            color = 0x00FF00;
        } else if (state == 3) {
            status = "Research failed !";
            color = 0xFF5555;
        } else {
            status = "Pending...";
            color = 0xAAAAAA;
        }

        // Centres the text in the 52 by 14 box, taking text height as 9; Math.max keeps text wider
        // than the box pinned to its left edge.
        int tx = sx + Math.max(0, (sw - this.f_96547_.m_92895_(status))/2);
        int ty = sy + Math.max(0, (sh - 9)/2);

        guiGraphics.m_280056_(this.f_96547_, status, tx, ty, color, false);

        // Because eMax is forced to at least 1, the later eMax > 0 check always passes.
        int eMax = Math.max(this.f_97732_.getMaxEnergyStored(), 1);
        int eCur = Mth.m_14045_(this.f_97732_.getEnergyStored(), 0, eMax);
        int energyPercent = eMax > 0 ? (eCur * 100 / eMax) : 0;
        EnergyBarRenderer.renderEnergyBar(guiGraphics, this.f_97735_ + 12, this.f_97736_ + 18, energyPercent);
    }

    private void renderInputOverlay(GuiGraphics gg, int guiLeft, int guiTop) {
        // Slot d'entrée : position GUI (43,34)
        int inGuiX = guiLeft + 43;
        int inGuiY = guiTop  + 34;

        // Chip
        ItemStack chip = new ItemStack(ModItems.SLIDE_ENHANCEMENT_CHIP.get());

        // Rendu semi-transparent
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 0.35f);
        gg.m_280203_(chip, inGuiX, inGuiY);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Ne pas appeler super : aucun label par défaut n'est dessiné
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_280072_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // The inherited tooltip is kept, and the energy tooltip is added after it.
        super.m_280072_(guiGraphics, mouseX, mouseY);

        // Énergie (la zone existe déjà, on ajoute juste le tooltip)
        int x1 = this.f_97735_ + 12;
        int yTop = this.f_97736_ + 18;
        int yMax = this.f_97736_ + 68;

        // Vérifier si la souris est dans la zone de la barre
        if (mouseX >= x1 && mouseX <= x1 + 8 && mouseY >= yTop && mouseY <= yMax) {
            Component tooltip = Component.m_237113_(this.f_97732_.getEnergyStored() + " / " + this.f_97732_.getMaxEnergyStored() + " FE");
            guiGraphics.m_280557_(this.f_96547_, tooltip, mouseX, mouseY);
        }
    }
}
