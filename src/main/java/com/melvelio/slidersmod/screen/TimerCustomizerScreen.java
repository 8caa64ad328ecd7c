/*
 * Client screen where the player picks a model variant, steps through timer appearances and mixes
 * an RGB tint, sending each change to the server as a TimerCustomizerUpdatePacket. State comes in
 * from the menu through refreshFromMenu. m_7856_ calls it before buildWidgets, and m_181908_ calls
 * it each time m_181908_ runs. Widget callbacks write into the same fields (currentModel,
 * tintValue, timerAppearance) and then call sendUpdate. The tint is kept as one packed 0xRRGGBB
 * int and split into channels for the three ColorSlider widgets. menuLoaded, syncedTint and
 * syncedAppearanceIndex hold the last menu values, so local edits stay in place until the menu
 * reports a different value.
 */
package com.melvelio.slidersmod.screen;

import com.melvelio.slidersmod.menu.TimerCustomizerMenu;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.TimerCustomizerUpdatePacket;
import com.melvelio.slidersmod.util.CustomVortexVisuals;
import com.melvelio.slidersmod.util.CustomVortexVisuals.ModelVariant;
import com.melvelio.slidersmod.util.CustomVortexVisuals.TextureVariant;
import com.melvelio.slidersmod.util.TimerAppearance;

import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

