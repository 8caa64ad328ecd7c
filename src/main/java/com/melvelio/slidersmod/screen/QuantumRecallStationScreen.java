/*
 * Draws the recall station's container screen: a background texture, a faded marker item over the
 * input slot, an energy bar, a state panel, a distance slider and a trigger button, each placed at
 * a fixed offset added to f_97735_ and f_97736_. Every value shown is read from the menu f_97732_
 * on each frame, so the screen's only state of its own is the slider drag flag. Slider press, drag
 * and release and any mouse-wheel movement all lead to sendDistanceUpdate, which clamps the
 * distance, writes it into the menu and sends a packet to the server. A left click on the button
 * sends a trigger packet only when the menu reports canTrigger.
 */
package com.melvelio.slidersmod.screen;

import com.melvelio.slidersmod.block.entity.QuantumRecallStationBlockEntity;
import com.melvelio.slidersmod.gui.EnergyBarRenderer;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.menu.QuantumRecallStationMenu;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.QuantumRecallSetDistancePacket;
import com.melvelio.slidersmod.network.QuantumRecallTriggerPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Écran du Quantum Recall Station
 * Utilise la même texture que le Quantum Gate (229x166)
 */
public class QuantumRecallStationScreen extends AbstractContainerScreen<QuantumRecallStationMenu> {
    
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("slidersmod", "textures/gui/quantum_gate_prototype.png");
    
    /**
     * These are copied into f_97726_ and f_97727_ in the constructor, and the background draw uses
     * those fields as the width and height of the region it copies from the texture.
     */
    private static final int GUI_WIDTH = 229;
    private static final int GUI_HEIGHT = 166;
    
    /**
     * The energy tooltip's hover test assumes the bar occupies an 8 by 50 area starting at this
     * offset.
     */
    private static final int ENERGY_BAR_X = 12;
    private static final int ENERGY_BAR_Y = 18;
    
    /**
     * The panel starts 5 pixels above its first line, and each line steps 10 pixels, so the at
     * most four lines (state, cooldown, expiry, entity) start at 5, 15, 25 and 35 and fit inside
     * the 60-pixel height.
     */
    private static final int STATE_TEXT_X = 90;
    private static final int STATE_TEXT_Y = 5;
    private static final int STATE_TEXT_WIDTH = 125;
    private static final int STATE_TEXT_HEIGHT = 60;
    
    /**
     * The track is SLIDER_X_MAX minus SLIDER_X_MIN, or 54 pixels, wide; that same width is used
     * for drawing and for turning a mouse x into a distance.
     */
    private static final int SLIDER_X_MIN = 55;
    private static final int SLIDER_X_MAX = 109;
    private static final int SLIDER_Y = 68;
    private static final int SLIDER_HEIGHT = 11;
    
    /**
     * The 1-pixel border is drawn outside this rectangle, while the hover and click tests use only
     * the inner 44 by 11 area.
     */
    private static final int BUTTON_X = 127;
    private static final int BUTTON_Y = 68;
    private static final int BUTTON_WIDTH = 44;
    private static final int BUTTON_HEIGHT = 11;
    
    /**
     * Set by a left press inside the track and cleared by a left release; while it is set, drag
     * events keep updating the distance even after the pointer leaves the track.
     */
    private boolean isDraggingSlider = false;
    
    public QuantumRecallStationScreen(QuantumRecallStationMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = GUI_WIDTH;
        this.f_97727_ = GUI_HEIGHT;
    }
    
