/*
 * Draws the quantum gate prototype's container screen and turns mouse input into packets for the
 * server. Each background pass paints the texture, a faded input item hint, the energy bar, a
 * state panel, a distance slider and a trigger button, all placed by the constants below relative
 * to f_97735_ and f_97736_, with the panels reading live values from f_97732_. Scrolling, clicking
 * or dragging the slider all end in sendDistanceUpdate, which clamps the distance, writes it into
 * f_97732_ at once and sends it to the server. A left click on an enabled trigger button sends a
 * trigger packet and closes the screen. isDraggingSlider links a press on the slider to the drag
 * and release events after it.
 */
package com.melvelio.slidersmod.screen;

import com.melvelio.slidersmod.block.entity.QuantumGatePrototypeBlockEntity;
import com.melvelio.slidersmod.gui.EnergyBarRenderer;
import com.melvelio.slidersmod.menu.QuantumGatePrototypeMenu;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.QuantumGateSetDistancePacket;
import com.melvelio.slidersmod.network.QuantumGateTriggerPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class QuantumGatePrototypeScreen extends AbstractContainerScreen<QuantumGatePrototypeMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("slidersmod", "textures/gui/quantum_gate_prototype.png");
    private static final int GUI_WIDTH = 229;  // Width of the actual GUI background texture
    private static final int GUI_HEIGHT = 166; // Height of the actual GUI background texture

    // Slot position
    private static final int SLOT_X = 33;
    private static final int SLOT_Y = 32;

    // Energy bar position
    private static final int ENERGY_BAR_X = 12;
    private static final int ENERGY_BAR_Y = 18;

    // State text area (right side)
    private static final int STATE_TEXT_X = 90;
    private static final int STATE_TEXT_Y = 5;
    private static final int STATE_TEXT_WIDTH = 125;
    private static final int STATE_TEXT_HEIGHT = 60;

    // Distance slider (bottom, left part)
    private static final int SLIDER_X_MIN = 55;
    /**
     * SLIDER_X_MAX - SLIDER_X_MIN gives a 54-pixel track; like every position constant here, these
     * are offsets from f_97735_ and f_97736_, not screen coordinates.
     */
    private static final int SLIDER_X_MAX = 109;
    private static final int SLIDER_Y = 68;
    private static final int SLIDER_HEIGHT = 11;

    // Trigger button (bottom, right part)
    private static final int BUTTON_X = 127;
    private static final int BUTTON_Y = 68;
    private static final int BUTTON_WIDTH = 44;
    private static final int BUTTON_HEIGHT = 11;

    /**
     * Set only by a left press inside the slider track and cleared by the left release, so a drag
     * that starts anywhere else never moves the distance.
     */
    private boolean isDraggingSlider = false;

    public QuantumGatePrototypeScreen(QuantumGatePrototypeMenu menu, Inventory playerInventory, Component component) {
        super(menu, playerInventory, component);
        // The background blit reads f_97726_ and f_97727_ as its width and height, so these must
        // match the texture size.
        this.f_97726_ = GUI_WIDTH;
        this.f_97727_ = GUI_HEIGHT;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Move default labels off-screen
        this.f_97728_ = -10000;
        this.f_97729_ = -10000;
        this.f_97730_ = -10000;
        this.f_97731_ = -10000;
    }

    /**
     * Order matters because each later draw paints over the earlier ones: the texture goes first,
     * then the panels on top of it.
     */
    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Draw background
        guiGraphics.m_280218_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);

        // Faint ghost of the expected input item
        renderInputOverlay(guiGraphics, this.f_97735_, this.f_97736_);

        // Draw energy bar
        renderEnergyBar(guiGraphics, mouseX, mouseY);

        // Render state text on the largest black rectangle (right side)
        renderStateText(guiGraphics);

        // Render distance slider
        renderDistanceSlider(guiGraphics, mouseX, mouseY);

        // Render trigger button
        renderTriggerButton(guiGraphics, mouseX, mouseY);
    }

    private void renderEnergyBar(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int barX = f_97735_ + ENERGY_BAR_X;
        int barY = f_97736_ + ENERGY_BAR_Y;

        // Calculate energy percentage
        int energyMax = f_97732_.getMaxEnergyStored();
        // Integer percent, truncated: 7500 of 15000 FE gives 750000 / 15000 = 50. A zero maximum
        // yields 0 instead of dividing by zero.
        int energyPercent = energyMax > 0 ? (f_97732_.getEnergyStored() * 100) / energyMax : 0;

        // Use shared energy bar renderer
        EnergyBarRenderer.renderEnergyBar(guiGraphics, barX, barY, energyPercent);

        // Render tooltip if hovering
        if (mouseX >= barX && mouseX < barX + 8 && mouseY >= barY && mouseY < barY + 50) {
            // The hover box is a fixed 8 by 50 pixels from the bar origin and is not taken from
            // EnergyBarRenderer.
            int energy = f_97732_.getEnergyStored();
            int maxEnergy = f_97732_.getMaxEnergyStored();
            this.m_257404_(Component.m_237113_(energy + " / " + maxEnergy + " FE"));
        }
    }

    private void renderSlotBackground(GuiGraphics guiGraphics) {
        int slotX = this.f_97735_ + SLOT_X;   // 33
        int slotY = this.f_97736_ + SLOT_Y;    // 32

        // Render Ender Pearl if present
        ItemStack enderPearls = f_97732_.getEnderPearlStack();
        if (!enderPearls.m_41619_()) {
            // Render item at +1,+1
            guiGraphics.m_280480_(enderPearls, slotX + 1, slotY + 1);
            guiGraphics.m_280370_(this.f_96547_, enderPearls, slotX + 1, slotY + 1);
        }
    }

    private void renderStateText(GuiGraphics guiGraphics) {
        int textX = this.f_97735_ + STATE_TEXT_X;
        int textY = this.f_97736_ + STATE_TEXT_Y;

        // Draw border around state text
        guiGraphics.m_280509_(textX, textY, textX + STATE_TEXT_WIDTH, textY + STATE_TEXT_HEIGHT, 0xFF1A1A1A);
        // Inset by one pixel on every side, so only a 1-pixel ring of the darker grey fill stays
        // visible as a border.
        guiGraphics.m_280509_(textX + 1, textY + 1, textX + STATE_TEXT_WIDTH - 1, textY + STATE_TEXT_HEIGHT - 1, 0xFF000000);

        // Render system state
        String stateText = f_97732_.getStateText();
        int stateColor = 0xFFFFFFFF; // White default

        // Overheated wins over charging; when neither is true the text stays white.
        if (f_97732_.isOverheated()) {
            stateColor = 0xFFFF6B6B; // Red for overheated
        } else if (f_97732_.isCharging()) {
            stateColor = 0xFF6BFF6B; // Green for charging
        }

        guiGraphics.m_280488_(this.f_96547_, "State: " + stateText, textX + 5, textY + 5, stateColor);

        // Render timer (exploration, warmup or cooldown)
        int lineY = textY + 20;
        // At most one timer line is shown, with priority exploration, then warmup while charging,
        // then cooldown.
        int explorationSeconds = f_97732_.getExplorationSecondsRemaining();
        if (explorationSeconds > 0) {
            guiGraphics.m_280488_(this.f_96547_, "Exploration: " + formatSeconds(explorationSeconds), textX + 5, lineY, 0xFF6BF7FF);
            lineY += 10;
        } else if (f_97732_.isCharging()) {
            // Show warmup countdown when charging but not exploring
            int seconds = (int) Math.ceil(f_97732_.getTriggerCooldownTicks() / 20.0);
            // Ticks are rounded up at 20 per second, so 21 ticks show 2s, 20 ticks show 1s and
            // only 0 ticks shows 0s.
            guiGraphics.m_280488_(this.f_96547_, "Warmup: " + seconds + "s", textX + 5, lineY, 0xFF6BFF6B);
            lineY += 10;
        } else if (f_97732_.getCooldownSecondsRemaining() > 0) {
            guiGraphics.m_280488_(this.f_96547_, "Cooldown: " + formatSeconds(f_97732_.getCooldownSecondsRemaining()), textX + 5, lineY, 0xFFFF6B6B);
            lineY += 10;
        }

        // Render energy
        String energyText = f_97732_.getEnergyStored() + " / " + f_97732_.getMaxEnergyStored() + " FE";
        // Every line below advances lineY by 10 pixels; with no timer line, this energy line moves
        // up into the timer's slot at textY + 20.
        guiGraphics.m_280488_(this.f_96547_, energyText, textX + 5, lineY, 0xFFFFFF00);
        lineY += 10;

        // Render ender pearls
        ItemStack enderPearls = f_97732_.getEnderPearlStack();
        String pearlText = "Pearls: " + enderPearls.m_41613_();
        guiGraphics.m_280488_(this.f_96547_, pearlText, textX + 5, lineY, 0xFFFFFFFF);
        lineY += 10;

        // Render distance
        String distText = "Distance: " + f_97732_.getVortexDistance() + " blocks";
        guiGraphics.m_280488_(this.f_96547_, distText, textX + 5, lineY, 0xFFFFFFFF);
    }

    /**
     * Values outside the block entity's min and max are pinned to the nearest bound before use.
     * Setting the value locally lets the slider and panel show it on the next frame, before the
     * server answers. One packet is sent per call, even when the clamped value has not changed, so
     * a drag sends one per drag event.
     */
    private void sendDistanceUpdate(int distance) {
        // Clamp distance to min/max range
        int clampedDistance = Math.max(
            QuantumGatePrototypeBlockEntity.getMinDistance(),
            Math.min(QuantumGatePrototypeBlockEntity.getMaxDistance(), distance)
        );
        // Update locally for instant UI feedback
        f_97732_.setVortexDistance(clampedDistance);
        // Send to server
        ModNetworking.CHANNEL.sendToServer(new QuantumGateSetDistancePacket(
            f_97732_.getBlockEntity().m_58899_(),
            clampedDistance
        ));
    }

    private void renderDistanceSlider(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int sliderX = this.f_97735_ + SLIDER_X_MIN;
        int sliderY = this.f_97736_ + SLIDER_Y;

        int sliderWidth = SLIDER_X_MAX - SLIDER_X_MIN;

        // Draw slider background
        guiGraphics.m_280509_(sliderX, sliderY, sliderX + sliderWidth, sliderY + SLIDER_HEIGHT, 0xFF333333);

        // Calculate thumb position
        int distance = f_97732_.getVortexDistance();
        int minDist = QuantumGatePrototypeBlockEntity.getMinDistance();
        int maxDist = QuantumGatePrototypeBlockEntity.getMaxDistance();
        // Maps the distance to 0..1; with min 10 and max 110, a distance of 60 gives 0.5.
        float progress = (float) (distance - minDist) / (maxDist - minDist);
        // The thumb is 4 pixels wide, so it travels over 54 - 4 = 50 pixels and stays inside the
        // track at both ends; 0.5 puts it at sliderX + 25.
        int thumbX = (int) (sliderX + progress * (sliderWidth - 4));

        // Draw green thumb
        guiGraphics.m_280509_(thumbX, sliderY, thumbX + 4, sliderY + SLIDER_HEIGHT, 0xFF00FF00);

        // Show tooltip on hover
        if (mouseX >= sliderX && mouseX < sliderX + sliderWidth &&
            mouseY >= sliderY && mouseY < sliderY + SLIDER_HEIGHT) {
            this.m_257404_(Component.m_237113_("Distance: " + distance + " blocks"));
        }
    }

    private void renderTriggerButton(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int buttonX = this.f_97735_ + BUTTON_X;
        int buttonY = this.f_97736_ + BUTTON_Y;

        // Read once so the colour, the text and the tooltip all agree within one frame.
        boolean canTrigger = f_97732_.canTrigger();

        // Bright outline so it's not invisible
        guiGraphics.m_280509_(buttonX - 1, buttonY - 1, buttonX + BUTTON_WIDTH + 1, buttonY + BUTTON_HEIGHT + 1, 0xFF888888);

        // Draw button background inside the outline
        int bgColor = canTrigger ? 0xFF6BFF6B : 0xFF666666;
        guiGraphics.m_280509_(buttonX, buttonY, buttonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT, bgColor);

        // Draw "Trigger" text
        int textColor = canTrigger ? 0xFFFF0000 : 0xFF999999; // Bright red when enabled
        int textWidth = this.f_96547_.m_92895_("Trigger");
        // Centres the label: with a 36-pixel text width it starts at buttonX + 22 - 18 = buttonX +
        // 4.
        int textX = buttonX + (BUTTON_WIDTH / 2) - (textWidth / 2);
        guiGraphics.m_280488_(this.f_96547_, "Trigger", textX, buttonY + 2, textColor);

        // Show tooltip on hover
        if (mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH &&
            mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT) {
            if (canTrigger) {
                this.m_257404_(Component.m_237113_("Click to trigger vortex"));
            } else {
                this.m_257404_(Component.m_237113_("Requires: 15,000 FE + 3 Ender Pearls"));
            }
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scroll) {
        // Allow scrolling anywhere on screen to adjust distance
        int currentDistance = f_97732_.getVortexDistance();
        // Each scroll event moves the distance by one block, whatever the scroll amount; a
        // positive value raises it and anything else lowers it.
        int newDistance = currentDistance + (scroll > 0 ? 1 : -1);
        sendDistanceUpdate(newDistance);
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Check slider
        int sliderX = this.f_97735_ + SLIDER_X_MIN;
        int sliderY = this.f_97736_ + SLIDER_Y;
        int sliderWidth = SLIDER_X_MAX - SLIDER_X_MIN;

        // Only the left button starts a drag. Returning true keeps the press from reaching the
        // parent handler.
        if (mouseX >= sliderX && mouseX < sliderX + sliderWidth &&
            mouseY >= sliderY && mouseY < sliderY + SLIDER_HEIGHT &&
            button == 0) {
            isDraggingSlider = true;
            updateSliderFromMouse(mouseX);
            return true;
        }

        // Check trigger button
        int buttonX = this.f_97735_ + BUTTON_X;
        int buttonY = this.f_97736_ + BUTTON_Y;

        if (mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH &&
            mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT &&
            button == 0) {
            // The trigger packet carries the block entity's m_58899_() value; after it is sent the
            // screen is closed through f_91074_ when that is non-null.
            if (f_97732_.canTrigger()) {
                ModNetworking.CHANNEL.sendToServer(new QuantumGateTriggerPacket(f_97732_.getBlockEntity().m_58899_()));
                // Close menu immediately
                if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null) {
                    net.minecraft.client.Minecraft.m_91087_().f_91074_.m_6915_();
                }
            }
            // Returns true even when triggering is disabled, so a click on the greyed button is
            // consumed rather than passed to the parent handler.
            return true;
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (isDraggingSlider && button == 0) {
            // The release applies the last mouse position once more before the drag ends.
            isDraggingSlider = false;
            updateSliderFromMouse(mouseX);
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Follows the mouse only while a drag begun on the slider is active; other drags go to the
        // parent handler.
        if (isDraggingSlider && button == 0) {
            updateSliderFromMouse(mouseX);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    private void updateSliderFromMouse(double mouseX) {
        int sliderX = this.f_97735_ + SLIDER_X_MIN;
        int sliderWidth = SLIDER_X_MAX - SLIDER_X_MIN;
        // relativeX may fall outside the track during a drag, so the next line clamps progress to
        // 0..1 and the distance then stays within min and max.
        double relativeX = mouseX - sliderX;
        double progress = Math.max(0, Math.min(1, relativeX / sliderWidth));

        int minDist = QuantumGatePrototypeBlockEntity.getMinDistance();
        int maxDist = QuantumGatePrototypeBlockEntity.getMaxDistance();
        // Truncates toward min: halfway along the track (27 of 54 pixels) with min 10 and max 110
        // gives 10 + 50 = 60, and only progress 1, reached by dragging to or past the right end,
        // gives max.
        int newDistance = minDist + (int) (progress * (maxDist - minDist));
        sendDistanceUpdate(newDistance);
    }

    private static String formatSeconds(int seconds) {
        // Negative input shows 00:00, minutes are not capped (125 gives 02:05, 6000 gives 100:00),
        // and Locale.ROOT keeps the digits the same under any user locale.
        int clamped = Math.max(0, seconds);
        int minutes = clamped / 60;
        int remainder = clamped % 60;
        return String.format(Locale.ROOT, "%02d:%02d", minutes, remainder);
    }

    private void renderInputOverlay(GuiGraphics g, int x, int y) {
        ItemStack pearl = new ItemStack(Items.f_42584_);

        RenderSystem.enableBlend();
        // Blending with alpha 0.35 makes the item a faint hint rather than a real stack.
        RenderSystem.setShaderColor(1, 1, 1, 0.35f);

        g.m_280203_(pearl, x + SLOT_X - 1, y + SLOT_Y - 1);

        // Resets the shader colour and blending; left set, the translucent tint would carry over
        // to everything drawn after it.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.disableBlend();
    }
}
