package com.melvelio.slidersmod.screen;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.gui.EnergyBarRenderer;
import com.melvelio.slidersmod.gui.ProgressArrowRenderer;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.menu.ProtoSynchronizerMenu;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.ProtoSynchronizerSeedPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class ProtoSynchronizerScreen extends AbstractContainerScreen<ProtoSynchronizerMenu> {
    
    private static final ResourceLocation TEXTURE = 
        new ResourceLocation("slidersmod", "textures/gui/proto_synchronizer.png");
    
    private EditBox seedInputField;
    
    public ProtoSynchronizerScreen(ProtoSynchronizerMenu menu, Inventory inventory, Component component) {
        super(menu, inventory, component);
    }
    
    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        
        // Remonter le titre
        this.f_97729_ = Math.max(4, this.f_97729_ - 2);
        
        // Create seed input field
        this.seedInputField = new EditBox(this.f_96547_, x + 80, y + 61, 70, 14, Component.m_237113_("Seed"));
        this.seedInputField.m_94199_(8);
        // Together with the 8-character limit above, this admits only digits, so sendSeedToServer
        // only has to check the length.
        this.seedInputField.m_94153_(s -> s.matches("[0-9]*")); // Only numbers
        this.seedInputField.m_257771_(Component.m_237113_("Seed"));
        this.seedInputField.m_94144_(""); // Start empty - user must enter their own seed
        this.seedInputField.m_94182_(true);
        this.seedInputField.m_94202_(0xFFFFFF);
        this.seedInputField.m_94205_(0xA0A0A0);
        this.m_142416_(this.seedInputField);
    }
    
    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, TEXTURE);
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        
        // Dessiner le fond principal
        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);
        
        // Dessiner les items transparents sur les slots d'entrée
        renderInputOverlay(guiGraphics, x, y);
        
        // Dessiner la flèche de progression
        renderProgressArrow(guiGraphics, x, y);
        
        // Dessiner la barre d'énergie
        renderEnergyBar(guiGraphics, x, y);
    }
    
    /**
     * Affiche la flèche de progression
     */
    private void renderProgressArrow(GuiGraphics guiGraphics, int x, int y) {
    int arrowX = x + 73;
    int arrowY = y + 38;
        
        if (this.f_97732_.isProcessing()) {
            int progressScaled = this.f_97732_.getScaledProgress();
            
            ProgressArrowRenderer.renderProgressArrow(guiGraphics, arrowX, arrowY, progressScaled);
        } else {
            // Flèche vide quand pas de progression
            ProgressArrowRenderer.renderProgressArrow(guiGraphics, arrowX, arrowY, 0);
        }
    }
    
    /**
     * Affiche la barre d'énergie
     */
    private void renderEnergyBar(GuiGraphics guiGraphics, int x, int y) {
        int barX = x + 12;  // Position x relative au GUI
        int barY = y + 18;  // Position y relative au GUI
        
        int energyMax = this.f_97732_.getMaxEnergy();
        // Integer percent: 2500 of 10000 gives 25. A zero maximum shows 0 instead of dividing by
        // zero.
        int energyPercent = energyMax > 0 ? (this.f_97732_.getEnergy() * 100 / energyMax) : 0;
        
        EnergyBarRenderer.renderEnergyBar(guiGraphics, barX, barY, energyPercent);
    }
    
    /**
     * Dessine les items transparents correspondants dans les deux slots d'entrée.
     */
    private void renderInputOverlay(GuiGraphics g, int x, int y) {
        // items sources
        ItemStack exodus = new ItemStack(ModItems.EXODUS_TIMER.get());
        ItemStack relocator = new ItemStack(ModItems.QUANTUM_RELOCATOR.get());
    RenderSystem.enableBlend();
    RenderSystem.setShaderColor(1f, 1f, 1f, 0.35f);
    g.m_280203_(exodus, x + 43, y + 16);
    g.m_280203_(relocator, x + 43, y + 52);
    // The shader colour and blend are reset so that later drawing, such as the arrow and energy
    // bar, is not left at 35% alpha.
    RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    RenderSystem.disableBlend();
    }
    
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        // Tooltips are drawn after the superclass so they appear over slots and widgets.
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
    
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Handle escape key
        if (keyCode == 256) { // GLFW_KEY_ESCAPE
            this.m_7379_();
            return true;
        }
        
        // Handle seed input field
        if (seedInputField != null && seedInputField.m_93696_()) {
            // While the field has focus, Enter submits the seed, and the field takes all other keys
            // so they never reach the container's own handling.
            if (keyCode == 257) { // GLFW_KEY_ENTER
                sendSeedToServer();
                return true;
            }
            seedInputField.m_7933_(keyCode, scanCode, modifiers);
            return true;
        }
        
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
    
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (seedInputField.m_93696_()) {
            return seedInputField.m_5534_(codePoint, modifiers);
        }
        return super.m_5534_(codePoint, modifiers);
    }
    
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (seedInputField != null && seedInputField.m_6375_(mouseX, mouseY, button)) {
            this.m_7522_(seedInputField);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
    
    private void sendSeedToServer() {
        String seed = seedInputField.m_94155_();
        // A blank field is ignored silently. Any other length besides 8 gets a message, and only
        // if a player is present to receive it.
        if (seed.isEmpty()) {
            return; // Don't send empty seeds, but don't clear the field either
        }
        
        // Validate seed is exactly 8 digits
        if (seed.length() != 8) {
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.m_5661_(
                    Component.m_237113_("Seed must be exactly 8 digits!")
                        .m_130940_(ChatFormatting.RED), 
                    true
                );
            }
            return;
        }
        
        // Send the seed to the server
        ModNetworking.CHANNEL.sendToServer(
            new ProtoSynchronizerSeedPacket(this.f_97732_.getBlockPos(), seed)
        );
        
        // The screen stays open after sending, so the same field can be resubmitted.
        SlidersMod.LOGGER.info("Sent seed {} to server for Proto-Synchronizer at {}", seed, this.f_97732_.getBlockPos());
        // Don't close the screen automatically - let the user continue using the editor
    }
    
    @Override
    protected void m_280072_(GuiGraphics guiGraphics, int x, int y) {
        super.m_280072_(guiGraphics, x, y);
        
        // Tooltip pour la barre d'énergie
        int leftPos = (this.f_96543_ - this.f_97726_) / 2;
        int topPos = (this.f_96544_ - this.f_97727_) / 2;
        
        // Vérifier si la souris est sur la barre d'énergie
        if (x >= leftPos + 12 && x <= leftPos + 20 && y >= topPos + 18 && y <= topPos + 68) {
            guiGraphics.m_280557_(this.f_96547_, 
                Component.m_237113_(this.f_97732_.getEnergy() + " / " + this.f_97732_.getMaxEnergy() + " FE"), 
                x, y);
        }
    }
    
}