public class TimerCustomizerScreen extends AbstractContainerScreen<TimerCustomizerMenu> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/gui/timer_customizer.png");
    /**
     * The panel size is set to the full 256x256 sheet, so m_7286_ draws the whole texture at a 1:1
     * scale.
     */
    private static final int TEXTURE_WIDTH = 256;
    private static final int TEXTURE_HEIGHT = 256;

    private CycleButton<ModelVariant> modelButton;
    private ColorSlider redSlider;
    private ColorSlider greenSlider;
    private ColorSlider blueSlider;

    private ModelVariant currentModel;
    private TextureVariant currentTexture;
    private int tintValue;
    private boolean trackingMode;
    private boolean trackerAvailable;
    private TimerAppearance timerAppearance;
    /**
     * Stays false until the first refreshFromMenu, which forces that first read to take the menu's
     * tint and appearance without comparing.
     */
    private boolean menuLoaded;
    private int syncedTint;
    private int syncedAppearanceIndex;

    public TimerCustomizerScreen(TimerCustomizerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = TEXTURE_WIDTH;
        // m_7856_ centres the panel with these sizes; for example, with f_96543_ at 480 the left
        // edge is (480 - 256) / 2 = 112.
        this.f_97727_ = TEXTURE_HEIGHT;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
        // This must run before buildWidgets, because the cycle button's starting value and the
        // sliders' starting positions are read from currentModel and tintValue.
        refreshFromMenu();
        buildWidgets();
    }

    private void buildWidgets() {
        this.m_169413_();
        super.m_7856_();
        int sliderWidth = 48;
        // This is the anchor for the slider column. The model button is placed 71 px to the left
        // of it and 22 px lower.
        int x = this.f_97735_ + 124;
        int y = this.f_97736_ + 8;

        // The cycle button covers every ModelVariant, is labelled by modelLabel and starts at
        // currentModel. Picking a value resets the texture to that model's default, re-applies
        // slider enablement and sends a packet.
        modelButton = CycleButton.<ModelVariant>m_168894_(TimerCustomizerScreen::modelLabel)
                .m_168961_(ModelVariant.values())
                .m_168929_()
                .m_168948_(currentModel)
                .m_168936_(x - 71, y + 22, 69, 20, Component.m_237113_(""), (b, v) -> {
                    currentModel = v;
                    currentTexture = currentModel.defaultTexture();  // Auto-set correct texture
                    updateTintControls();
                    sendUpdate();
                });
        this.m_142416_(modelButton);

        // Navigation buttons for the timer appearance
        int buttonWidth = 32;
        int buttonHeight = 11;
        int buttonY = this.f_97736_ + 59;

        // Previous button
        int prevX = this.f_97735_ + 7;
        // Both appearance buttons are 32x11 at panel y+59. "<" starts at x+7 and ">" starts at
        // x+44, which leaves a 5 px gap (7 + 32 = 39).
        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> cycleTimerAppearance(-1))
                .m_252794_(prevX, buttonY)
                .m_253046_(buttonWidth, buttonHeight)
                .m_253136_());

        // Next button
        int nextX = this.f_97735_ + 44;
        this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> cycleTimerAppearance(1))
                .m_252794_(nextX, buttonY)
                .m_253046_(buttonWidth, buttonHeight)
                .m_253136_());

        // RGB sliders stacked vertically
        redSlider = this.m_142416_(new ColorSlider(x, y, sliderWidth, "R", getRed()));
        // The sliders are each 20 px tall, with their tops at y, y+22 and y+48.
        greenSlider = this.m_142416_(new ColorSlider(x, y + 22, sliderWidth, "G", getGreen()));
        blueSlider = this.m_142416_(new ColorSlider(x, y + 48, sliderWidth, "B", getBlue()));
        // Each responder rebuilds the whole tint from the changed channel plus the other two read
        // back from tintValue, so the other channels keep their values; for example, 0x112233 with
        // red moved to 255 becomes 0xFF2233.
        IntConsumer red = v -> updateTintChannel(v, getGreen(), getBlue());
        IntConsumer green = v -> updateTintChannel(getRed(), v, getBlue());
        IntConsumer blue = v -> updateTintChannel(getRed(), getGreen(), v);
        redSlider.setResponder(red);
        greenSlider.setResponder(green);
        blueSlider.setResponder(blue);
        // This runs after the sliders exist, because updateTintControls does nothing while
        // redSlider is null.
        updateTintControls();
    }

    /**
     * Known variants get fixed display names. Any other variant shows its id upper-cased with
     * Locale.ROOT, so the label does not depend on the system locale.
     */
    private static Component modelLabel(ModelVariant variant) {
        return switch (variant) {
            case CUSTOM_1 -> Component.m_237113_("Custom 1");
            case CUSTOM_2 -> Component.m_237113_("Custom 2");
            case CUSTOM_3 -> Component.m_237113_("Custom 3");
            case CUSTOM_4 -> Component.m_237113_("Custom 4");
            case CUSTOM_5 -> Component.m_237113_("Custom 5");
            case CUSTOM_6 -> Component.m_237113_("Custom 6");
            case ECUSTOM_1 -> Component.m_237113_("Egyptian 1");
            case ECUSTOM_2 -> Component.m_237113_("Egyptian 2");
            case ECUSTOM_3 -> Component.m_237113_("Egyptian 3");
            case ECUSTOM_4 -> Component.m_237113_("Egyptian 4");
            case ECUSTOM_5 -> Component.m_237113_("Egyptian 5");
            case EXCUSTOM_1 -> Component.m_237113_("Exodus 1");
            case EXCUSTOM_2 -> Component.m_237113_("Exodus 2");
            default -> Component.m_237113_(variant.id().toUpperCase(Locale.ROOT));
        };
    }

    /**
     * Each channel is clamped to 0..255 before packing, so a value cannot spill into a
     * neighbouring channel's bits; for example, r = 300 is packed as 255.
     */
    private void updateTintChannel(int r, int g, int b) {
        r = Mth.m_14045_(r, 0, 255);
        g = Mth.m_14045_(g, 0, 255);
        b = Mth.m_14045_(b, 0, 255);
        tintValue = (r << 16) | (g << 8) | b;
        sendUpdate();
    }

    /**
     * The model and texture indices from the menu are clamped to the enum ranges, so an
     * out-of-range index selects the first or last variant instead of failing the array lookup.
     */
    private void refreshFromMenu() {
        ModelVariant[] models = ModelVariant.values();
        TextureVariant[] textures = TextureVariant.values();
        int modelIndex = Mth.m_14045_(f_97732_.getModelIndex(), 0, models.length - 1);
        int textureIndex = Mth.m_14045_(f_97732_.getTextureIndex(), 0, textures.length - 1);
        currentModel = models[modelIndex];
        currentTexture = CustomVortexVisuals.enforceTexture(currentModel, textures[textureIndex]);
        // Tint and appearance are taken from the menu only when the menu's value has changed, so
        // local edits are not overwritten while the server has not yet synced them back.
        int menuTint = f_97732_.getTintValue();
        TimerAppearance menuAppearance = f_97732_.getTimerAppearance();
        if (!menuLoaded || menuTint != syncedTint) {
            tintValue = menuTint;
        }
        if (!menuLoaded || menuAppearance.getModelIndex() != syncedAppearanceIndex) {
            timerAppearance = menuAppearance;
        }
        // The menu's values are recorded on every call, so the next call can tell whether the
        // server sent something new.
        syncedTint = menuTint;
        syncedAppearanceIndex = menuAppearance.getModelIndex();
        menuLoaded = true;
        // The tracking flags are always copied from the menu, and sendUpdate sends trackingMode
        // back unchanged.
        trackingMode = f_97732_.isTrackingMode();
        trackerAvailable = f_97732_.isTrackerAvailable();
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        // Values are snapshotted before the refresh so that only the widgets whose backing value
        // changed are pushed back into, rather than resetting every widget on each call.
        ModelVariant prevModel = currentModel;
        TextureVariant prevTexture = currentTexture;
        int prevTint = tintValue;
        boolean prevTracking = trackingMode;
        boolean prevTrackerAvailable = trackerAvailable;
        refreshFromMenu();

        // modelButton is null until buildWidgets has run.
        if (this.modelButton != null && currentModel != prevModel) {
            this.modelButton.m_168892_(currentModel);  // Update button when model changes
        }
        if (currentTexture != prevTexture) {
            updateTintControls();
        }
        if (tintValue != prevTint) {
            // setChannelValue moves a slider and relabels it without calling the responder, so
            // syncing from the menu does not send a packet back.
            this.redSlider.setChannelValue(getRed());
            this.greenSlider.setChannelValue(getGreen());
            this.blueSlider.setChannelValue(getBlue());
        }
    }

    private void updateTintControls() {
        // The sliders accept input only while the current model is tintable. The null check covers
        // calls made before the sliders exist.
        boolean enabled = currentModel.tintable();
        if (this.redSlider != null) {
            this.redSlider.f_93623_ = enabled;
            this.greenSlider.f_93623_ = enabled;
            this.blueSlider.f_93623_ = enabled;
        }
    }

    private void sendUpdate() {
        // The texture is reset to the model's default before sending, so every packet carries the
        // default texture ordinal for the current model. The model and texture are sent as enum
        // ordinals.
        currentTexture = currentModel.defaultTexture();
        ModNetworking.CHANNEL.sendToServer(new TimerCustomizerUpdatePacket(
                f_97732_.getBlockPos(),
                currentModel.ordinal(),
                currentTexture.ordinal(),
                tintValue,
                trackingMode,
                timerAppearance.getModelIndex()
        ));
    }

    /**
     * These unpack the packed tint; for example, 0xFF8040 gives red 255, green 128 and blue 64.
     */
    private int getRed() { return (tintValue >> 16) & 0xFF; }
    private int getGreen() { return (tintValue >> 8) & 0xFF; }
    private int getBlue() { return tintValue & 0xFF; }

    private void cycleTimerAppearance(int direction) {
        TimerAppearance oldAppearance = timerAppearance;
        // Any positive direction advances with next(). Zero or a negative direction goes back with
        // previous().
        if (direction > 0) {
            timerAppearance = timerAppearance.next();
        } else {
            timerAppearance = timerAppearance.previous();
        }
        System.out.println("[CLIENT] Timer appearance changed: " + oldAppearance.id() + " -> " + timerAppearance.id() +
                         " (index: " + timerAppearance.getModelIndex() + ")");
        sendUpdate();
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        // The whole 256x256 texture region is drawn at the panel origin.
        guiGraphics.m_280163_(TEXTURE, this.f_97735_, this.f_97736_, 0.0F, 0.0F, this.f_97726_, this.f_97727_, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Title
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, 8, 6, 0x404040, false);
        // Inventory label at bottom
        guiGraphics.m_280614_(this.f_96547_, this.f_169604_, 8, this.f_97727_ - 96 + 2, 0x404040, false);

        // Draw simple color preview box
        int boxX = 66;
        int boxY = 21;
        int boxSize = 20;
        // OR-ing in 0xFF000000 gives the fill full alpha, because tintValue carries only RGB. The
        // box is a 20x20 square at (66, 21).
        guiGraphics.m_280509_(boxX, boxY, boxX + boxSize, boxY + boxSize, 0xFF000000 | tintValue);
    }

    /**
     * This slider maps its 0..1 position to a 0..255 channel and labels itself like "R: 128". The
     * default responder is a no-op, so changes do nothing until setResponder is called.
     */
    private static class ColorSlider extends AbstractSliderButton {
        private final String label;
        private IntConsumer responder = v -> {};

        ColorSlider(int x, int y, int width, String label, int value) {
            // The starting channel is divided by 255, so 255 starts at 1.0 and 128 starts at about
            // 0.502.
            super(x, y, width, 20, Component.m_237113_(label), value / 255.0D);
            this.label = label;
            // The label is filled in immediately, so the number shows before the first drag.
            m_5695_();
        }

        void setResponder(IntConsumer responder) { this.responder = responder; }

        @Override
        protected void m_5695_() {
            this.m_93666_(Component.m_237113_(label + ": " + getChannelValue()));
        }

        @Override
        protected void m_5697_() { responder.accept(getChannelValue()); }

        /**
         * The value is rounded, not truncated; for example, position 0.5 gives 127.5, which
         * becomes 128.
         */
        int getChannelValue() { return (int) Math.round(this.f_93577_ * 255.0D); }

        void setChannelValue(int channel) {
            // The position is clamped to 0..1, so an out-of-range channel pins the slider to an
            // end. The label is then refreshed to match.
            this.f_93577_ = Mth.m_14008_(channel / 255.0D, 0.0D, 1.0D);
            m_5695_();
        }
    }
}