    @Override
    protected void m_7856_() {
        // The label offsets are assigned after the inherited setup, so they replace whatever
        // values it set.
        super.m_7856_();
        // Labels par défaut repoussés hors de l'écran
        this.f_97728_ = -10000;
        this.f_97729_ = -10000;
        this.f_97730_ = -10000;
        this.f_97731_ = -10000;
    }
    
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background pass is called here before the inherited m_88315_, and m_280072_ runs
        // after both, so it comes last in each frame.
        m_7286_(guiGraphics, partialTick, mouseX, mouseY);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        m_280072_(guiGraphics, mouseX, mouseY);
    }
    
    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Order matters: the texture goes first and every later call paints over it, so the state
        // panel's filled rectangles hide the texture underneath them.
        guiGraphics.m_280218_(TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
        renderInputOverlay(guiGraphics, f_97735_, f_97736_);
        renderEnergyBar(guiGraphics, mouseX, mouseY);
        renderStateBox(guiGraphics);
        renderDistanceSlider(guiGraphics, mouseX, mouseY);
        renderTriggerButton(guiGraphics, mouseX, mouseY);
    }
    
    private void renderEnergyBar(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int barX = f_97735_ + ENERGY_BAR_X;
        int barY = f_97736_ + ENERGY_BAR_Y;
        
        int maxEnergy = f_97732_.getMaxEnergyStored();
        // Integer percentage that falls back to 0 when the maximum is 0, avoiding a division by
        // zero; for example 150000 of 1000000 gives 15.
        int energyPercent = maxEnergy > 0 ? (f_97732_.getEnergyStored() * 100 / maxEnergy) : 0;
        
        EnergyBarRenderer.renderEnergyBar(guiGraphics, barX, barY, energyPercent);
        
        // Half-open bounds: the left and top edges count as inside, the right and bottom edges do
        // not.
        if (mouseX >= barX && mouseX < barX + 8 && mouseY >= barY && mouseY < barY + 50) {
            int energy = f_97732_.getEnergyStored();
            m_257404_(Component.m_237113_(energy + " / " + maxEnergy + " FE"));
        }
    }
    
    private void renderStateBox(GuiGraphics guiGraphics) {
        QuantumRecallStationBlockEntity be = f_97732_.getBlockEntity();
        // With no block entity nothing at all is drawn for the panel, not even its background.
        if (be == null) return;
        
        int textX = f_97735_ + STATE_TEXT_X;
        int textY = f_97736_ + STATE_TEXT_Y;
        
        guiGraphics.m_280509_(textX, textY, textX + STATE_TEXT_WIDTH, textY + STATE_TEXT_HEIGHT, 0xFF1A1A1A);
        // The inner rectangle is inset by 1 on every side, which leaves a 1-pixel frame of the
        // outer colour.
        guiGraphics.m_280509_(textX + 1, textY + 1, textX + STATE_TEXT_WIDTH - 1, textY + STATE_TEXT_HEIGHT - 1, 0xFF000000);
        
        int lineY = textY + 5;
        
        // État
        guiGraphics.m_280488_(this.f_96547_, "State: " + (f_97732_.canTrigger() ? "Ready" : "Waiting"), textX + 5, lineY, 0xFFFFFFFF);
        lineY += 10;
        
        // Cooldown
        int cooldownTicks = f_97732_.getCooldownTicks();
        // A nonzero cooldown is shown as minutes and seconds; for example 1300 ticks is 65 seconds
        // and reads "01:05".
        if (cooldownTicks > 0) {
            String cooldownText = formatTicks(cooldownTicks);
            guiGraphics.m_280488_(this.f_96547_, "Cooldown: " + cooldownText, textX + 5, lineY, 0xFFFF6B6B);
            lineY += 10;
        } else {
            guiGraphics.m_280488_(this.f_96547_, "Cooldown: Ready", textX + 5, lineY, 0xFF6BFF6B);
            lineY += 10;
        }
        
        // Marque
        int remaining = f_97732_.getMarkRemainingTicks();
        if (f_97732_.hasMarkedEntity()) {
            guiGraphics.m_280488_(this.f_96547_, "Expires in: " + formatTicks(remaining), textX + 5, lineY, 0xFFFFFF00);
            lineY += 10;
            // The entity line is read from the block entity rather than the menu, which relies on
            // the early return having ruled out null.
            String markedEntity = be.getMarkedEntityInfo();
            guiGraphics.m_280488_(this.f_96547_, markedEntity, textX + 5, lineY, 0xFFFFFFFF);
        } else {
            guiGraphics.m_280488_(this.f_96547_, "No entity marked", textX + 5, lineY, 0xFFFF6B6B);
        }
    }
    
    private void renderDistanceSlider(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int sliderX = f_97735_ + SLIDER_X_MIN;
        int sliderY = f_97736_ + SLIDER_Y;
        int sliderWidth = SLIDER_X_MAX - SLIDER_X_MIN;
        
        // Fond du slider simple
        guiGraphics.m_280509_(sliderX, sliderY, sliderX + sliderWidth, sliderY + SLIDER_HEIGHT, 0xFF333333);
        
        // Curseur simple
        int distance = f_97732_.getVortexDistance();
        int minDist = QuantumRecallStationBlockEntity.getMinDistance();
        int maxDist = QuantumRecallStationBlockEntity.getMaxDistance();
        // Maps the distance to a 0..1 ratio over the min..max range; the thumb's left edge travels
        // over sliderWidth minus 4 pixels so the 4-pixel thumb stays within the track. With a
        // ratio of 0.5 the thumb starts 25 pixels in, since 0.5 times 50 is 25.
        float ratio = (float)(distance - minDist) / (maxDist - minDist);
        int thumbX = (int)(sliderX + ratio * (sliderWidth - 4));
        
        guiGraphics.m_280509_(thumbX, sliderY, thumbX + 4, sliderY + SLIDER_HEIGHT, 0xFF00FF00);
        
        // Tooltip
        if (mouseX >= sliderX && mouseX < sliderX + sliderWidth && 
            mouseY >= sliderY && mouseY < sliderY + SLIDER_HEIGHT) {
            m_257404_(Component.m_237113_("Distance: " + distance + " blocks"));
        }
    }
    
    private void renderTriggerButton(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int buttonX = f_97735_ + BUTTON_X;
        int buttonY = f_97736_ + BUTTON_Y;
        
        boolean canTrigger = f_97732_.canTrigger();
        int buttonColor = canTrigger ? 0xFF6BFF6B : 0xFF666666;
        
        // Bouton simple sans effet 3D : bordure d'abord, puis le fond par-dessus
        guiGraphics.m_280509_(buttonX - 1, buttonY - 1, buttonX + BUTTON_WIDTH + 1, buttonY + BUTTON_HEIGHT + 1, 0xFF888888);
        guiGraphics.m_280509_(buttonX, buttonY, buttonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT, buttonColor);
        
        int textColor = canTrigger ? 0xFFFF0000 : 0xFF999999;
        // Centres the label by starting half the button's width minus half the text's measured
        // width from the left edge.
        int textX = buttonX + BUTTON_WIDTH / 2 - f_96547_.m_92895_("Trigger") / 2;
        guiGraphics.m_280488_(this.f_96547_, "Trigger", textX, buttonY + 2, textColor);
        
        if (mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH && 
            mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT) {
            if (canTrigger) {
                m_257404_(Component.m_237113_("Click to trigger recall"));
            } else {
                m_257404_(Component.m_237113_("Requires: mark + 200k FE + no cooldown"));
            }
        }
    }
    
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scroll) {
        // Any wheel movement anywhere on the screen changes the distance by exactly one per event,
        // and a scroll value of 0 counts as a step down; clamping is left to sendDistanceUpdate,
        // and returning true consumes the event.
        int currentDistance = f_97732_.getVortexDistance();
        int newDistance = currentDistance + (scroll > 0 ? 1 : -1);
        sendDistanceUpdate(newDistance);
        return true;
    }
    
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int sliderX = f_97735_ + SLIDER_X_MIN;
        int sliderY = f_97736_ + SLIDER_Y;
        int sliderWidth = SLIDER_X_MAX - SLIDER_X_MIN;
        
        // The slider is tested before the button and only the left button (0) counts; anything
        // else falls through to the inherited handler.
        if (mouseX >= sliderX && mouseX < sliderX + sliderWidth &&
            mouseY >= sliderY && mouseY < sliderY + SLIDER_HEIGHT && button == 0) {
            isDraggingSlider = true;
            // Applying the position on press makes a single click jump the distance without
            // needing a drag.
            updateSliderFromMouse(mouseX);
            return true;
        }
        
        int buttonX = f_97735_ + BUTTON_X;
        int buttonY = f_97736_ + BUTTON_Y;
        
        if (mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH &&
            mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT && button == 0) {
            // A click on a disabled button still returns true, so it is consumed without sending
            // anything.
            if (f_97732_.canTrigger()) {
                // The packet carries the block position so the server can tell which station to
                // trigger; afterwards m_6915_ is called on the client player when one exists.
                ModNetworking.CHANNEL.sendToServer(new QuantumRecallTriggerPacket(f_97732_.getBlockPos()));
                if (Minecraft.m_91087_().f_91074_ != null) {
                    Minecraft.m_91087_().f_91074_.m_6915_();
                }
            }
            return true;
        }
        
        return super.m_6375_(mouseX, mouseY, button);
    }
    
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (isDraggingSlider && button == 0) {
            isDraggingSlider = false;
            // The release applies the pointer's final position once more before the drag ends.
            updateSliderFromMouse(mouseX);
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }
    
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDraggingSlider && button == 0) {
            updateSliderFromMouse(mouseX);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }
    
    private void updateSliderFromMouse(double mouseX) {
        int sliderX = f_97735_ + SLIDER_X_MIN;
        int sliderWidth = SLIDER_X_MAX - SLIDER_X_MIN;
        
        // The ratio is clamped to 0..1, so a pointer beyond either end pins the distance to min or
        // max; a pointer 27 pixels into the 54-pixel track gives 0.5.
        double ratio = Math.max(0, Math.min(1, (mouseX - sliderX) / sliderWidth));
        
        int minDist = QuantumRecallStationBlockEntity.getMinDistance();
        int maxDist = QuantumRecallStationBlockEntity.getMaxDistance();
        // The int cast truncates, so the maximum is reached only when the ratio is exactly 1.
        int newDistance = minDist + (int)(ratio * (maxDist - minDist));
        
        sendDistanceUpdate(newDistance);
    }
    
    private void sendDistanceUpdate(int distance) {
        // Every distance change goes through here: it is clamped, written into the menu right away
        // so the next frame draws the new value, then sent to the server with the block position.
        distance = Math.max(QuantumRecallStationBlockEntity.getMinDistance(), 
                           Math.min(QuantumRecallStationBlockEntity.getMaxDistance(), distance));
        f_97732_.setVortexDistance(distance);
        ModNetworking.CHANNEL.sendToServer(new QuantumRecallSetDistancePacket(f_97732_.getBlockPos(), distance));
    }
    
    private String formatTicks(int ticks) {
        // Uses 20 ticks per second; 7250 ticks is 362 seconds and reads "06:02". Minutes are not
        // capped, so they can grow beyond two digits.
        int seconds = ticks / 20;
        int m = seconds / 60;
        int s = seconds % 60;
        return String.format("%02d:%02d", m, s);
    }

    // Aperçu transparent du Quantum Marker au-dessus du slot d'entrée
    private void renderInputOverlay(GuiGraphics g, int x, int y) {
        // A fresh stack is built on every frame.
        ItemStack marker = new ItemStack(ModItems.QUANTUM_MARKER.get());
        RenderSystem.enableBlend();
        // A shader alpha of 0.35 with blending makes the item translucent; both are reset
        // afterwards so later drawing is not faded.
        RenderSystem.setShaderColor(1f, 1f, 1f, 0.35f);
        g.m_280203_(marker, x + 32, y + 31);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }
}
